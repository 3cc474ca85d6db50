/*
 * Drives the login screen end to end against the test server through the helpers inherited from
 * AppTest. The tests check three things. A first login ends on the region choice and a later login
 * ends on the main screen. A wrong password or an empty phone produces a toast. A password stored
 * by an earlier login lets a fresh login screen finish without a tap.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.guide.ChoiceAddressActivity;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.MD5Util;
import com.tornerio.paoke.utils.SpUtils;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void firstLoginGoesToRegionChoiceThenLaterToMain() throws Exception {
        String phone = registerUser("secret1");
        LoginActivity a = login(phone, "secret1");
        until(a::isFinishing);
        next(a, ChoiceAddressActivity.class);
        // The nickname is expected to be the phone with its middle four characters masked. For an
        // 11-character phone "abcdefghijk", substring(0, 3) + "****" + substring(7) gives
        // "abc****hijk".
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), UserInfo.getInstance().getNickName());

        // After notFirstIn, the same credentials are expected to lead to MainActivity rather than
        // to the region choice.
        notFirstIn();
        LoginActivity b = login(phone, "secret1");
        until(b::isFinishing);
        next(b, MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyPhoneIsAsked() throws Exception {
        String phone = registerUser("secret1");
        LoginActivity a = login(phone, "wrong-one");
        untilToast("手机号或密码错误");
        assertNull(shadowOf(a).getNextStartedActivity());

        login("", "secret1");
        untilToast("请输入手机号");
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        String phone = registerUser("auto123");
        notFirstIn();
        // What an earlier login saved.
        LoginActivity first = login(phone, "auto123");
        until(first::isFinishing);
        // The login keeps the MD5 of the password under "userPwd", never the typed text.
        assertEquals(MD5Util.getMD5String("auto123"), SpUtils.get("userPwd", ""));

        // A LoginActivity opened with an empty intent is expected to show the stored phone and
        // finish with no input.
        LoginActivity again = open(LoginActivity.class, new Intent());
        assertEquals(phone, text(again, R.id.ed_login_name));
        until(again::isFinishing);
        next(again, MainActivity.class);
    }
}
