/*
 * Before each test it makes sure the shop server is running, then clears the app's static session
 * fields, stored preferences and captured logs, and registers a media provider. Helpers click and
 * type through views, log in through the real screen, post forms straight to the server, and run
 * the main looper until a condition holds.
 */
package com.lorbefen.zoheny;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.lorbefen.zoheny.intro.LoginActivity;
import com.lorbefen.zoheny.preperences.Preferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import shopstub.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the shop stand-in server runs once for the test JVM and the app is pointed
 * at it; each test starts logged out, on a host that has a media provider as a device has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServerAndLogOut() {
        server();
        ZohenyApplication.userId = 0;
        ZohenyApplication.strEmail = null;
        ZohenyApplication.strPassword = null;
        ZohenyApplication.from = "";
        Preferences.removeAll(RuntimeEnvironment.getApplication());
        ShadowLog.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    public static String server() {
        // The system property doubles as the started flag. The first call starts the server on a
        // free port (0) and stores its URL as both the API and geocoder address; later calls only
        // return it.
        String url = System.getProperty("zoheny.api");
        if (url == null) {
            url = ShopServer.start(0, "stubs/shop/seed.json");
            System.setProperty("zoheny.api", url);
            System.setProperty("zoheny.geocoder", url);
        }
        return url;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) {
        // Each round moves the main looper 20 ms of virtual time and sleeps 10 ms of real time, so
        // network threads can answer. After success, 500 ms more lets follow-up callbacks run.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting");
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition, or an interrupted sleep, become a test failure. The
            // timeout's AssertionError is not an Exception, so it passes through unwrapped.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Lets pending work (animations, posted callbacks) run. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits for an alert dialog other than the given one and returns its message. */
    public static String waitForDialog(final AlertDialog previous) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Compares by identity, so a new dialog counts even if its message matches the old
                // one. Passing null accepts any showing dialog.
                return d != null && d != previous && d.isShowing();
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Posts form fields straight to the stand-in, to see what it holds. */
    public static String post(String route, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields alternate name and value, and only values are URL-encoded, so ("q", "racket 3")
        // becomes q=racket+3.
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server() + "/api/" + route).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        // The \A delimiter makes next() return the whole response body as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // performClick returns false when the view has no click listener, so a dead button fails
        // here.
        assertTrue(v.performClick());
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the log-in screen. */
    public static void logIn(String email, String password, boolean remember) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPassword, password);
        ((android.widget.CheckBox) login.findViewById(R.id.chkRemember)).setChecked(remember);
        click(login, R.id.btnLogin);
        // Returns only once the login screen is finishing. If it never finishes, waitFor fails
        // after 20 s.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
