/*
 * Builds a mailto send intent with a subject, a body and an optional file attachment, then
 * launches it through a system chooser. With gmailOnly set, it first queries the installed
 * handlers and pins the intent to one whose package or class name matches Gmail patterns.
 */
package it.lorravio.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class EmailSender {

    /**
     * Opens a chooser to send an e-mail. When gmailOnly is set, the last Gmail activity
     * found is preselected.
     */
    @SuppressLint("DefaultLocale")
    public static void sendEmail(final Activity a, final String recipients, final String subject,
            String body, final File attachment, final boolean gmailOnly) {
        // A null recipients value becomes an empty address, so the mailto part is always a string.
        final Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                recipients != null ? recipients : "", null) );

        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);

        if (attachment != null) {
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment) );
        }

        if (gmailOnly) {
            final PackageManager manager = a.getPackageManager();
            final List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);

            ResolveInfo best = null;

            // Later matches overwrite earlier ones, so the last matching activity in query order
            // wins. If none match, the intent stays open to any mail handler.
            for (ResolveInfo info : infos) {
                if (info.activityInfo.packageName.contains(".gm.")
                        || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }

            if (best != null) {
                i.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }
        }
        // The chooser is shown even when an activity has been pinned, and its title is an empty
        // string.
        a.startActivity(Intent.createChooser(i, ""));
    }



}
