/*
 * Builds the tab from two centred text views stacked in a vertical layout: the icon uses the
 * shared icon typeface at text size 20, and the label uses size 12. setActive swaps the background
 * and the text colour of both views between the active and the normal set, and sets the selected
 * state. pageIndex is only stored and returned here; nothing in this class reads it.
 */
package com.lorbefen.zoheny.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the tab bar: an icon in the icon font above a label. The active tab takes the
 * active background and colour, the others the normal ones.
 */
public class TabNavigationItem extends LinearLayout {

    private final TextView iconView;
    private final TextView labelView;
    private int pageIndex;
    private Drawable activeBackground, normalBackground;
    /**
     * Defaults are opaque white for the active tab and light grey for the others. Both backgrounds
     * start as null until their setters are called.
     */
    private int activeColor = 0xFFFFFFFF, normalColor = 0xFFCCCCCC;

    public TabNavigationItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new TextView(context);
        iconView.setTypeface(UIConstants.getIonTypeface(context));
        iconView.setTextSize(20);
        iconView.setGravity(Gravity.CENTER);
        labelView = new TextView(context);
        labelView.setTextSize(12);
        labelView.setGravity(Gravity.CENTER);
        addView(iconView);
        addView(labelView);
        // Runs inside the constructor, before any setter can run, so a new tab starts with the
        // light grey default and a null background.
        setActive(false);
    }

    /**
     * The four style setters below only store values and do not repaint. Call setActive again
     * after them for a change to show.
     */
    public void setActive(boolean active) {
        setBackgroundDrawable(active ? activeBackground : normalBackground);
        iconView.setTextColor(active ? activeColor : normalColor);
        labelView.setTextColor(active ? activeColor : normalColor);
        setSelected(active);
    }

    public String getLabel() {
        return labelView.getText().toString();
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setIcon(String icon) {
        iconView.setText(icon);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setActiveBackground(Drawable activeBackground) {
        this.activeBackground = activeBackground;
    }

    public void setNormalBackground(Drawable normalBackground) {
        this.normalBackground = normalBackground;
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }
}
