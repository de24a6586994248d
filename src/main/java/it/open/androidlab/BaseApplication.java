/*
 * Keeps the running Application in a static field from onCreate, so getAppContext returns a
 * Context to callers that hold no reference of their own.
 */
package it.open.androidlab;

import android.app.Application;
import android.content.Context;

public abstract class BaseApplication extends Application {

    protected static Application instance;

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
