// Stand-in for GCM registration (GoogleCloudMessaging), written for this app: register() returns a token made of a
// random per-install UUID (kept in SharedPreferences "gcm_stub", key "token") and the sender id; no network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String senderId) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences("gcm_stub", Context.MODE_PRIVATE);
            String uuid = prefs.getString("token", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString("token", uuid).commit();
            }
            return uuid + ":" + senderId;
        }
    }
}
