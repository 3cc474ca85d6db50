/*
 * Takes payment for an order sheet or requirement, either through a Ping++ channel (alipay, wx,
 * upacp) or from the user's in-app coin balance after a pay-password check. The "aty" extra picks
 * the route: 0 uses the payment endpoints keyed by sheetId, anything else uses the deposit
 * endpoints keyed by requireId. The request builders pass a tag to doHttp, and httpCallback
 * switches on that same tag. Channel responses go to pay(), which opens PaymentActivity with
 * request code 1. The balance route runs checkIsSetPayPassword, then CheckPayPasseordActivity with
 * request code 2, whose returned "pwd" starts the balance request.
 */
package com.tornerio.paoke.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.fragment.OrderSearchFragment;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.wallet.activity.CheckPayPasseordActivity;
import com.tornerio.paoke.mine.wallet.activity.SetPayPasswordActivity;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_pay_amount)
public class PayAmountActivity extends BaseActivity {
    /**
     * Tags that httpCallback switches on, one per request kind; each string is the tag passed to
     * doHttp by one request builder.
     */
    public static final String pay = "pay";
    public static final String payment = "payment";
    public static final String pbpay = "pbpay";
    public static final String pbPayment = "pbPayment";
    /**
     * Amount as a decimal string from the intent; the balance button parses it with
     * Double.parseDouble.
     */
    private String amount;
    /**
     * Optional coupon id, sent only by pbHttp and only when isNull reports it as present.
     */
    private String couponId;
    /**
     * Route selector read once in onCreate, -1 when the extra is absent; onActivityResult uses it
     * to choose between the two balance requests.
     */
    private int aty;
    /**
     * "1" or "0" depending on the password check, forwarded to SetPayPasswordActivity by the
     * dialog.
     */
    private String isSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty = getIntent().getIntExtra("aty", -1);
        amount = getIntent().getStringExtra("amount");
        couponId = getIntent().getStringExtra("couponId");
    }

    @Event({R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5})
    private void payClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // Reads the extra again with default 0, so a missing "aty" takes the payment
                // endpoint here.
                if (getIntent().getIntExtra("aty", 0) == 0) {
                    paymentHttp("alipay");
                } else {
                    payDepositHttp("alipay");
                }

                break;
            case R.id.button2:
                if (getIntent().getIntExtra("aty", 0) == 0) {
                    paymentHttp("wx");
                } else {
                    payDepositHttp("wx");
                }

                break;
            case R.id.button3:
                if (getIntent().getIntExtra("aty", 0) == 0) {
                    paymentHttp("upacp");
                } else {
                    payDepositHttp("upacp");
                }
                break;
            case R.id.button4:
                Log.e("amount","amount=" + amount);
                Log.e("getBalance","getBalance=" + UserInfo.getInstance().getBalance());
                // The comparison allows paying the exact balance: amount "30" with balance 30.0
                // proceeds, while "30.01" shows the insufficient-balance toast and sends nothing.
                if (Double.parseDouble(amount) <= UserInfo.getInstance().getBalance()) {
                    checkIsSetPayPassword();
                } else {
                    showToast("您的刨币余额不足，请选择其他支付方式");
                }
                break;
            case R.id.button5:
                finish();
                break;
        }
    }

    //验证是否设置了密码
    void checkIsSetPayPassword() {
        RequestParams params = new RequestParams(MyConst.checkIsSetPayPassword);
        params.addQueryStringParameter("token", getSp("token", "") + "");

        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("paoke", result.replaceAll("null", "\"\""));
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.getInt("code");

                    // Code 1 means a password exists, so the user is asked to enter it; the result
                    // comes back as request code 2.
                    if (errorCode == 1) {
                        isSet = "1";
                        Intent intent = new Intent(PayAmountActivity.this, CheckPayPasseordActivity.class);
                        intent.putExtra("aty", aty);
                        startActivityForResult(intent, 2);

                    } else if (errorCode == 422) {
                        showToast(jsonObject.getString("msg"));
                        Intent intent = new Intent(PayAmountActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        isSet = "0";
                        dialog();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failure only shows the exception message; isSet stays
                // unchanged.
                showToast(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    //弹出Dialog
    void dialog() {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("你还没有设置支付密码，点击确定前往设置")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the password setup screen without a result code, so the user has
                        // to tap the balance button again after setting it.
                        Intent intent = new Intent(PayAmountActivity.this, SetPayPasswordActivity.class);
                        intent.putExtra("isSet", isSet);
                        startActivity(intent);
                    }
                }).show();
    }

    //余额支付的接口
    void pbPaymentHttp(String pwd) {
        // Balance payment for the sheet route; the password goes in the body while the other
        // fields go in the query string.
        RequestParams params = new RequestParams(MyConst.pbPayment);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("sheetId", getIntent().getStringExtra("requireId"));
        params.addQueryStringParameter("channel", "paobi_balance");
        // Amount comes straight from the intent extra, the same value stored in the field.
        params.addQueryStringParameter("amount", getIntent().getStringExtra("amount"));
        params.addBodyParameter("payPassword", pwd);

        doHttp(params, pbPayment);
        Log.e(pay, params.getUri());
    }

    void paymentHttp(String channel) {
        // Requests a Ping++ charge for the sheet over the chosen channel; the response, tagged
        // payment, is passed whole to pay().
        RequestParams params = new RequestParams(MyConst.payment);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("sheetId", getIntent().getStringExtra("requireId"));
        params.addQueryStringParameter("amount", getIntent().getStringExtra("amount"));
        params.addQueryStringParameter("channel", channel);

        doHttp(params, payment);
    }

    void payDepositHttp(String channel) {
        // Deposit counterpart of paymentHttp, keyed by requireId instead of sheetId; the tag pay
        // sends the response to pay() as well.
        RequestParams params = new RequestParams(MyConst.payDeposit);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("requireId", getIntent().getStringExtra("requireId"));
        params.addQueryStringParameter("channel", channel);
        params.addQueryStringParameter("amount", getIntent().getStringExtra("amount"));

        doHttp(params, pay);
    }

    void pbHttp(String pwd) {
        // Deposit paid from the balance; unlike pbPaymentHttp it can carry a coupon.
        RequestParams params = new RequestParams(MyConst.pbPaymentDeposit);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("requireId", getIntent().getStringExtra("requireId"));
        params.addQueryStringParameter("channel", "paobi_balance");
        params.addQueryStringParameter("amount", amount);
        if (!isNull(couponId)) {
            params.addQueryStringParameter("couponId", couponId);
        }
        params.addBodyParameter("payPassword", pwd);

        doHttp(params, pbpay);
    }

    void pay(String charge) {
        // The charge JSON is handed to the Ping++ SDK under its expected extra key, and the
        // outcome comes back in onActivityResult with request code 1.
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, 1);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case pay:
                pay(jsonString);
                break;
            case pbpay:
                showToast("押金支付成功");
                // The cached balance is lowered locally after a deposit paid from the balance:
                // balance 100.0 and amount "30" leave 70.0.
                UserInfo.getInstance().setBalance(
                        UserInfo.getInstance().getBalance() - Double.parseDouble(getIntent().getStringExtra("amount")));
                setResult(RESULT_OK);
                finish();
                break;
            case payment:
                pay(jsonString);
                break;
            case pbPayment:

                // Sheet paid from the balance: the broadcast tells OrderSearchFragment to reload
                // its list before returning RESULT_OK to the caller.
                showToast("支付成功");

                //发送广播 更新list数据
                Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理支付结果
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");

            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息


            // Only "success" closes the screen; "fail" and "cancel" show a toast and leave it open
            // for another attempt, and other values do nothing.
            if (result.equals("success")) {
                showToast("支付成功");


                //发送广播 更新list数据
                Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();

            } else if (result.equals("fail")) {
                showToast("支付失败");
            } else if (result.equals("cancel")) {
                showToast("取消支付");
            }
        }


        // Request 2 returns the entered password under "pwd"; aty 0 pays the sheet, any other
        // value, including the -1 default, pays the deposit.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (aty == 0) {//余额支付
                Log.e("Http", "pbPaymentHttp");
                pbPaymentHttp(data.getStringExtra("pwd"));
            } else {//押金余额支付
                Log.e("Http", "pbHttp");
                pbHttp(data.getStringExtra("pwd"));
            }

        }

    }
}
