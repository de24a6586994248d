package it.openreply.qmaplibrary.handler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities of the process: the application is in the foreground while at least one
 * of its activities is started, and the last activity resumed is remembered.
 */
public class AppStateHandler implements Application.ActivityLifecycleCallbacks {

    private static int startedActivities;
    private static Class<? extends Activity> lastActivityOpenedClazz;

    public static synchronized boolean isApplicationInForeground() {
        return startedActivities > 0;
    }

    /**
     * Null until an activity has been resumed.
     */
    public static synchronized Class<? extends Activity> getLastActivityOpenedClazz() {
        return lastActivityOpenedClazz;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (AppStateHandler.class) {
            startedActivities++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (AppStateHandler.class) {
            lastActivityOpenedClazz = activity.getClass();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (AppStateHandler.class) {
            startedActivities = Math.max(0, startedActivities - 1);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
