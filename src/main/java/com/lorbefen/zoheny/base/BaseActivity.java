package com.lorbefen.zoheny.base;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ui.ProgressOverlay;

/**
 * Screen with the custom action bar (two buttons on each side of the title, each shown in the
 * icon font) above its content, and a progress overlay over both.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] ACTION_BUTTONS = {R.id.actionBtnLeft1, R.id.actionBtnLeft2,
            R.id.actionBtnRight1, R.id.actionBtnRight2};

    private ProgressOverlay progressOverlay;

    @Override
    public void setContentView(int layoutResID) {
        View base = getLayoutInflater().inflate(R.layout.activity_base, null);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) base.findViewById(R.id.content), true);
        super.setContentView(base);
        progressOverlay = (ProgressOverlay) findViewById(R.id.progressOverlay);
        for (int id : ACTION_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        setTitle(getTitle());
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The title is the action bar's own text view, not the toolbar's.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = (TextView) findViewById(R.id.actionBarTitle);
        if (titleView != null)
            titleView.setText(title);
    }

    public void setActionBarLeft1(String text) {
        setActionButton(R.id.actionBtnLeft1, text);
    }

    public void setActionBarLeft2(String text) {
        setActionButton(R.id.actionBtnLeft2, text);
    }

    public void setActionBarRight1(String text) {
        setActionButton(R.id.actionBtnRight1, text);
    }

    public void setActionBarRight2(String text) {
        setActionButton(R.id.actionBtnRight2, text);
    }

    /**
     * null hides the button; any text, empty included, shows it.
     */
    private void setActionButton(int id, String text) {
        TextView button = (TextView) findViewById(id);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setText(text);
    }

    /**
     * Clicks on the action bar buttons go to this fragment from now on.
     */
    public void setActionBarOwner(NavigationFragment fragment) {
        for (int id : ACTION_BUTTONS) {
            findViewById(id).setTag(R.string.tag_fragment, fragment);
        }
    }

    /**
     * Hands the click to the navigation fragment the view belongs to: the one that owns the
     * action bar for its buttons, else the one whose page holds the view.
     */
    @Override
    public void onClick(View v) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavigationFragment
                    && (v.getTag(R.string.tag_fragment) == fragment || isInside(v, fragment.getView()))) {
                ((NavigationFragment) fragment).onClick(v);
            }
        }
    }

    private static boolean isInside(View v, View root) {
        for (Object p = v; root != null && p instanceof View; p = ((View) p).getParent()) {
            if (p == root)
                return true;
        }
        return false;
    }

    /**
     * Results of activities started here with startActivityForResult also reach the fragments,
     * which start the camera, gallery and crop steps through their activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) != 0)
            return; // started by a fragment itself: already delivered to it
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showProgressOverlay() {
        showProgressOverlay("Please wait...");
    }

    public void showProgressOverlay(String message) {
        progressOverlay.setProgressMessage(message);
        progressOverlay.setVisibility(View.VISIBLE);
    }

    public void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }

    public void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public void finish(boolean animated) {
        finish();
        if (animated)
            overridePendingTransition(R.anim.anim_slide_from_left, R.anim.anim_slide_to_right);
    }

    public void startActivity(Intent intent, boolean animated) {
        startActivity(intent);
        if (animated)
            overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
    }

    public void startActivityForResult(Intent intent, int requestCode, boolean animated) {
        startActivityForResult(intent, requestCode);
        if (animated)
            overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
    }
}
