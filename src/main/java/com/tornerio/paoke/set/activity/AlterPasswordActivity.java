/*
 * Lets a logged-in user change their password. Three input fields are validated in a fixed order,
 * and the old and new passwords are sent as MD5 hashes along with the stored token. On callback,
 * the new hash is stored locally and the user is returned to LoginActivity, which clears the
 * screens above it.
 */
package com.tornerio.paoke.set.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.utils.MD5Util;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_alterpassword)
public class AlterPasswordActivity extends BaseActivity {
    /**
     * This is a compile-time constant, so it serves both as the request tag and as the case label
     * in httpCallback's switch.
     */
    public static final String alterpwd="alterpwd";
    @ViewInject(R.id.ed_new_password)
    private EditText ed_new_password;
    @ViewInject(R.id.ed_old_password)
    private EditText ed_old_password;
    @ViewInject(R.id.ed_new_password_check)
    private EditText ed_new_password_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("修改密码");

        setEditTextFilter(ed_new_password);
        setEditTextFilter(ed_old_password);
        setEditTextFilter(ed_new_password_check);
    }

    @Event(R.id.btn_sure_alter_password)
    private void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_sure_alter_password://验证修改

                // Checks run in order, and the first one that fails shows its toast and stops. For
                // example, old "abc123", new "abcd" and confirm "abcd" pass the match and
                // difference checks but fail the length check, because 4 < 6.
                if (isNull(ed_old_password)) {
                    showToast("请填写原密码");
                } else if (isNull(ed_new_password)) {
                    showToast("请填写新密码");

                } else if (isNull(ed_new_password_check)) {
                    showToast("请再次填写新密码");

                } else if (!getStr(ed_new_password).equals(getStr(ed_new_password_check))) {
                    showToast("两次密码不一致，请重新输入");

                } else if (getStr(ed_new_password).equals(getStr(ed_old_password))) {
                    showToast("原密码不能与新密码一样");

                }
                else if(getStr(ed_new_password).length()<6)
                {
                    showToast("密码不能低于6位数");
                } else {
                    alterPwdHttp();
                }

                break;
            default:
                break;
        }
    }

    void alterPwdHttp() {
        RequestParams params = new RequestParams(MyConst.password);
        // The token is read from shared preferences, and an empty string is sent if none is
        // stored.
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        // Only MD5 hex digests from MD5Util are sent, never the typed text.
        params.addBodyParameter("oldPwd", MD5Util.getMD5String(getStr(ed_old_password)));
        params.addBodyParameter("newPwd", MD5Util.getMD5String(getStr(ed_new_password)));
        postHttp(params, alterpwd, true);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        // No response field is checked here: any callback with this tag shows success and saves
        // the hash.
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case alterpwd:
                showToast("修改成功");
                // The hash is recomputed from the field, so the field must still hold the
                // submitted value when the callback runs.
                putSp("userPwd",MD5Util.getMD5String(getStr(ed_new_password)));
                Intent intent=new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // setFlags overwrites all flags, so from here on only FLAG_ACTIVITY_CLEAR_TOP
                // remains set.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

        }
    }
}
