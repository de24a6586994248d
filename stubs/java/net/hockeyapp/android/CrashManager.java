/*
 * Stand-in for the HockeyApp SDK's CrashManager (net.hockeyapp.android): the served HockeySDK
 * 5.2.0 uploads stored crash reports to HockeyApp's servers on register(). This one keeps the app
 * id and sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    private static String appIdentifier;

    public static void register(Context context, String appIdentifier) {
        CrashManager.appIdentifier = appIdentifier;
    }
}
