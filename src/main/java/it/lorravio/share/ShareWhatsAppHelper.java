package it.lorravio.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class ShareWhatsAppHelper {

    public static final String PACKAGE_NAME = "com.whatsapp";

    /**
     * Sends the given text to WhatsApp; without WhatsApp installed its store page is opened.
     *
     * @param activity is used to start the WhatsApp activity
     *
     * @param message to send
     */
    public static void share(Activity activity, String message) {
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.setPackage(PACKAGE_NAME);
        i.putExtra(Intent.EXTRA_TEXT, message);

        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
            if (store.resolveActivity(activity.getPackageManager()) == null) {
                store.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
            }
            activity.startActivity(store);
        }
    }
}
