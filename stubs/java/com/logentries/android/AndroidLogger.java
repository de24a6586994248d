/*
 * Stand-in for the Logentries Android library (com.logentries.android.AndroidLogger): not served by
 * any registry, and the real one sends every line to the Logentries servers. This one writes the
 * lines to android.util.Log under the tag "Logentries" instead.
 */
package com.logentries.android;

import android.content.Context;
import android.util.Log;

public class AndroidLogger {

    private static final String TAG = "Logentries";
    private static AndroidLogger instance;

    private final String token;
    private final boolean debug;

    private AndroidLogger(Context context, String token, boolean debug) {
        this.token = token;
        this.debug = debug;
    }

    public static synchronized AndroidLogger getLogger(Context context, String token, boolean debug) {
        if (instance == null || !instance.token.equals(token) || instance.debug != debug) {
            instance = new AndroidLogger(context, token, debug);
        }
        return instance;
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void error(String message) {
        Log.e(TAG, message);
    }
}
