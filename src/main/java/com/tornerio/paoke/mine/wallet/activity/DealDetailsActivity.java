/*
 * Lists the user's trade records for one month, alongside total pay and income taken from
 * UserInfo. On start it requests the current month. Picking a month in SelectDateActivity updates
 * the header and requests that month instead. Each response replaces the whole list and switches
 * between the list and an empty-state text.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.DealDetailsAdapter;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.DealDetails;
import com.tornerio.paoke.manage.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *  交易明细页面
 */
@ContentView(R.layout.activity_mine_wallet_dealdetails)
@SuppressLint("SimpleDateFormat")
public class DealDetailsActivity extends BaseActivity {
    private static final String listTradeDetail = "listTradeDetail";

    @ViewInject(R.id.lv_deal_details)
    ListView lvDealDetails;
    @ViewInject(R.id.tv_totalPay)
    TextView tv_totalPay;
    @ViewInject(R.id.tv_totalIncome)
    TextView tv_totalIncome;
    @ViewInject(R.id.tv_currentdate)
    TextView tv_currentdate;
    @ViewInject(R.id.tv_null)
    TextView tv_null;
    DealDetailsAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private List<DealDetails> dealDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("交易明细");

        init();
    }

    @Event(R.id.rl_dateselect)
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dateselect:
                Intent intent = new Intent(this, SelectDateActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from SelectDateActivity counts, not RESULT_OK; the date extra must
        // have at least six characters or substring throws.
        if(requestCode==0&&resultCode==1){
            String date=data.getStringExtra("date");
            // The first four characters are the year and the next two the month, matching the
            // header format set in init.
            tv_currentdate.setText(date.substring(0,4)+"年"+date.substring(4,6)+"月");
            listTradeDetailHttp(date);
        }
    }

    private void init() {
        adapter = new DealDetailsAdapter(this, dealDetails);
        lvDealDetails.setAdapter(adapter);

        // The totals are read once from the UserInfo singleton, so they do not change when another
        // month is picked.
        tv_totalPay.setText(""+UserInfo.getInstance().getTotalPay());
        tv_totalIncome.setText(""+UserInfo.getInstance().getTotalIncome());
        tv_currentdate.setText(new SimpleDateFormat("yyyy年MM月").format(new Date()));

        // The month parameter uses the yyyyMM form, the same form the date picker returns, while
        // the header shows year and month with 年 and 月.
        listTradeDetailHttp(new SimpleDateFormat("yyyyMM").format(new Date()));
    }

    void listTradeDetailHttp(String time) {
        RequestParams params = new RequestParams(MyConst.listTradeDetail);
        params.addQueryStringParameter("token","" + getSp("token",""));
        params.addQueryStringParameter("month", time);
        doHttp(params, listTradeDetail);
    }
    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case listTradeDetail:
                // Clearing first means each month's response replaces the previous month's rows
                // instead of adding to them.
                dealDetails.clear();
                List<DealDetails> tempDetails = new Gson().fromJson(jsonString,new TypeToken<List<DealDetails>>(){}.getType());

                for (int i = 0; i < tempDetails.size(); i++) {
                    dealDetails.add(tempDetails.get(i));
                }
                // An empty month hides the list and shows tv_null instead.
                if(dealDetails.size()==0){
                    tv_null.setVisibility(View.VISIBLE);
                    lvDealDetails.setVisibility(View.GONE);
                }else {
                    tv_null.setVisibility(View.GONE);
                    lvDealDetails.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
                break;
        }
    }
}
