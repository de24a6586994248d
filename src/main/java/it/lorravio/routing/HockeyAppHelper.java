package it.lorravio.routing;

import android.support.v4.app.FragmentActivity;

import it.lorravio.config.AppConfig;
import it.lorravio.config.AppConfig2;

import net.hockeyapp.android.b_2;
import net.hockeyapp.android.m;

public class HockeyAppHelper {

    /**
     * Every call does nothing unless AppConfig2.hockeyAppEnabled is set, so callers need not check
     * the flag.
     */
    public static void checkForUpdates(FragmentActivity host) {
        if (AppConfig2.hockeyAppEnabled)
            m.a(host, AppConfig.appId);

    }

    public static void checkForCrashes(FragmentActivity host) {
        if (AppConfig2.hockeyAppEnabled)
            b_2.a(host, AppConfig.appId);
    }

    public static void unregister() {
        if (AppConfig2.hockeyAppEnabled)
            m.a();
    }

}
