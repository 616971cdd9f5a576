package com.lorbefen.zoheny;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbefen.zoheny.intro.LoginActivity;
import com.lorbefen.zoheny.other.About;
import com.lorbefen.zoheny.tab.MainActivity;
import com.lorbefen.zoheny.ui.TabNavigationItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithActionBarTabsAndDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(main.findViewById(R.id.customActionBar).isShown());
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.navItemsContainer);
        assertEquals(4, tabs.getChildCount());
        String[] labels = {"Home", "Search", "Listing", "Me"};
        for (int i = 0; i < 4; i++)
            assertEquals(labels[i], ((TabNavigationItem) tabs.getChildAt(i)).getLabel());
        assertEquals("Home", ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());

        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_log_in).isVisible());
        assertTrue(drawer.findItem(R.id.nav_sign_up).isVisible());
        assertFalse(drawer.findItem(R.id.nav_log_out).isVisible());

        main.onNavigationItemSelected(drawer.findItem(R.id.nav_about));
        assertEquals(About.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void listingTabAsksToLogInWhenLoggedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((ViewGroup) main.findViewById(R.id.navItemsContainer)).getChildAt(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login first", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
