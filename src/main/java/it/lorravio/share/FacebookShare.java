package it.lorravio.share;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public class FacebookShare {

	/**
	 * The content and dialog are built only when the first check on the application context
	 * passes; otherwise only the activity is passed on, and the title, description and url are not
	 * used.
	 */
	public static void shareLink(Activity activity, String title, String description, Uri url) {
		if (com.facebook.c.a_2.a(activity.getApplicationContext())) {
			 ShareLinkContent.a_2 alertBuilder = new ShareLinkContent.a_2()
						.d(title)
						.c(description)
			            .a(url);
			
		    com.facebook.share.widget.a_2 shareDialog = new com.facebook.share.widget.a_2(activity); 
		    shareDialog.b(alertBuilder.a());
		} else {
			com.facebook.c.a_2.b(activity);
		}
	}	
		
}
