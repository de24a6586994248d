/*
 * Registers update and crash reporting for a host activity under one shared app id, and
 * unregisters update checks, but only while a global flag enables it; otherwise each call does
 * nothing.
 */
package it.lorravio.routing;

import android.support.v4.app.FragmentActivity;

import it.lorravio.config.AppConfig;
import it.lorravio.config.AppConfig2;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class HockeyAppHelper {

    public static void checkForUpdates(FragmentActivity host) {
        if (AppConfig2.hockeyAppEnabled)
            UpdateManager.register(host, AppConfig.appId);

    }

    public static void checkForCrashes(FragmentActivity host) {
        if (AppConfig2.hockeyAppEnabled)
            CrashManager.register(host, AppConfig.appId);
    }

    /**
     * Only the update manager is unregistered; crash registration made through checkForCrashes is
     * left as it is.
     */
    public static void unregister() {
        if (AppConfig2.hockeyAppEnabled)
            UpdateManager.unregister();
    }

}
