/*
 * TextView that applies UIConstants.getIonTypeface in its only constructor, the two-argument one
 * used when inflating layouts.
 */
package com.lorbefen.zoheny.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LorbeFenTextView extends TextView {

    public LorbeFenTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setTypeface(UIConstants.getIonTypeface(context));
    }

}
