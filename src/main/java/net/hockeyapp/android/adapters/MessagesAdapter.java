/*
 * Binds feedback messages to list rows. getView reuses or creates a FeedbackMessageView, parses
 * the message's UTC creation timestamp for display, fills in the author and text, and rebuilds the
 * attachment list, asking AttachmentDownloader to load each attachment into its view. Rows
 * alternate between two styles by position parity. The two date formats, the parsed date and the
 * row view fields are instance state that every getView call overwrites.
 */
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
 * One row per element of messagesList. The list is kept by reference, so clear() and
 * add(FeedbackMessage) change the caller's list.
 */
public class MessagesAdapter extends BaseAdapter {

	private SimpleDateFormat parseFormat;
	private SimpleDateFormat displayFormat;
	private Date date;
	
	/**
	 * These hold the views of whichever row was bound last; each getView call reassigns them.
	 */
	private TextView authorTextView;
	private TextView dateTextView;
	private TextView messageTextView;
	private AttachmentListView attachmentListView;
	
	private Context context;
	private ArrayList<FeedbackMessage> messagesList;
	
	public MessagesAdapter(Context context, ArrayList<FeedbackMessage> messages) {
		this.context = context;
		this.messagesList = messages;
		// The 'Z' is matched as a literal character, not a zone, so the parser's time zone is set
		// to UTC.
		this.parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		this.parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The display format uses the default time zone, so "2015-03-03T16:05:00Z" shows as "3 Mar
		// 5:05 PM" on a device set to UTC+1.
		this.displayFormat = new SimpleDateFormat("d MMM h:mm a");
	}

	@Override
	public int getCount() {
		return messagesList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return messagesList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackMessage message = messagesList.get(position);

		FeedbackMessageView feedbackMessageView;
		// A recycled convertView is cast straight to FeedbackMessageView, so this adapter's rows
		// must be the only views offered for reuse.
		if (convertView == null)
			feedbackMessageView = new FeedbackMessageView(context);
		else
			feedbackMessageView = (FeedbackMessageView) convertView;
		
		if (message != null) {
			// The child views are found by fixed numeric ids, so FeedbackMessageView has to assign
			// these same ids.
			authorTextView = (TextView) feedbackMessageView.findViewById(12289);
			dateTextView = (TextView) feedbackMessageView.findViewById(12290);
			messageTextView = (TextView) feedbackMessageView.findViewById(12291);
			attachmentListView = (AttachmentListView) feedbackMessageView.findViewById(12292);

			// On a parse failure the date TextView is not updated, so it keeps the text it already
			// held.
			try {
				date = parseFormat.parse(message.getCreatedAt());
				dateTextView.setText(displayFormat.format(date));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			authorTextView.setText(message.getName());
			messageTextView.setText(message.getText());
			
			// Clearing first stops a recycled row from keeping the previous message's attachments.
			// A download is requested for each attachment every time the row is bound.
			attachmentListView.removeAllViews();
			for (FeedbackAttachment attachment : message.getFeedbackAttachments()) {
				AttachmentView attachmentView = new AttachmentView(context, attachmentListView, attachment, false);
				AttachmentDownloader.getInstance().download(attachment, attachmentView);
				attachmentListView.addView(attachmentView);
			}
		}

		// Even positions get style 0 and odd positions style 1; for example, position 3 gets 1.
		// This applies even when the message is null.
		feedbackMessageView.setFeedbackMessageViewBgAndTextColor(position % 2 == 0 ? 0 : 1);
		
		return feedbackMessageView;
	}

	/**
	 * The null guards here and in add make both calls do nothing when no list was given.
	 */
	public void clear() {
		if (messagesList != null)
			messagesList.clear();
	}

	public void add(FeedbackMessage feedbackMessage) {
		if (feedbackMessage != null && messagesList != null)
			messagesList.add(feedbackMessage);
	}
}
