/*
 * Stand-in for the HockeyApp SDK's AttachmentView (net.hockeyapp.android.views): shows an
 * attachment's file name, and its image once AttachmentDownloader has one.
 */
package net.hockeyapp.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.hockeyapp.android.objects.FeedbackAttachment;

/**
 * Ignores parent, removable and setImage's orientation, unlike HockeySDK's AttachmentView, where
 * removable adds a remove button.
 */
public class AttachmentView extends FrameLayout {

    private final TextView label;
    private final ImageView image;

    public AttachmentView(Context context, ViewGroup parent, FeedbackAttachment attachment, boolean removable) {
        super(context);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        label.setText(attachment.getFilename());
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImage(Bitmap bitmap, int orientation) {
        image.setImageBitmap(bitmap);
    }

    public void signalImageLoadingError() {
        label.setText(label.getText() + " (!)");
    }
}
