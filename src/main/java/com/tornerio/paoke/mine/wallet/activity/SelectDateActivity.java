/*
 * Offers the current month and the four before it as choices. A click returns the chosen month
 * with its dash removed, under result code 1, and then closes the page. The labels are built once
 * in init through the static getDateStr helper.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_dateselect)
public class SelectDateActivity extends BaseActivity {
    @ViewInject(R.id.tv_date1)
    TextView tv_date1 ;
    @ViewInject(R.id.tv_date2)
    TextView tv_date2;
    @ViewInject(R.id.tv_date3)
    TextView tv_date3;
    @ViewInject(R.id.tv_date4)
    TextView tv_date4;
    @ViewInject(R.id.tv_date5)
    TextView tv_date5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择日期");
        init();
    }

    @Event({R.id.tv_date1,R.id.tv_date2,R.id.tv_date3,R.id.tv_date4,R.id.tv_date5})
    private void onClick(View view){
        // Each of the five registered ids sets its own intent, so every handled click returns a
        // "date" extra.
        Intent intent = null;
        switch (view.getId()){
            case R.id.tv_date1:
                intent = new Intent ();
                // Removing the dash turns the "yyyy-MM" label into "yyyyMM".
                intent.putExtra("date",getStr(tv_date1).replace("-", ""));
                break;
            case R.id.tv_date2:
                intent = new Intent ();
                intent.putExtra("date",getStr(tv_date2).replace("-", ""));
                break;
            case R.id.tv_date3:
                intent = new Intent ();
                intent.putExtra("date",getStr(tv_date3).replace("-", ""));
                break;
            case R.id.tv_date4:
                intent = new Intent ();
                intent.putExtra("date",getStr(tv_date4).replace("-", ""));
                break;
            case R.id.tv_date5:
                intent = new Intent ();
                intent.putExtra("date",getStr(tv_date5).replace("-", ""));
                break;
        }
        // Uses result code 1, not RESULT_OK, so callers must test for 1 to read the date.
        setResult(1,intent);
        finish();
    }
    /**
     * 显示日期
     */
    private  void init(){
        // Calendar.MONTH is zero-based, hence the +1. The month is not zero-padded here, but
        // parsing with "MM" accepts a single digit and getDateStr re-formats it to two digits.
        String currentDay = Calendar.getInstance().get(Calendar.YEAR)+ "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
        tv_date1.setText(getDateStr(currentDay,0));
        tv_date2.setText(getDateStr(currentDay,1));
        tv_date3.setText(getDateStr(currentDay,2));
        tv_date4.setText(getDateStr(currentDay,3));
        // tv_date1 is the current month and each following view is one month earlier, down to four
        // months back in tv_date5.
        tv_date5.setText(getDateStr(currentDay,4));
    }
    /**
     * Steps back Num months from the given month and formats the result as yyyy-MM.
     */
    public static String getDateStr(String day, int Num) {
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM");
        Date nowDate = null;
        try {
            nowDate = df.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        // Calendar.add carries across the year, so stepping back one month from month 1 gives
        // month 12 of the previous year.
        calendar.add(Calendar.MONTH, -Num);
        Date newDate2 = calendar.getTime();
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM");
        String dateOk = simpleDateFormat.format(newDate2);
        return dateOk;

    }
}
