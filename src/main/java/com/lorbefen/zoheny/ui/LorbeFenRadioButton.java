/*
 * RadioButton whose single constructor, the one used by layout inflation, sets the typeface from
 * UIConstants.getIonTypeface.
 */
package com.lorbefen.zoheny.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class LorbeFenRadioButton extends RadioButton {

    public LorbeFenRadioButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setTypeface(UIConstants.getIonTypeface(context));
    }

}
