package it.lorravio.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SmsSender {
    /**
     * Send an SMS with given message to the given recipients
     *
     * @param activity is used to start the messaging activity
     *
     * @param recipients to send the message to
     *
     * @param message to send
     */
    public static void sendSms(Activity activity, String recipients, String message) {
        // A null recipient list becomes an empty string, so the sms URI is still built.
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
                                                                      recipients != null ? recipients : "", null) );

        // The message goes in the "sms_body" extra, the key messaging apps read for prefilled
        // text.
        i.putExtra("sms_body", message );

        activity.startActivity(i);
    }
}
