/*
 * Second step of adding a bank card: sends an SMS code to the phone passed from OneAddBankCard,
 * then submits all the card details with the entered code. onCreate requests the first code at
 * once and creates a 60-second countdown on the resend button, which httpCallback starts only when
 * the server answers code 1. After the bind response arrives, checkIsSetPayPassword asks whether a
 * payment password exists. It then routes to the card list, to login, or to password setup.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.utils.MyCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_wallet_addbankcard_code)
public class OneAddBankCard1 extends BaseActivity {

    @ViewInject(R.id.et_bankcard_yzm)
    EditText et_bankcard_yzm;
    @ViewInject(R.id.btn_get_yzm)
    private TextView btn_get_yzm;
    /**
     * Countdown of 60000 ms ticking every 1000 ms on btn_get_yzm. It is started only after a
     * successful send.
     */
    private MyCountDownTimer time;
    private static final String sendCode = "bindBankCardsendCode";
    private static final String bindBankCard = "bindBankCard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("添加银行卡");
        // The first code is requested before the countdown is created. time is used only in
        // httpCallback, when a send succeeds.
        sendCode();
        Log.i(bindBankCard,getIntent().getStringExtra("phone"));
        time = new MyCountDownTimer(60000, 1000, btn_get_yzm);
        // Resend uses a plain click listener, and each tap sends another code request.
        btn_get_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    /**
     * Sends the phone from the first step's extras along with the stored token.
     */
    void sendCode() {
        RequestParams params = new RequestParams(MyConst.bindBankCardCode);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("phone", getIntent().getStringExtra("phone"));
        doHttp(params, sendCode,false,false);
    }
    /**
     * Sends the four values from the first step's extras plus the typed code, each as a query
     * parameter.
     */
    void bindBankCardHttp(){
        RequestParams params = new RequestParams(MyConst.bindBankCard);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("realName", getIntent().getStringExtra("realName"));
        params.addQueryStringParameter("idCard", getIntent().getStringExtra("idCard"));
        params.addQueryStringParameter("bankCardNo", getIntent().getStringExtra("bankCardNo"));
        params.addQueryStringParameter("phone", getIntent().getStringExtra("phone"));
        params.addQueryStringParameter("code", getStr(et_bankcard_yzm));

        doHttp(params,bindBankCard);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            // The bind response body is not read here; any bind response that reaches this
            // callback leads to the payment-password check.
            case bindBankCard:
                checkIsSetPayPassword();
                break;
            case sendCode:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.getInt("code");
                    // Code 1 means the SMS was sent, so the countdown starts; any other code shows
                    // the server's msg instead.
                    if (code == 1) {
                        showToast("验证码发送成功");
                        time.start();
                    }else{
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Event({R.id.tv_agreement, R.id.btn_ok, R.id.tv_realname})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_yzm:
                sendCode();
                break;
            case R.id.btn_ok:
                if (isNull(et_bankcard_yzm)) {
                    showToast("请输入验证码");
                    break;
                }
               bindBankCardHttp();
                break;
        }
    }
    /**
     * Uses xUtils' GET directly instead of doHttp, so this response is handled in the callback
     * below and not in httpCallback.
     */
    void checkIsSetPayPassword() {
        RequestParams params = new RequestParams(MyConst.checkIsSetPayPassword);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and server errors only show the exception message, and the screen stays
                // open.
                showToast(ex.getMessage());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                // The log line replaces each "null" substring with empty quotes; parsing below
                // uses the unmodified result.
                Log.i("checkIsSetPayPassword", result.replaceAll("null", "\"\""));
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 1 means a password exists, so the app returns to MyBankCardActivity.
                    // Code 422 shows msg and goes to login. Any other code opens
                    // SetPayPasswordActivity with isSet "0" and leaves this screen open.
                    int errorCode = jsonObject.getInt("code");
                    if (errorCode == 1) {
                        Intent intent = new Intent(OneAddBankCard1.this, MyBankCardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // setFlags replaces the flags set by addFlags just above, so only
                        // FLAG_ACTIVITY_CLEAR_TOP is applied.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (errorCode == 422) {
                        showToast(jsonObject.getString("msg"));
                        Intent intent = new Intent(OneAddBankCard1.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(OneAddBankCard1.this, SetPayPasswordActivity.class);
                        intent.putExtra("isSet", "0");
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
