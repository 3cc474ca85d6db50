/*
 * Runs the first step of sign-up, in which the user enters a phone number, asks the server for a
 * verification code, then submits phone and code for checking. Clicks start HTTP requests through
 * doHttp, each tagged with one of the two string constants. The reply comes back through
 * httpCallback, which switches on that tag. When the server accepts the code, the phone, code and
 * invitation code are handed on to RegisterActivity2.
 */
package com.tornerio.paoke.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.MyCountDownTimer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    /**
     * Both tags are compile-time constants so httpCallback can use them as switch case labels, and
     * a request and its reply must use the same one.
     */
    public static final String checkCode = "checkCode";
    public static final String sendCode = "sendCode";
    @ViewInject(R.id.edt_phone)
    EditText edt_phone;
    @ViewInject(R.id.ed_register_yzm)
    EditText edt_code;
    @ViewInject(R.id.ed_register_invitationnum)
    EditText edt_num;
    @ViewInject(R.id.btn_get_yzm)
    Button btn_get_yzm;
    @ViewInject(R.id.btn_next)
    Button btn_next;
    @ViewInject(R.id.cb_agree)
    CheckBox cb_agree;
    private MyCountDownTimer time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("注册");
        setEditTextFilter(edt_code);
        setEditTextFilter(edt_phone);
        // 60000 ms in total with a tick every 1000 ms gives 60 ticks, and the timer is only
        // started from httpCallback.
        time = new MyCountDownTimer(60000, 1000, btn_get_yzm);
        btn_get_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole trimmed text must match MyConst.PHONENUMRULE; otherwise no request is
                // sent and a toast asks for a valid number.
                String userphone = edt_phone.getText().toString().trim();
                Pattern p = Pattern.compile(MyConst.PHONENUMRULE);
                Matcher m = p.matcher(userphone);
                if (m.matches()) {

                    sendCode();
                } else
                    showToast("请输入合法的手机号码!");
            }
        });

    }


    @Event({R.id.btn_get_yzm, R.id.btn_next, R.id.tv_agreement})
    private void xClick(View v) {
        switch (v.getId()) {
            // 用户协议
            case R.id.tv_agreement:
                Intent intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("aty", "0");
                intent.putExtra("url", "http://app.example/service/prot/registerprotocol");
                startActivity(intent);
                break;
            case R.id.btn_next:
                // Checks run in order and stop at the first failure, so only one toast appears:
                // phone, then code, then the agreement checkbox.
                if (isNull(edt_phone))
                    showToast("请输入手机号");
                else if (isNull(edt_code))
                    showToast("请输入验证码");
                else if (!cb_agree.isChecked())
                    showToast("请阅读并同意协议");
                else
                    checkCode();
                break;
        }
    }

    void sendCode() {
        // The phone travels AES-encrypted as a query parameter.
        RequestParams params = new RequestParams(MyConst.sendCode);
        try {
            params.addQueryStringParameter("phone", AESUtils.encrypt(getStr(edt_phone)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        doHttp(params, sendCode);

    }

    void checkCode() {
        // Unlike sendCode, the encrypted phone and the plain code go in the request body.
        RequestParams params = new RequestParams(MyConst.checkCaptcha);
        try {
            params.addBodyParameter("phone", AESUtils.encrypt(getStr(edt_phone)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addBodyParameter("code", getStr(edt_code));

        doHttp(params, checkCode, true, false);

    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        // super.httpCallback runs first for every reply, and tags not listed here are ignored.
        switch (tag) {
            case sendCode:
                showToast("验证码已发送");
                // Starting the countdown here, not on click, means it only runs once the server
                // has answered the send request.
                time.start();
                break;
            case checkCode:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.getInt("code");
                    // A code of 1 means the server accepted the code; a reply with code 0, for
                    // example, shows its msg field as a toast and the user stays on this screen.
                    if (code == 1) {
                        Intent intent = new Intent(RegisterActivity.this, RegisterActivity2.class);
                        // The phone is passed on unencrypted, and RegisterActivity2 encrypts it
                        // again when it registers.
                        intent.putExtra("phone", getStr(edt_phone));
                        intent.putExtra("code", getStr(edt_code));
                        intent.putExtra("invitationCode", getStr(edt_num));
                        startActivity(intent);
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
