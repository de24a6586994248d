/*
 * Shares a link with a title and description through the Messenger message dialog when Messenger
 * is installed. Otherwise it opens Messenger's store page instead, and nothing is shared.
 */
package it.lorravio.share;

import android.app.Activity;
import android.net.Uri;

import com.facebook.messenger.MessengerUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;

public class FacebookShare {

	public static void shareLink(Activity activity, String title, String description, Uri url) {
		if (MessengerUtils.hasMessengerInstalled(activity.getApplicationContext())) {
			 ShareLinkContent.Builder alertBuilder = new ShareLinkContent.Builder()
						.setContentTitle(title)
						.setContentDescription(description)
			            .setContentUrl(url);
			
		    MessageDialog shareDialog = new MessageDialog(activity); 
		    shareDialog.show(alertBuilder.build());
		} else {
			// No share happens on this path, and the title, description and url are discarded.
			MessengerUtils.openMessengerInPlayStore(activity);
		}
	}	
		
}
