/*
 * Holds one shared icon typeface. It is created from the app's assets on the first request and
 * reused on every later call.
 */
package com.lorbefen.zoheny.ui;

import android.content.Context;
import android.graphics.Typeface;

public class UIConstants {

    private static Typeface ionTypeface;

    /**
     * The icon font from the assets, loaded once.
     */
    public static Typeface getIonTypeface(Context context) {
        if (ionTypeface == null)
            ionTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ionicons.ttf");
        return ionTypeface;
    }
}
