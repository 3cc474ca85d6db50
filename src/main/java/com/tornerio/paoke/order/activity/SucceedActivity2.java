/*
 * Pays the deposit for a sheet. init loads the sheet from one of two serialized extras and shows
 * its price, content and type. The user picks a channel with changePayWay and may pick a coupon,
 * which rewrites the price shown in tv_price. jumpPay then takes one of two routes. Balance
 * payment checks the balance, then the pay-password screen, then pbPaymentHttp. Other channels
 * request a charge and hand it to the Ping++ PaymentActivity. Server replies come back through
 * httpCallback keyed by tag, and screen results come back through onActivityResult keyed by
 * request code. Both payment requests send the amount parsed from tv_price's text, so that label
 * is shared state.
 */
package com.tornerio.paoke.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.bean.PushDetail;
import com.tornerio.paoke.bean.User;
import com.tornerio.paoke.fragment.OrderSearchFragment;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.wallet.activity.CheckPayPasseordActivity;
import com.tornerio.paoke.mine.wallet.activity.MyCouponActivity;
import com.google.gson.Gson;
import com.pingplusplus.android.PaymentActivity;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_creatsheet_succeed2)
public class SucceedActivity2 extends BaseActivity {
    private static final String PB_PAYMENT = "pbPayment";
    private static final String CHECK_IS_SET_PAY_PASSWORD = "checkIsSetPayPassword";
    private static final String OTHERPAY = "otherpay";
    private static final String profile = "profile";
    private static final String PBPAY = "pbpay";
    String name;
    String url;
    double price;
    String content;
    String requireId;
    private CompanyQueryBean bean;
    String userId;
    private PushDetail pushDetail;
    private String sheetId;
    private String isLine;
    private String offer;

    @ViewInject(R.id.company_name)
    TextView tv_cpName;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    @ViewInject(R.id.rl_coupons)
    RelativeLayout rl_coupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("支付");
        init();
    }

    @Event(value = {R.id.rl_coupons, R.id.wxpay_root, R.id.alipay_root, R.id.bankpay_root, R.id.powkerpay_root, R.id.btn_pay})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.rl_coupons:
                Intent intent = new Intent(SucceedActivity2.this, MyCouponActivity.class);
                intent.putExtra("aty",1);
                // Price is truncated to an int for the coupon screen, e.g. 99.0 is sent as "99".
                intent.putExtra("price","" + (int)price);
                startActivityForResult(intent, 1);
                break;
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
            case R.id.btn_pay:
                jumpPay();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coupon result: the shown price becomes price minus the coupon value. For example, 100.0
        // with a 20 coupon gives "80.0 刨币", which later becomes the paid amount.
        if (requestCode == 1 && resultCode == RESULT_OK){
            coupon = Double.parseDouble(data.getStringExtra("price"));
            tv_coupon.setText(data.getStringExtra("price")+" 刨币");
            tv_price.setText((price-Double.parseDouble(data.getStringExtra("price")))+" 刨币");
            couponId = data.getStringExtra("couponId");
        }

        // Request 0 broadcasts the "CompanyDetailsActivity" action and closes with RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                Intent intents = new Intent("CompanyDetailsActivity");
                sendBroadcast(intents);
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
            }
            // The password screen returns the entered password as "pwd", which is then sent with
            // the balance payment.
            if (requestCode == 4) {
                Log.e("Http","pbPaymentHttp");
                pbPaymentHttp(data.getStringExtra("pwd"));
            }
            // Ping++ reports the outcome in "pay_result". On success, receivers of
            // OrderSearchFragment.ACTION_NAME are notified and this screen closes with RESULT_OK.
            // On fail or cancel it only shows a toast and stays open.
            if (requestCode == 5) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                if (result.equals("success")) {
                    showToast("支付成功");
                    Intent intents = new Intent(OrderSearchFragment.ACTION_NAME);
                    sendBroadcast(intents);
                    setResult(RESULT_OK);
                    finish();
                } else if (result.equals("fail")) {
                    showToast("支付失败");
                } else if (result.equals("cancel")) {
                    showToast("取消支付");
                }
            }
        }
    }

    @ViewInject(R.id.push_change)
    private TextView pushchange;
    @ViewInject(R.id.push_type_image)
    private ImageView pushtypeImage;
    @ViewInject(R.id.content)
    private TextView contenttext;
    @ViewInject(R.id.pay_money)
    private TextView trusteeshipText;

    @ViewInject(R.id.tv_price)
    TextView tv_price;

    /**
     * Fills the sheet fields from the "data" CompanyQueryBean if present, otherwise from the
     * "data1" PushDetail. In the second case requireId comes from the "exprId" extra instead of
     * the bean. If neither extra is present, the fields keep their defaults.
     */
    private void init() {
        if (getIntent().hasExtra("data")) {
            sheetId = getIntent().getStringExtra("sheetId");
            bean = (CompanyQueryBean) getIntent().getSerializableExtra("data");
            userId = bean.getUserId();
            requireId = bean.getId();
            url = bean.getHeadImg();
            name = bean.getNickName();
            // Casting to long drops the fraction before storing as double, e.g. 12.7 becomes 12.0
            // and is shown as "12.0 刨币".
            price = (long) bean.getPrice();
            content = bean.getContent();
            isLine = bean.getIsLine();
            offer = bean.getOffer();
        } else if (getIntent().hasExtra("data1")) {
            pushDetail = (PushDetail) getIntent().getSerializableExtra("data1");
            isLine = pushDetail.getIsLine();
            offer = pushDetail.getOffer();
            userId = pushDetail.getUserId();
            requireId = getIntent().getStringExtra("exprId");
            sheetId = getIntent().getStringExtra("sheetId");
            url = pushDetail.getHeadImg();
            name = pushDetail.getNickName();
            price = (long) pushDetail.getPrice();
            content = pushDetail.getContent();
        }
        Log.e("wx", "" + price);
        // List order must match the channel index used by changePayWay, jumpPay and the drawable
        // arrays: 0 wx, 1 alipay, 2 bank, 3 balance.
        mageViewList = new ArrayList<>();
        mageViewList.add(wxpayImage);
        mageViewList.add(alipayImage);
        mageViewList.add(bankpayImage);
        mageViewList.add(pbpayImage);

        trusteeshipText.setText(price + " 刨币");
        contenttext.setText(content);
        tv_price.setText(price + " 刨币");
        tv_cpName.setText(getIntent().getStringExtra("cpName"));
        // Only an isLine of "0" gets the offline icon; any other value, including null, gets the
        // online one.
        if ("0".equals(isLine)) {
            pushtypeImage.setImageResource(R.drawable.ondown);
        } else {
            pushtypeImage.setImageResource(R.drawable.online);
        }
        // Offer "1" is labelled by isLine; "2" has its own label; any other value falls back to
        // "其他".
        if ("1".equals(offer)) {
            if ("0".equals(isLine)) {
                pushchange.setText("引荐人脉");
            } else {
                pushchange.setText("人脉名片");
            }
        } else if ("2".equals(offer)) {
            pushchange.setText("经验技巧");
        } else {
            pushchange.setText("其他");
        }
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case "profile":
                Gson gson = new Gson();
                User user = gson.fromJson(jsonString, User.class);
                break;
            case "checkIsSetPayPassword":
                // Any reply under this tag opens the password screen as request 4.
                Intent intent = new Intent(SucceedActivity2.this, CheckPayPasseordActivity.class);
                startActivityForResult(intent, 4);
                break;
            case OTHERPAY:
                // The charge JSON from payDeposit is passed under Ping++'s charge extra key; the
                // outcome returns as request 5.
                Intent intents = new Intent(SucceedActivity2.this, PaymentActivity.class);
                intents.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", jsonString);
                startActivityForResult(intents, 5);
                break;
            // Balance payment closes the screen after a toast without setting a result.
            case PB_PAYMENT:
                showToast("支付成功");
                finish();
                break;
        }
    }

    /**
     * Requests the profile of userId; the reply is parsed under the "profile" tag.
     */
    void profileHttp() {
        RequestParams params = new RequestParams(MyConst.profile);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("userId", userId);
        doHttp(params, profile);
    }

    @ViewInject(R.id.wxpay_icon)
    private ImageView wxpayImage;
    @ViewInject(R.id.pbpay_icon)
    private ImageView pbpayImage;
    @ViewInject(R.id.alipay_icon)
    private ImageView alipayImage;
    @ViewInject(R.id.bankpay_icon)
    private ImageView bankpayImage;
    /**
     * Index of the selected channel. It starts at 0, so paying without choosing uses wx.
     */
    private int lastPayWay = 0;
    private ArrayList<ImageView> mageViewList;

    /**
     * Resets the previously selected icon to its normal drawable, then marks the new one selected.
     * For example, going from 0 to 3 sets icon 0 to wxpay_normal and icon 3 to logo_selected.
     * Indexes outside 0–3 touch no icon.
     */
    private void changePayWay(int payway) {
        int[] imagenormal = {R.drawable.wxpay_normal, R.drawable.alipay_normal, R.drawable.bankpay_normal, R.drawable.logo_normal};
        int i;
        for (i = 0; i < mageViewList.size(); i++) {
            if (lastPayWay == i) {
                mageViewList.get(lastPayWay).setImageResource(imagenormal[i]);
                break;
            }

        }
        lastPayWay = payway;
        int[] imageselect = {R.drawable.wxpay_selected, R.drawable.alipay_select, R.drawable.yinlian_selected, R.drawable.logo_selected};
        int j;
        for (j = 0; j < mageViewList.size(); j++) {
            if (payway == j) {
                mageViewList.get(payway).setImageResource(imageselect[j]);
                break;
            }
        }
    }

    /**
     * Index 3 pays from the balance; 0 and 1 map to wx and alipay; any other index goes to upacp.
     */
    private void jumpPay() {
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

    private void pbhttp() {
        // Compares the stored price with the balance cached in UserInfo. Only if it is enough does
        // it ask the server whether a pay password is set.
        if (price <= UserInfo.getInstance().getBalance()) {
            RequestParams params = new RequestParams(MyConst.checkIsSetPayPassword);
            params.addQueryStringParameter("token", getSp("token", "") + "");
            doHttp(params, CHECK_IS_SET_PAY_PASSWORD);
            Log.i("wx","检查是否设置了支付密码");
        } else {
            showToast("您的刨币余额不足，请选择其他支付方式");
        }

    }

    private double coupon;
    /**
     * Set only by a coupon result; until then no couponId is sent.
     */
    private String couponId;
    /**
     * Requests a charge from payDeposit for the sheet on the given channel.
     */
    private void otherHttp(String channel) {
        RequestParams params = new RequestParams(MyConst.payDeposit);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("sheetId", sheetId);
        params.addQueryStringParameter("channel", channel);//支付方式:1、wx(微信支付),2、alipay(支付宝支付),3、upacp(银联支付),4、paobi_balance(刨币余额支付)
        params.addQueryStringParameter("amount", tv_price.getText().toString().trim().replace("刨币", ""));//要支付的金额,若有优惠券就是优惠用后的金额
        if (!isNull(couponId)) {
            params.addQueryStringParameter("couponId", couponId);
        }
        doHttp(params, OTHERPAY);
    }

    void pbPaymentHttp(String pwd) {
        RequestParams params = new RequestParams(MyConst.pbPayment);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("sheetId", sheetId);
        params.addQueryStringParameter("channel", "paobi_balance");//支付方式:1、wx(微信支付),2、alipay(支付宝支付),3、upacp(银联支付),4、paobi_balance(刨币余额支付)
        params.addQueryStringParameter("amount", tv_price.getText().toString().trim().replace("刨币", ""));//要支付的金额,若有优惠券就是优惠用后的金额
        // The password goes in the request body, while the other fields go in the query string.
        params.addBodyParameter("payPassword", pwd);
        if (!isNull(couponId)) {
            params.addQueryStringParameter("couponId", couponId);
            Log.e("wx", couponId);
        }
        doHttp(params, PB_PAYMENT);
        Log.e("pay",params.getUri());
    }

}
