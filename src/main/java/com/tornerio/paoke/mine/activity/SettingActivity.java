/*
 * Settings screen whose four rows open the change-password, push-settings and about screens, or
 * log out. Logging out empties the stored token and password, then starts LoginActivity in a fresh
 * task with the extra "logout" set to "1", so no earlier screen stays in the back stack.
 */
package com.tornerio.paoke.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.set.activity.AboutActivity;
import com.tornerio.paoke.set.activity.AlterPasswordActivity;
import com.tornerio.paoke.set.activity.MsgPushActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 设置：修改密码、消息推送、关于、退出登录
 */
@ContentView(R.layout.activity_mine_setting)
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("设置");
    }

    @Event({R.id.rl_alterPwd, R.id.rl_pushsetting, R.id.rl_about, R.id.rl_logout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_alterPwd://修改密码
                openActivity(AlterPasswordActivity.class);
                break;
            case R.id.rl_pushsetting://消息推送
                openActivity(MsgPushActivity.class);
                break;
            case R.id.rl_about://关于
                openActivity(AboutActivity.class);
                break;
            case R.id.rl_logout://退出登录
                logout();
                break;
        }
    }

    /**
     * 清掉保存的 token 和密码（保留用户名），回到登录页，不再自动登录
     */
    void logout() {
        // Once these are empty, any later request that reads them from preferences sends an empty
        // token.
        putSp("token", "");
        putSp("userPwd", "");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout", "1");
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so Back from the
        // login screen cannot return to logged-in pages.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
