/*
 * Stand-in for the Facebook Messenger SDK's MessengerUtils (com.facebook.messenger): asks the
 * package manager whether the Messenger app is installed, and opens its store page.
 */
package com.facebook.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MessengerUtils {

    public static final String PACKAGE_NAME = "com.facebook.orca";

    /**
     * This stub only checks that a package with this name is installed; the Messenger SDK's
     * version also validates that package's signing certificate.
     */
    public static boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openMessengerInPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
