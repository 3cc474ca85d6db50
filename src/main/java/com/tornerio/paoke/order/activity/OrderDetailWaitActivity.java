/*
 * Shows an order waiting for completion and, depending on its status, either pays for it or
 * reminds the other party to finish. onCreate copies order fields from the "data" (list) or
 * "data1" (sheets) extra, and init then shapes the screen by status, role, offer and expiry. For
 * status "0", submit pays through the selected channel. A balance payment checks that a pay
 * password is set, gets it from CheckPayPasseordActivity and calls pbPaymentHttp; other channels
 * fetch a charge for the Ping++ PaymentActivity. Tags and request codes 3, 4 and 5 route replies,
 * and a successful payment broadcasts OrderSearchFragment.ACTION_NAME and closes the screen.
 */
package com.tornerio.paoke.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.fragment.OrderSearchFragment;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.wallet.activity.CheckPayPasseordActivity;
import com.tornerio.paoke.mine.wallet.activity.MyCouponActivity;
import com.tornerio.paoke.utils.SurplusDownTimes;
import com.tornerio.paoke.utils.TimeHandle;
import com.tornerio.paoke.utils.ToastTools;
import com.pingplusplus.android.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 待完成界面
 *
 */
@ContentView(R.layout.activity_order_detail_waitfinish)
@SuppressLint("ResourceAsColor")
public class OrderDetailWaitActivity extends BaseActivity {

    /**
     * Tags that pair each request with its branch in httpCallback; OTHERPAY is declared further
     * down.
     */
    private static final String CHECK_IS_SET_PAY_PASSWORD = "checkIsSetPayPassword";
    private static final String PB_PAYMENT = "pbPayment";
    private static final String REMIND = "remind";
    @ViewInject(R.id.waittofinish_normal)
    private ImageView waitfinishImageview;
    @ViewInject(R.id.waittofinish_text)
    private TextView waittofinishtext;
    @ViewInject(R.id.image_accep_right_view)
    private View imageaccepright_view;
    @ViewInject(R.id.waittofinish_left_view)
    private View waittofinishleftView;                     //判断图片左边的竖线
    @ViewInject(R.id.waittofinish_right_view)
    private View waittofinishrightView;                    //判断图片右边的竖线

    @ViewInject(R.id.push_type_image)
    private ImageView pushTypeImage;               //线上线下标签图片

    @ViewInject(R.id.push_change)
    private TextView pushchageText;                     //物品发布类型

    @ViewInject(R.id.company_name)
    private TextView companyNameText;

    @ViewInject(R.id.content)
    private TextView contentText;

    @ViewInject(R.id.pay_money)
    private TextView payMoneyText;                 //应付的刨币

    @ViewInject(R.id.push_date)
    private TextView pushDateText;                 //发布时间

    @ViewInject(R.id.stop_date)
    private TextView stopDateText;                 //截止时间

    @ViewInject(R.id.submit)
    private TextView submitText;

    @ViewInject(R.id.use_coupon_root)
    private RelativeLayout useCouponLayout;

    @ViewInject(R.id.pay_way_root)
    private LinearLayout payWayLayout;

    @ViewInject(R.id.wxpay_icon)
    private ImageView wxpayImage;

    @ViewInject(R.id.alipay_icon)
    private ImageView alipayImage;

    @ViewInject(R.id.bankpay_icon)
    private ImageView bankpayImage;

    @ViewInject(R.id.pbpay_icon)
    private ImageView pbpayImage;

    @ViewInject(R.id.real_pay_num)
    private TextView realPayText;

    @ViewInject(R.id.coupon_num)
    private TextView couponNum;

    @ViewInject(R.id.push_money_type)
    private TextView moneyTypeText;         //赏金或委金


    @ViewInject(R.id.surplus_time_root)
    private RelativeLayout surprlus_root;       //截至时间图层

    @ViewInject(R.id.surplus_time)
    private TextView surplusText;       //截至时间


    private list bean;
    private sheets sheet;

    /**
     * Order fields copied from whichever extra was supplied, so the rest of the class works the
     * same for both bean types.
     */
    private String status, offer, isLine, sheetid, expireDate, ExprUserId, CreateUserId;
    private double Amount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When both extras are present, the "data1" block runs second and overwrites these fields.
        // expireDate is read only here, so the countdown in init can appear only for a launch with
        // "data".
        if (getIntent().hasExtra("data")) {
            bean = (list) getIntent().getSerializableExtra("data");
            status = bean.getStatus();
            offer = bean.getOffer();
            isLine = bean.getIsLine();
            Amount = bean.getAmount();
            sheetid = bean.getSheetId();
            expireDate = bean.getExpireDate();
            ExprUserId = bean.getExprUserId();
            CreateUserId = bean.getCreateUserId();
            companyNameText.setText(bean.getCpName());
            payMoneyText.setText((long) bean.getAmount() + " 刨币");
            realPayText.setText(((long) bean.getAmount() + " 刨币"));
            // The creation date is cut to its first ten characters; a shorter value would make
            // subSequence throw.
            pushDateText.setText(bean.getCreateDate().subSequence(0, 10));
            stopDateText.setText(bean.getTaskDate());
            contentText.setText(bean.getContent());
        }

        if (getIntent().hasExtra("data1")) {
            sheet = (sheets) getIntent().getSerializableExtra("data1");
            status = sheet.getStatus();
            offer = sheet.getOffer();
            isLine = sheet.getIsLine();
            Amount = sheet.getAmount();
            sheetid = sheet.getSheetId();
            ExprUserId = sheet.getExprUserId();
            CreateUserId = sheet.getCreateUserId();
            companyNameText.setText(sheet.getCpName());
            payMoneyText.setText((long) sheet.getAmount() + " 刨币");
            realPayText.setText(((long) sheet.getAmount() + " 刨币"));
            pushDateText.setText(sheet.getCreateDate().subSequence(0, 10));
            stopDateText.setText(sheet.getTaskDate());
            contentText.setText(sheet.getContent());
        }

        // Status "0" is the state in which submit pays (see btnClick); here the progress lines,
        // icon and label after acceptance are set to grey.
        if ("0".equals(status)) {
            waittofinishleftView.setBackgroundColor(getResources().getColor(R.color.progress_gray));
            imageaccepright_view.setBackgroundColor(getResources().getColor(R.color.progress_gray));
            waitfinishImageview.setImageResource(R.drawable.waittofinish_normal);
            waittofinishtext.setTextColor(Color.parseColor("#767981"));
        }
        // init must run after the fields above are filled, because it reads status, offer, isLine,
        // expireDate and both user ids.
        init();
    }

    // 判断当前的支付方式，默认微信支付
    private int lastPayWay = 0;

    /**
     * Pay-way icons in index order: 0 WeChat, 1 Alipay, 2 UnionPay, 3 balance. They are filled in
     * init and indexed by changePayWay with the same numbers that jumpPay reads.
     */
    private ArrayList<ImageView> mageViewList;

    @Event({R.id.ly_base_back, R.id.use_coupon_root, R.id.submit,R.id.wxpay_root,R.id.alipay_root,R.id.bankpay_root,R.id.powkerpay_root})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.wxpay_root:
                changePayWay(0);
                break;
            case R.id.alipay_root:
                changePayWay(1);
                break;
            case R.id.bankpay_root:
                changePayWay(2);
                break;
            case R.id.powkerpay_root:
                changePayWay(3);
                break;
            case R.id.ly_base_back:
                finish();
                break;
            // The coupon picker gets the listed price with the unit word removed but not trimmed,
            // so an amount of 100 is sent as "100 ". Its reply comes back under request code 3.
            case R.id.use_coupon_root:
                Intent intent = new Intent(OrderDetailWaitActivity.this, MyCouponActivity.class);
                intent.putExtra("aty", 1);
                intent.putExtra("price", payMoneyText.getText().toString().replace("刨币", ""));
                startActivityForResult(intent, 3);
                break;
            case R.id.submit:
                // Status "0" pays with the selected channel; any other status sends a reminder to
                // the other party instead.
                if ("0".equals(status)) {
                    jumpPay();
                } else {
                    remindComplete();
                }
                break;

        }
    }

    //提醒完成
    private void remindComplete() {
        // Sends only the token and sheet id; the reply is handled under REMIND.
        RequestParams params = new RequestParams(MyConst.remindComplete);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("sheetId", sheetid);
        doHttp(params, REMIND);
    }

    private static final String OTHERPAY = "otherpay";

    //调起支付
    private void jumpPay() {
        // Maps lastPayWay to a channel: 3 is the balance, 0 is "wx", 1 is "alipay", and anything
        // else is "upacp".
        if (lastPayWay == 3) {
            pbhttp();
        } else if (lastPayWay == 0) {
            otherHttp("wx");
        } else if (lastPayWay == 1) {
            otherHttp("alipay");
        } else {
            otherHttp("upacp");
        }
    }

    private void pbhttp() {//检查余额跳转到输入密码的界面
        // Compares the full Amount with the cached balance, not the coupon-reduced figure in
        // realPayText. Only when it fits is the server asked whether a pay password is set.
        if (Amount <= UserInfo.getInstance().getBalance()) {
            RequestParams params = new RequestParams(MyConst.checkIsSetPayPassword);
            params.addQueryStringParameter("token", getSp("token", "") + "");
            doHttp(params, CHECK_IS_SET_PAY_PASSWORD, true, false);
        } else {
            showToast("您的刨币余额不足，请选择其他支付方式");
        }
    }

    private void otherHttp(String channel) {//第三方支付
        RequestParams params = new RequestParams(MyConst.payDeposit);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("sheetId", sheetid);
        params.addQueryStringParameter("channel", channel);
        // The amount comes from the displayed real-pay text: "100 刨币" becomes "100" once the unit
        // is removed and trimmed, or "80" after a coupon worth 20. The charge in the reply is
        // handed to PaymentActivity in httpCallback.
        params.addQueryStringParameter("amount", realPayText.getText().toString().trim().replace("刨币", ""));
        if (!isNull(couponId)) {
            params.addQueryStringParameter("couponId", couponId);
            Log.e("wx", couponId);
        }
        doHttp(params, OTHERPAY);
    }

    private String couponId;

    /**
     * Called from onActivityResult with the password entered in CheckPayPasseordActivity. The
     * password is added as a body parameter, while the other values are query parameters.
     */
    void pbPaymentHttp(String pwd) {//刨币支付
        RequestParams params = new RequestParams(MyConst.pbPayment);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("sheetId", sheetid);
        params.addQueryStringParameter("channel", "paobi_balance");
        params.addQueryStringParameter("amount", realPayText.getText().toString().trim().replace("刨币", ""));
        params.addBodyParameter("payPassword", pwd);
        if (!isNull(couponId)) {
            params.addQueryStringParameter("couponId", couponId);
            Log.e("wx", couponId);
        }

        doHttp(params, PB_PAYMENT, true, false);
    }

    //改变支付方式
    private void changePayWay(int payway) {

        // Normal and selected drawables are indexed like mageViewList, so payway must be 0 to 3.
        int[] imagenormal = {R.drawable.wxpay_normal, R.drawable.alipay_normal,R.drawable.bankpay_normal,R.drawable.logo_normal};

        // Each loop only finds the entry whose index equals the way. The old icon is reset before
        // lastPayWay changes, then the new one is highlighted, so switching from 0 to 2 resets the
        // WeChat icon and highlights the UnionPay icon.
        for (int i = 0; i < mageViewList.size(); i++) {
            if (lastPayWay == i) {
                mageViewList.get(lastPayWay).setImageResource(imagenormal[i]);
                break;
            }
        }
        lastPayWay = payway;

        int[] imageselect = {R.drawable.wxpay_selected, R.drawable.alipay_select, R.drawable.yinlian_selected, R.drawable.logo_selected};

        for (int i = 0; i < mageViewList.size(); i++) {
            if (payway == i) {
                mageViewList.get(payway).setImageResource(imageselect[i]);
                break;
            }
        }

    }

    private void init() {
        setTitleText("订单详情");

        mageViewList = new ArrayList<>();
        mageViewList.add(wxpayImage);
        mageViewList.add(alipayImage);
        mageViewList.add(bankpayImage);
        mageViewList.add(pbpayImage);

        // Both role checks run in order, so a user matching both ids gets the second label; a user
        // matching neither keeps the layout's text.
        if (UserInfo.getInstance().getId().equals(CreateUserId)) {
            moneyTypeText.setText("酬金金额：");
        }
        if (UserInfo.getInstance().getId().equals(ExprUserId)) {
            moneyTypeText.setText("悬赏金额：");
        }

        // Status "1" hides the coupon and payment rows, and the button text changes to the
        // reminder action.
        if ("1".equals(status)) {
            useCouponLayout.setVisibility(View.GONE);
            payWayLayout.setVisibility(View.GONE);
            submitText.setText("提醒对方完成");
        }


        // isLine "1" selects the online image; any other value, including null, selects the
        // offline one.
        if ("1".equals(isLine)) {
            pushTypeImage.setImageResource(R.drawable.online);
        } else {
            pushTypeImage.setImageResource(R.drawable.ondown);
        }

        // The type label comes from offer and, for offer "1", from isLine; unknown or null offers
        // get the last label.
        if ("1".equals(offer)) {
            if ("1".equals(isLine)) {
                pushchageText.setText("人脉名片");
            } else {
                pushchageText.setText("引荐名片");
            }
        } else if ("2".equals(offer)) {
            pushchageText.setText("经验技巧");
        } else {
            pushchageText.setText("其他");
        }

        // The countdown row is shown only for an expireDate that has not passed and is hidden for
        // one that has; an empty date leaves the row as the layout sets it.
        if(!isNull(expireDate)){
            long completeTime = TimeHandle.getTime(expireDate);

            // Remaining milliseconds: an expiry one hour ahead gives 3 600 000, which is positive
            // and starts the countdown.
            long timeDifference = completeTime - TimeHandle.getCurrentTimeMillis();

            if(timeDifference > 0){
                surprlus_root.setVisibility(View.VISIBLE);

                if("0".equals(status)){
                    // Counts down the remaining time, with one minute (1000 * 60 ms) as the second
                    // argument. Each timeBack value is formatted into the warning that the unpaid
                    // order will close automatically.
                    SurplusDownTimes downTimes = new SurplusDownTimes(timeDifference,1000 * 60);
                    downTimes.setBack(new SurplusDownTimes.TickBack() {
                        @Override
                        public void timeBack(long end) {
                            surplusText.setText(TimeHandle.getTimeMillisFormat(end) + "后，如果您未托管，订单将自动关闭!");

                        }
                    });
                    downTimes.start();
                }else{
                    // Same countdown for any other status, with the warning that the order is
                    // withdrawn if the other party does not finish.
                    SurplusDownTimes downTimes = new SurplusDownTimes(timeDifference,1000 * 60);
                    downTimes.setBack(new SurplusDownTimes.TickBack() {
                        @Override
                        public void timeBack(long end) {
                            surplusText.setText(TimeHandle.getTimeMillisFormat(end) + "后，对方未完成任务，订单将会自动撤销，发布依然有效！");

                        }
                    });
                    downTimes.start();
                }

            }else{
                surprlus_root.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void httpCallback(String json, String tag) {
        super.httpCallback(json, tag);
        // String tags are first mapped to small codes, and an unknown tag leaves i at -1, so the
        // second switch does nothing. A null tag would make the string switch throw.
        int i = -1;
        switch (tag) {
            case CHECK_IS_SET_PAY_PASSWORD:
                i = 0;
                break;
            case OTHERPAY:
                i = 1;
                break;
            case PB_PAYMENT:
                i = 2;
                break;
            case REMIND:
                i = 3;
                break;

        }
        switch (i) {
            case 0:
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // A code of 1 opens the password screen under request code 4; any other code
                    // does nothing here.
                    if (code == 1) {
                        Intent intent = new Intent(OrderDetailWaitActivity.this, CheckPayPasseordActivity.class);
                        startActivityForResult(intent, 4);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // The raw reply is passed unchanged as the Ping++ charge, and the outcome comes
                // back in onActivityResult under request code 5.
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", json);
                startActivityForResult(intent, 5);
                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        ToastTools.showShortToast(OrderDetailWaitActivity.this, "支付成功！");
                        // The broadcast lets receivers of OrderSearchFragment.ACTION_NAME refresh
                        // before this screen closes.
                        final Intent intent1 = new Intent(OrderSearchFragment.ACTION_NAME);
                        sendBroadcast(intent1);
                        finish();
                    } else {
                        showToast("支付失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // The reminder toast is shown without reading the reply body.
                ToastTools.showShortToast(OrderDetailWaitActivity.this, "提醒成功！");
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and each request code is checked on its own.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                Log.e("Http", "pbPaymentHttp");
                pbPaymentHttp(data.getStringExtra("pwd"));
            }
            if (requestCode == 3) {
                couponId = data.getStringExtra("couponId");
                Log.e("pay", couponId);
                String voucher = data.getStringExtra("price");
                couponNum.setText(voucher + "刨币");
                // Real pay is the truncated Amount minus the coupon value: 100.0 with "20" gives
                // "80刨币". voucher must parse as an integer, or parseInt throws.
                realPayText.setText((int)Amount - Integer.parseInt(voucher)+"刨币");
            }
            /** 处理返回的支付结果 */
            if (requestCode == 5) {
                String result = data.getExtras().getString("pay_result");
                /**
                 * 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                // Only "success" broadcasts the refresh and closes the screen. "fail" and "cancel"
                // just show a toast and leave the screen open for another try, and any other value
                // does nothing.
                if (result.equals("success")) {
                    showToast("支付成功");
                    final Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
                    sendBroadcast(intent);
                    finish();
                } else if (result.equals("fail")) {
                    showToast("支付失败");
                } else if (result.equals("cancel")) {
                    showToast("取消支付");
                }
            }

        }
    }
}
