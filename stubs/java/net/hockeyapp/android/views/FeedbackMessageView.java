/*
 * Stand-in for the HockeyApp SDK's FeedbackMessageView (net.hockeyapp.android.views): one feedback
 * row built in code, with the SDK's child ids: author 12289, date 12290, text 12291, attachment
 * list 12292. setFeedbackMessageViewBgAndTextColor(0|1) gives even and odd rows their colours.
 */
package net.hockeyapp.android.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row is built in code: index 0 gives a light grey row with white author and date, any other
 * index a white row with grey ones, and the text is always black.
 */
public class FeedbackMessageView extends LinearLayout {

    private static final int AUTHOR_ID = 12289;
    private static final int DATE_ID = 12290;
    private static final int TEXT_ID = 12291;
    private static final int ATTACHMENTS_ID = 12292;

    private final TextView author;
    private final TextView date;
    private final TextView text;

    public FeedbackMessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        author = addText(context, AUTHOR_ID);
        date = addText(context, DATE_ID);
        text = addText(context, TEXT_ID);
        AttachmentListView attachments = new AttachmentListView(context);
        attachments.setId(ATTACHMENTS_ID);
        addView(attachments, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addText(Context context, int id) {
        TextView view = new TextView(context);
        view.setId(id);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setFeedbackMessageViewBgAndTextColor(int colorIndex) {
        if (colorIndex == 0) {
            setBackgroundColor(Color.LTGRAY);
            author.setTextColor(Color.WHITE);
            date.setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.WHITE);
            author.setTextColor(Color.LTGRAY);
            date.setTextColor(Color.LTGRAY);
        }
        text.setTextColor(Color.BLACK);
    }
}
