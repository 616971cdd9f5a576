/*
 * Robolectric tests of the main screen's tab bar and navigation drawer for logged-out and
 * logged-in users, the login prompt that guards the Listing tab, and SettingsPreferences storage.
 * Login state is the default logged-out one unless ZohenyApplication.userId and strEmail are set
 * before the activity is built, and the drawer items shown follow them. Drawer choices are made by
 * calling onNavigationItemSelected directly, then reading the next started activity or the action
 * bar title.
 */
package com.lorbefen.zoheny;

import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbefen.zoheny.intro.LoginActivity;
import com.lorbefen.zoheny.intro.SignupActivity;
import com.lorbefen.zoheny.other.About;
import com.lorbefen.zoheny.other.MyListings;
import com.lorbefen.zoheny.preperences.Preferences;
import com.lorbefen.zoheny.preperences.SettingsPreferences;
import com.lorbefen.zoheny.tab.MainActivity;
import com.lorbefen.zoheny.ui.TabNavigationItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Selects a drawer item directly and returns the class of the activity it started; an item
     * that starts nothing makes nextStarted return null and this throws.
     */
    private static String started(MainActivity main, int drawerItem) {
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(drawer.findItem(drawerItem));
        return nextStarted(main).getComponent().getClassName();
    }

    /** The launcher shows the action bar, four tabs and the logged-out drawer. */
    @Test
    public void startsWithActionBarTabsAndDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(main.findViewById(R.id.customActionBar).isShown());
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.navItemsContainer);
        String[] labels = {"Home", "Search", "Listing", "Me"};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++)
            assertEquals(labels[i], ((TabNavigationItem) tabs.getChildAt(i)).getLabel());
        assertEquals("Home", ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());

        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_log_in).isVisible());
        assertTrue(drawer.findItem(R.id.nav_sign_up).isVisible());
        assertFalse(drawer.findItem(R.id.nav_log_out).isVisible());

        // Logged out, My Listings and Add Listing lead to the log-in screen instead of their own
        // screens.
        assertEquals(About.class.getName(), started(main, R.id.nav_about));
        assertEquals(LoginActivity.class.getName(), started(main, R.id.nav_log_in));
        assertEquals(SignupActivity.class.getName(), started(main, R.id.nav_sign_up));
        assertEquals(LoginActivity.class.getName(), started(main, R.id.nav_my_listings));
        assertEquals(LoginActivity.class.getName(), started(main, R.id.nav_add_listing));
        // Search switches tabs in place rather than starting an activity, so only the title
        // changes.
        main.onNavigationItemSelected(drawer.findItem(R.id.nav_search));
        settle();
        assertEquals("Search", ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());
    }

    /** Logged in, the drawer shows Log out and opens the user's screens. */
    @Test
    public void drawerWhenLoggedIn() {
        // Set before the build so the drawer is laid out for a logged-in user.
        ZohenyApplication.userId = 1;
        ZohenyApplication.strEmail = "alice@example.com";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(drawer.findItem(R.id.nav_log_in).isVisible());
        assertFalse(drawer.findItem(R.id.nav_sign_up).isVisible());
        assertTrue(drawer.findItem(R.id.nav_log_out).isVisible());
        assertEquals(MyListings.class.getName(), started(main, R.id.nav_my_listings));
        // Logged in, Add Listing selects the Listing tab in place.
        main.onNavigationItemSelected(drawer.findItem(R.id.nav_add_listing));
        settle();
        assertEquals("Listing", ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());
    }

    /** The Listing tab, tapped or swiped to, asks a logged-out user to log in, and OK opens the log-in screen. */
    @Test
    public void listingTabAsksToLogInWhenLoggedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((ViewGroup) main.findViewById(R.id.navItemsContainer)).getChildAt(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login first", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // OK opens the log-in screen while the main screen stays on Home.
        assertEquals("Home", ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());

        ViewPager pager = (ViewPager) main.findViewById(R.id.navViewPager);
        ((ViewGroup) main.findViewById(R.id.navItemsContainer)).getChildAt(1).performClick();
        settle();
        // Swiping to page 2 from Search raises a fresh login dialog and the pager returns to page
        // 1, so the title stays Search.
        pager.setCurrentItem(2, true);
        settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Search", ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());
    }

    /** Settings are saved, loaded by another instance, removed (and stay so when saved again) and cleared. */
    @Test
    public void settingsPreferencesSaveLoadRemoveClear() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsPreferences first = new SettingsPreferences(context);
        // A store with nothing saved reports "0" for remember-me.
        assertEquals("0", first.getPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME));
        first.setPreference(SettingsPreferences.SETTINGS_KEY_EMAIL, "a@b.c");
        first.setPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME, "2");
        first.save();
        // save persists the values, so a second instance reads them back.
        assertEquals("a@b.c", new SettingsPreferences(context).getPreference(SettingsPreferences.SETTINGS_KEY_EMAIL));

        first.remove(SettingsPreferences.SETTINGS_KEY_EMAIL);
        // remove takes effect at once in the same instance, and after save it holds for new
        // instances while other keys keep their values.
        assertNull(first.getPreference(SettingsPreferences.SETTINGS_KEY_EMAIL));
        first.save();
        SettingsPreferences second = new SettingsPreferences(context);
        assertNull(second.getPreference(SettingsPreferences.SETTINGS_KEY_EMAIL));
        assertEquals("2", second.getPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME));

        // removeAll clears the store, so remember-me is back to its "0" default.
        Preferences.removeAll(context);
        assertEquals("0", new SettingsPreferences(context).getPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME));
    }
}
