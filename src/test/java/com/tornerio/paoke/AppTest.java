/*
 * Gives the Robolectric tests one HTTP server for the whole JVM, which both the app under test and
 * api() call, along with helpers that seed its store, sign a user into the app, drive screens and
 * wait. Every wait goes through until(), which idles the main looper and checks its condition
 * while holding the store's monitor. A typical test seeds rows with user(), company() and expr(),
 * calls signIn(), opens a screen with open(), clicks, and then waits with until() or settle().
 * awaitRequests() settles after each test so that no reply leaks into the next one.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.tornerio.paoke.bean.ChoiceInfoModel;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.wallet.activity.CheckPayPasseordActivity;
import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.MD5Util;
import com.tornerio.paoke.utils.SpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import paoke.server.PaokeServer;
import paoke.server.Row;
import paoke.server.Store;

/**
 * Starts the replacement server once per test JVM and points MyConst at it before MyConst loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Shared by every subclass and every test in the JVM; the helpers below read and seed its
     * store directly rather than through requests.
     */
    protected static final PaokeServer server;
    /** The password of the accounts user() makes. */
    protected static final String PASSWORD = "pw1234";
    /**
     * Counter behind newPhone(). It is static, so numbers stay distinct across all tests in one
     * JVM.
     */
    private static int phones = 0;
    /**
     * Counter behind company(name): each call places the next company 0.0001 further in latitude.
     */
    private static int spots;

    static {
        try {
            // Started with 0 rather than a fixed port; the address it ends up on is read back
            // through url() and address().
            server = PaokeServer.start(0);
        } catch (Exception e) {
            // A failure here makes the class fail to initialise, so every test that extends it
            // fails instead of running with no server.
            throw new ExceptionInInitializerError(e);
        }
        // The API base and the image host both point at this one server.
        System.setProperty("paoke.url", server.url());
        System.setProperty("paoke.images", server.address());
    }

    /** Idles the main looper until the condition holds (at most 10 s); it sees the server between requests. */
    protected static void until(BooleanSupplier condition) {
        // The deadline is 10 s from the first call. The condition is checked before any idling, so
        // one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            // On a timeout the assertion fails with the text of the latest toast, which is the
            // app's last visible message.
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            // Runs whatever is posted to the main looper, including the request callbacks that
            // settle() waits for.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short real sleep lets background threads, such as the server and the xUtils
                // workers, make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static boolean holds(BooleanSupplier condition) {
        // Takes the store's monitor for the whole check, so a condition that reads several rows
        // reads them in one go.
        synchronized (server.store) {
            return condition.getAsBoolean();
        }
    }

    /**
     * Idles the main looper until no xUtils request is in flight and each reply's callback has run:
     * a task posts its callbacks to the main looper before it ends.
     */
    protected static void settle() {
        // A one-element array lets the lambda carry the previous poll's result into the next
        // check.
        boolean[] before = {false};
        until(() -> {
            // Idle means the main looper has nothing due and the HTTP pool has no running or
            // queued task.
            boolean now = shadowOf(Looper.getMainLooper()).isIdle() && requestsIdle();
            // twice in a row: a worker that has just taken a task counts as active only a moment later
            boolean twice = before[0] && now;
            before[0] = now;
            return twice;
        });
    }

    /** The app's requests run on HttpTask's HTTP_EXECUTOR (the other one serves cache callbacks, which it has none of). */
    private static boolean requestsIdle() {
        // The executor is read from xUtils' private static field by reflection, and the thread
        // pool behind it is taken.
        ThreadPoolExecutor pool = ReflectionHelpers.<PriorityExecutor>getStaticField(HttpTask.class, "HTTP_EXECUTOR").getThreadPoolExecutor();
        // Both checks are needed: a queued task that no worker has picked up yet leaves the active
        // count at 0.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** A reply that comes after a test has ended would run its callback in the next test's setup. */
    @After
    public void awaitRequests() {
        settle();
    }

    protected static void untilToast(String text) {
        // Compares the whole text of the newest toast only; an older toast with this text does not
        // count.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The intent of the next activity the given one starts (waited for), which must be a cls. */
    protected static Intent started(Activity from, Class<?> cls) {
        // Peeking does not consume the intent. getNextStartedActivity() then removes it, so the
        // next call sees the activity started after it.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares the class name from the intent's component, so the intent must have a component
        // set.
        assertTrue("expected " + cls.getSimpleName() + ", got " + intent, cls.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The next activity the given one starts, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(cls, started(from, cls));
    }

    /** The screen the activity starts for a result (waited for), run through act to its end; its answer goes back. */
    protected static <T extends Activity> void answer(Activity from, Class<T> cls, Consumer<T> act) {
        // The intent is kept so that the result can be delivered against the same request.
        Intent intent = started(from, cls);
        T screen = open(cls, intent);
        act.accept(screen);
        // Waits until the screen has called finish(); its result code and data are read only after
        // that.
        until(screen::isFinishing);
        // Delivers the result as the framework would, so the starting activity's onActivityResult
        // runs with the screen's code and intent.
        shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Answers the pay-password screen the activity starts for a result. */
    protected static void payPassword(Activity from, String password) {
        // Only types into the password field. answer() then waits for the screen to finish, so the
        // screen must finish by itself once the password is entered.
        answer(from, CheckPayPasseordActivity.class, c -> type(c, R.id.password, password));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup() takes the activity through create, start and resume and makes it visible before
        // the activity is returned.
        return c.setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Time of the last click() in milliseconds. It starts at 0, so the first click never waits.
     */
    private static long lastClick;

    /** Clicks a view; xUtils drops an @Event click that comes within 300 ms of the one before. */
    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    protected static void click(View v) {
        // Keeps clicks 350 ms apart, 50 ms more than xUtils' window. A click at 1000 after one at
        // 900 first sleeps 250 ms.
        long wait = lastClick + 350 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // performClick() answers false when the view has no click listener, so the assertion
        // catches a tap on a view that does nothing.
        assertTrue(v.performClick());
        // Taken after the click, so the time spent in its handler also counts toward the gap.
        lastClick = System.currentTimeMillis();
    }

    /** A fresh phone number for each account a test makes. */
    protected static synchronized String newPhone() {
        // Gives eleven digits: 138, then eight digits made from the counter plus the last three
        // digits of nanoTime times 10000. Counter 1 with nanoTime ending in 123 gives 1 + 1230000,
        // so the number is 13801230001.
        return String.format("138%08d", ++phones + (int) (System.nanoTime() % 1000) * 10000);
    }

    /** Calls the server the way the app does and answers its JSON. */
    protected static JSONObject api(String path, String... keyValues) throws Exception {
        // keyValues must alternate key and value. An odd length fails with an index error when the
        // value for the last key is read.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Only values are URL-encoded, and no '&' comes before the first pair; keys go in as
            // written.
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // setDoOutput makes the request a POST that carries the form body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as UTF-8 and parses it as one JSON object; a reply with an error
        // status throws from getInputStream() instead.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers an account through the server's API and answers its phone. */
    protected static String registerUser(String password) throws Exception {
        String phone = newPhone();
        // The phone number is sent AES-encrypted, as the app sends it, and the same encrypted text
        // is used for both calls.
        String enc = AESUtils.encrypt(phone);
        api("AccountAPI/sendCode", "phone", enc);
        // The verification code is taken from the server's record of the last code it issued for
        // this phone. The password is sent as its MD5 string.
        api("AccountAPI/register", "phone", enc, "code", server.lastCode(phone), "password", MD5Util.getMD5String(password));
        return phone;
    }

    /** A new account (password PASSWORD), logged in through the server's API: its row, with its token. */
    protected static Row user() throws Exception {
        String phone = registerUser(PASSWORD);
        // Logs in with the same hashed PASSWORD and takes the user id from result.id in the reply.
        String id = api("AccountAPI/login", "phone", AESUtils.encrypt(phone), "password", MD5Util.getMD5String(PASSWORD))
                .getJSONObject("result").getString("id");
        // Returns the store row rather than the reply, so it carries the token the login issued
        // along with every other column.
        return server.store.byId("user", id);
    }

    protected static Row user(String nickName) throws Exception {
        // The name set here is what the chat screens later show for this account.
        return user().with("nickName", nickName);
    }

    /** Gives the user a balance and a pay password. */
    protected static Row pays(Row u, double balance, String payPassword) {
        // The pay password is stored hashed with MD5Util, the same hashing that api() calls use
        // for login passwords.
        return u.with("balance", balance).with("payPassword", MD5Util.getMD5String(payPassword));
    }

    /** Puts the user in the app as LoginActivity leaves it, at the stand-in's location; answers the user. */
    protected static Row signIn(Row u) {
        // The same preference keys that LoginActivity leaves. The stored password is the MD5 of
        // PASSWORD, so it matches only accounts that user() makes.
        SpUtils.put("userName", u.str("phone"));
        SpUtils.put("userPwd", MD5Util.getMD5String(PASSWORD));
        SpUtils.put("id", u.str("id"));
        SpUtils.put("token", u.str("token"));
        // Fills the in-memory session as well, so the screens opened next need no login request.
        UserInfo info = UserInfo.getInstance();
        info.setId(u.str("id"));
        info.setToken(u.str("token"));
        info.setNickName(u.str("nickName"));
        info.setHeadImg(u.str("headImg"));
        info.setBalance(u.num("balance"));
        info.setPoints(u.integer("points"));
        info.setRealName(u.str("realName"));
        info.setInvitationCode(u.str("invitationCode"));
        info.setRongYunYoken(u.str("rongYunYoken"));
        info.setIsPush(u.str("isPush"));
        // A fixed point; company(name) places its companies close to it.
        info.setLatLng(new LatLng(31.230416, 121.473701));
        return u;
    }

    /** The app was opened before: a login goes on to the main screen. */
    protected static void notFirstIn() {
        // commit() writes synchronously, so a LoginActivity opened right after this already reads
        // false.
        RuntimeEnvironment.getApplication().getSharedPreferences("paoke", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
    }

    /** Logs in on the login screen; answers the screen. */
    protected static LoginActivity login(String phone, String password) {
        LoginActivity a = open(LoginActivity.class, new Intent());
        type(a, R.id.ed_login_name, phone);
        type(a, R.id.ed_login_password, password);
        click(a, R.id.btn_login);
        return a;
    }

    /** A passed company at a point. */
    protected static Row company(String name, double lat, double lng) {
        // isExamine "1" marks the company as passed. Its address is the name plus a fixed suffix,
        // and it has no creator and no praises yet.
        return server.store.insert("company", new Row().with("cpName", name).with("address", name + "路1号")
                .with("city", "上海").with("latitude", lat).with("longitude", lng).with("grade", "0")
                .with("praiseCount", 0).with("createUserId", "").with("isExamine", "1").with("createDate", Store.now()));
    }

    /** A passed company near the stand-in's location (31.230416, 121.473701), each at its own point. */
    protected static Row company(String name) {
        // Latitude grows by 0.0001 per call: the first company sits at 31.2311 and the second at
        // 31.2312, all at longitude 121.4740.
        return company(name, 31.2310 + 0.0001 * ++spots, 121.4740);
    }

    /** An open release of the user at the company (type 1 requirement, 2 supply) as PublishApi stores it, paid. */
    protected static Row expr(Row user, Row cp, String type, String content, double price) {
        // enableBalance holds the whole price only for a requirement (type "1"); a supply gets
        // 0.0. The values isClose "0", isPay "1", isLine "1" and offer "2" are what the tests take
        // as an open, paid release.
        return server.store.insert("expr", new Row().with("userId", user.str("id")).with("type", type)
                .with("cpId", cp.str("id")).with("cpName", cp.str("cpName")).with("address", cp.str("address"))
                .with("latitude", cp.num("latitude")).with("longitude", cp.num("longitude")).with("title", cp.str("cpName"))
                .with("content", content).with("price", price).with("taskDate", "2030-01-01")
                .with("createDate", Store.now()).with("isClose", "0").with("isPay", "1").with("isLine", "1")
                .with("offer", "2").with("enableBalance", "1".equals(type) ? price : 0.0).with("couponAmount", 0));
    }

    /** A review (type 1) or leave-message (type 2) of the user on the company. */
    protected static Row praise(Row user, Row cp, String type, int grade, String comment) {
        // Copies the company's name, address and point onto the praise row, so the row can be read
        // without looking up the company.
        return server.store.insert("praise", new Row().with("userId", user.str("id")).with("cpId", cp.str("id"))
                .with("cpName", cp.str("cpName")).with("address", cp.str("address")).with("type", type)
                .with("grade", grade).with("comment", comment).with("commentDate", Store.now())
                .with("latitude", cp.num("latitude")).with("longitude", cp.num("longitude")));
    }

    protected static Row coupon(Row owner, String val, String outOfDate, String used) {
        return server.store.insert("coupon", new Row().with("userId", owner.str("id")).with("couponVal", val)
                .with("outOfDate", outOfDate).with("used", used));
    }

    protected static Row follow(Row user, Row cp, String date) {
        return server.store.insert("focus", new Row().with("userId", user.str("id")).with("cpId", cp.str("id"))
                .with("focusDate", date));
    }

    /** The user's follow of the company, or null. */
    protected static Row focus(Row user, Row cp) {
        // Looks the pair up in the focus table, the same table that follow() writes, matching on
        // both ids.
        return server.store.find("focus", f -> user.str("id").equals(f.str("userId")) && cp.str("id").equals(f.str("cpId")));
    }

    /** The texts of a list's rows (its headers left out). */
    protected static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwraps the adapter that a list with headers or footers gets, so positions count data
        // rows only.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        StringBuilder sb = new StringBuilder();
        // A list with no adapter yields an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no view to reuse and flattened by screen(), so the
            // rows' lines follow one another.
            sb.append(screen(adapter.getView(i, null, list)));
        }
        return sb.toString();
    }

    /** The texts of a list's rows at the given view id. */
    protected static String rows(ListView list, int id) {
        StringBuilder sb = new StringBuilder();
        // Uses the adapter the list holds as it is. Every row must have a TextView with that id,
        // and each gives one line.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(id)).getText()).append('\n');
        }
        return sb.toString();
    }

    /** Taps the grid cell showing the label. */
    protected static void pick(GridView grid, String label) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches the whole introduce text of each ChoiceInfoModel item. The first match is
            // tapped, with its position also passed as the id.
            if (label.equals(((ChoiceInfoModel) adapter.getItem(i)).getIntroduce())) {
                grid.performItemClick(adapter.getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no label " + label);
    }

    /** The list stops scrolling with its last rows on screen. */
    protected static void scrollToEnd(ListView list) {
        // The list's scroll listener is called by hand below, so it is read from the private
        // field.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        int n = list.getAdapter().getCount();
        list.setSelection(n - 1);
        // Waits until layout has put the last row on screen, so the first visible position read
        // below is current.
        until(() -> list.getLastVisiblePosition() == n - 1);
        // Reports a window that ends at the total. With 20 rows and row 12 first, 8 visible rows
        // give 12 + 8 = 20.
        l.onScroll(list, list.getFirstVisiblePosition(), n - list.getFirstVisiblePosition(), n);
        // The idle state comes last, as it does after a real fling.
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the list's refresh layout down. */
    protected static void pull(ListView list) {
        // The list must sit directly inside a SwipeRefreshLayout. Its listener is called straight
        // from the private field, with no touch gesture involved.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    /** Drags a row of the list from right to left, as a finger does. */
    protected static void swipeLeft(ListView list, View row) {
        // y is the row's vertical middle; x starts 10 px in from the row's right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The positions move 30, then 80, then 80 px to the left, 190 px in all.
        float[] xs = {row.getWidth() - 10, row.getWidth() - 40, row.getWidth() - 120, row.getWidth() - 200};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            // Each move comes 10 ms after the one before, and the up comes 50 ms after the down at
            // the last x.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the keys of the pay-password keyboard once it pops up. */
    protected static void keyboard(int... keys) {
        // Waits for the latest popup window to show, then finds the keyboard grid inside it.
        until(() -> popup() != null && popup().isShowing());
        GridView grid = popup().getContentView().findViewById(R.id.gv_keybord);
        for (int key : keys) {
            // Each number is a grid position, not necessarily the digit shown there, and it is
            // passed as both the position and the id.
            grid.performItemClick(grid.getAdapter().getView(key, null, grid), key, key);
        }
    }

    /** The latest dialog (not a loading one), once it shows. */
    protected static AlertDialog dialog() {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; otherwise a loading
        // dialog could be returned.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Confirms the latest dialog. */
    protected static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that whatever the button's handler posts runs before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a screen shows: the visible texts and hints, one per line. */
    protected static String screen(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, sb);
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        // An invisible or gone view hides its whole subtree, children included.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Text wins over hint. A hint shows only when the text is empty, and it is wrapped in
            // brackets: an empty field hinted "phone" gives "[phone]".
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!text.isEmpty()) {
                sb.append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are visited in order, depth first, so the lines follow the layout's order.
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb);
            }
        }
    }
}
