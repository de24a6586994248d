/*
 * Stand-in for the Facebook Android SDK's FacebookSdk (com.facebook, facebook-core): a sign-in and
 * social service whose real initialization talks to Facebook's servers. This one only keeps the
 * application context; com.facebook.internal.FacebookInitProvider initializes it at start, as the
 * real SDK's provider does.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookSdkNotInitializedException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}
