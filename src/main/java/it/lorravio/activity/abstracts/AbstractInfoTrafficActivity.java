/*
 * Base screen for the traffic-information map. Subclasses build their start intent with
 * createIntent, and onCreate turns those extras into a switchToSection call that creates an
 * InfoTrafficFragment, optionally focused on one POI or itinerary. Once the bound LorraVioService
 * is ready, the activity shows the service's comfort message in a panel tied to an action-bar
 * button, takes the service out of the foreground and hands it to the RedirectHandler.
 * switchToSection can also hand navigation to the path and travel screens, or close this screen
 * with a result. Internal links use the same forced-or-confirmed redirect as the video screen.
 */
package it.lorravio.activity.abstracts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.lorravio.LorraVioActivity;
import it.lorravio.activity.PathActivity;
import it.lorravio.activity.TravelActivity;
import it.lorravio.activity.base.LorraVioBaseServiceActivity;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment;
import it.lorravio.fragment.main.InfoTrafficFragment;
import it.lorravio.fragment.path.PathSummaryFragment;
import it.lorravio.links.RoutingHelper;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ComfortPanel;
import it.obtazo.activity.interfaces.ActionBarCustomInterface;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.WonderfulCountryItinerary;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

public class AbstractInfoTrafficActivity extends LorraVioBaseServiceActivity implements RoutingHelper.RoutingFacade, RoutingInternalWarningDialogFragment.RoutingWarningListener, ActionBarCustomInterface {
    public static final String TAG = AbstractInfoTrafficActivity.class.getSimpleName();

    private RedirectHandler delegate;

    private View actionBarView;
    private View comfortMessageButton;

    private ComfortPanel comfortMessagePresenter;

    /**
     * Generic over the subclass, so each one gets an intent aimed at its own class. zoom and
     * either selection may be null. onCreate checks the POI first, so if both selections are set,
     * the itinerary is ignored.
     */
    protected static <T extends AbstractInfoTrafficActivity> Intent createIntent(final Activity activity, final Class<T> clazz, final String poiCategory, Float zoom, POI poiInfoToShow, WonderfulCountryItinerary itineraryInfoToShow, boolean fromUrlLink) {
        Intent intent = new Intent(activity, clazz);

        intent.putExtra("bundle_poi_filter", poiCategory);
        intent.putExtra("bundle_starting_zoom", zoom);
        intent.putExtra("bundle_selected_poi", poiInfoToShow);
        intent.putExtra("bundle_selected_itinerary", itineraryInfoToShow);
        intent.putExtra("bundle_use_config", fromUrlLink);

        return intent;
    }

    @Override
    public void onServiceReady(LorraVioService service) {
        super.onServiceReady(service);

        // Shows the message the service already holds as soon as the connection is ready.
        onComfortMessageChanged(service.getComfortMessage());

        // Done here on connection and again in onResume whenever the service is already bound, so
        // the service leaves the foreground each time this screen comes back.
        service.stopForeground(true);

        delegate.onServiceConnected(service);
    }

    @Override
    public void onComfortMessageChanged(ComfortMessageBean comfortMessage) {
        super.onComfortMessageChanged(comfortMessage);

        comfortMessagePresenter.showPanel(comfortMessage);
        comfortMessagePresenter.bindPanelClick(comfortMessageButton, comfortMessage, "main");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_custom_actionbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBarView = findViewById(it.obtazo.R.id.action_bar_container);

        // Unlike the video and wizard screens, this handler gets the activity's service connector;
        // onServiceReady later passes it the connected service.
        delegate = new RedirectHandler(this, getServiceConnector());
        delegate.onCreate(savedInstanceState);
        delegate.restoreState(savedInstanceState);

        comfortMessagePresenter = new ComfortPanel(this);
        comfortMessageButton = findViewById(R.id.action_bar_btn_comfort_message);

        // Runs only on fresh creation; on recreation the fragment already shown is restored
        // instead. The extras must be present, as createIntent puts them.
        if (savedInstanceState == null) {
            if (getIntent().getExtras().getSerializable("bundle_selected_poi") != null) {
                switchToSection(InfoTrafficFragment.SECTION_INFO_TRAFFIC, getIntent().getExtras().getString("bundle_poi_filter"),  getIntent().getExtras().getFloat("bundle_starting_zoom"), getIntent().getExtras().getSerializable("bundle_selected_poi"), getIntent().getExtras().getBoolean("bundle_use_config"));
            } else if (getIntent().getExtras().getSerializable("bundle_selected_itinerary") != null) {
                switchToSection(InfoTrafficFragment.SECTION_INFO_TRAFFIC, getIntent().getExtras().getString("bundle_poi_filter"),  getIntent().getExtras().getFloat("bundle_starting_zoom"), getIntent().getExtras().getSerializable("bundle_selected_itinerary"), getIntent().getExtras().getBoolean("bundle_use_config"));
            } else {
                // getFloat turns a missing or null zoom into 0, so an intent built with a null
                // zoom reaches switchToSection with 0f.
                switchToSection(InfoTrafficFragment.SECTION_INFO_TRAFFIC, getIntent().getExtras().getString("bundle_poi_filter"), getIntent().getExtras().getFloat("bundle_starting_zoom"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.saveState(outState);
    }

    @Override
    public View getActionBarCustom() {
        return actionBarView;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getServiceConnector().isBound()) {
            getServiceConnector().getService().stopForeground(true);
        }
    }

    @Override
    public void onStop() {
        // Removes the panel before super.onStop so it is not left showing while the screen is
        // stopped; onServiceReady or a later message change shows it again.
        comfortMessagePresenter.removePanel();

        super.onStop();
    }

    @Override
    public void route(RoutingHelper.Route route) {
        Logger.info(TAG, "internal routing: " + route);

        if (route.forceRedirection) {
            onRedirectConfirmed(route);
        } else {
            RoutingInternalWarningDialogFragment.newInstance(route).show(getSupportFragmentManager(), RoutingInternalWarningDialogFragment.TAG);
        }
    }

    @Override
	public void onRedirectConfirmed(RoutingHelper.Route route) {
        delegate.startActivity(LorraVioActivity.class, true);
        finish();
    }

    @Override
    public void onRedirectCancelled(RoutingHelper.Route route) {
        // do nothing
    }

    @Override
	public void switchToSection(String sectionId, Object... arguments) {
        InfoTrafficFragment toFragment = null;

        if (InfoTrafficFragment.SECTION_INFO_TRAFFIC.equals(sectionId)) {
            String filterCategory = null;
            float zoom = 0;

            // Expected argument layout: [0] filter category, [1] zoom, [2] a POI or an itinerary,
            // [3] the use-config flag; a third argument must come with a fourth. Example: ("fuel",
            // 12f) gives newInstance("fuel", 12f), while a POI at [2] and true at [3] gives
            // newInstanceWithPoi("fuel", 12f, poi, true, true).
            if (arguments.length > 1) {
                zoom = (float) arguments[1];
            }

            if (arguments.length > 0) {
                filterCategory = (String) arguments[0];
            }

            if (arguments.length <= 2) {
                toFragment = InfoTrafficFragment.newInstance(filterCategory, zoom);
            } else {
                // An object at [2] that is neither a POI nor an itinerary leaves toFragment null,
                // so only the no-match log runs.
                if (arguments[2] instanceof POI) {
                    toFragment = InfoTrafficFragment.newInstanceWithPoi(filterCategory, zoom, (POI) arguments[2], (boolean) arguments[3], true);
                }

                if (arguments[2] instanceof WonderfulCountryItinerary) {
                    toFragment = InfoTrafficFragment.newInstanceWithItinerary(filterCategory, zoom, (WonderfulCountryItinerary) arguments[2], (boolean) arguments[3]);
                }
            }
        } else if (PathSummaryFragment.TAG.equals(sectionId)) {
            // Opens the path summary in PathActivity with the same arguments, and this activity
            // stays open underneath.
            PathActivity.start(this, sectionId, arguments);

            return;

        } else if (PathActivity.TAG.equals(sectionId)) {
            // Reports RESULT_OK with an empty intent and closes this screen.
            setResult(RESULT_OK, new Intent());
            finish();

        } else if(TravelActivity.TAG.equals(sectionId)) {
            // The travel screen replaces this one: this activity finishes right after starting it.
            TravelActivity.start(this, arguments);

            finish();

            return;
        }

        if (toFragment == null) {
            Logger.info(TAG, "can't switchToSection if sectionId doesn't match!");
        } else {
            showFragment(toFragment, sectionId, false);
        }
    }
}
