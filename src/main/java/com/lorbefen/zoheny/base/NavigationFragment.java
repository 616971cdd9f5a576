/*
 * Base for tab pages: tracks whether the page is the current one, keeps a name and icon string for
 * it, and forwards progress overlay calls to the hosting BaseActivity.
 */
package com.lorbefen.zoheny.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page of the tab bar. The page that is navigated to takes the action bar: its buttons'
 * clicks are handed to this fragment's onClick.
 */
public class NavigationFragment extends Fragment {

    private String navName;
    private String navIcon;
    private boolean activeFragment;

    /**
     * Marks the page active and makes it the action bar owner, so BaseActivity routes the bar's
     * button clicks to this fragment.
     */
    public void onNavigatedTo() {
        setActiveFragment(true);
        getBaseActivity().setActionBarOwner(this);
    }

    public void onNavigatedFrom() {
        setActiveFragment(false);
    }

    public void onClick(View v) {
    }

    public BaseActivity getBaseActivity() {
        // Gives null while the fragment is detached; the overlay methods below check for that.
        return (BaseActivity) getActivity();
    }

    public void showProgressOverlay(String message) {
        if (getBaseActivity() != null)
            getBaseActivity().showProgressOverlay(message);
    }

    public void hideProgressOverlay() {
        if (getBaseActivity() != null)
            getBaseActivity().hideProgressOverlay();
    }

    public String getNavName() {
        return navName;
    }

    public void setNavName(String navName) {
        this.navName = navName;
    }

    public String getNavIcon() {
        return navIcon;
    }

    public void setNavIcon(String navIcon) {
        this.navIcon = navIcon;
    }

    public boolean isActiveFragment() {
        return activeFragment;
    }

    public void setActiveFragment(boolean activeFragment) {
        this.activeFragment = activeFragment;
    }
}
