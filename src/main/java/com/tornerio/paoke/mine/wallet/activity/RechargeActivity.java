/*
 * Tops up the wallet: the user enters an amount and taps one of three payment channels, which
 * sends the amount and the channel to the server. The server's response is used as a charge and
 * handed to the payment SDK's PaymentActivity. Its result returns in onActivityResult under
 * request code 1. On success, this screen reports RESULT_OK to its caller and closes.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.pingplusplus.android.PaymentActivity;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wallet_chongzhi)
public class RechargeActivity extends BaseActivity {
    private static final String rechargePB = "rechargePB";
    @ViewInject(R.id.et_recharge)
    EditText et_recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("充值");
    }

    /**
     * Each channel button runs the same empty-amount check and then sends its own channel string:
     * wx, alipay or upacp.
     */
    @Event({R.id.tv_wx, R.id.tv_alipay, R.id.tv_upacp})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wx:
                if (isNull(et_recharge)) {

                    showToast("请输入充值金额");
                    break;
                }
                rechargePBHttp("wx");
                break;
            case R.id.tv_alipay:

                if (isNull(et_recharge)) {
                    showToast("请输入充值金额");
                    break;
                }
                rechargePBHttp("alipay");
                break;
            case R.id.tv_upacp:

                if (isNull(et_recharge)) {

                    showToast("请输入充值金额");
                    break;
                }
                rechargePBHttp("upacp");
                break;
        }
    }


    void rechargePBHttp(String channel) {
        RequestParams params = new RequestParams(MyConst.rechargePB);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        // The amount is sent as the entered text, with no parsing here.
        params.addQueryStringParameter("amount", getStr(et_recharge));
        params.addQueryStringParameter("channel", channel);
        doHttp(params, rechargePB);
    }

    void pay(String charge) {
        Intent intent = new Intent(this, PaymentActivity.class);
        // The whole response body is passed as the charge, under the extra key that the SDK's
        // PaymentActivity reads.
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, 1);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case rechargePB:
                // The raw response body for this tag goes straight to pay as the charge string.
                pay(jsonString);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            /* 处理返回值
             * "success" - payment succeed
             * "fail"    - payment failed
             * "cancel"  - user canceld
             */
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg");
            // Only "success" reports RESULT_OK and closes the screen. "fail" and "cancel" only
            // show a toast and leave the screen open for another try.
            if (result.equals("success")) {
                // 支付成功
                showToast("支付成功");
                setResult(RESULT_OK);
                finish();
            } else if (result.equals("fail")) {
                // 支付失败
                showToast("支付失败");
            } else if (result.equals("cancel")) {
                // 取消支付
                showToast("取消支付");
            }
        }
    }

}
