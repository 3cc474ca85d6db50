/*
 * Pay-password prompt: as soon as the field holds six characters, the text is MD5-hashed, kept in
 * md5Pwd and posted to the check endpoint. A reply with code 1 returns RESULT_OK with that hash
 * under "pwd" and finish false. Any other code shows the server's message and empties the field
 * for another try. Before any of this, onCreate sets a fallback result with finish true, so
 * closing early reports failure.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.tornerio.paoke.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 验证支付密码
 * 输入满 6 位后向服务器校验，通过后以 RESULT_OK 返回，"pwd" 为 MD5 后的支付密码，
 * 调用方直接把它作为 payPassword 传给支付、提现、解绑等接口。
 */
@ContentView(R.layout.activity_check_pay_password)
public class CheckPayPasseordActivity extends BaseActivity {
    private static final String checkPayPassword = "checkPayPassword";
    /**
     * Length that triggers the automatic check in the text watcher.
     */
    private static final int PASSWORD_LENGTH = 6;

    @ViewInject(R.id.password)
    EditText password;

    /**
     * Hash of the last submitted attempt, kept so the success branch returns exactly the value the
     * server accepted.
     */
    private String md5Pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("输入支付密码");
        // 未通过校验就关闭：带 finish=true 返回。ReleaseSearchActicity 在 RESULT_OK 里读 finish
        // 弹出托管失败的提示；其他调用方在 RESULT_OK 里直接取 pwd 去支付，所以对它们返回取消。
        Intent data = new Intent();
        data.putExtra("finish", true);
        // getCallingActivity is null unless this screen was started with startActivityForResult,
        // so a plain start always takes the RESULT_CANCELED branch.
        ComponentName caller = getCallingActivity();
        if (caller != null && ReleaseSearchActicity.class.getName().equals(caller.getClassName())) {
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, data);
        }
        password.addTextChangedListener(watcher);
    }

    @Event(R.id.tv_forgetPwd)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgetPwd:
                openActivity(ForgetPayPwdActivity.class);
                break;
        }
    }

    void checkPayPasswordHttp(String pwd) {
        md5Pwd = MD5Util.getMD5String(pwd);
        RequestParams params = new RequestParams(MyConst.checkPayPassword);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addBodyParameter("payPassword", md5Pwd);
        doHttp(params, checkPayPassword, true, false);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case checkPayPassword:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getInt("code") == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("pwd", md5Pwd);
                        intent.putExtra("finish", false);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // 密码错误：提示服务器的信息，清空后重新输入
                        showToast(jsonObject.getString("msg"));
                        // Clearing the field drops its length to 0, so the watcher fires without
                        // starting a check.
                        password.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 输满 6 位自动校验
            if (s.length() == PASSWORD_LENGTH) {
                // Only the exact length triggers: a five-character entry does nothing and the
                // sixth character sends the request.
                checkPayPasswordHttp(s.toString());
            }
        }
    };
}
