/*
 * Final step of binding a card. A code is requested for the phone as soon as the page opens and
 * again on each tap of the code button. The entered code is sent with the card number and phone to
 * bind the card. A successful bind triggers a pay-password check that routes to the card list, the
 * login page or the password setup page. The 60-second countdown starts in httpCallback when the
 * send-code response arrives.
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
public class TwoAddBankCard2 extends BaseActivity {
    @ViewInject(R.id.btn_get_yzm)
    TextView btn_get_yzm;
    @ViewInject(R.id.et_bankcard_yzm)
    EditText et_bankcard_yzm;
    private static final String sendCode= "bindBankCardsendCode";
    private static final String bindBankCard= "bindBankCard";
    private MyCountDownTimer time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("添加银行卡");
        sendCode();
        // The timer must exist before any sendCode response reaches httpCallback, because that
        // path calls time.start(). It counts 60000 ms in 1000 ms ticks on the code button.
        time = new MyCountDownTimer(60000L, 1000L, btn_get_yzm);
        btn_get_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
    }
    void sendCode(){
        RequestParams params = new RequestParams(MyConst.bindBankCardCode);
        params.addQueryStringParameter("token",""+getSp("token",""));
        // The phone comes from the "phone" extra set by TwoAddBankCard1.
        params.addQueryStringParameter("phone",getIntent().getStringExtra("phone"));
        doHttp(params,sendCode,false,true);
    }
    void bindBankCardHttp(){
        RequestParams params = new RequestParams(MyConst.bindBankCard);
        params.addQueryStringParameter("token",""+getSp("token",""));
        params.addQueryStringParameter("bankCardNo",getIntent().getStringExtra("bankCardNo"));
        params.addQueryStringParameter("phone",getIntent().getStringExtra("phone"));
        params.addQueryStringParameter("code",getStr(et_bankcard_yzm));
        doHttp(params,bindBankCard);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString,tag);
        switch (tag){
            case sendCode:
                showToast("验证码发送成功");
                // The countdown starts only when a response tagged sendCode is dispatched here, so
                // each resend restarts it.
                time.start();
                break;
            case bindBankCard:
                /** 先检查是否设置了支付密码*/
                checkIsSetPayPassword();
                break;
        }
    }

    @Event({R.id.btn_ok,R.id.iv_info})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.btn_ok:
                // An empty code only shows a toast and sends no request.
                if(isNull(et_bankcard_yzm)){
                    showToast("请输入验证码");
                } else{
                    bindBankCardHttp();
                }
                break;
        }
    }
    /**检查是否设置过支付密码 */
    void checkIsSetPayPassword() {
        RequestParams params = new RequestParams(MyConst.checkIsSetPayPassword);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The null replacement affects only the logged text; parsing below uses the
                // unchanged result.
                Log.i("checkIsSetPayPassword", result.replaceAll("null", "\"\""));
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.getInt("code");
                    if (errorCode==1){
                        Intent intent = new Intent(TwoAddBankCard2.this, MyBankCardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // setFlags replaces the flags added on the previous line, so the intent
                        // carries only FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above
                        // an existing MyBankCardActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else if (errorCode==422){
                        // For code 422 the server's "msg" is shown before the user is sent to
                        // LoginActivity.
                        showToast(jsonObject.getString("msg"));
                        Intent intent = new Intent(TwoAddBankCard2.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else{//未设置,开启设置页面
                        Intent intent=new Intent(TwoAddBankCard2.this,SetPayPasswordActivity.class);
                        intent.putExtra("isSet","0");
                        // This page is not finished here, so it stays under the password setup
                        // page.
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, and the user stays on this page.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors are shown as a toast using the exception's message.
                showToast(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }
}
