/*
 * EditText that sets its typeface to UIConstants.getIonTypeface in its single constructor, which
 * layout inflation uses.
 */
package com.lorbefen.zoheny.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LorbeFenEditText extends EditText {

    public LorbeFenEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setTypeface(UIConstants.getIonTypeface(context));
    }

}
