/*
 * Robolectric tests of the screen reached by the fourth bottom navigation item, of the three info
 * screens, and of the push broadcast receiver. Each test builds its activities afresh; meTab and
 * tapRow drive the list, and after each tap the test reads the intent that nextStarted from
 * AppTest hands back. The first test sets the static ZohenyApplication.userId, so its last check
 * relies on a list built after that value is set.
 */
package com.lorbefen.zoheny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbefen.zoheny.intro.LoginActivity;
import com.lorbefen.zoheny.other.About;
import com.lorbefen.zoheny.other.PolicyActivity;
import com.lorbefen.zoheny.other.Terms;
import com.lorbefen.zoheny.tab.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {

    /**
     * Builds and sets up a new MainActivity, clicks the fourth child (index 3) of the navigation
     * container, and lets pending work settle before the list is read.
     */
    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.navItemsContainer)).getChildAt(3).performClick();
        settle();
        return main;
    }

    private static String tapRow(MainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The row index serves as both position and id, and getChildAt(row) needs that row to be
        // laid out as a child of the list.
        list.performItemClick(list.getChildAt(row), row, row);
        settle();
        Intent next = nextStarted(main);
        // Null means no activity was started, as for rows that show a login dialog instead.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The rows open their screens; My Listings and My Profile ask a logged-out user to log in. */
    @Test
    public void meTabRows() {
        MainActivity main = meTab();
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Five rows while logged out; after login there are at least six, since index 5 reads Log
        // out.
        assertEquals(5, list.getCount());
        assertEquals("Privacy Policy", list.getItemAtPosition(2));
        assertEquals(PolicyActivity.class.getName(), tapRow(main, 2));
        assertEquals(Terms.class.getName(), tapRow(main, 3));
        assertEquals(About.class.getName(), tapRow(main, 4));
        // Rows 0 and 1 start nothing for a logged-out user, and the dialog's positive button leads
        // to LoginActivity.
        for (int row = 0; row < 2; row++) {
            assertEquals(null, tapRow(main, row));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Please login"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
        // A new activity is built after setting userId so that its list is read with the user
        // logged in.
        ZohenyApplication.userId = 1;
        main = meTab();
        assertEquals("Log out", ((ListView) main.findViewById(R.id.listView)).getItemAtPosition(5));
    }

    /** The info screens show their text and version, and go back with the action bar button. */
    @Test
    public void infoScreens() {
        for (Class<? extends Activity> screen : new Class[] {PolicyActivity.class, Terms.class, About.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            TextView text = (TextView) activity.findViewById(screen == About.class ? R.id.version : R.id.infoText);
            // About shows its version text; the other two show a string resource, the terms text
            // for Terms and the policy text for PolicyActivity.
            assertEquals(screen == About.class ? "(1.0)" : activity.getString(screen == Terms.class ? R.string.terms_text : R.string.policy_text),
                    text.getText().toString());
            activity.findViewById(R.id.actionBtnLeft1).performClick();
            assertTrue(activity.isFinishing());
        }
        // The analytics stub logs each hit with its keys, so opening Terms must have sent
        // &cd=Terms of Service.
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").toString().contains("&cd=Terms of Service"));
    }

    /** A push broadcast reaches the receiver, which posts its message as a notification that opens the app. */
    @Test
    public void pushBecomesNotification() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's own receivers; the message extra is what
        // must become the notification text.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context.getPackageName()).putExtra("message", "Price drop: Olivetti Typewriter now $129"));
        settle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Price drop: Olivetti Typewriter now $129", n.extras.getString("android.text"));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
