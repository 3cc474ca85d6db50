/*
 * Shows up to four frequently asked questions fetched from the server, each with an answer panel
 * that taps open and close, plus links to a service screen and a new-user guide. onCreate requests
 * the FAQ list and, in init, pairs the four question labels with the four answer views. When the
 * response arrives, httpCallback turns it into FaqModel entries in data, and initView copies them
 * into those pairs by index. Each fold row keeps its own tap counter, whose parity decides whether
 * its panel is shown or hidden.
 */
package com.tornerio.paoke.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.FaqModel;
import com.tornerio.paoke.mine.activity.CutServiesActivity;
import com.tornerio.paoke.mine.activity.NewGuideActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 帮助界面
 */
@ContentView(R.layout.activity_help)
public class HelpeActivity extends BaseActivity{

    @ViewInject(R.id.iv1)
    ImageView iv1;
    @ViewInject(R.id.iv2)
    ImageView iv2;
    @ViewInject(R.id.iv4)
    ImageView iv4;
    @ViewInject(R.id.iv5)
    ImageView iv5;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv4)
    TextView tv4;
    @ViewInject(R.id.tv5)
    TextView tv5;
    //外层容器
    @ViewInject(R.id.tv1_root)
    private LinearLayout layout1;
    @ViewInject(R.id.tv2_root)
    private LinearLayout layout2;
    @ViewInject(R.id.tv3_root)
    private LinearLayout layout3;
    @ViewInject(R.id.tv4_root)
    private LinearLayout layout4;

    @ViewInject(R.id.lable1)
    private TextView lableText1;
    @ViewInject(R.id.lable2)
    private TextView lableText2;
    @ViewInject(R.id.lable3)
    private TextView lableText3;
    @ViewInject(R.id.lable4)
    private TextView lableText4;
    /**
     * Tap counters for the fold rows: an even count makes the next tap show the panel, an odd
     * count makes it hide it.
     */
    int num1 = 0;
    int num2 = 0;
    int num3 = 0;
    int num4 = 0;
    int num5 = 0;
    /**
     * FAQ entries in server order; only the first four are displayed.
     */
    private List<FaqModel> data ;


    /**
     * Slot i of answerText and slot i of questionText together hold the i-th FAQ, as filled by
     * init.
     */
    private List<TextView> answerText;
    private List<TextView> questionText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("Hi~我是小美");
        data = new ArrayList<>();
        answerText = new ArrayList<>();
        questionText = new ArrayList<>();
        queryFAQ();
        // Fills the slot lists, which must be filled before initView runs from the FAQ callback,
        // or questionText.get(i) throws IndexOutOfBoundsException.
        init();
    }

    // 更新UI
    private void initView() {
        // With fewer than four entries, the remaining slots keep their layout text. With more, the
        // break after index 3 stops before the four-slot lists run out.
        for(int i=0;i<data.size();i++){
            questionText.get(i).setText(data.get(i).getQuestion());
            answerText.get(i).setText(data.get(i).getAnswer());
        // 只有四个问题位置
        if(i==3)
            break;
    }
    }

    private void init() {
        questionText.add(lableText1);
        questionText.add(lableText2);
        questionText.add(lableText3);
        questionText.add(lableText4);
        answerText.add(tv1);
        answerText.add(tv2);
        // Answer views tv4 and tv5 fill slots 2 and 3, so they pair with lable3 and lable4.
        answerText.add(tv4);
        answerText.add(tv5);

    }


    //查询常见问题
    private void queryFAQ(){
        RequestParams params = new RequestParams(MyConst.faq);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, "faq");
    }


    /**
     * Only ids listed here reach onClick.
     */
    @Event({R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.new_guide_bnt})
    private void onClick(View v){
        switch(v.getId()){
            case R.id.rl1:
                // The counter starts at 0, so the first tap shows the panel: 0 shows it and
                // becomes 1, then 1 hides it and becomes 2.
                if ((num1 % 2) != 0) {// 奇数
                    iv1.setImageDrawable(getResources().getDrawable(R.drawable.blue_go));
                    layout1.setVisibility(View.GONE);

                } else {// 偶数
                    iv1.setImageDrawable(getResources().getDrawable(R.drawable.blue_down));
                    layout1.setVisibility(View.VISIBLE);
                }
                num1++;

                break;


            case R.id.rl2:
                if ((num2 % 2) != 0) {// 奇数
                    iv2.setImageDrawable(getResources().getDrawable(R.drawable.blue_go));
                    layout2.setVisibility(View.GONE);

                } else {// 偶数
                    iv2.setImageDrawable(getResources().getDrawable(R.drawable.blue_down));
                    layout2.setVisibility(View.VISIBLE);
                }
                num2++;
                break;

            // rl4 drives iv4 but the third panel, layout3, so a row's arrow and its panel must be
            // changed together if ids move.
            case R.id.rl4:
                if ((num4 % 2) != 0) {// 奇数
                    iv4.setImageDrawable(getResources().getDrawable(R.drawable.blue_go));
                    layout3.setVisibility(View.GONE);

                } else {// 偶数
                    iv4.setImageDrawable(getResources().getDrawable(R.drawable.blue_down));
                    layout3.setVisibility(View.VISIBLE);
                }
                num4++;
                break;


            // rl5 likewise pairs iv5 with layout4.
            case R.id.rl5:
                if ((num5 % 2) != 0) {// 奇数
                    iv5.setImageDrawable(getResources().getDrawable(R.drawable.blue_go));
                    layout4.setVisibility(View.GONE);

                } else {// 偶数
                    iv5.setImageDrawable(getResources().getDrawable(R.drawable.blue_down));
                    layout4.setVisibility(View.VISIBLE);
                }
                num5++;
                break;

            case R.id.rl6:
                openActivity(CutServiesActivity.class);
                break;

            case R.id.new_guide_bnt:
                Intent intent =new Intent(this,NewGuideActivity.class);
                startActivity(intent);
                break;


            default:
                break;

        }
    }



    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);


        switch(tag){

            case "faq":
                try {
                    // Expects a JSON array of objects, each with string fields answer and
                    // question; getString throws JSONException when either key is missing.
                    JSONArray jsonArray = new JSONArray(jsonString);



                    for(int i = 0;i<jsonArray.length();i++){
                        FaqModel model = new FaqModel();
                        model.setAnswer(jsonArray.getJSONObject(i).getString("answer"));
                        model.setQuestion(jsonArray.getJSONObject(i).getString("question"));
                        // Entries are appended rather than replacing earlier ones, so data grows
                        // with each faq response.
                        data.add(model);
                    }
                } catch (JSONException e) {
                    // Entries parsed before a failure stay in data and are still shown by the
                    // initView call below.
                    e.printStackTrace();
                }

                initView();
                break;
        }
    }



}
