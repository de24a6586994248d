/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm, Play Services): not served by any
 * registry, and the real registration asks Google's servers. Here register() returns a token made
 * on the device and kept in private preferences, so it stays the same until the app's data is
 * cleared, as a real registration token does.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "gcm_stand_in";
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** Bound to the given context's application; its state lives in that app's preferences. */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            senders.append(senders.length() == 0 ? "" : ",").append(senderId);
        }
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = "token:" + senders;
            String token = prefs.getString(key, null);
            if (token == null) {
                token = "local-" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
