/*
 * Subclass of the library's MaterialEditText whose three constructors each call the matching
 * superclass constructor and then set the accent typeface to the one from
 * UIConstants.getIonTypeface, so views built in code and from layouts both get it.
 */
package com.lorbefen.zoheny.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

public class CustomMaterialEditText extends MaterialEditText {

    public CustomMaterialEditText(Context context) {
        super(context);
        this.setAccentTypeface(UIConstants.getIonTypeface(context));
    }

    public CustomMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setAccentTypeface(UIConstants.getIonTypeface(context));
    }

    public CustomMaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setAccentTypeface(UIConstants.getIonTypeface(context));
    }

}
