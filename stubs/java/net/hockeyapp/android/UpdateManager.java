/*
 * Stand-in for the HockeyApp SDK's UpdateManager (net.hockeyapp.android): the served HockeySDK
 * 5.2.0 asks HockeyApp's servers for new builds on register(). This one never checks remotely:
 * register() only keeps the activity and app id until unregister().
 */
package net.hockeyapp.android;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class UpdateManager {

    private static WeakReference<Activity> activity;
    private static String appIdentifier;

    public static void register(Activity activity, String appIdentifier) {
        UpdateManager.activity = new WeakReference<Activity>(activity);
        UpdateManager.appIdentifier = appIdentifier;
    }

    public static void unregister() {
        activity = null;
        appIdentifier = null;
    }
}
