/*
 * Tab bar that pairs each TabNavigationItem view with a NavigationFragment paged in a ViewPager;
 * the Tab list kept by the pager adapter is the shared state. setActivity must run before addTab
 * or getTabs, since it creates that adapter. Taps go through navigateToIndex, which notifies
 * fragments, marks items active and moves the pager. Swipes arrive in onPageSelected and are sent
 * through the item's click, so any check in that click applies. The navigating flag keeps a pager
 * callback raised during that handling from re-entering, and the row of items can slide in and
 * out.
 */
package com.lorbefen.zoheny.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.base.DefaultAnimationListener;
import com.lorbefen.zoheny.base.NavigationFragment;
import com.lorbefen.zoheny.intro.LoginActivity;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class TabNavigation extends RelativeLayout {
    /**
     * Index of the selected tab, starting at 0; navigateToIndex does nothing when asked for this
     * index.
     */
    private int currentIndex;
    /**
     * True while onPageSelected is handling a change; page callbacks raised during that work are
     * ignored.
     */
    private boolean navigating;
    private boolean autoShownavigationItemsOnNavigate;


    private BaseActivity activity;

    private ViewGroup navItemsContainer;
    /**
     * Last slide animation on the item row, stopped before a new one starts so the two do not play
     * together.
     */
    private YoYo.YoYoString navItemsAnimation;
    private TabNavigationPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    public TabNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.tab_navigation, this);

        viewPager = (ViewPager) findViewById(R.id.navViewPager);


        navItemsContainer = (ViewGroup) findViewById(R.id.navItemsContainer);



        // Navigating shows the item row by default.
        setAutoShownavigationItemsOnNavigate(true);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                if (!navigating) {

                    navigating = true;

                    final Tab tab = pagerAdapter.getTabs().get(position);

                    // A swipe moves the pager before a tab is chosen. It goes through the tab's
                    // click, which asks a logged-out user to log in for the third tab; the pager
                    // then goes back.
                    if (position != currentIndex) {
                        tab.getNavItem().performClick();
                        if (position != currentIndex) {
                            // Moving the pager back raises onPageSelected again, which is skipped
                            // because navigating is still true here and is cleared only
                            // afterwards.
                            viewPager.setCurrentItem(currentIndex, true);
                            navigating = false;
                            return;
                        }
                    }

                    // For a tap, this callback is raised by setCurrentItem inside navigateToIndex
                    // with currentIndex already updated, so this call does nothing and only the
                    // title and item row are updated.
                    navigateToIndex(position);

                    TabNavigationItem navItem = tab.getNavItem();


                    activity.setTitle(navItem.getLabel());


                    navigating = false;


                    if (isAutoShownavigationItemsOnNavigate()) {

                        showNavItemsContainer();

                    }



                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

        });

    }

    /**
     * A running animation is stopped first; a slide-out stopped so ends with the container GONE.
     * The slide-in plays only if the container is not already visible.
     */
    public void showNavItemsContainer() {

        if (navItemsAnimation != null) {
            navItemsAnimation.stop(true);
        }

        if (navItemsContainer.getVisibility() != VISIBLE) {

            // Made visible before the slide-in starts so the animation can be seen.
            navItemsContainer.setVisibility(VISIBLE);
            navItemsAnimation = YoYo.with(Techniques.SlideInUp).duration(500).playOn(navItemsContainer);

        }

    }


    /**
     * Mirrors showNavItemsContainer: the row stays visible through the 500 ms slide-down and
     * becomes GONE in the end listener.
     */
    public void hideNavItemsContainer() {

        if (navItemsAnimation != null) {

            navItemsAnimation.stop(true);

        }

        if (navItemsContainer.getVisibility() != GONE) {


            navItemsAnimation = YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new DefaultAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    navItemsContainer.setVisibility(GONE);
                }
            }).playOn(navItemsContainer);

        }


    }

    /**
     * Valid only after setActivity has created the pager adapter.
     */
    public List<Tab> getTabs() {

        return pagerAdapter.getTabs();

    }

    /**
     * Does nothing when index is already current. Otherwise every other tab whose fragment reports
     * itself active gets onNavigatedFrom, the old item is deactivated and the new one activated,
     * and the new fragment gets onNavigatedTo if it has a base activity.
     */
    public void navigateToIndex(int index) {

        if(currentIndex != index){
            for (int i = 0; i < pagerAdapter.getTabs().size(); i++){
                if(i != index){
                    if (pagerAdapter.getTabs().get(i).getFragment().isActiveFragment())
                        pagerAdapter.getTabs().get(i).getFragment().onNavigatedFrom();
                }

            }
            if(currentIndex >= 0){
                pagerAdapter.getTabs().get(currentIndex).getNavItem().setActive(false);
            }

            //Mark the selected tab as active
            pagerAdapter.getTabs().get(index).getNavItem().setActive(true);


            // currentIndex is updated before the pager moves: setCurrentItem raises onPageSelected
            // at once, and seeing the new index there keeps that callback from clicking the item
            // again.
            setCurrentIndex(index);

            viewPager.setCurrentItem(index, true);

            // A fragment not yet attached to a base activity is not told it was navigated to.
            if (pagerAdapter.getTabs().get(index).getFragment().getBaseActivity() != null)
                pagerAdapter.getTabs().get(index).getFragment().onNavigatedTo();
        }

    }

    /**
     * Inserts a tab at index and selects it at once through navigateToIndex. The item keeps the
     * page index given here even if later insertions shift its place in the list.
     */
    public void addTab(int index, String labelText, String unicodeIcon, NavigationFragment fragment) {

        // Equal weight 1.0 splits the row's width among the items; height wraps content here and
        // fills the row in the other overload.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        final TabNavigationItem navItem = new TabNavigationItem(getContext());

        navItem.setLayoutParams(layoutParams);

        navItem.setLabel(labelText);
        navItem.setIcon(unicodeIcon);
        navItem.setPageIndex(index);

        navItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                navigateToIndex(navItem.getPageIndex());

            }

        });

        // The list inserts at index while addView appends, so list order and row order agree only
        // when index equals the current tab count, for example when adding 0, 1 and 2 in turn.
        pagerAdapter.getTabs().add(index, new Tab(navItem, fragment));

        navItemsContainer.addView(navItem);

        // Tells the pager its count changed so the new fragment can be paged to.
        pagerAdapter.notifyDataSetChanged();

        navigateToIndex(navItem.getPageIndex());

    }

    /**
     * Same as the other overload, plus per-item active and normal backgrounds and colors, and a
     * click that checks for a logged-in user before page index 2.
     */
    public void addTab(int index, String labelText, String unicodeIcon, NavigationFragment fragment, final Drawable activeBackground, final Drawable normalBackground, final int activeColor, final int normalColor) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        final TabNavigationItem navItem = new TabNavigationItem(getContext());

        navItem.setLayoutParams(layoutParams);

        navItem.setLabel(labelText);
        navItem.setIcon(unicodeIcon);
        navItem.setPageIndex(index);
        navItem.setActiveBackground(activeBackground);
        navItem.setNormalBackground(normalBackground);
        navItem.setActiveColor(activeColor);
        navItem.setNormalColor(normalColor);

        navItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The third tab requires a logged-in user
                if(navItem.getPageIndex() == 2 && (ZohenyApplication.userId == 0 || ZohenyApplication.strEmail == null)) {
                    // Shown when userId is 0 or strEmail is null; the tab is not changed, and OK
                    // closes the dialog and opens LoginActivity. The dialog needs the activity
                    // given to setActivity.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage("Please login first")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent i = new Intent(getActivity(), LoginActivity.class);
                                            getActivity().startActivity(i);
                                        }
                                    }).show();

                } else {
                    navigateToIndex(navItem.getPageIndex());
                }

            }

        });

        pagerAdapter.getTabs().add(index, new Tab(navItem, fragment));

        navItemsContainer.addView(navItem);

        pagerAdapter.notifyDataSetChanged();

        navigateToIndex(navItem.getPageIndex());

    }

    public int getCurrentIndex() {

        return currentIndex;

    }

    public void setCurrentIndex(int currentIndex) {

        this.currentIndex = currentIndex;

    }

    public BaseActivity getActivity() {

        return activity;

    }

    /**
     * Creates the pager adapter from the activity's support fragment manager; calling this again
     * starts with a new, empty tab list.
     */
    public void setActivity(BaseActivity activity) {

        this.activity = activity;

        pagerAdapter = new TabNavigationPagerAdapter(activity.getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

    }

    public boolean isAutoShownavigationItemsOnNavigate() {

        return autoShownavigationItemsOnNavigate;

    }

    public void setAutoShownavigationItemsOnNavigate(boolean autoShownavigationItemsOnNavigate) {

        this.autoShownavigationItemsOnNavigate = autoShownavigationItemsOnNavigate;

    }



    /**
     * Pairs a tab's item view with the fragment it shows; both can be replaced through the
     * setters.
     */
    public class Tab {

        private TabNavigationItem navItem;
        private NavigationFragment fragment;

        public Tab(TabNavigationItem navItem, NavigationFragment fragment) {

            this.navItem = navItem;
            this.fragment = fragment;

        }

        public NavigationFragment getFragment() {

            return fragment;

        }

        public void setFragment(NavigationFragment fragment) {

            this.fragment = fragment;

        }

        public TabNavigationItem getNavItem() {

            return navItem;

        }

        public void setNavItem(TabNavigationItem navItem) {

            this.navItem = navItem;

        }
    }

    /**
     * Hands the pager the fragment instances stored in the tabs rather than building new ones.
     */
    private class TabNavigationPagerAdapter extends FragmentStatePagerAdapter {

        private List<Tab> tabs;

        public TabNavigationPagerAdapter(FragmentManager fm) {

            super(fm);

        }

        public List<Tab> getTabs() {

            // Created on first use, so getCount works before any tab is added.
            if (tabs == null) {

                tabs = new ArrayList<>();

            }

            return tabs;

        }

        @Override
        public Fragment getItem(int position) {

            return tabs.get(position).getFragment();

        }

        @Override
        public int getCount() {

            return getTabs().size();

        }

    }
}
