/*
 * Hosts the main screen: a toolbar with a navigation drawer, and a TabNavigation bar of four
 * fragments (home, search, listing, me). onCreate builds the tabs in a fixed order, so the indexes
 * passed to navigateToIndex in this file (0 home, 1 search, 2 listing) depend on that order.
 * onCreate also picks the starting tab from ZohenyApplication.from. Login state is read from
 * ZohenyApplication.userId, where 0 means logged out: onResume uses it to choose which account
 * items the drawer shows, and drawer taps use it to send logged-out users to LoginActivity.
 * Logging out goes through Service.LogoutService and clears the shared credentials on success.
 */
package com.lorbefen.zoheny.tab;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.base.NavigationFragment;
import com.lorbefen.zoheny.intro.LoginActivity;
import com.lorbefen.zoheny.intro.SignupActivity;
import com.lorbefen.zoheny.other.About;
import com.lorbefen.zoheny.other.MyListings;
import com.lorbefen.zoheny.preperences.SettingsPreferences;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Service;
import com.lorbefen.zoheny.ui.TabNavigation;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the drawer's item listener itself, so setNavigationItemSelectedListener(this) routes
 * every drawer tap to onNavigationItemSelected.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static handle to the most recently created instance, set in onCreate. It keeps pointing at
     * that instance until another onCreate replaces it.
     */
    public static MainActivity mainActivity;
    TabNavigation tabNavigation;
    /**
     * Kept as a field because onResume reads its menu again on every resume.
     */
    NavigationView navigationView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Publishes this instance through two static fields so other code can reach it.
        mainActivity = this;
        ZohenyApplication.mActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.customActionBar);
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        setSupportActionBar(toolbar);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer. Registering it as the drawer
        // listener keeps the button icon in step with drawer movement, and syncState sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Log out starts hidden here. onResume, which runs after onCreate, sets all three account
        // items from userId.
        Menu menuNav = navigationView.getMenu();
        MenuItem menuItem = menuNav.findItem(R.id.nav_log_out);
        menuItem.setVisible(false);

        // The tab bar is given this activity before any tab is added or shown.
        this.tabNavigation = (TabNavigation)findViewById(R.id.tabNavigation);
        this.tabNavigation.setActivity(this);

        // Order in this list becomes the tab index: home 0, search 1, listing 2, me 3. Reordering
        // it shifts the meaning of every hard-coded navigateToIndex value in this file.
        List<NavigationFragment> fragments = new ArrayList<NavigationFragment>();

        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setNavName(getString(R.string.nav_label_home));
        homeFragment.setNavIcon(getString(R.string.nav_icon_home));
        fragments.add(homeFragment);

        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setNavName(getString(R.string.nav_label_search));
        searchFragment.setNavIcon(getString(R.string.nav_icon_search));
        fragments.add(searchFragment);

        ListingFragment listingFragment = new ListingFragment();
        listingFragment.setNavName(getString(R.string.nav_label_listing));
        listingFragment.setNavIcon(getString(R.string.nav_icon_listing));
        fragments.add(listingFragment);

        MeFragment meFragment = new MeFragment();
        meFragment.setNavName(getString(R.string.nav_label_me));
        meFragment.setNavIcon(getString(R.string.nav_icon_me));
        fragments.add(meFragment);

        // index grows with the loop, so each fragment's tab index equals its list position. Both
        // drawable arguments are the same button background.
        int index = 0;
        for(NavigationFragment fragment : fragments){
            this.tabNavigation.addTab(index, fragment.getNavName(),
                    fragment.getNavIcon(), fragment,
                    getResources().getDrawable(R.drawable.btn_blue_dark),
                    getResources().getDrawable(R.drawable.btn_blue_dark),
                    0xFF00FF00,
                    0xFFFFFFFF);
            index++;
        }

        // from must not be null, since equals is called on it. For example, from = "MyListings" is
        // first cleared to "" so that a later onCreate starts on home; then the listing tab (2)
        // opens and listingFragment is marked active. Any other non-empty value opens home and is
        // left unchanged.
        if (ZohenyApplication.from.equals("")) {
            this.tabNavigation.navigateToIndex(0);
        }  else if (ZohenyApplication.from.equals("MyListings")) {
            ZohenyApplication.from = "";
            this.tabNavigation.navigateToIndex(2);
            listingFragment.setActiveFragment(true);
        } else {
            this.tabNavigation.navigateToIndex(0);
        }


        // Stores the display width in pixels and the density factor (pixels per dp) in
        // ZohenyApplication. For example, a width of 1080 with density 3.0 is 360 dp wide.
        Display display = getWindowManager().getDefaultDisplay();
        float density   = getResources().getDisplayMetrics().density;
        Point size = new Point();

        display.getSize(size);
        ZohenyApplication.device_width = size.x;
        ZohenyApplication.density = density;

    }



    /**
     * Only forwards to BaseActivity; no request code is handled here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on every return to this screen, such as after LoginActivity or a logout, so the drawer
     * reflects the current userId. For example, userId 0 shows log in and sign up and hides log
     * out; any other value does the opposite.
     */
    public void onResume(){
        super.onResume();

        MenuItem logOutItem, logInItem, signUpItem;
        Menu menuNav = navigationView.getMenu();

        if (ZohenyApplication.userId == 0) {
            logOutItem = menuNav.findItem(R.id.nav_log_out);
            logInItem = menuNav.findItem(R.id.nav_log_in);
            signUpItem = menuNav.findItem(R.id.nav_sign_up);

            logInItem.setVisible(true);
            logOutItem.setVisible(false);
            signUpItem.setVisible(true);
        } else {
            logOutItem = menuNav.findItem(R.id.nav_log_out);
            logInItem = menuNav.findItem(R.id.nav_log_in);
            signUpItem = menuNav.findItem(R.id.nav_sign_up);
            logInItem.setVisible(false);
            logOutItem.setVisible(true);
            signUpItem.setVisible(false);
        }

    }


    /**
     * An open drawer consumes the back press by closing. Back reaches the default handling, which
     * may finish the activity, only when the drawer is already closed.
     */
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Returns true without adding items, so the toolbar's options menu stays empty.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    /**
     * The first four ids are tested with separate ifs and the last four in an if-else chain; each
     * item has one id, so at most one branch acts. Every branch sends a "NavigationBar" event
     * whose action names the item. The drawer then closes for any item, including ids not matched
     * here, and returning true marks the item as selected.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            tabNavigation.navigateToIndex(0);
            EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
            easyTracker.send(MapBuilder.createEvent("NavigationBar", "Home" , null, null).build());
        }

        if (id == R.id.nav_search) {
            tabNavigation.navigateToIndex(1);
            EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
            easyTracker.send(MapBuilder.createEvent("NavigationBar", "Search" , null, null).build());
        }

        if (id == R.id.nav_add_listing) {
            // A logged-out user (userId 0) is sent to LoginActivity instead of the listing tab.
            // The event is sent in both cases.
            if (ZohenyApplication.userId == 0) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                tabNavigation.navigateToIndex(2);
            }
            EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
            easyTracker.send(MapBuilder.createEvent("NavigationBar", "Add Listing" , null, null).build());
        }

        if (id == R.id.nav_my_listings) {
            if (ZohenyApplication.userId == 0) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, MyListings.class));
            }
            EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
            easyTracker.send(MapBuilder.createEvent("NavigationBar", "My Listing" , null, null).build());
        }

        if (id == R.id.nav_about) {
            startActivity(new Intent(this, About.class));
            EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
            easyTracker.send(MapBuilder.createEvent("NavigationBar", "About" , null, null).build());
        } else if (id == R.id.nav_log_in) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
            easyTracker.send(MapBuilder.createEvent("NavigationBar", "Login" , null, null).build());
        } else if (id == R.id.nav_log_out) {
            onClickLogOut();
            EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
            easyTracker.send(MapBuilder.createEvent("NavigationBar", "Logout" , null, null).build());
        } else if (id == R.id.nav_sign_up) {
            Intent i = new Intent(getApplicationContext(), SignupActivity.class);
            startActivity(i);
            EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
            easyTracker.send(MapBuilder.createEvent("NavigationBar", "Register" , null, null).build());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Shows the overlay before the request, and onPostExecute hides it. On success, the static
     * credentials are cleared, a remember-me value of 2 is lowered to 1 and saved, and
     * LoginActivity opens. On failure, the message is shown as a toast and the credentials stay as
     * they are.
     */
    public void onClickLogOut() {

        showProgressOverlay("Please wait...");

        Service.LogoutService logoutService = new Service.LogoutService(this, ZohenyApplication.strEmail, ZohenyApplication.strPassword, ZohenyApplication.userId);
        logoutService.execute(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    Toast.makeText(getApplicationContext(), "You've Successfully Logged Out.", Toast.LENGTH_SHORT).show();
                    ZohenyApplication.userId = 0;
                    ZohenyApplication.strEmail = null;
                    ZohenyApplication.strPassword = null;

                    SettingsPreferences settingsPreferences = new SettingsPreferences(getApplicationContext());

                    // parseInt throws if the stored value is null or not a number. The catch below
                    // then toasts the error; by that point userId and the credentials are already
                    // cleared, and LoginActivity is not started. Values other than 2, such as 1,
                    // are left unchanged.
                    if (Integer.parseInt(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME)) == 2) {
                        settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME, Integer.toString(1));
                        settingsPreferences.save();
                    }


                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);

                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                hideProgressOverlay();
            }
        });
    }


}
