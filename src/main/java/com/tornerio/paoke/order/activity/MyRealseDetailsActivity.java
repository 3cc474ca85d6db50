/*
 * Shows one published task from the ReleaseBean passed in the launching intent, and lets its owner
 * reopen it, change its price, pick a coupon and pay its deposit. init reads the intent extras and
 * fills the views from the bean's isClose and isPay flags. btnClick handles every tap and sends
 * requests through the inherited doHttp; the replies come back to httpCallback, keyed by the tag
 * constants. Sub-screens are started for results with request codes 1 (coupon), 4 (pay password)
 * and 5 (Ping++ payment), and onActivityResult handles them. price, coupon, factPrice and paymoney
 * are shared across these paths, so the order of the screen flows decides what gets paid.
 */
package com.tornerio.paoke.order.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.ReleaseBean;
import com.tornerio.paoke.fragment.MyReleaseSearchFragment;
import com.tornerio.paoke.fragment.OrderSearchFragment;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.wallet.activity.CheckPayPasseordActivity;
import com.tornerio.paoke.mine.wallet.activity.MyCouponActivity;
import com.pingplusplus.android.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_myreleasedetails)
public class MyRealseDetailsActivity extends BaseActivity {

    /**
     * Index of the selected payment icon in mageViewList. It starts at 0, so WeChat is the channel
     * used when the operation button is pressed before any choice is made.
     */
    private int lastPayWay = 0;         //类型 0 微信 1 支付宝 2 银联 3 跑币
    private String enableBalance;       //跑币
    private String couponId;
    /**
     * Tags passed to doHttp. httpCallback switches on the same strings to tell the replies apart,
     * so each value must stay distinct.
     */
    private static final String PBPAY = "pbpay";
    private static final String OTHERPAY = "otherpay";
    private static final String CHECK_IS_SET_PAY_PASSWORD = "check_is_set_pay_password";
    private static final String openExpr = "openExpr";      //开启发布
    private   static final String updateExpr = "updateExpr";       //修改发布
    /**
     * From the intent extra type. A value of 1 shows the full creation date and skips the status
     * update in the price dialog. Any other value trims the date to its first 10 characters.
     */
    private int type = 0;
    /**
     * From the intent extra searchOrMe. A value of 1 marks the paying side, with deposit labels
     * and status updates after a price change. A value of 2 hides the payment-method block and
     * relabels the amount as a reward.
     */
    private int searchOrMe;
    /**
     * price is the task amount and coupon is the coupon face value. factPrice is price minus the
     * bean's enableBalance minus coupon; for example, price 100, balance 30 and coupon 10 give 60.
     * paymoney is the amount sent with a payment, parsed from tv_pay when the operation button is
     * pressed.
     */
    private double price, factPrice, coupon,paymoney;
    ReleaseBean releaseBean;
    /**
     * Payment icons in the order wx, alipay, bank, pb. The index matches lastPayWay and the
     * drawable arrays in changePayWay.
     */
    private ArrayList<ImageView> mageViewList;
    @ViewInject(R.id.content)
    TextView tv_content;
    @ViewInject(R.id.pay_money)
    TextView tv_price;              //跑客货金额
    @ViewInject(R.id.push_date)
    TextView tv_creatdate;
    @ViewInject(R.id.stop_date)
    TextView tv_taskdate;
    @ViewInject(R.id.company_name)
    TextView tv_cpName;
    @ViewInject(R.id.rl_coupons)
    RelativeLayout rl_coupons;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    @ViewInject(R.id.iamge_state)
    private ImageView stateImage;
    @ViewInject(R.id.tv_state)
    TextView tv_state;
    @ViewInject(R.id.btn_sure)
    Button btn_sure;
    @ViewInject(R.id.tv)
    TextView tv;
    @ViewInject(R.id.tv_pay)
    TextView tv_pay;
    @ViewInject(R.id.tv_alterprice)
    TextView tv_alterprice;
    @ViewInject(R.id.wxpay_icon)
    private ImageView wxpayImage;
    @ViewInject(R.id.alipay_icon)
    private ImageView alipayImage;
    @ViewInject(R.id.bankpay_icon)
    private ImageView bankpayImage;
    @ViewInject(R.id.pbpay_icon)
    private ImageView pbpayImage;
    @ViewInject(R.id.btn_operation)
    Button btn_operation;
    @ViewInject(R.id.pay_way_root)
    private LinearLayout payrootlayout;
    @ViewInject(R.id.money_label)
    private TextView moneylabelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("详情");
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK passes result 2 back to the caller and closes this screen.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(2);
            finish();
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // 优惠券
            coupon = Double.parseDouble(data.getStringExtra("price"));
            tv_coupon.setText(data.getStringExtra("price") + " 刨币");
            factPrice = price - releaseBean.getEnableBalance() - coupon;
            // Unlike init, this shows factPrice unrounded, so 60 appears as "60.0 刨币".
            // btn_operation later parses this text into paymoney.
            tv_pay.setText(factPrice + " 刨币");
            couponId = data.getStringExtra("couponId");
        }
        // Code 4 returns from the pay-password screen with the entered password, which goes
        // straight into the pb payment request.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            pbpayHttp(data.getStringExtra("pwd"));
        }
        if (requestCode == 5 && resultCode == RESULT_OK) {
            // 第三方 ping++
            String result = data.getExtras().getString("pay_result");
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
            if (result.equals("success")) {
                showToast("支付成功");
                // 支付成功后发广播刷新订单
                Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
            }
            else if (result.equals("fail")) showToast("支付失败");
            else if (result.equals("cancel")) showToast("取消支付");
        }
    }

    private void init() {
        // The order of these adds fixes the index mapping used by changePayWay and lastPayWay.
        mageViewList = new ArrayList<ImageView>();
        mageViewList.add(wxpayImage);
        mageViewList.add(alipayImage);
        mageViewList.add(bankpayImage);
        mageViewList.add(pbpayImage);

        // Every later step dereferences the bean, so a launch without the data extra throws
        // NullPointerException on the next line.
        releaseBean = (ReleaseBean) getIntent().getSerializableExtra("data");
        searchOrMe = getIntent().getIntExtra("searchOrMe", 0);
        Log.e("wx", "" + releaseBean.getEnableBalance());
        type = getIntent().getIntExtra("type", 0);

        // For searchOrMe 2 the payment choices are hidden. The status branches below may show them
        // again for unpaid tasks.
        if (2 == searchOrMe) {
            payrootlayout.setVisibility(View.GONE);
            moneylabelText.setText("酬金金额：");
        }

        // A coupon already stored on the bean is applied, and the coupon row is disabled so it
        // cannot be swapped. Otherwise coupon stays 0.
        if (releaseBean.getCouponAmount() > 0) {
            coupon = releaseBean.getCouponAmount();
            tv_coupon.setText(releaseBean.getCouponAmount() + " 刨币");
            rl_coupons.setEnabled(false);
        }
        price = releaseBean.getPrice();
        // Example: price 100, enableBalance 30 and no coupon give factPrice 70.
        factPrice = price - releaseBean.getEnableBalance() - coupon;


        // Both amounts are floored for display, so 99.7 shows as 99. tv_pay is overwritten with
        // the floored factPrice a few lines below.
        tv_pay.setText((int) Math.floor(price) + " 刨币");
        tv_price.setText((int) Math.floor(price) + " 刨币");

        tv_cpName.setText(releaseBean.getCpName());
        tv_content.setText(releaseBean.getContent());
        // type 1 shows the whole createDate. Any other type keeps only its first 10 characters,
        // which throws if the string is shorter.
        if (type == 1) {
            tv_creatdate.setText(releaseBean.getCreateDate());
        } else tv_creatdate.setText(releaseBean.getCreateDate().subSequence(0, 10));

        tv_taskdate.setText(releaseBean.getTaskDate());

        tv_pay.setText((int) Math.floor(factPrice) + " 刨币");
        if (searchOrMe == 1) {
            //支出金额
            tv.setText("实际托管金额");

        } else {
            // 收入金额
            tv.setText("收取酬金金额");
        }

        // Status comes from two string flags. isClose 1 means closed, and the button then reopens
        // the task. isClose 0 splits on isPay: 0 is awaiting deposit, 1 is published and -1 is
        // deposit insufficient. Any other combination leaves the layout's own defaults.
        if ("1".equals(releaseBean.getIsClose())) {
            // 关闭状态
            tv_state.setText("关闭状态");
            stateImage.setImageResource(R.drawable.my_push_close);
            btn_operation.setText("继续发布");
        } else if ("0".equals(releaseBean.getIsClose())) {
            if ("0".equals(releaseBean.getIsPay())) {
                // 待托管赏金
                tv_state.setText("待托管赏金");
                btn_operation.setText("托管赏金");
                payrootlayout.setVisibility(View.VISIBLE);
            } else if ("1".equals(releaseBean.getIsPay())) {
                // 已发布
                tv_state.setText("已发布");
                stateImage.setImageResource(R.drawable.my_push_complete);
                btn_operation.setVisibility(View.GONE);
                rl_coupons.setVisibility(View.GONE);
                // Published tasks show the full floored price instead of factPrice, because
                // nothing remains to pay.
                tv_pay.setText((int) Math.floor(releaseBean.getPrice()) + " 刨币");
                payrootlayout.setVisibility(View.GONE);
            } else if ("-1".equals(releaseBean.getIsPay())) {
                // 赏金托管不足
                tv_state.setText("赏金托管不足");
                btn_operation.setText("托管赏金");
                payrootlayout.setVisibility(View.VISIBLE);
            }

        }


    }

    /**
     * Resets the previously selected icon to its normal drawable, then marks the new index as
     * selected. The loops only locate the matching index, so a payway outside 0..3 highlights
     * nothing but is still stored in lastPayWay.
     */
    private void changePayWay(int payway) {
        int[] imagenormal = {R.drawable.wxpay_normal, R.drawable.alipay_normal, R.drawable.bankpay_normal, R.drawable.logo_normal};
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

    @Event({R.id.alipay_root, R.id.wxpay_root, R.id.bankpay_root, R.id.powkerpay_root, R.id.btn_operation, R.id.tv_alterprice, R.id.rl_coupons})
    private void btnClick(View view) {
        switch (view.getId()) {

            case R.id.rl_coupons:
                Intent intent = new Intent(MyRealseDetailsActivity.this, MyCouponActivity.class);
                intent.putExtra("aty", 1);
                // Sends the current payable amount to the coupon screen. That screen returns price
                // and couponId to onActivityResult with code 1.
                intent.putExtra("price", "" + factPrice);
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
            case R.id.tv_alterprice:
                // 修改发布刨客货金额
                LinearLayout layout = (LinearLayout) LayoutInflater.from(MyRealseDetailsActivity.this).inflate(R.layout.dlg_alterprice, null);
                final android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(MyRealseDetailsActivity.this);
                mBuilder.setView(layout);
                final Dialog dialog = mBuilder.create();
                dialog.show();
                final EditText editText = (EditText) layout.findViewById(R.id.et_alterprice);
                // Pre-fills the editor with the shown task price after stripping the unit suffix,
                // then places the cursor at the end.
                String changePrice = tv_price.getText().toString().trim().replace(" 刨币", "");
                editText.setText(changePrice);
                editText.setSelection(changePrice.length());    //设置光标位置

                TextView textView = (TextView) layout.findViewById(R.id.btn_ok);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Non-numeric input shows a prompt and keeps the dialog open.
                            price = Double.parseDouble(getStr(editText));
                        } catch (NumberFormatException e) {
                            showToast("请输入金额");
                            return;
                        }
                        // An amount of zero or below is rejected and the dialog stays open. An
                        // amount equal to the shown price just closes the dialog without sending a
                        // request.
                        if (price <= 0) showToast("金额必须大于0");
                        else if (price == Double.parseDouble(tv_price.getText().toString().trim().replace(" 刨币", ""))) {
                            // 修改后价格跟之前价格一样
                            dialog.dismiss();
                        } else {
                            // Only when type is not 1 and on the paying side, the status text is
                            // updated before the request, comparing the new price with the bean's
                            // balance. For example, price 50 with balance 80 counts as covered,
                            // while price 120 with balance 80 counts as short and shows the
                            // operation button again.
                            if (type != 1) {
                                if (searchOrMe == 1) {
                                    //支出金额
                                    if ((price - releaseBean.getEnableBalance()) <= 0) {
                                        // 托管成功
                                        if ("0".equals(releaseBean.getIsPay())) {
                                            // 待托管赏金
                                            tv_state.setText("待托管赏金");
                                            btn_operation.setText("托管赏金");
                                        } else if ("1".equals(releaseBean.getIsPay())) {
                                            // 已发布
                                            tv_state.setText("已发布");
                                            btn_operation.setVisibility(View.GONE);
                                        } else if ("-1".equals(releaseBean.getIsPay())) {
                                            // 赏金托管不足
                                            tv_state.setText("托管赏金不足");
                                            btn_operation.setText("托管赏金");
                                        }
                                    } else {
                                        // 托管不足
                                        tv_state.setText("托管赏金不足");
                                        btn_operation.setText("托管赏金");
                                        btn_operation.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            //处理优惠价格
                            if (coupon != 0) {
                                // 之前有优惠卷
                                if (price * 0.2 >= coupon) {
                                    // 优惠卷不超过修改后价格的20% 计算出实际支付
                                    factPrice = price - releaseBean.getEnableBalance() - coupon;
                                } else {
                                    // 优惠卷超过修改后价格的20%  只能不使用优惠卷
                                    factPrice = price - releaseBean.getEnableBalance();
                                    // A coupon may be worth at most 20% of the new price. For
                                    // example, coupon 10 is kept for price 50, whose limit is 10,
                                    // but dropped for price 40, whose limit is 8. Clearing
                                    // couponId and coupon here means later payments omit the
                                    // coupon.
                                    tv_coupon.setText("未使用");
                                    showToast("使用的代金券面额不能超过付款金额的20%");
                                    couponId = null;
                                    coupon = 0;
                                }
                            } else {
                                // 之前无有优惠卷
                                factPrice = price - releaseBean.getEnableBalance();
                            }
                            // Sends the new price. The updateExpr branch of httpCallback then
                            // redraws tv_price and tv_pay from the price and factPrice computed
                            // above.
                            updateExprHttp(price + "");
                            // 传递 price  httpcallback 计算实际支付
                            dialog.dismiss();
                        }
                    }
                });
                TextView textView1 = (TextView) layout.findViewById(R.id.btn_cancel);
                textView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.btn_operation:
                // paymoney is parsed from the shown payable amount with the unit removed;
                // Double.parseDouble ignores the leftover space.
                paymoney = Double.parseDouble(tv_pay.getText().toString().replaceAll("刨币",""));
                // A closed task is reopened. An open task is paid through the selected channel;
                // any index other than 0, 1 or 3 goes to UnionPay as upacp.
                if ("1".equals(releaseBean.getIsClose())) {
                    // 继续发布
                    openExprHttp();
                } else if ("0".equals(releaseBean.getIsClose())) {
                    // 开启状态
                    if (lastPayWay == 3) {
                        // 跑币支付
                        pbhttp();
                    } else if (lastPayWay == 0) {
                        // 微信
                        otherHttp("wx");
                    } else if (lastPayWay == 1) {
                        // 支付宝
                        otherHttp("alipay");
                    } else {
                        // 银联
                        otherHttp("upacp");
                    }
                }
                break;
        }

    }

    private void pbhttp() {
        Log.e("wx", paymoney + "");
        // Pb payment first compares paymoney with the cached user balance. It then asks the server
        // whether a pay password exists, and the reply arrives in httpCallback under
        // CHECK_IS_SET_PAY_PASSWORD.
        if (paymoney <= UserInfo.getInstance().getBalance()) {
            RequestParams params = new RequestParams(MyConst.checkIsSetPayPassword);
            params.addQueryStringParameter("token", getSp("token", "") + "");
            doHttp(params, CHECK_IS_SET_PAY_PASSWORD, true, false);
            Log.i("wx", "检查是否设置了支付密码");
        } else {
            showToast("您的刨币余额不足，请选择其他支付方式");
        }
    }

    private void pbpayHttp(String pwd) {
        // 使用跑币 支付
        RequestParams params = new RequestParams(MyConst.pbPaymentDeposit);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("requireId", releaseBean.getId());
        params.addQueryStringParameter("channel", "paobi_balance");
        // Unlike the other parameters, amount and payPassword go in the request body.
        params.addBodyParameter("amount", "" + paymoney);
        if (!isNull(couponId)) {
            params.addQueryStringParameter("couponId", couponId);
            Log.e("wx", couponId);
        }
        params.addBodyParameter("payPassword", pwd);
        doHttp(params, PBPAY, true, false);
    }

    void openExprHttp() {
        //开启发布
        RequestParams params = new RequestParams(MyConst.openExpr);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("exprId", releaseBean.getId());
        doHttp(params, openExpr);
    }

    void updateExprHttp(String updateAmount) {
        //更改实际托管金
        RequestParams params = new RequestParams(MyConst.updateExpr);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("exprId", releaseBean.getId());
        params.addQueryStringParameter("price", updateAmount);
        doHttp(params, updateExpr);
    }

    private void otherHttp(String channel) {
        // 使用第三方支付包括：微信、支付宝、银联  通用
        RequestParams params = new RequestParams(MyConst.payDeposit);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("requireId", releaseBean.getId());
        params.addQueryStringParameter("channel", channel);
        params.addQueryStringParameter("amount", "" + paymoney);
        if (!isNull(couponId)) {
            params.addQueryStringParameter("couponId", couponId);
            Log.e("wx", couponId);
        }
        doHttp(params, OTHERPAY);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        Intent intent;
        int code;
        // Each branch is chosen by the tag that was given to doHttp for the request.
        switch (tag) {
            case openExpr:
                // 发广播刷新列表
                intent = new Intent(MyReleaseSearchFragment.ACTION_NAME);
                sendBroadcast(intent);
                finish();
                break;
            case updateExpr:
                showToast("修改成功");
                // price is cast to int, so 99.7 shows as 99.
                tv_price.setText(((int)price )+" 刨币");
                if (searchOrMe == 1) {
                    // On the paying side, a factPrice of 0 or below means balance and coupon cover
                    // the new price, so the task shows as published with the unrounded price.
                    // Otherwise the remainder is shown, and the coupon row and operation button
                    // return.
                    if (factPrice <= 0) {
                        //已托管  可能之前是的优惠卷 金额已更改  需判断
                        tv_state.setText("已发布");
                        btn_operation.setVisibility(View.GONE);
                        tv.setText("实际托管金额");
                        tv_pay.setText(price+" 刨币");
                    } else {
                        rl_coupons.setVisibility(View.VISIBLE);
                        btn_operation.setVisibility(View.VISIBLE);
                        tv_pay.setText(((int)factPrice) + " 刨币");
                        tv.setText("还需托管押金金额");
                    }
                } else {
                    tv_pay.setText(((int)factPrice) + " 刨币");
                    tv.setText("收取酬金金额");
                }
                enableBalance = tv_pay.getText().toString().replace(" 刨币", "");
                // Tells the release list to refresh, since the task's price has changed.
                intent = new Intent(MyReleaseSearchFragment.ACTION_NAME);
                sendBroadcast(intent);
                break;
            case CHECK_IS_SET_PAY_PASSWORD:
                // 检查是否设置了支付密码
                try {
                    code = new JSONObject(jsonString).getInt("code");
                    // code 1 means a pay password exists, so the password screen opens with code
                    // 4. Any other code asks the user to set one. A malformed reply is only
                    // printed.
                    if (code == 1) {
                        intent = new Intent(this, CheckPayPasseordActivity.class);
                        intent.putExtra("aty", 1);
                        startActivityForResult(intent, 4);
                    } else showToast("请设置支付密码");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case OTHERPAY:
                // 选择了第三方支付 回调跳转
                intent = new Intent(this, PaymentActivity.class);
                // The raw server reply is passed as the charge under the extra key that Ping++
                // PaymentActivity reads. Its result returns to onActivityResult with code 5.
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", jsonString);
                startActivityForResult(intent, 5);
                break;
            case PBPAY:
                // 选择了跑币支付 直接回调显示 支付成功
                try {
                    code = new JSONObject(jsonString).getInt("code");
                    // code 1 counts as paid and follows the same steps as the Ping++ success path
                    // in onActivityResult. Any other code shows a failure toast and leaves the
                    // screen open.
                    if (code == 1) {
                        showToast("支付成功");
                        // 支付成功后发广播刷新订单
                        intent = new Intent(OrderSearchFragment.ACTION_NAME);
                        sendBroadcast(intent);
                        setResult(RESULT_OK);
                        finish();
                    } else showToast("支付失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


}
