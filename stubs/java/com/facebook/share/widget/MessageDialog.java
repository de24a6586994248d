/*
 * Stand-in for the Facebook Android SDK's MessageDialog (com.facebook.share.widget,
 * facebook-share), which hands a content to the Messenger app. Nothing is sent here: the dialog
 * records the last content it was asked to show (getLastShownContent), so the app's path can be
 * checked.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public final class MessageDialog {

    private static ShareContent lastShownContent;

    private final Activity activity;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareContent content) {
        synchronized (MessageDialog.class) {
            lastShownContent = content;
        }
    }

    public static synchronized ShareContent getLastShownContent() {
        return lastShownContent;
    }
}
