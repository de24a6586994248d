package it.lorravio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import it.lorravio.LorraVioActivity;
import it.lorravio.config.AppConfig2;
import it.lorravio.links.RoutingHelper;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.preferences.PreferencesManager.FlagKey;
import it.lorravio.truck.R;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.obtazo.internal.constants.C;
import it.obtazo.utils.ObtaZoUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.preference.TimestampPref;

/**
 * Entry activity. It resets the config timestamp and starts the service. If Play Services are
 * present, it then routes after an optional delay, to a pending redirect or to the terms or main
 * screen.
 */
public class SplashActivity extends FragmentActivity implements RoutingHelper.RoutingFacade {

	/**
	 * tag di identificazione della activity
	 */
	public static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * handler used to post the delayed routing
	 */
	private Handler delayHandler;

	/* routing/redirect helper */
	private RedirectHandler routingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.routingHelper = new RedirectHandler(this, null);
		this.routingHelper.onCreate(savedInstanceState);
		this.routingHelper.restoreState(savedInstanceState);

		// reset timestamps: needs to download again the config
		TimestampPref.setTimestamp(this, TimestampPref.CONFIG_KEY.CONFIG_UPDATE, 0L);

		// avvia il servizio
		LorraVioServiceConnector.startService(this);

		// show the basic splash
		setContentView(R.layout.activity_splash);

		// check for the play services -> if ok go next
		if(ObtaZoUtils.checkPlayServices(this)) {
			// start the handler according to configuration
			delayHandler = new Handler();
			// Posted rather than run inline, so the splash layout shows first. The delay is 3000
			// ms only with longSplashEnabled, else 0. If checkPlayServices fails, nothing is
			// posted.
			delayHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (routingHelper.hasPendingRedirect()) {
						// perform the routing according to the indicated parameters
						route(routingHelper.getRedirectInfo());
					} else {
						goNext();
					}

				}

			}, AppConfig2.longSplashEnabled ? 3000 : 0);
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
	 * Intent activity results
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode)
		{
		// A cancelled result for request 9000 closes the splash with a toast; other result codes
		// for 9000 do nothing here.
		case C.PLAY_SERVICES_RESOLUTION_REQUEST: {
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
		default:
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		}
	}

	@Override
	public void route(RoutingHelper.Route routing) {
		Logger.log(TAG, "internal routing: " + routing);

		// Same choice as goNext, but started through the routing helper.
		if(!PreferencesManager.getInstance().getFlag(FlagKey.SKIP_TNC)) {
			routingHelper.startActivity(TermsAndConditionsActivity.class, true);
		} else {
			routingHelper.startActivity(LorraVioActivity.class, true);
		}

		finish();
	}

	/**
	 * Open the next most appropriate activity (according to current process stage)
	 */
	private void goNext() {
		Intent next;
		if(!PreferencesManager.getInstance().getFlag(FlagKey.SKIP_TNC)) {
			// show the TnC page
			next = new Intent(this, TermsAndConditionsActivity.class);
		} else {
			// quick flow to open the default page
			next = new Intent(this, LorraVioActivity.class);
		}
		// Starts the next activity before finishing; openNext in TermsAndConditionsActivity uses
		// the opposite order.
		startActivity(next);
		finish();
	}
}
