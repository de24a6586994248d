/*
 * Provides the entry point that starts the traffic information screen, whose behavior comes from
 * AbstractInfoTrafficActivity.
 */
package it.lorravio.activity;

import android.app.Activity;
import android.content.Intent;

import it.lorravio.activity.abstracts.AbstractInfoTrafficActivity;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment.RoutingWarningListener;
import it.lorravio.links.RoutingHelper.RoutingFacade;
import it.obtazo.activity.interfaces.ActionBarCustomInterface;

public class InfoTrafficActivity extends AbstractInfoTrafficActivity implements RoutingFacade, RoutingWarningListener,
		ActionBarCustomInterface {

	public static final String TAG3 = InfoTrafficActivity.class.getSimpleName();
	

	public static void start(Activity activity, String sectionId) {
		// Starts the screen for a result with request code 1000, the same code
		// MyWayActivity.onActivityResult checks for RESULT_OK.
		Intent intent = createIntent(activity, InfoTrafficActivity.class, sectionId, 0f, null,null,false);
		activity.startActivityForResult(intent, 1000);
	}
	
}
