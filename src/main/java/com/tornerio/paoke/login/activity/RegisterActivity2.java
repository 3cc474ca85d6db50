/*
 * Finishes sign-up: the user sets a password twice, and after local checks the phone, code and
 * invitation code carried in the launching Intent are posted with the password's MD5 hash. A reply
 * tagged regist opens LoginActivity with the phone and password, and this screen closes.
 */
package com.tornerio.paoke.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.MD5Util;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register2)
public class RegisterActivity2 extends BaseActivity {

    public static final String regist = "regist";
    @ViewInject(R.id.edt_pwd)
    EditText edt_pwd1;
    @ViewInject(R.id.ed_register_surepwd)
    EditText edt_pwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("注册");
        setEditTextFilter(edt_pwd1);
        setEditTextFilter(edt_pwd2);
    }

    @Event({R.id.btn_register})
    private void xClick(View v) {
        switch (v.getId()) {
            // 注册
            case R.id.btn_register:
                // Checks stop at the first failure, in this order: both fields filled, both equal,
                // then at least 6 characters; "abc12" typed twice is rejected as too short, while
                // "abc123" typed twice goes through.
                if (isNull(edt_pwd1))
                    showToast("请输入密码");
                else if (isNull(edt_pwd2))
                    showToast("请输入密码");
                else if (!getStr(edt_pwd1).equals(getStr(edt_pwd2)))
                    showToast("两次密码不一致，请重新输入");
                else if (getStr(edt_pwd1).length() < 6)
                    showToast("密码不能低于6位数");
                else
                    regist();
                break;
        }
    }

    void regist() {
        // regSource is always sent with this fixed value.
        String yingyongbao="10";
        RequestParams params = new RequestParams(MyConst.register);
        try {
            params.addBodyParameter("phone", AESUtils.encrypt(getIntent().getStringExtra("phone")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the MD5 hash of the password leaves the device, while code, regSource and
        // invitationCode go in the query string.
        params.addBodyParameter("password", MD5Util.getMD5String(getStr(edt_pwd1)));
        params.addQueryStringParameter("code", getIntent().getStringExtra("code"));
        params.addQueryStringParameter("regSource",yingyongbao);
        // The invitation code is optional and is added only when isNull reports the value from the
        // previous screen as not empty.
        if(!isNull(getIntent().getStringExtra("invitationCode"))) {
            params.addQueryStringParameter("invitationCode", getIntent().getStringExtra("invitationCode"));
        }
        doHttp(params, regist);

    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case regist:
                showToast("注册成功");
                // This branch reads nothing from jsonString, so any reply tagged regist leads to
                // the login screen.
                Intent intent = new Intent(RegisterActivity2.this, LoginActivity.class);
                intent.putExtra("phone", getIntent().getStringExtra("phone"));
                intent.putExtra("pwd", getStr(edt_pwd1));
                intent.putExtra("isReqister", true);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the back stack to
                // the top and closes the screens above it, and finish() also closes this screen
                // when no LoginActivity was there yet.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }
}
