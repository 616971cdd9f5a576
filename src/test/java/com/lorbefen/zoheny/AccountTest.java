/*
 * Drives the sign-up, log-in, profile, password and log-out screens under Robolectric against the
 * shop server. Each test checks both the dialogs or toasts shown and what the server then stores,
 * read back by posting to it directly. Fresh accounts come from nanoTime-based emails, so tests
 * never share a user. Every test relies on AppTest having cleared the session and preferences
 * before it.
 */
package com.lorbefen.zoheny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.lorbefen.zoheny.intro.LoginActivity;
import com.lorbefen.zoheny.intro.SignupActivity;
import com.lorbefen.zoheny.other.ChangePasswd;
import com.lorbefen.zoheny.other.EditProfile;
import com.lorbefen.zoheny.other.ProfileActivity;
import com.lorbefen.zoheny.preperences.SettingsPreferences;
import com.lorbefen.zoheny.tab.MainActivity;
import com.lorbefen.zoheny.tab.MeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.lorbefen.zoheny.preperences.SettingsPreferences.SETTINGS_KEY_REMEMBERME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Registers an account with password pass123, birthday 3/15/1990 and zip 10001, then returns
     * its email. If profile values are given they must be five, in the order country, state, city,
     * phone, address, and they are sent in a second updateuser call.
     */
    static String newUser(String... profile) throws Exception {
        String email = "acct" + System.nanoTime() + "@example.com";
        post("register", "username", "u" + System.nanoTime(), "email", email, "first_name", "Ann",
                "last_name", "Lee", "password", "pass123", "dob", "3/15/1990", "zip", "10001");
        if (profile.length > 0)
            post("updateuser", "loginemail", email, "password", "pass123", "country", profile[0], "state", profile[1],
                    "city", profile[2], "phone", profile[3], "address", profile[4]);
        return email;
    }

    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the message at once, so it suits checks the screen answers without the network; server
     * answers need waitForDialog.
     */
    static String alert() {
        return shadowOf(latest()).getMessage().toString();
    }

    static void ok() {
        // Clicks the positive button of the latest alert, then settles the looper so whatever the
        // click started can run.
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Arguments alternate view id and text; for example fill(a, R.id.txtCity, "Austin") types
     * Austin into txtCity. An odd count or swapped types throws.
     */
    static void fill(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2)
            type(a, (Integer) idText[i], (String) idText[i + 1]);
    }

    /**
     * Joins the texts with |, so the ids of country and state give "Canada|Ontario". Every id must
     * name a TextView.
     */
    static String texts(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids)
            s.append(s.length() == 0 ? "" : "|").append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call moves on to the next
     * started activity.
     */
    static String started(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** Checks the date the picker opens on (Y/M/D, month 0-based), picks another. */
    static void pickDate(Activity a, String opensOn, int y, int m, int d) {
        // Tapping the birthday field must open a DatePickerDialog, which is then taken as the
        // latest dialog.
        click(a, R.id.txtBirthday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker p = dialog.getDatePicker();
        // The picker's month is 0-based, so a birthday of 3/15/1990 is expected as "1990/2/15".
        // Pass null to skip this check.
        if (opensOn != null)
            assertEquals(opensOn, p.getYear() + "/" + p.getMonth() + "/" + p.getDayOfMonth());
        dialog.updateDate(y, m, d);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static ProfileActivity openProfile(Intent intent) {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The profile is filled in asynchronously, so the helper waits until the username field
        // has text.
        waitFor(() -> texts(p, R.id.txtUsername).length() > 0);
        return p;
    }

    static EditProfile openEdit(String email) {
        logIn(email, "pass123", false);
        ProfileActivity p = openProfile(null);
        click(p, R.id.editBtn);
        // The edit screen is built from the intent the profile screen started, so it gets the
        // extras that screen put on it.
        return Robolectric.buildActivity(EditProfile.class, nextStarted(p)).setup().get();
    }

    static void select(Activity a, int id, String item) {
        Spinner s = (Spinner) a.findViewById(id);
        // Assumes the spinner's adapter is an ArrayAdapter of strings and selects by the item's
        // position in it.
        s.setSelection(((android.widget.ArrayAdapter<String>) s.getAdapter()).getPosition(item));
        settle();
    }

    static void assertShown(Activity a, int shown, int gone) {
        assertEquals(View.VISIBLE, a.findViewById(shown).getVisibility());
        assertEquals(View.GONE, a.findViewById(gone).getVisibility());
    }

    /** Sign up with a picked birthday; the server holds the account. */
    @Test
    public void signsUp() throws Exception {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        String email = "new" + System.nanoTime() + "@example.com";
        fill(a, R.id.txtUsername, "newbie", R.id.txtEmail, email, R.id.txtFirstName, "Nia", R.id.txtLastName, "Bell",
                R.id.txtPassword, "pass123", R.id.txtZip, "10001");
        pickDate(a, null, 1991, 4, 20);
        click(a, R.id.btnSignup);
        // null accepts any showing dialog, because no alert was shown before this one.
        assertEquals("You have signed up successfully. Please log in.", waitForDialog(null));
        ok();
        assertEquals(LoginActivity.class.getName(), started(a));
        String user = post("loginvalidate", "loginemail", email, "password", "pass123");
        // updateDate(1991, 4, 20) uses a 0-based month, so the account must hold 5/20/1991.
        assertTrue(user, user.contains("\"username\":\"newbie\"") && user.contains("\"dob\":\"5/20/1991\""));
    }

    /** Sign-up field checks in order, then the server's refusal. */
    @Test
    public void signUpChecksFieldsInOrder() {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        int[] ids = {R.id.txtUsername, R.id.txtEmail, R.id.txtFirstName, R.id.txtLastName, R.id.txtPassword, R.id.txtBirthday, R.id.txtZip};
        String[] asks = {"type username", "type email", "type firstname", "type lastname", "type password", "pick birthday", "type zipcode"};
        // Each round clicks sign-up with one more field filled, so the alert names the first empty
        // field in this order. Every field except email gets "1/2/1990", which also serves as the
        // birthday text.
        for (int i = 0; i < ids.length; i++) {
            click(a, R.id.btnSignup);
            assertEquals("Please " + asks[i] + ".", alert());
            type(a, ids[i], i == 1 ? "alice@example.com" : "1/2/1990");
        }
        AlertDialog last = latest();
        click(a, R.id.btnSignup);
        assertEquals("Email already registered.", waitForDialog(last));
    }

    /** Log in sets the session and RememberMe, the drawer shows Log out, the device registers. */
    @Test
    public void logsIn() throws Exception {
        String email = newUser();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Verbose Ion logging under the tag ION lets the test see the device-registration request
        // end with 200 OK. The logging is turned off again after that.
        Ion.getDefault(c.get()).configure().setLogging("ION", Log.VERBOSE);
        logIn(email, "pass123", true);
        // MainActivity was set up before the login, so it is paused and resumed before its drawer
        // is read.
        c.pause().resume();
        Menu menu = drawer(c.get());
        assertTrue(menu.findItem(R.id.nav_log_out).isVisible() && !menu.findItem(R.id.nav_log_in).isVisible());
        assertEquals(email + "|pass123", ZohenyApplication.strEmail + "|" + ZohenyApplication.strPassword);
        // "2" is the RememberMe value stored after a login with remember checked. assertLoggedOut
        // expects "1" after a logout.
        assertEquals("2", new SettingsPreferences(c.get()).getPreference(SETTINGS_KEY_REMEMBERME));
        waitFor(() -> ShadowLog.getLogsForTag("ION").stream().anyMatch(l -> l.msg.contains("userdeviceregistration: Final") && l.msg.contains(" 200 OK")));
        Ion.getDefault(c.get()).configure().setLogging(null, 0);
        settle();
        assertTrue(ShadowLog.getLogsForTag("LoginActivity").isEmpty());
    }

    /** Log-in refusals; forgot password shows the server's answer. */
    @Test
    public void logInRefusalsAndForgotPassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.btnLogin);
        assertEquals("Please type email.", alert());
        type(a, R.id.txtEmail, "alice@example.com");
        click(a, R.id.btnLogin);
        assertEquals("Please type password.", alert());
        type(a, R.id.txtPassword, "wrong");
        AlertDialog asked = latest();
        click(a, R.id.btnLogin);
        // The server's refusal has to arrive as a new dialog after the local "type password"
        // alert, and userId must stay 0.
        assertEquals("Invalid email or password.", waitForDialog(asked));
        assertEquals(0, ZohenyApplication.userId);
        // Pairs of typed email and expected server answer: one registered address and one unknown
        // address.
        String[] cases = {"alice@example.com", "A reset link has been sent to alice@example.com.", "nobody@example.com", "No account with that email."};
        for (int i = 0; i < 4; i += 2) {
            type(a, R.id.txtEmail, cases[i]);
            click(a, R.id.btnForgot);
            AlertDialog ask = latest();
            // The forgot dialog's view is an EditText filled with the email from the login field,
            // and OK sends it.
            assertEquals(cases[i], ((EditText) shadowOf(ask).getView()).getText().toString());
            ok();
            assertEquals(cases[i + 1], waitForDialog(ask));
        }
    }

    /** A remembered login ("2") survives a restart; "0" does not. */
    @Test
    public void rememberedLoginSurvivesRestart() throws Exception {
        String email = newUser();
        for (boolean remember : new boolean[]{true, false}) {
            logIn(email, "pass123", remember);
            String session = ZohenyApplication.userId + "|" + email + "|pass123";
            // Clearing the static session and running the application's onCreate again acts as a
            // restart, so only a remembered login comes back.
            ZohenyApplication.userId = 0;
            ZohenyApplication.strEmail = ZohenyApplication.strPassword = null;
            RuntimeEnvironment.getApplication().onCreate();
            // Without remember, the fields stay as cleared: 0, null, null.
            assertEquals(remember ? session : "0|null|null", ZohenyApplication.userId + "|" + ZohenyApplication.strEmail + "|" + ZohenyApplication.strPassword);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(remember, drawer(main).findItem(R.id.nav_log_out).isVisible());
        }
    }

    /** The server's profile, country as a name; edit and change password open. */
    @Test
    public void showsProfile() throws Exception {
        // The country is stored as the code CA, and the profile screen must show the name Canada.
        String email = newUser("CA", "Ontario", "Toronto", "416-555-0199", "1 Bay St");
        logIn(email, "pass123", false);
        ProfileActivity p = openProfile(null);
        assertEquals(email + "|Ann Lee|3/15/1990|10001|416-555-0199|Canada|Ontario|Toronto|1 Bay St", texts(p, R.id.txtEmail,
                R.id.txtFullname, R.id.txtBirthday, R.id.txtZipcode, R.id.txtPhone, R.id.txtCountry, R.id.txtState, R.id.txtCity, R.id.txtAddress));
        click(p, R.id.changePassBtn);
        assertEquals(ChangePasswd.class.getName(), started(p));
        click(p, R.id.editBtn);
        // The edit intent carries the user as JSON, with the country code rather than the name,
        // and the profile screen finishes once the editor is started.
        assertTrue(nextStarted(p).getStringExtra("user").contains("\"country\":\"CA\""));
        assertTrue(p.isFinishing());
    }

    /** Edit with the US state spinner and the birthday picker; the change shows on return. */
    @Test
    public void editsProfile() throws Exception {
        String email = newUser();
        EditProfile e = openEdit(email);
        // A US account shows the state spinner area and hides the free-text state field.
        assertShown(e, R.id.spinArea, R.id.txtState);
        select(e, R.id.txtStateSpinner, "Texas");
        fill(e, R.id.txtPhone, "512-555-0100", R.id.txtCity, "Austin", R.id.txtAddress, "5 Congress Ave");
        // newUser's 3/15/1990 opens the picker on month index 2. Picking (1992, 11, 5) means
        // 12/5/1992.
        pickDate(e, "1990/2/15", 1992, 11, 5);
        click(e, R.id.saveBtn);
        assertEquals("Profile updated Successfully.", waitForDialog(null));
        ok();
        assertTrue(e.isFinishing());
        // Saving finishes the editor and starts a new profile screen, which must show the saved
        // country, state and birthday.
        ProfileActivity p = openProfile(nextStarted(e));
        assertEquals("United States|Texas|12/5/1992", texts(p, R.id.txtCountry, R.id.txtState, R.id.txtBirthday));
        String user = post("fetchuser", "loginemail", email, "password", "pass123");
        assertTrue(user, user.contains("\"dob\":\"12/5/1992\"") && user.contains("\"country\":\"US\",\"state\":\"Texas\",\"city\":\"Austin\""));
    }

    /** Another country shows the state field; empty fields are refused; an empty birthday opens the picker on 1/1/1970. */
    @Test
    public void editProfileStateFieldAndEmptyFields() throws Exception {
        String email = newUser("US", "Ohio", "Dayton", "937-555-0100", "2 Main St");
        EditProfile e = openEdit(email);
        assertEquals("Ohio", ((Spinner) e.findViewById(R.id.txtStateSpinner)).getSelectedItem());
        select(e, R.id.txtCountry, "Canada");
        // Choosing a country other than the US swaps the spinner area for the free-text state
        // field.
        assertShown(e, R.id.txtState, R.id.spinArea);
        type(e, R.id.txtState, "");
        click(e, R.id.saveBtn);
        // State is checked before city, so the city is still filled when this alert shows.
        assertEquals("Please type state", alert());
        fill(e, R.id.txtState, "Quebec", R.id.txtCity, "");
        click(e, R.id.saveBtn);
        assertEquals("Please type city", alert());
        type(e, R.id.txtBirthday, "");
        // An empty birthday opens the picker on 1970/0/1, that is 1/1/1970. Picking (1991, 0, 2)
        // saves 1/2/1991.
        pickDate(e, "1970/0/1", 1991, 0, 2);
        AlertDialog last = latest();
        String moved = "moved" + email;
        fill(e, R.id.txtCity, "Montreal", R.id.txtEmail, moved);
        click(e, R.id.saveBtn);
        assertEquals("Profile updated Successfully.", waitForDialog(last));
        // A changed email also replaces the session email, and the server then answers fetchuser
        // under the new address.
        assertEquals(moved, ZohenyApplication.strEmail);
        String user = post("fetchuser", "loginemail", moved, "password", "pass123");
        assertTrue(user, user.contains("\"country\":\"CA\",\"state\":\"Quebec\",\"city\":\"Montreal\"") && user.contains("\"dob\":\"1/2/1991\""));
    }

    /** The checks in order, then the change; new password logs in, old is refused. */
    @Test
    public void changesPassword() throws Exception {
        String email = newUser();
        logIn(email, "pass123", false);
        ChangePasswd c = Robolectric.buildActivity(ChangePasswd.class).setup().get();
        // Each row is old, new and confirm password plus the expected message. Each row fixes one
        // more problem, so the next check is reached, and the last row is a valid change.
        String[][] steps = {{"", "", "", "Please type old password."}, {"pass123", "", "", "Please type new password."},
                {"pass123", "newpass1", "", "Please type confirm password."},
                {"pass123", "newpass1", "newpass2", "Please type confirm password again."},
                {"wrong12", "newpass1", "newpass1", "Old Password is incorrect."},
                {"pass123", "short", "short", "The Password must have at least 6 characters."},
                {"pass123", "newpass1", "newpass1", "Password changed successfully."}};
        for (String[] s : steps) {
            // The latest dialog is taken before the click, so the wait returns only a newer one,
            // whether the screen or the server answers.
            AlertDialog last = latest();
            fill(c, R.id.oldPassword, s[0], R.id.newPassword, s[1], R.id.confirmPassword, s[2]);
            click(c, R.id.saveBtn);
            assertEquals(s[3], waitForDialog(last));
        }
        // The new password must replace both the session password and the stored password
        // preference.
        assertEquals("newpass1|newpass1", ZohenyApplication.strPassword + "|" + new SettingsPreferences(c).getPreference(SettingsPreferences.SETTINGS_KEY_PASSWORD));
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(old, R.id.txtEmail, email, R.id.txtPassword, "pass123");
        AlertDialog changed = latest();
        click(old, R.id.btnLogin);
        assertEquals("Invalid email or password.", waitForDialog(changed));
        logIn(email, "newpass1", false);
    }

    /**
     * A logout must clear the session, set RememberMe to "1", show a toast and start
     * LoginActivity. A new login screen must then show the email and have RememberMe checked.
     */
    static void assertLoggedOut(Activity main, String email) {
        waitFor(() -> ZohenyApplication.userId == 0);
        assertEquals("null|null|1", ZohenyApplication.strEmail + "|" + ZohenyApplication.strPassword + "|"
                + new SettingsPreferences(main).getPreference(SETTINGS_KEY_REMEMBERME));
        assertEquals("You've Successfully Logged Out.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(main));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, texts(login, R.id.txtEmail));
        assertTrue(((CheckBox) login.findViewById(R.id.chkRemember)).isChecked());
    }

    /** Log out from the drawer and the Me tab, the latter answered after a rotation. */
    @Test
    public void logsOutFromDrawerAndMeTab() throws Exception {
        String email = newUser();
        logIn(email, "pass123", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the drawer's selection handler directly rather than opening the drawer and tapping
        // it.
        main.onNavigationItemSelected(drawer(main).findItem(R.id.nav_log_out));
        assertLoggedOut(main, email);
        logIn(email, "pass123", true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        ((ViewGroup) main.findViewById(R.id.navItemsContainer)).getChildAt(3).performClick();
        settle();
        // The fourth tab has been clicked; its list is found by searching the fragment manager for
        // the MeFragment.
        ListView rows = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MeFragment)
                rows = (ListView) f.getView().findViewById(R.id.listView);
        // The Me list has six rows, and the last one, at position 5, is Log out.
        assertEquals(6, rows.getCount());
        assertEquals("Log out", rows.getAdapter().getItem(5));
        rows.performItemClick(null, 5, 5);
        // The activity is recreated right after Log out is tapped, and the logout must still
        // finish. main still refers to the instance from before recreate, and its started intents
        // are read.
        c.recreate();
        assertLoggedOut(main, email);
    }
}
