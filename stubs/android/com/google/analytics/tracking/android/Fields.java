// Stand-in for the Google Analytics v3 Fields constants, written for this app: only the screen-name key.
package com.google.analytics.tracking.android;

public final class Fields {
    private Fields() {}

    public static final String SCREEN_NAME = "&cd";
}
