/*
 * Opens a chooser for composing an email with a recipient, subject, body and optional file
 * attachment.
 */
package it.open.androidlab.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class MailSender {

    /**
     * The lint suppression covers toLowerCase() being called without an explicit Locale.
     */
    @SuppressLint("DefaultLocale")
    public static void send(Context context, String to, String subject, String text, File attachment, boolean fixForGmail) {
        
        // A mailto SENDTO intent limits the chooser to apps that handle email addresses.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));

        selectorIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        selectorIntent.putExtra(Intent.EXTRA_TEXT, text);
        if (attachment != null) {
            selectorIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        }

        // When requested, every activity that can handle the intent is scanned, and one whose
        // package contains ".gm." or whose class name contains "gmail" in any case is targeted
        // directly. The loop does not stop early, so the last match wins. With no match the intent
        // stays unchanged.
        if (fixForGmail) {
            List<ResolveInfo> resolveInfos = context.getPackageManager()
                    .queryIntentActivities(selectorIntent, 0);
            ResolveInfo resolveInfoGmail = null;
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo.packageName.contains(".gm.")
                        || resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                    resolveInfoGmail = resolveInfo;
                }
            }
            if (resolveInfoGmail != null) {
                selectorIntent.setClassName(resolveInfoGmail.activityInfo.packageName,
                        resolveInfoGmail.activityInfo.name);
            }
        }

        // The chooser is created with an empty title.
        Intent chooserIntent = Intent.createChooser(selectorIntent, "");
        context.startActivity(chooserIntent);
    }
}
