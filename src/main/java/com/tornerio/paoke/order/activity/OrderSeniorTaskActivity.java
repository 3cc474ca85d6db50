/*
 * Shows an order passed under "data" and lets the user remind the other side to pay. onCreate
 * copies status and expire date from the order before init runs. init toggles the wait-pay and
 * submit controls by status and picks the time label. It sets the money label by whether the
 * current user created or took the order, fills the texts, and starts a countdown to the expire
 * date. Tapping wait_pay sends a remindPay request, and httpCallback checks its reply for code 1
 * before showing a toast.
 */
package com.tornerio.paoke.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.SurplusDownTimes;
import com.tornerio.paoke.utils.TimeHandle;
import com.tornerio.paoke.utils.ToastTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 高级订单详情
 */
@ContentView(R.layout.activity_order_senior_task)
public class OrderSeniorTaskActivity extends BaseActivity {

    private static final String CHECK_IS_SET_PAY_PASSWORD = "checkIsSetPayPassword";


    /*任务状态*/
    private String status;

    //支付方式
    @ViewInject(R.id.pay_way_root)
    private LinearLayout payWayLayout;

    /*工单实体类*/
    private list bean;


    /*是否显示提交或者是支付按钮*/
    //提交任务
    @ViewInject(R.id.submit_root)
    private RelativeLayout submitLayout;


    //头像
    @ViewInject(R.id.image_accep)
    private ImageView accepImage;

    //昵称
    @ViewInject(R.id.accep_text)
    private TextView accepText;


    //待付款
    @ViewInject(R.id.wait_pay)
    private TextView waitpay;
    /*提交按钮*/
    @ViewInject(R.id.submit)
    private TextView submitText;
    /*提交按钮*/
    @ViewInject(R.id.submit)
    private TextView submit;

    /*悬赏金额*/
    @ViewInject(R.id.pay_money)
    private TextView payMoneyText;

    /*钱的类型*/
    @ViewInject(R.id.money_type)
    private TextView moneyTypeText;

    //公司名称
    @ViewInject(R.id.company_name)
    private TextView companyNameText;

    /*内容描述*/
    @ViewInject(R.id.content)
    private TextView contentText;

    /*推送时间*/
    @ViewInject(R.id.push_date)
    private TextView pushDateText;

    /*任务结束时间*/
    @ViewInject(R.id.stop_date)
    private TextView stopDateText;

    /*推送方式图标*/
    @ViewInject(R.id.push_type_image)
    private ImageView pushTypeImage;

    /*推送方式*/
    @ViewInject(R.id.push_change)
    private TextView pushchageText;

    /*时间标签*/
    @ViewInject(R.id.task_date)
    private TextView taskLabel;

    /*剩余时间*/
    @ViewInject(R.id.surplus_time_root)
    private RelativeLayout surplusRoot;

    /*剩余时间*/
    @ViewInject(R.id.surplus_time)
    private TextView surplusTimeText;

    /*过期日期*/
    private String expireDate;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent must carry a list under "data"; status and expireDate are copied from it
        // before init reads them.
        bean = (list) getIntent().getSerializableExtra("data");
        // Kept as text; init both compares it with "0" and parses it as an integer, so it has to
        // be a numeric string.
        status = bean.getStatus();
        expireDate = bean.getExpireDate();
        init();
    }

    /**
     * Only the back and wait_pay ids have cases in the switch; other registered ids pass through
     * without action.
     */
    @Event({R.id.ly_base_back, R.id.submit, R.id.wait_pay})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_base_back:
                finish();
                break;
            case R.id.wait_pay:
                remindPay();
                break;
        }
    }

    /*初始化页面数据*/
    private void init() {
        // Fixed label, independent of the order.
        accepText.setText("提供帮助");

        /*判断是否待付款*/
        if ("0".equals(status)) {
            // Status "0" shows the remind-to-pay control and hides submit; any other status does
            // the reverse.
            waitpay.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
        } else {
            waitpay.setVisibility(View.GONE);
            submit.setVisibility(View.VISIBLE);
        }

        /*当任务的状态大于等于2的时候是任务结束时间*/
        //已完成
        if (Integer.parseInt(status) >= 2) {
            // parseInt throws on a non-numeric status; 2 or more shows the completion date, e.g.
            // "3" gives 完成时间 and "1" gives 任务时间 with the task date.
            taskLabel.setText("完成时间：");
            stopDateText.setText(bean.getCompleteDate());
        } else
        {
            taskLabel.setText("任务时间：");
            stopDateText.setText(bean.getTaskDate());
        }

        /*根据当前用户是发单人还是接单人显示金额类型*/
        if (UserInfo.getInstance().getId().equals(bean.getCreateUserId())) {
            // The two checks are independent: an id matching both creator and taker ends with
            // 酬金金额, and an id matching neither leaves the label as the layout set it.
            moneyTypeText.setText("悬赏金额：");
        }

        if (UserInfo.getInstance().getId().equals(bean.getExprUserId())) {
            moneyTypeText.setText("酬金金额：");
        }

        /*公司名称*/
        companyNameText.setText(bean.getCpName());
        /*悬赏金额*/
        payMoneyText.setText(bean.getAmount() + " 刨币");
        /*推送时间*/
        pushDateText.setText(bean.getCreateDate().subSequence(0, 10));
        /*内容描述*/
        contentText.setText(bean.getContent());

        // 是否上线
        /*显示推送方式*/
        if ("1".equals(bean.getIsLine())) {
            // isLine "1" picks the online icon; any other value, null included, picks the offline
            // one.
            pushTypeImage.setBackgroundResource(R.drawable.online);
        } else
        // 下线图标
        {
            pushTypeImage.setBackgroundResource(R.drawable.ondown);
        }
        // 是否有人脉
        if ("1".equals(bean.getOffer())) {
            // In this screen offer "1" with isLine "0" shows 人脉名片 and any other isLine shows 引荐人脉;
            // offer "2" shows 经验技巧, anything else 其他.
            if ("0".equals(bean.getIsLine())) {
                pushchageText.setText("人脉名片");
            } else {
                pushchageText.setText("引荐人脉");
            }
        } else if ("2".equals(bean.getOffer())) {
            pushchageText.setText("经验技巧");
        } else {
            pushchageText.setText("其他");
        }


        // Remains 0 when there is no expire date.
        long diff = 0;


        //计算倒计时
        if (!isNull(expireDate)) {
            //超时时间
            long endTime = TimeHandle.getTime(expireDate);
            //当前时间
            long curTime = TimeHandle.getCurrentTimeMillis();
            // Both times come from TimeHandle, so diff is the time left until expiry in the unit
            // they share, and it is negative once that date has passed.
            diff = endTime - curTime;


            // The countdown row is only shown and started while expiry lies ahead; a past expiry
            // leaves the row's visibility as the layout set it, while a missing date hides it
            // below.
            if (diff > 0) {
                surplusRoot.setVisibility(View.VISIBLE);
                // diff and 60000L go to SurplusDownTimes, whose callback receives the remaining
                // time to display.
                SurplusDownTimes downTimes = new SurplusDownTimes(diff, 60000L);
                downTimes.setBack(new SurplusDownTimes.TickBack() {
                    @Override
                    public void timeBack(long time) {
                        // The text is rebuilt on each callback from the time value it is given.
                        surplusTimeText.setText(TimeHandle.getTimeMillisFormat(time) + "后，如果对方未托管，订单将自动关闭!");
                    }
                });
                downTimes.start();
            }

        } else {
            surplusRoot.setVisibility(View.GONE);
        }


    }

    /**
     * Tag tying the remind request to its branch in httpCallback.
     */
    private static final String REMIND_PAY = "remindPay";

    /**
     * 提醒付款
     */
    private void remindPay(){
        RequestParams params = new RequestParams(MyConst.remindPay);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId",bean.getSheetId()) ;
        // The reply is routed to httpCallback under REMIND_PAY.
        doHttp(params, REMIND_PAY,false,false);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case REMIND_PAY:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Only code 1 shows the toast; other codes stay silent, and a reply that is
                    // not JSON or lacks "code" is caught and printed.
                    if (1 == jsonObject.getInt("code")) {

                        ToastTools.showShortToast(this,"提醒成功！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private static final String PB_PAYMENT = "pbPayment";

    private static final String OTHERPAY = "otherpay";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
