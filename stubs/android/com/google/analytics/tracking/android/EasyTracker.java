// Stand-in for the Google Analytics v3 EasyTracker, written for this app: one shared tracker that keeps set()
// values and logs each hit (sorted keys) to logcat under "EasyTracker"; nothing goes over the network.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {
    private static EasyTracker instance;
    private final Map<String, String> values = new HashMap<String, String>();

    private EasyTracker() {}

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) instance = new EasyTracker();
        return instance;
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        TreeMap<String, String> all = new TreeMap<String, String>(values);
        if (hit != null) all.putAll(hit);
        Log.i("EasyTracker", all.toString());
    }
}
