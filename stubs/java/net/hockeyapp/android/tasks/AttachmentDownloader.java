/*
 * Stand-in for the HockeyApp SDK's AttachmentDownloader (net.hockeyapp.android.tasks): the real
 * one fetches attachments from HockeyApp's servers. This one shows only attachments whose URL is a
 * local file (file: URLs or paths) and signals a loading error for the rest.
 */
package net.hockeyapp.android.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import net.hockeyapp.android.objects.FeedbackAttachment;
import net.hockeyapp.android.views.AttachmentView;

public class AttachmentDownloader {

    private static final AttachmentDownloader INSTANCE = new AttachmentDownloader();

    public static AttachmentDownloader getInstance() {
        return INSTANCE;
    }

    public void download(FeedbackAttachment attachment, AttachmentView view) {
        String url = attachment.getUrl();
        Bitmap bitmap = null;
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            }
        }
        if (bitmap != null) {
            view.setImage(bitmap, 0);
        } else {
            view.signalImageLoadingError();
        }
    }
}
