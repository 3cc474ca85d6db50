package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.guide.ChoiceAddressActivity;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.manage.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    private LoginActivity loginScreen(String phone, String password) {
        LoginActivity a = open(LoginActivity.class, new Intent());
        type(a, R.id.ed_login_name, phone);
        type(a, R.id.ed_login_password, password);
        click(a, R.id.btn_login);
        return a;
    }

    @Test
    public void firstLoginGoesToRegionChoiceThenLaterToMain() throws Exception {
        String phone = registerUser("secret1");
        LoginActivity a = loginScreen(phone, "secret1");
        until(a::isFinishing);
        next(a, ChoiceAddressActivity.class);
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), UserInfo.getInstance().getNickName());

        RuntimeEnvironment.getApplication().getSharedPreferences("paoke", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
        LoginActivity b = loginScreen(phone, "secret1");
        until(b::isFinishing);
        next(b, MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyPhoneIsAsked() throws Exception {
        String phone = registerUser("secret1");
        LoginActivity a = loginScreen(phone, "wrong-one");
        untilToast("手机号或密码错误");
        assertNull(shadowOf(a).getNextStartedActivity());

        LoginActivity b = loginScreen("", "secret1");
        untilToast("请输入手机号");
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        String phone = registerUser("auto123");
        RuntimeEnvironment.getApplication().getSharedPreferences("paoke", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
        // What an earlier login saved.
        LoginActivity first = loginScreen(phone, "auto123");
        until(first::isFinishing);

        LoginActivity again = open(LoginActivity.class, new Intent());
        assertEquals(phone, ((android.widget.EditText) again.findViewById(R.id.ed_login_name)).getText().toString());
        until(again::isFinishing);
        next(again, MainActivity.class);
    }
}
