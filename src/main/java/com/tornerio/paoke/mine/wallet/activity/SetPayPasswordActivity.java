/*
 * Pay-password setup: the OK button requires exactly six digits and an identical confirmation,
 * then posts the MD5 hash of the password together with the token. The response under the
 * "setPayPassword" tag shows a success message and returns RESULT_OK to the caller.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.utils.MD5Util;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置支付密码：6 位数字，输入两次，MD5 后提交
 */
@ContentView(R.layout.activity_set_paypassword)
public class SetPayPasswordActivity extends BaseActivity {
    private static final String setPayPassword = "setPayPassword";
    private static final int PASSWORD_LENGTH = 6;

    @ViewInject(R.id.ed_new_password)
    EditText ed_new_password;
    @ViewInject(R.id.ed_new_password_check)
    EditText ed_new_password_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("设置支付密码");
    }

    @Event(R.id.btn_ok)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String pwd = getStr(ed_new_password);
                // The pattern becomes [0-9]{6}, and matches() needs the whole string to fit, so
                // "12345", "1234567" and "12a456" all fail.
                if (!pwd.matches("[0-9]{" + PASSWORD_LENGTH + "}")) {
                    showToast("请输入6位数字支付密码");
                } else if (!pwd.equals(getStr(ed_new_password_check))) {
                    showToast("两次输入的密码不一致");
                } else {
                    setPayPasswordHttp(pwd);
                }
                break;
        }
    }

    void setPayPasswordHttp(String pwd) {
        RequestParams params = new RequestParams(MyConst.setPayPassword);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        // Only the hash is sent, built by the same MD5Util call CheckPayPasseordActivity uses for
        // its check.
        params.addBodyParameter("payPassword", MD5Util.getMD5String(pwd));
        doHttp(params, setPayPassword);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case setPayPassword:
                showToast("支付密码设置成功");
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
