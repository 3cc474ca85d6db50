package com.tornerio.paoke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.MD5Util;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import paoke.server.PaokeServer;

/**
 * Starts the replacement server once per test JVM and points MyConst at it before MyConst loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final PaokeServer server;
    private static int phones = 0;

    static {
        try {
            server = PaokeServer.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("paoke.url", server.url());
        System.setProperty("paoke.images", server.address());
    }

    /** Idles the main looper until the condition holds (at most 10 s); it sees the server between requests. */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static boolean holds(BooleanSupplier condition) {
        synchronized (server.store) {
            return condition.getAsBoolean();
        }
    }

    protected static void untilToast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity the given one started, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + ", got " + intent,
                intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static long lastClick;

    /** Clicks a view; xUtils drops an @Event click that comes within 300 ms of the one before. */
    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    protected static void click(View v) {
        long wait = lastClick + 350 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(v.performClick());
        lastClick = System.currentTimeMillis();
    }

    /** A fresh phone number for each account a test makes. */
    protected static synchronized String newPhone() {
        return String.format("138%08d", ++phones + (int) (System.nanoTime() % 1000) * 10000);
    }

    /** Calls the server the way the app does and answers its JSON. */
    protected static JSONObject api(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers an account through the server's API and answers its phone. */
    protected static String registerUser(String password) throws Exception {
        String phone = newPhone();
        String enc = AESUtils.encrypt(phone);
        api("AccountAPI/sendCode", "phone", enc);
        api("AccountAPI/register", "phone", enc, "code", server.lastCode(phone), "password", MD5Util.getMD5String(password));
        return phone;
    }

    /** Logs in through the server's API and answers the user JSON (with its token). */
    protected static JSONObject loginUser(String phone, String password) throws Exception {
        return api("AccountAPI/login", "phone", AESUtils.encrypt(phone), "password", MD5Util.getMD5String(password))
                .getJSONObject("result");
    }

    /** What a screen shows: the visible texts and hints, one per line. */
    protected static String screen(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, sb);
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!text.isEmpty()) {
                sb.append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb);
            }
        }
    }
}
