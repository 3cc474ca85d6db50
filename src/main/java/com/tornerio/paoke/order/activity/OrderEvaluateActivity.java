/*
 * Shows an order passed in the launching Intent under "data" and lets the user rate it and write a
 * text review. onCreate sets the title and calls init, which fills the views from that order and
 * registers the activity as the rating listener. onRatingChanged keeps the latest rating in star.
 * Tapping submit sends a publishComment request with the token, sheet id, star and text. When a
 * callback arrives under the same tag, httpCallback closes the page with RESULT_OK.
 */
package com.tornerio.paoke.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.list;

import java.math.BigDecimal;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 评价页面
 */
@ContentView(R.layout.activity_order_evaluate)
public class OrderEvaluateActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener {

    /**
     * Tag passed to doHttp and matched in httpCallback to recognise the reply to the comment
     * request.
     */
    private static final String publishComment = "publishComment";


    /*星级的评星*/
    @ViewInject(R.id.ratingBar1)
    RatingBar ratingBar;

    //头像
    @ViewInject(R.id.iv_heads)
    ImageView iv_heads;
    //昵称
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    //公司名称
    @ViewInject(R.id.company_name)
    TextView tv_cpName;


    //价格
    @ViewInject(R.id.pay_money)
    TextView tv_price;


    /*内容描述*/
    @ViewInject(R.id.content)
    TextView tv_content;
    /**
     * Order read from the Intent in init; publishCommentHttp reads its sheet id, so init must run
     * before any submit.
     */
    private list bean;
    /*评分*/
    private float star;
    /*任务结束时间*/
    @ViewInject(R.id.stop_date)
    private TextView TaskStopData;

    /*推送时间*/
    @ViewInject(R.id.push_date)
    private TextView pushdateText;


    /*添加文字评价*/
    @ViewInject(R.id.et_evaluate)
    EditText et_evaluate;

    /*推送方式图标*/
    @ViewInject(R.id.push_type_image)
    private ImageView pushTypeImage;
    /*推送方式*/
    @ViewInject(R.id.push_change)
    private TextView pushchageText;

    /*PBVI*/
    @ViewInject(R.id.tv_pbvi)
    private TextView pbviText;

    /*任务时间*/
    @ViewInject(R.id.tv_taskdate)
    TextView tv_taskdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("评价");

        init();
    }


    /**
     * Only the submit button is routed here, so the switch has a single case.
     */
    @Event(value = {R.id.btn_submit})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                publishCommentHttp();
                break;
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // The launching Intent must carry a list under "data", since every line below reads from
        // it.
        bean = (list) getIntent().getSerializableExtra("data");

        // The price set below goes through the amount's string form into BigDecimal and is rounded
        // half-up to a whole number, so 12.5 shows as "13 刨币" and 12.4 as "12 刨币".
        Glide.with(this).load(bean.getHeadImg()).into(iv_heads);
        // 昵称
        tv_name.setText(bean.getNickName());
        // 价格
        tv_price.setText(new BigDecimal(bean.getAmount() + "").setScale(0, BigDecimal.ROUND_HALF_UP) + " 刨币");

        // The push date below keeps only the first ten characters of the creation date, so that
        // string needs at least ten characters or subSequence throws.
        tv_cpName.setText(bean.getCpName());
        // 描述
        tv_content.setText(bean.getContent());
        // 任务截止时间
        TaskStopData.setText(bean.getTaskDate());
        // 推送时间
        pushdateText.setText(bean.getCreateDate().subSequence(0, 10));

        /*pbvi*/
        pbviText.setText(bean.getPbvi() + "");

        // Until the user moves the bar, star keeps its default of 0, which publishCommentHttp
        // treats as "no rating chosen".
        ratingBar.setOnRatingBarChangeListener(this);
        // 上线图标
        if ("1".equals(bean.getIsLine())) {
            pushTypeImage.setBackgroundResource(R.drawable.online);
        } else
        // 下线图标
        {
            pushTypeImage.setBackgroundResource(R.drawable.ondown);
        }

        // 推送方式
        if ("1".equals(bean.getOffer())) {
            // Offer "1" shows 人脉名片 when isLine is "1" and 引荐人脉 otherwise; offer "2" shows 经验技巧;
            // any other value, null included, shows 其他 because "1".equals and "2".equals return
            // false on null.
            if ("1".equals(bean.getIsLine())) {
                pushchageText.setText("人脉名片");
            } else {
                pushchageText.setText("引荐人脉");
            }
        } else if ("2".equals(bean.getOffer())) {
            pushchageText.setText("经验技巧");
        } else {
            pushchageText.setText("其他");
        }

    }

    /**
     * 提交评价
     */
    void publishCommentHttp() {
        RequestParams params = new RequestParams(MyConst.publishComment);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());

        // A star of 0 means no rating was taken from the bar, so 5.0 is sent as the default;
        // otherwise the float is sent as text, e.g. 3.5 becomes "3.5".
        if (star == 0) {
            params.addQueryStringParameter("star", "5.0");

        } else {
            params.addQueryStringParameter("star", "" + star);

        }

        // When the text box is empty by isNull, its hint text is sent as the review content
        // instead.
        if (isNull(et_evaluate)) {
            params.addQueryStringParameter("content", et_evaluate.getHint().toString());
        } else {
            params.addQueryStringParameter("content", getStr(et_evaluate));
        }
        // The reply comes back through httpCallback under the publishComment tag.
        doHttp(params, publishComment);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        // A matching tag shows a toast, hands RESULT_OK to the launching activity and closes this
        // page.
        if (publishComment.equals(tag)) {
            //返回成功
            showToast("评价成功");
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Runs for both user and programmatic changes; the value is only read later, when the comment
     * is submitted.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        /*设置评星的个数*/
        star = rating;
    }
}
