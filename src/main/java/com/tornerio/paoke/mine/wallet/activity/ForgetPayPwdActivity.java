/*
 * Runs the pay-password reset in three server steps: card details are checked, then an SMS code
 * sent to the phone is checked, then the new password is submitted. Each request goes through
 * doHttp with a tag constant, and the reply comes back in httpCallback, which switches on that tag
 * to move to the next step. The new password does not come from this screen: after the code
 * passes, a PopEnterPassword window opens, and the password arrives here through a local
 * broadcast. The broadcast receiver then sends the reset request with the fields that were checked
 * earlier.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.MD5Util;
import com.tornerio.paoke.utils.MyCountDownTimer;
import com.tornerio.paoke.widget.payview.PopEnterPassword;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 忘记支付密码
 */
@ContentView(R.layout.activity_mine_wallet_forgetpaypwd)
public class ForgetPayPwdActivity extends BaseActivity{

    /**
     * These tags are compile-time constant strings, so httpCallback can use them as switch cases;
     * each request passes its own tag to doHttp, and the reply is matched to its step by that tag.
     */
    public static final String checkCode = "checkCode";
    private static final String checkUserinfo = "checkUserinfo";//    校验用户信息
    public static final String sendCode = "sendCode";
    public static final String resetPayPassword = "resetPayPassword";


    @ViewInject(R.id.et_bankcard_number)
    EditText et_number;
    @ViewInject(R.id.et_bankcard_name)
    EditText et_name;
    @ViewInject(R.id.et_bankcard_id)
    EditText et_id;
    @ViewInject(R.id.et_bankcard_phone)
    EditText et_phone;
    @ViewInject(R.id.btn_get_yzm)
    TextView btn_get_yzm;
    @ViewInject(R.id.et_bankcard_yzm)
    EditText et_code;
    @ViewInject(R.id.btn_submit)
    Button btnSubmit;
    @ViewInject(R.id.btn_ok)
    Button btnOk;
    @ViewInject(R.id.ll_ok)
    LinearLayout llOk;

    /**
     * Shared between onCreate, which builds it, and the sendCode branch of httpCallback, which
     * starts it; it counts down on btn_get_yzm so the user can see when another code may be
     * requested.
     */
    private MyCountDownTimer time;

    /**
     * The receiver and registerBoradcastReceiver both use this value, so a broadcast reaches
     * resetPayPasswordHttp only if it carries exactly this action string.
     */
    public String ACTION_NAME = "ForgetPayPwdActivity";
    //    接收输入的新支付密码
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the new plain password from the "paypassword" extra and starts the final reset
            // request with it.
            String action = intent.getAction();
            if (action.equals(ACTION_NAME)){
                resetPayPasswordHttp(intent.getStringExtra("paypassword"));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("找回支付密码");

        // 60*1000 ms in all, ticking every 1000 ms, gives a 60-step countdown on the button; it
        // starts only after the server confirms the code was sent.
        time = new MyCountDownTimer(60*1000,1000,btn_get_yzm);
        btn_get_yzm.setClickable(true);
        btn_get_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A code is requested only once a phone number has been typed, because sendCode
                // reads et_phone.
                if (isNull(et_phone)){
                    showToast("请输入手机号");
                }else {
                    sendCode();
                }
            }
        });

        // Registered here and unregistered in onDestroy, so the password broadcast is only handled
        // while this activity exists.
        registerBoradcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //    重设支付密码
    void resetPayPasswordHttp(String payPassword){
        // The reset sends the name, ID, card number, phone and SMS code again, taken from the
        // fields as they are now, so the server gets the same values it checked in the two earlier
        // steps.
        RequestParams params = new RequestParams(MyConst.resetPayPassword);
        params.addQueryStringParameter("token",""+getSp("token",""));
        params.addQueryStringParameter("realName",getStr(et_name));
        params.addQueryStringParameter("idCard",getStr(et_id));
        params.addQueryStringParameter("bankCardNo",getStr(et_number));
        params.addQueryStringParameter("phone",getStr(et_phone));
        params.addQueryStringParameter("code",getStr(et_code));
        // Only an MD5 digest of the new password is sent, in the request body rather than the
        // query string.
        params.addBodyParameter("payPassword", MD5Util.getMD5String(payPassword));
        doHttp(params,resetPayPassword,true,false);
    }
    //    校验用户信息
    void checkUserinfoHttp(){
        // This is the first step; a reply with code 1 unlocks the SMS-code part of the screen.
        RequestParams params = new RequestParams(MyConst.checkUserinfo);
        params.addQueryStringParameter("token",""+getSp("token",""));
        params.addQueryStringParameter("realName",getStr(et_name));
        params.addQueryStringParameter("idCard",getStr(et_id));
        params.addQueryStringParameter("bankCardNo",getStr(et_number));
        params.addQueryStringParameter("phone",getStr(et_phone));
        doHttp(params,checkUserinfo,true,false);
    }
    //    发送验证码
    void sendCode(){
        RequestParams params = new RequestParams(MyConst.getCodeFindPass);
        try {
            // If encryption throws, the exception is printed and the request still goes out
            // without the phone parameter.
            params.addQueryStringParameter("phone", AESUtils.encrypt(getStr(et_phone)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        doHttp(params,sendCode,false,false);
    }

    //    检验验证码
    void checkCode(){
        // Unlike sendCode, this posts the encrypted phone and the code as body parameters, and it
        // uses the two-argument doHttp.
        RequestParams params = new RequestParams(MyConst.checkCaptcha);
        try {
            params.addBodyParameter("phone",AESUtils.encrypt(getStr(et_phone)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addBodyParameter("code",getStr(et_code));
        doHttp(params,checkCode);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString,tag);
        switch (tag){
            case checkCode:
                // The reply text is not read here; reaching this tag is enough to open the
                // password-entry window, anchored at the bottom centre of btnOk's window.
                PopEnterPassword popEnterPassword = new PopEnterPassword(this,0);
                popEnterPassword.showAtLocation(btnOk, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                break;
            case resetPayPassword:
                try {
                    // Code 1 closes the activity after a success toast; any other code leaves the
                    // screen as it is so the user can try again.
                    int code = new JSONObject(jsonString).getInt("code");
                    if (code == 1){
                        showToast("支付密码重设成功");
                        finish();
                    }else {
                        showToast("支付密码重设失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case checkUserinfo:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.getInt("code");
                    if (code == 1){
                        // Making the four card fields unfocusable locks the values that were
                        // checked, so the later reset sends what the server already accepted; the
                        // submit button is swapped for the SMS-code panel.
                        et_number.setFocusable(false);
                        et_name.setFocusable(false);
                        et_id.setFocusable(false);
                        et_phone.setFocusable(false);
                        btnSubmit.setVisibility(View.GONE);
                        llOk.setVisibility(View.VISIBLE);
                    }else {
                        // The dialog cannot be cancelled by tapping outside it or pressing back,
                        // only by its single button; the fields stay editable so the user can
                        // correct them and submit again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setMessage("此卡未绑定或者银行卡信息错误");
                        alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case sendCode:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.getInt("code");
                    if (code == 1){
                        showToast("验证码已发送");
                        // The countdown starts only on code 1; on failure the server's "msg" text
                        // is shown instead, and another code can be requested at once.
                        time.start();
                    }else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Event({R.id.btn_submit,R.id.btn_ok,R.id.btn_get_yzm})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.btn_submit:
                // The fields are checked in screen order and only the first empty one is reported,
                // so one toast appears per tap.
                if (isNull(et_number)){
                    showToast("请输入绑定的银行卡号");
                }else if (isNull(et_name)){
                    showToast("请输入持卡人真实姓名");
                }else if (isNull(et_id)){
                    showToast("请输入持卡人身份证");
                }else if (isNull(et_phone)){
                    showToast("请输入预留手机号");
                }else {
                    checkUserinfoHttp();
                }
                break;
            // btn_get_yzm is listed in @Event but has no case in this switch.
            case R.id.btn_ok:
                // The SMS code must be non-empty before the code check, which is the step that
                // leads to the password window.
                if (isNull(et_code)){
                    showToast("请输入验证码");
                }else {
                    checkCode();
                }
                break;
        }
    }
}
