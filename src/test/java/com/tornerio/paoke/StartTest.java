/*
 * Finds the app's launcher activity through the package manager, the way a launcher would, starts
 * it with the MAIN intent, and checks that it is the login screen showing the phone field and the
 * login and register buttons.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.tornerio.paoke.login.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The start: the manifest's launcher activity, as README's start command runs it. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one activity in this package may answer MAIN plus LAUNCHER, or which one starts
        // would be unclear.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(launcher, main).setup().get();
        String shown = screen(a.getWindow().getDecorView());
        // Printing the server address and the flattened screen text shows what was on screen when
        // an assertion below fails.
        System.out.println("server: " + server.url() + "\n--- " + launcher.getSimpleName() + " ---\n" + shown);
        assertEquals(LoginActivity.class, launcher);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_login).getVisibility());
        assertTrue(shown.contains("[请输入手机号]") && shown.contains("登录") && shown.contains("注册"));
    }
}
