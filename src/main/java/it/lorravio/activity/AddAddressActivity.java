/*
 * Lets the user fill in a favorite address through AddAddressFragment and hands the result back to
 * the activity that started it. On a fresh start the intent extras go straight to the fragment,
 * which reports each edit through the DestinationListener callbacks; those callbacks are the only
 * writers of the destination, position, name and icon fields during a run. The save button checks
 * those fields and returns them as RESULT_OK extras, while the back button returns
 * RESULT_CANCELED. Social redirects arriving through route go on to LorraVioActivity. Once the
 * service connects, the comfort panel and the redirect handler are fed from it.
 */
package it.lorravio.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.lorravio.LorraVioActivity;
import it.lorravio.LorraVioApplication;
import it.lorravio.activity.base.LorraVioBaseServiceActivity;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment.RoutingWarningListener;
import it.lorravio.fragment.wizard.AddAddressFragment;
import it.lorravio.fragment.wizard.AddAddressFragment.DestinationListener;
import it.lorravio.links.RoutingHelper.Route;
import it.lorravio.links.RoutingHelper.RouteAction;
import it.lorravio.links.RoutingHelper.RoutingFacade;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ComfortPanel;
import it.obtazo.activity.interfaces.ActionBarCustomInterface;
import it.obtazo.utils.ToastUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.Destination;

public class AddAddressActivity extends LorraVioBaseServiceActivity implements RoutingFacade,
		RoutingWarningListener, DestinationListener, ActionBarCustomInterface {
	public static final String TAG = AddAddressActivity.class.getSimpleName();

	// servizi base
	private RedirectHandler navigationHelper;
	private ComfortPanel comfortMessageHelper;
	private View comfortMessageButton;

	/**
	 * These start empty even when the intent carries values, because the extras go only to the
	 * fragment. They are filled by the listener callbacks at the bottom and read back from the saved
	 * state on recreation.
	 */
	private Destination destination;
	private int position;
	private String name;
	private String icon;

	@Override
	public void onServiceReady(LorraVioService lorraVioService) {
		super.onServiceReady(lorraVioService);
		// Shows the message the service already holds, so the panel is filled without waiting for
		// the first change callback; this uses comfortMessageHelper, so onCreate must have run
		// first.
		onComfortMessageChanged(lorraVioService.getComfortMessage());

		navigationHelper.onServiceConnected(lorraVioService);
	}

	@Override
	public void onComfortMessageChanged(final ComfortMessageBean comfortMessageBean) {
		super.onComfortMessageChanged(comfortMessageBean);

		comfortMessageHelper.showPanel(comfortMessageBean);
		comfortMessageHelper.bindPanelClick(comfortMessageButton, comfortMessageBean, "main");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// redirect handling
		navigationHelper = new RedirectHandler(this, getServiceConnector());
		// The handler receives the saved bundle twice, first through onCreate and then through
		// restoreState; on a fresh start that bundle is null.
		navigationHelper.onCreate(savedInstanceState);
		navigationHelper.restoreState(savedInstanceState);

		// comfort messages
		comfortMessageHelper = new ComfortPanel(this);

		// setDisplayOptions with a single flag replaces every display option, so the title and
		// home are hidden and only the custom view shows.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.add_address_actionbar_layout);

		// setCustomView must come before these lookups, because getCustomView returns null until a
		// custom view is set.
		getActionBar().getCustomView().findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The result is marked cancelled before leaving, so the caller sees
				// RESULT_CANCELED even when edits were made.
				setResult(Activity.RESULT_CANCELED);
				onBackPressed();
			}
		});
		
		getActionBar().getCustomView().findViewById(R.id.actionbar_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only null counts as missing, so an empty name passes. Destination is checked
				// first: with both missing, only the empty-destination error appears, and the name
				// error shows only once a destination exists.
				if (destination == null || name == null) {

					if (destination == null) {
						// errore: destinazione non inserita
						ToastUtils.mkTextAndShow(AddAddressActivity.this,
								it.obtazo.R.string.error_empty_destination);
					} else {
						// errore: nome preferito non inserito
						ToastUtils.mkTextAndShow(AddAddressActivity.this,
								it.obtazo.R.string.error_empty_name);
					}

				} else {
					
					LorraVioApplication.getInstance().getTracker().trackFavoriteSaveTap();
					Intent resultData = new Intent();
					
					// The caller reads these four keys. Icon goes out as null if onIconChanged
					// never ran; position always arrives together with destination, either from
					// onDestinationSelected or from the saved state.
					resultData.putExtra("position", position);
					resultData.putExtra("destination", destination);
					resultData.putExtra("name", name);
					resultData.putExtra("icon", icon);

					setResult(Activity.RESULT_OK, resultData);
					finish();
					
				}
			}
		});

		// bluebox - action bar
		comfortMessageButton = getActionBarCustom().findViewById(R.id.action_bar_btn_comfort_message);

		// getInt yields 0 when there is no "position" extra. These locals shadow the fields and
		// serve only as fragment arguments.
		Integer position = getIntent().getExtras().getInt("position");
		Destination destination = (Destination) getIntent().getExtras().getSerializable("destination");
		String name = getIntent().getExtras().getString("name");
		String icon = getIntent().getExtras().getString("icon");

		// Runs only on a fresh start; on recreation the restored fragment is kept and the fields
		// are read back from the saved state.
		if (savedInstanceState == null) {
			// The fragment receives the arguments in the order position, destination, name, icon.
			switchToSection(AddAddressFragment.TAG, position, destination, name, icon);
		} else {
			// Keys carry the TAG prefix, giving for example "AddAddressActivity.position", and
			// must match the keys written in onSaveInstanceState.
			this.position = savedInstanceState.getInt(TAG + ".position");
			this.destination = (Destination) savedInstanceState.getSerializable(TAG + ".destination");
			this.name = savedInstanceState.getString(TAG + ".name");
			this.icon = savedInstanceState.getString(TAG + ".icon");
		}
		
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        navigationHelper.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        navigationHelper.saveState(outState);
        // The same TAG-prefixed keys are read back in onCreate. The destination is stored as a
        // Serializable, matching the getSerializable reads.
        outState.putInt(TAG + ".position", position);
        outState.putSerializable(TAG + ".destination", destination);
        outState.putString(TAG + ".name", name);
        outState.putString(TAG + ".icon", icon);
    }

	@Override
	public View getActionBarCustom() {
		return getActionBar().getCustomView();
	}

	// HANDLE ROUTED INTENTS
	// ------------------------------------------------------------------.

	/**
	 * Called by the internal routing fragment to route the fragment to the
	 * correct position.
	 *
	 * @param route
	 *            The {@link Route} object containing input data and request
	 *            info.
	 */
	@Override
	public void route(final Route route) {
		Logger.log(TAG, "internal routing: " + route);

		// Only the two social sections are handled; any other route is logged and otherwise
		// ignored.
		if (RouteAction.SOCIAL_POI.matches(route.idSection) || RouteAction.SOCIAL_POSITION.matches(route.idSection)) {
			if (route.forceRedirection) {
				// no dialog
				onRedirectConfirmed(route);
			} else {
				// show dialog - onwards handled through onRedirect* callbacks
				RoutingInternalWarningDialogFragment.newInstance(route).show(getSupportFragmentManager(),
						RoutingInternalWarningDialogFragment.TAG);
			}
		}
	}

	@Override
	public void onRedirectConfirmed(Route route) {
		// No result is set before finish, so the caller gets the default RESULT_CANCELED.
		navigationHelper.startActivity(LorraVioActivity.class, true);
		finish();
	}

	@Override
	public void onRedirectCancelled(Route route) {
		// by default nothing
	}

	@Override
	public void switchToSection(String sectionId, Object... params) {
		AddAddressFragment fragment = null;
		// Only AddAddressFragment.TAG is known, and params are passed on unchanged.
		if (AddAddressFragment.TAG.equals(sectionId)) {
			fragment = AddAddressFragment.newInstance(params);
		}

		if (fragment == null) {
			// nothing to do !
			Logger.log(TAG, "can't switchToSection if sectionId doesn't match!");
			return;
		}

		showFragment(fragment, sectionId, false);
	}

	@Override
	public void onDestinationSelected(Destination destination, int position) {
		// Destination and position always change together here, which the save check depends on.
		this.destination = destination;
		this.position = position;
	}
	@Override
	public void onNameChanged(String name) {
		this.name = name;
	}


	@Override
	public void onIconChanged(String icon) {
		this.icon = icon;
	}
}
