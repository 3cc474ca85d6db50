/*
 * Covers the main tabs, the mine tab and the settings screens by driving activities and reading
 * the server's rows back. Most tests sign in directly and open one screen. The rest go through the
 * login screen to reach MainActivity and locate the visible tab fragment with shown(). The user
 * Row is created fresh for each test. It is read after UI actions to check what the server kept,
 * and some tests write into it to set up labels. A few tests call the API directly to pin down
 * server rules that the screens rely on.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.fragment.ChatFragment;
import com.tornerio.paoke.fragment.HomeFragment;
import com.tornerio.paoke.fragment.ListHomeFragment;
import com.tornerio.paoke.fragment.MineFragment;
import com.tornerio.paoke.fragment.OrderMeFragment;
import com.tornerio.paoke.fragment.OrderSearchFragment;
import com.tornerio.paoke.guide.ChoiceAddressActivity;
import com.tornerio.paoke.home.activity.HelpeActivity;
import com.tornerio.paoke.login.activity.AgreementActivity;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.tornerio.paoke.mine.activity.*;
import com.tornerio.paoke.set.activity.AboutActivity;
import com.tornerio.paoke.set.activity.AlterPasswordActivity;
import com.tornerio.paoke.set.activity.MsgPushActivity;
import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.DownloadService;
import com.tornerio.paoke.utils.MD5Util;
import com.tornerio.paoke.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import paoke.server.Row;

public class MineTest extends AppTest {

    /**
     * The server's row for this test's user, compared against after each UI action.
     */
    private Row user;

    @Before
    public void newUser() throws Exception {
        // The profile and mine-tab assertions compare against this nickname.
        user = user("刨客小王");
    }

    /** A returning user logs in on the login screen; answers the main screen. */
    private MainActivity loginToMain() {
        // Without notFirstIn, a login is expected to go to the region choice instead of the main
        // screen, and next() would fail.
        notFirstIn();
        LoginActivity login = login(user.str("phone"), PASSWORD);
        until(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** The one tab fragment not hidden. */
    private static Fragment shown(MainActivity main) {
        // Scans every fragment the support manager holds and keeps the one placed in fl_content
        // that isn't hidden. The assertNull fails the test if a second visible tab turns up. Null
        // is returned when none is visible.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_content && !f.isHidden()) {
                assertNull("two tabs shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    /**
     * Returns the root view of whichever fragment is visible after the click, so callers look up
     * mine-tab rows inside that view.
     */
    private static View mineTab(MainActivity main) {
        click(main, R.id.ly_guide_mine);
        return shown(main).getView();
    }

    /**
     * Writes a 40x30 ARGB bitmap as a PNG at quality 100. Try-with-resources closes the stream
     * even if compress throws. Used wherever a picker or the cropper must find a real image file
     * at a path.
     */
    private static void png(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void eachTabShowsItsScreenAndPublishOpensTheChoice() throws Exception {
        // The company must exist before login so that the map can show a marker for it.
        Row cp = company("发布科技");
        MainActivity main = loginToMain();
        assertTrue(shown(main) instanceof ListHomeFragment);
        // The three arrays are parallel, pairing a tab's click target, its label and the fragment
        // class it should show. Home comes last, so the loop leaves the start tab selected again.
        int[] tabs = {R.id.ly_guide_chat, R.id.ly_guide_order, R.id.ly_guide_myrelease, R.id.ly_guide_mine, R.id.ly_guide_home};
        int[] labels = {R.id.tv_guide_chat, R.id.tv_guide_order, R.id.tv_guide_myrelease, R.id.tv_guide_mine, R.id.tv_guide_home};
        Class<?>[] screens = {ChatFragment.class, OrderSearchFragment.class, OrderMeFragment.class, MineFragment.class,
                ListHomeFragment.class};
        int blue = main.getResources().getColor(R.color.blue);
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(blue, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
            // The index (i + 4) % 5 is the tab clicked just before. For i = 0 it is 4, the home
            // label, which was selected on entry. For i = 3 it is 2. The check proves that the
            // previous label lost the blue colour.
            assertTrue(blue != ((TextView) main.findViewById(labels[(i + 4) % 5])).getCurrentTextColor());
        }
        // After the loop ends on home, home carries its selected icon and chat its plain one.
        assertEquals(R.drawable.icon_shouye_pre2x, icon(main, R.id.iv_guide_home));
        assertEquals(R.drawable.iconfont_liaotian2x, icon(main, R.id.iv_guide_chat));

        // no company chosen: 发布 goes to the map to choose one
        click(main, R.id.ll_fabu);
        // With no company picked, the tap only switches to HomeFragment and opens no popup.
        assertTrue(shown(main) instanceof HomeFragment);
        assertNull(popup());
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        // The marker is polled until present and then clicked, which makes cp the chosen company
        // for the second tap.
        until(() -> CompanyTest.marker(map, cp) != null);
        map.performMarkerClick(CompanyTest.marker(map, cp));
        click(main, R.id.ll_fabu);
        assertTrue(popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.tv_skill));
        click(popup().getContentView().findViewById(R.id.tv_contacts));
        // The contacts entry of the popup starts ReleaseSearchActicity with the chosen
        // CompanysBean under "data".
        Intent release = started(main, ReleaseSearchActicity.class);
        assertEquals("发布科技", ((CompanysBean) release.getSerializableExtra("data")).getCpName());
    }

    /**
     * Compares resource ids rather than bitmaps by asking the drawable's shadow which resource it
     * was created from.
     */
    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mineTabShowsTheProfileAndEachRowOpensItsScreen() throws Exception {
        MainActivity main = loginToMain();
        View mine = mineTab(main);
        assertEquals("刨客小王", ((TextView) mine.findViewById(R.id.tv_stallsname)).getText().toString());
        // The rows and screens arrays are parallel. Each row's click is checked against its paired
        // activity before the next row is clicked. The avatar iv_heads comes last and opens
        // PersonalInforActivity.
        int[] rows = {R.id.rl_wallet, R.id.rl_track, R.id.rl_release, R.id.rl_newadd, R.id.rl_alter, R.id.rl_evaluate,
                R.id.rl_setting, R.id.rl_feedback, R.id.iv_heads};
        Class<?>[] screens = {WalletActivity.class, TrackActivity.class, ReleaseActivity.class, NewAddCpActivity.class,
                AlterCpActivity.class, HelpeActivity.class, SettingActivity.class, FeedBackActivity.class,
                PersonalInforActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(mine.findViewById(rows[i]));
            started(main, screens[i]);
        }
    }

    @Test
    public void personalInfoIsSavedAndShownOnTheMineTab() throws Exception {
        MainActivity main = loginToMain();
        View mine = mineTab(main);
        click(mine.findViewById(R.id.iv_heads));
        // The personal-info screen is driven inside answer. Its edits reach the server only when
        // tv_base_edit is clicked.
        answer(main, PersonalInforActivity.class, p -> {
            // Typing starts only once the loaded nickname is on screen.
            until(() -> "刨客小王".equals(text(p, R.id.tv_name)));
            type(p, R.id.tv_name, "王经理");
            type(p, R.id.tv_email, "wang@");
            type(p, R.id.edt_company, "刨客科技");
            click(p, R.id.tv_base_edit);
            // An invalid email is refused with a toast, and the server row keeps its empty email,
            // so none of the three fields were sent.
            untilToast("请输入合法的邮箱地址");
            assertEquals("", user.str("email"));

            type(p, R.id.tv_email, "wang@paoke.com");
            click(p, R.id.tv_base_edit);
        });
        // After the second save all three fields are on the server. The mine tab, still alive
        // under main, already shows the new nickname.
        assertEquals("王经理", user.str("nickName"));
        assertEquals("wang@paoke.com", user.str("email"));
        assertEquals("刨客科技", user.str("cpName"));
        assertEquals("王经理", ((TextView) mine.findViewById(R.id.tv_stallsname)).getText().toString());
    }

    @Test
    public void aPictureFromTheAlbumBecomesTheAvatar() throws Exception {
        // signIn sets up the session without the login screen, so the personal screen can be
        // opened directly.
        signIn(user);
        PersonalInforActivity p = open(PersonalInforActivity.class, new Intent());
        click(p, R.id.iv_heads);
        popup().getContentView().findViewById(R.id.tv_from_photoalbum).performClick();
        // The album entry of the popup starts an ACTION_PICK intent, captured here so that a
        // result can be fed back for it.
        Intent album = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The picked image must exist on disk, so a PNG is written to the cache directory and
        // returned as the result's data URI.
        File photo = new File(p.getCacheDir(), "photo.png");
        png(photo.getPath());
        shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The pick result leads to a crop intent. The cropped image is expected at its
        // EXTRA_OUTPUT URI, so a PNG is written there before RESULT_OK is reported with no data.
        Intent crop = shadowOf(p).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        png(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        untilToast("修改成功");
        String head = user.str("headImg");
        // The server stores the avatar as a full URL under its upload path. UserInfo holds a value
        // that URL ends with, and the screen reports RESULT_OK to its caller.
        assertTrue(head, head.startsWith(server.address() + "/upload/"));
        assertTrue(head.endsWith(UserInfo.getInstance().getHeadImg()));
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void aLabelIsRemovedOrAddedButTheLastOneStays() throws Exception {
        signIn(user);
        // The labels are set on the row as ArrayList copies so that they can change size, which
        // the list from Arrays.asList alone cannot.
        user.put("zones", new ArrayList<>(Arrays.asList("上海", "杭州")));
        user.put("industries", new ArrayList<>(Arrays.asList("金融")));
        PersonalInforActivity p = open(PersonalInforActivity.class, new Intent());
        // Labels fill the follow_zone slots in order, and the slot after the last one shows "+".
        // Two zones give 上海, 杭州, +.
        until(() -> "上海".equals(text(p, R.id.follow_zone1)));
        assertEquals("杭州", text(p, R.id.follow_zone2));
        assertEquals("+", text(p, R.id.follow_zone3));

        // A long click and then confirmation removes that label. The remaining label moves up into
        // slot 1.
        p.findViewById(R.id.follow_zone1).performLongClick();
        yes();
        until(() -> Arrays.asList("杭州").equals(user.get("zones")));
        assertEquals("杭州", text(p, R.id.follow_zone1));

        // Removing the only industry is refused with a toast and the server list stays as it was.
        p.findViewById(R.id.follow_industry1).performLongClick();
        yes();
        untilToast("至少保留一个标签");
        assertEquals(Arrays.asList("金融"), user.get("industries"));

        // "+" opens the region picker in edit mode; its choice comes back to this screen
        click(p, R.id.follow_zone2);
        answer(p, ChoiceAddressActivity.class, picker -> {
            // The picker is started with the remaining zone as its "data" extra.
            assertEquals("杭州", picker.getIntent().getStringExtra("data"));
            GridView grid = picker.findViewById(R.id.gridview);
            until(() -> grid.getAdapter() != null);
            pick(grid, "成都");
            click(picker, R.id.next_bnt);
        });
        // The picked region is added after the existing zone and appears in slot 2. The industry
        // slots keep their label and the "+".
        assertEquals(Arrays.asList("杭州", "成都"), user.get("zones"));
        assertEquals("成都", text(p, R.id.follow_zone2));
        assertEquals("金融", text(p, R.id.follow_industry1));
        assertEquals("+", text(p, R.id.follow_industry2));
    }

    @Test
    public void industryLabelsAreRemovedWithNoRegionChosen() throws Exception {
        signIn(user);
        user.put("industries", new ArrayList<>(Arrays.asList("金融", "物流")));
        PersonalInforActivity p = open(PersonalInforActivity.class, new Intent());
        until(() -> "金融".equals(text(p, R.id.follow_industry1)));
        // With no zone chosen, zone slot 1 shows "+", and removing one of two industries still
        // reaches the server.
        assertEquals("+", text(p, R.id.follow_zone1));
        p.findViewById(R.id.follow_industry1).performLongClick();
        yes();
        until(() -> Arrays.asList("物流").equals(user.get("industries")));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        signIn(user);
        // The token from before the change is kept to prove later that the server no longer
        // accepts it. The "" + turns whatever SpUtils returns into a String.
        String oldToken = "" + SpUtils.get("token", "");
        SettingActivity set = open(SettingActivity.class, new Intent());
        click(set, R.id.rl_alterPwd);
        AlterPasswordActivity a = next(set, AlterPasswordActivity.class);
        type(a, R.id.ed_old_password, PASSWORD);
        type(a, R.id.ed_new_password, "newpw88");
        // A confirmation that differs from the new password gets its own toast.
        type(a, R.id.ed_new_password_check, "newpw89");
        click(a, R.id.btn_sure_alter_password);
        untilToast("两次密码不一致，请重新输入");

        // With matching new values, a wrong old password is answered with a separate message.
        type(a, R.id.ed_old_password, "wrong00");
        type(a, R.id.ed_new_password_check, "newpw88");
        click(a, R.id.btn_sure_alter_password);
        untilToast("原密码错误");

        type(a, R.id.ed_old_password, PASSWORD);
        click(a, R.id.btn_sure_alter_password);
        // A successful change finishes the screen and opens LoginActivity. It also stores the MD5
        // of the new password under "userPwd".
        until(a::isFinishing);
        LoginActivity login = next(a, LoginActivity.class);
        assertEquals(MD5Util.getMD5String("newpw88"), SpUtils.get("userPwd", ""));
        // the screen holds the saved password: a tap logs in
        click(login, R.id.btn_login);
        until(login::isFinishing);
        // The server now accepts only the new password (code 1). The old one gets the
        // wrong-password message and the earlier token gets code -1.
        assertEquals(1, loginByApi("newpw88").getInt("code"));
        assertEquals("手机号或密码错误", loginByApi(PASSWORD).getString("msg"));
        assertEquals(-1, api("AccountAPI/profile", "token", oldToken).getInt("code"));
    }

    /**
     * Logs in through the API in the form the tests expect: the phone encrypted with AESUtils and
     * the password as its MD5. The whole JSON answer is returned.
     */
    private JSONObject loginByApi(String password) throws Exception {
        return api("AccountAPI/login", "phone", AESUtils.encrypt(user.str("phone")), "password", MD5Util.getMD5String(password));
    }

    @Test
    public void pushSettingIsKeptByTheServer() throws Exception {
        signIn(user);
        SettingActivity set = open(SettingActivity.class, new Intent());
        click(set, R.id.rl_pushsetting);
        MsgPushActivity push = next(set, MsgPushActivity.class);
        ToggleButton toggle = push.findViewById(R.id.mSlideSwitchView);
        // Push starts on for a new user. Turning it off stores isPush "0". A second
        // MsgPushActivity then shows it off, read back from the server.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        untilToast("设置成功");
        assertEquals("0", user.str("isPush"));
        MsgPushActivity again = open(MsgPushActivity.class, new Intent());
        ToggleButton toggle2 = again.findViewById(R.id.mSlideSwitchView);
        assertTrue(!toggle2.isChecked());
        toggle2.performClick();
        until(() -> "1".equals(user.str("isPush")));
    }

    @Test
    public void aboutTellsWhetherANewerVersionExistsAndDownloadsIt() throws Exception {
        signIn(user);
        SettingActivity set = open(SettingActivity.class, new Intent());
        click(set, R.id.rl_about);
        AboutActivity about = next(set, AboutActivity.class);
        // The version shown is 1.0. With no newer version row, the check answers with a toast.
        assertEquals("刨客 1.0", text(about, R.id.tv_num));
        click(about, R.id.tv_check_update);
        untilToast("您已安装最新版本");

        // A newer release is published by storing fake APK bytes and inserting a version row with
        // versionCode 2 that points at them.
        byte[] apk = "paoke 1.1 apk".getBytes("UTF-8");
        String url = server.address() + server.store.saveFile(apk, ".apk");
        server.store.insert("version", new Row().with("type", "0").with("versionCode", 2).with("versionName", "1.1")
                .with("updateDescription", "新增邀请有礼").with("downloarUrl", url));
        click(about, R.id.tv_check_update);
        // The update dialog shows the row's updateDescription. Confirming it starts a service
        // whose "url" extra is the stored file's URL.
        AlertDialog tip = dialog();
        assertEquals("新增邀请有礼", shadowOf(tip).getMessage().toString());
        yes();
        until(() -> shadowOf(about).peekNextStartedService() != null);
        Intent download = shadowOf(about).getNextStartedService();
        assertEquals(url, download.getStringExtra("url"));
        // Robolectric records the started service without running it. The test therefore builds
        // DownloadService from the captured intent and runs one start command. It then expects an
        // install activity with the package MIME type whose file holds exactly the stored bytes.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));

        // The agreement link on the about screen opens AgreementActivity.
        click(about, R.id.button1);
        next(about, AgreementActivity.class);
    }

    @Test
    public void feedbackIsKeptAndHelpShowsTheServersFaq() throws Exception {
        signIn(user);
        FeedBackActivity fb = open(FeedBackActivity.class, new Intent());
        // Empty feedback is refused with a toast. Non-empty feedback finishes the screen and
        // leaves a feedback row tied to the user's id.
        click(fb, R.id.btn_feedback);
        untilToast("请输入反馈内容");
        type(fb, R.id.et_feedback, "希望增加夜间模式");
        click(fb, R.id.btn_feedback);
        until(fb::isFinishing);
        Row kept = server.store.find("feedback", r -> user.str("id").equals(r.str("userId")));
        assertEquals("希望增加夜间模式", kept.str("content"));

        HelpeActivity help = open(HelpeActivity.class, new Intent());
        // The four question labels mirror the first four faq rows in order. The until waits for
        // the load to fill the first one.
        int[] questions = {R.id.lable1, R.id.lable2, R.id.lable3, R.id.lable4};
        until(() -> !text(help, R.id.lable1).isEmpty());
        for (int i = 0; i < 4; i++) {
            assertEquals(server.store.table("faq").get(i).str("question"), text(help, questions[i]));
        }
        // The rl4 row expands tv3_root and shows, in tv4, the answer of faq row 2. The view ids
        // are offset from the row index, so reordering either breaks this pairing.
        click(help, R.id.rl4);
        assertEquals(View.VISIBLE, help.findViewById(R.id.tv3_root).getVisibility());
        assertEquals(server.store.table("faq").get(2).str("answer"), text(help, R.id.tv4));
        click(help, R.id.rl6);
        next(help, CutServiesActivity.class);
        click(help, R.id.new_guide_bnt);
        next(help, NewGuideActivity.class);
    }

    @Test
    public void inviteShareGoesThroughUmengAndIsReported() throws Exception {
        MainActivity main = loginToMain();
        View mine = mineTab(main);
        // The moments entry of the invite popup shares through the social SDK, whose success toast
        // names the platform. The success is reported to the server, which records a points row
        // for the user and raises their points above zero.
        click(mine.findViewById(R.id.rl_invitation));
        popup().getContentView().findViewById(R.id.ll_pengyouquan).performClick();
        untilToast("WEIXIN_CIRCLE 分享成功啦");
        until(() -> server.store.find("points", r -> user.str("id").equals(r.str("userId"))) != null);
        assertTrue(user.integer("points") > 0);
    }

    @Test
    public void logoutForgetsTheLoginAndDoesNotLogInAgain() throws Exception {
        signIn(user);
        notFirstIn();
        SettingActivity set = open(SettingActivity.class, new Intent());
        // Logout stores "" under "token". The "-" default shows that the key holds an empty value
        // rather than being absent.
        click(set, R.id.rl_logout);
        assertEquals("", SpUtils.get("token", "-"));
        LoginActivity login = next(set, LoginActivity.class);
        // The login screen keeps the phone, clears the password and starts nothing, so there is no
        // automatic login.
        assertEquals(user.str("phone"), text(login, R.id.ed_login_name));
        assertEquals("", text(login, R.id.ed_login_password));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverChangesOnlyWhatIsSentAndChecksIt() throws Exception {
        signIn(user);
        String token = "" + SpUtils.get("token", "");
        // A token the server doesn't know is answered with code -1 before any field is looked at.
        assertEquals(-1, api("AccountAPI/updateProfile", "token", "stale", "nickName", "某人").getInt("code"));
        // The server applies the same email check that the screen shows.
        assertEquals("请输入合法的邮箱地址", api("AccountAPI/updateProfile", "token", token, "email", "a@b").getString("msg"));
        // one field, as the single-field editor sends it
        assertEquals(1, api("AccountAPI/updateProfile", "token", token, "nativePlace", "温州").getInt("code"));
        // Only the field sent changes, and the nickname stays as created.
        assertEquals("温州", user.str("nativePlace"));
        assertEquals("刨客小王", user.str("nickName"));
        // A headImg path that was never uploaded is refused with code 0.
        assertEquals(0, api("AccountAPI/avatar", "token", token, "headImg", "/upload/never.jpg").getInt("code"));
        // An isPush value of "2" is refused, and the stored "1" remains.
        assertEquals(0, api("AccountAPI/setIsPush", "token", token, "isPush", "2").getInt("code"));
        assertEquals("1", user.str("isPush"));
    }
}
