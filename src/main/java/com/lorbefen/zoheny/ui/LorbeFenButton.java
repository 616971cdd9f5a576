/*
 * Button that sets its typeface to UIConstants.getIonTypeface in its only constructor, the one
 * used for layout inflation.
 */
package com.lorbefen.zoheny.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LorbeFenButton extends Button {

    public LorbeFenButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setTypeface(UIConstants.getIonTypeface(context));
    }

}
