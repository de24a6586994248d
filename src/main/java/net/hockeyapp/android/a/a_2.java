package net.hockeyapp.android.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.hockeyapp.android.c.c;
import net.hockeyapp.android.c.d;
import net.hockeyapp.android.views.b_2;

/**
 * One row per element of b. The list is kept by reference, so a() and a(d) change the caller's
 * list.
 */
public class a_2 extends BaseAdapter {

	private SimpleDateFormat c;
	private SimpleDateFormat d;
	private Date e;
	
	private TextView f;
	private TextView g;
	private TextView h;
	private net.hockeyapp.android.views.a_2 i;
	
	private Context a;
	private ArrayList<d> b;
	
	public a_2(Context context, ArrayList<d> messages) {
		this.a = context;
		this.b = messages;
		// The 'Z' is matched as a literal character, not a zone, so the timestamp is parsed in the
		// device's default time zone.
		this.c = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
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
		d message = b.get(position);

		net.hockeyapp.android.views.d feedbackMessageView;
		if (convertView == null)
			feedbackMessageView = new net.hockeyapp.android.views.d(a);
		else
			feedbackMessageView = (net.hockeyapp.android.views.d) convertView;
		
		// A null element still gets a row and background, but its texts and attachments are left
		// as they were.
		if (message != null) {
			f = (TextView) feedbackMessageView.findViewById(12289);
			g = (TextView) feedbackMessageView.findViewById(12290);
			h = (TextView) feedbackMessageView.findViewById(12291);
			i = (net.hockeyapp.android.views.a_2) feedbackMessageView.findViewById(12292);

			try {
				e = c.parse(message.b());
				g.setText(d.format(e));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			f.setText(message.d());
			h.setText(message.a());
			
			// A recycled row may still hold another message's attachments, so they are cleared
			// first.
			i.removeAllViews();
			for (c attachment : message.e()) {
				b_2 attachmentView = new b_2(a, i, attachment, false);
				net.hockeyapp.android.d.a_2.a().a(attachment, attachmentView);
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

	public void a(d feedbackMessage) {
		if (feedbackMessage != null && b != null)
			b.add(feedbackMessage);
	}
}
