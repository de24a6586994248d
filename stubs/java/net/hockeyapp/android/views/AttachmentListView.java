/*
 * Stand-in for the HockeyApp SDK's AttachmentListView (net.hockeyapp.android.views): the row of
 * attachment views under a feedback message.
 */
package net.hockeyapp.android.views;

import android.content.Context;
import android.widget.LinearLayout;

public class AttachmentListView extends LinearLayout {

    public AttachmentListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
