/*
 * Drives the account screens end to end against the test server: registering with a phone code,
 * the login that follows it, and replacing a forgotten password. Each test types into views,
 * clicks them, waits for toasts and follows the activity each screen starts. Codes are read back
 * with server.lastCode for the phone, so a wrong code is made by picking one that differs from the
 * sent one. Whether the address guide follows a login depends on whether notFirstIn has been
 * called, which the first two tests use to tell a first start from a later one.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.guide.ChoiceAddressActivity;
import com.tornerio.paoke.login.activity.AgreementActivity;
import com.tornerio.paoke.login.activity.ForgetPwdActivity;
import com.tornerio.paoke.login.activity.ForgetPwdActivity1;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.login.activity.RegisterActivity;
import com.tornerio.paoke.login.activity.RegisterActivity2;
import com.tornerio.paoke.utils.AESUtils;

import org.junit.Test;

public class RegisterTest extends AppTest {

    @Test
    public void registerWithCodeThenTheNewAccountLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.btn_to_register);
        RegisterActivity reg = next(login, RegisterActivity.class);

        click(reg, R.id.tv_agreement);
        AgreementActivity agreement = next(reg, AgreementActivity.class);
        // Only the agreement's title is checked; the register screen stays open behind it and is
        // used next.
        assertTrue(screen(agreement.getWindow().getDecorView()).contains("注册用户协议"));

        String phone = newPhone();
        type(reg, R.id.edt_phone, phone);
        click(reg, R.id.btn_get_yzm);
        untilToast("验证码已发送");
        // The wrong code is chosen to differ from the sent one: if the server sent 000000 the test
        // types 111111, else it types 000000.
        type(reg, R.id.ed_register_yzm, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
        click(reg, R.id.btn_next);
        untilToast("验证码错误");
        // A refused code must leave the user on this screen, so no activity may have been started.
        assertNull(shadowOf(reg).getNextStartedActivity());

        type(reg, R.id.ed_register_yzm, server.lastCode(phone));
        click(reg, R.id.btn_next);
        RegisterActivity2 reg2 = next(reg, RegisterActivity2.class);
        type(reg2, R.id.edt_pwd, "newpass1");
        type(reg2, R.id.ed_register_surepwd, "newpass1");
        click(reg2, R.id.btn_register);
        untilToast("注册成功");

        LoginActivity relogin = next(reg2, LoginActivity.class);
        // The login screen reached after registering signs in on its own and finishes; on a first
        // start it goes on to the address guide.
        until(relogin::isFinishing);
        next(relogin, ChoiceAddressActivity.class);

        // the next start logs in by itself
        notFirstIn();
        LoginActivity again = open(LoginActivity.class, new Intent());
        // The registered phone is kept and filled in, and with the guide already seen the login
        // goes straight to the main screen.
        assertEquals(phone, text(again, R.id.ed_login_name));
        until(again::isFinishing);
        next(again, MainActivity.class);
    }

    @Test
    public void aReturningUserWhoRegistersLogsInOnce() throws Exception {
        notFirstIn();
        String phone = newPhone();
        api("AccountAPI/sendCode", "phone", AESUtils.encrypt(phone));
        RegisterActivity2 reg2 = open(RegisterActivity2.class, new Intent().putExtra("phone", phone)
                .putExtra("code", server.lastCode(phone)));
        type(reg2, R.id.edt_pwd, "newpass3");
        type(reg2, R.id.ed_register_surepwd, "newpass3");
        click(reg2, R.id.btn_register);
        LoginActivity relogin = next(reg2, LoginActivity.class);
        until(relogin::isFinishing);
        next(relogin, MainActivity.class);
        settle();
        // settle lets pending work run; no second start from the login screen shows that the
        // account logged in only once.
        assertNull(shadowOf(relogin).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String phone = registerUser("oldpass1");
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.tv_forget_password);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.ed_backpwd_phone, phone);
        click(forget, R.id.btn_get_yzm);
        untilToast("验证码已发送");
        type(forget, R.id.ed_backpwd_yzm, server.lastCode(phone));
        click(forget, R.id.btn_backpwd_sure);
        ForgetPwdActivity1 reset = next(forget, ForgetPwdActivity1.class);
        type(reset, R.id.ed_backpwd_newpassword, "newpass2");
        type(reset, R.id.ed_backpwd_agpassword, "newpass2");
        click(reset, R.id.btn_backpwd_sure);
        untilToast("修改成功");

        // Login returns code 1 for the new password and 0 for the old one; the phone is sent
        // AES-encrypted and the password as its MD5 hash.
        assertEquals(1, api("AccountAPI/login", "phone", com.tornerio.paoke.utils.AESUtils.encrypt(phone),
                "password", com.tornerio.paoke.utils.MD5Util.getMD5String("newpass2")).getInt("code"));
        assertEquals(0, api("AccountAPI/login", "phone", com.tornerio.paoke.utils.AESUtils.encrypt(phone),
                "password", com.tornerio.paoke.utils.MD5Util.getMD5String("oldpass1")).getInt("code"));
    }
}
