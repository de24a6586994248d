package it.lorravio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import it.lorravio.LorraVioApplication;
import it.lorravio.links.RoutingHelper;
import it.lorravio.social.redirect.RedirectHandler;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.handler.AppStateHandler;

/**
 * Bridge activity for the QMapLib routing: it opens the last opened activity,
 * or the splash if there is none
 */
public class SocialBridgeActivity extends FragmentActivity implements RoutingHelper.RoutingFacade {

	// debug information
	public static final String TAG = SocialBridgeActivity.class.getSimpleName();

	/* routing/redirect helper */
	private RedirectHandler routingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built without a service connector; this bridge never binds the service and calls
		// onServiceDataSetup directly.
		this.routingHelper = new RedirectHandler(this, null);
		this.routingHelper.onCreate(savedInstanceState);
		this.routingHelper.restoreState(savedInstanceState);
		// setup the service data
		this.routingHelper.onServiceDataSetup();

		// With no redirect it routes at once with a null route, which route() does not read. With
		// a redirect, only the screen is tracked here.
		if (this.routingHelper.hasNoRedirect()) {
			LorraVioApplication.getInstance().getTracker().sendScreen("generica");
			route(null);
		} else {
			LorraVioApplication.getInstance().getTracker().sendScreen("internal_routing");
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		routingHelper.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		routingHelper.saveState(outState);
	}

	/**
	 * Routing helper facade
	 */
	@Override
	public void route(RoutingHelper.Route routing) {
		Logger.log(TAG, "internal routing - lastActivityClazz: " + AppStateHandler.getLastActivityOpenedClazz());

		// choose the activity to open: the last opened one, or the splash if there is none
		Class<? extends Activity> activityToOpen = AppStateHandler.getLastActivityOpenedClazz() != null ? AppStateHandler.getLastActivityOpenedClazz()
				: SplashActivity.class;

		// open the chosen activity
		routingHelper.startActivity(activityToOpen, false);
		finish();
	}
}
