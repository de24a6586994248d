package net.hockeyapp.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import net.hockeyapp.android.objects.FeedbackAttachment;
import net.hockeyapp.android.objects.FeedbackMessage;
import net.hockeyapp.android.tasks.AttachmentDownloader;
import net.hockeyapp.android.views.AttachmentListView;
import net.hockeyapp.android.views.AttachmentView;
import net.hockeyapp.android.views.FeedbackMessageView;

/**
 * One row per element of b. The list is kept by reference, so a() and a(d) change the caller's
 * list.
 */
public class MessagesAdapter extends BaseAdapter {

	private SimpleDateFormat c;
	private SimpleDateFormat d;
	private Date e;
	
	private TextView f;
	private TextView g;
	private TextView h;
	private AttachmentListView i;
	
	private Context a;
	private ArrayList<FeedbackMessage> b;
	
	public MessagesAdapter(Context context, ArrayList<FeedbackMessage> messages) {
		this.a = context;
		this.b = messages;
		// The 'Z' is matched as a literal character, not a zone, so the parser's time zone is set
		// to UTC.
		this.c = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		this.c.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Display form: unpadded day, short month name, 12-hour time with AM/PM.
		this.d = new SimpleDateFormat("d MMM h:mm a");
	}

	@Override
	public int getCount() {
		return b.size();
	}
	
	@Override
	public Object getItem(int position) {
		return b.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackMessage message = b.get(position);

		FeedbackMessageView feedbackMessageView;
		if (convertView == null)
			feedbackMessageView = new FeedbackMessageView(a);
		else
			feedbackMessageView = (FeedbackMessageView) convertView;
		
		// A null element still gets a row and background, but its texts and attachments are left
		// as they were.
		if (message != null) {
			f = (TextView) feedbackMessageView.findViewById(12289);
			g = (TextView) feedbackMessageView.findViewById(12290);
			h = (TextView) feedbackMessageView.findViewById(12291);
			i = (AttachmentListView) feedbackMessageView.findViewById(12292);

			try {
				e = c.parse(message.getCreatedAt());
				g.setText(d.format(e));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			f.setText(message.getName());
			h.setText(message.getText());
			
			// A recycled row may still hold another message's attachments, so they are cleared
			// first.
			i.removeAllViews();
			for (FeedbackAttachment attachment : message.getFeedbackAttachments()) {
				AttachmentView attachmentView = new AttachmentView(a, i, attachment, false);
				AttachmentDownloader.getInstance().download(attachment, attachmentView);
				i.addView(attachmentView);
			}
		}

		// Style alternates by position: 0 for even rows, 1 for odd.
		feedbackMessageView.setFeedbackMessageViewBgAndTextColor(position % 2 == 0 ? 0 : 1);
		
		return feedbackMessageView;
	}

	public void a() {
		if (b != null)
			b.clear();
	}

	public void a(FeedbackMessage feedbackMessage) {
		if (feedbackMessage != null && b != null)
			b.add(feedbackMessage);
	}
}
