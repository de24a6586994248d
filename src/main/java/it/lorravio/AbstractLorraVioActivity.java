/*
 * Runs the app's main screen on top of a sliding-menu, service-bound base activity: it sets up the
 * custom action bar and side menu, mirrors the background service's comfort message and foreground
 * state, and turns internal routes into screen changes. route() picks a private helper by route
 * action, and most helpers end in switchToSection, the single place where a section is shown in
 * place, launched as another activity, or answered by just closing the menu. The inherited
 * currentFragment decides whether a social route opens at once or asks first. The RedirectHandler
 * and the home map zoom are carried across recreation through the saved-state bundle.
 */
package it.lorravio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.activity.InfoActivity;
import it.lorravio.activity.PathActivity;
import it.lorravio.activity.SosActivity;
import it.lorravio.activity.TravelActivity;
import it.lorravio.activity.VideoActivity;
import it.lorravio.activity.WizardActivity;
import it.lorravio.activity._GhostActivity;
import it.lorravio.activity.base.LorraVioSlidingServiceActivity;
import it.lorravio.fragment.dialog.AccessControlDialogFragment;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment;
import it.lorravio.fragment.dialog.WebcamAdsContainerDialogFragment;
import it.lorravio.fragment.dialog.WebcamDetailDialogFragment;
import it.lorravio.fragment.dialog.WebcamFavouriteDialogFragment;
import it.lorravio.fragment.main.AbstractHomeFragment;
import it.lorravio.fragment.main.HomeFragment;
import it.lorravio.fragment.main.InfoFragment;
import it.lorravio.fragment.main.InfoTrafficFragment;
import it.lorravio.fragment.main.MyWayFragment;
import it.lorravio.fragment.main.SettingsFragment;
import it.lorravio.fragment.main.WebViewSectionFragment;
import it.lorravio.fragment.main.WebcamListFragment;
import it.lorravio.fragment.path.PathSummaryFragment;
import it.lorravio.links.PoiMenuHelper;
import it.lorravio.links.RouteLauncher;
import it.lorravio.links.RoutingHelper;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.routing.SosRequester;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ComfortPanel;
import it.obtazo.activity.interfaces.ActionBarCustomInterface;
import it.obtazo.fragment.base.LorraVioSimpleFragment;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.LocalPOIBean;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.model.Webcam;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

public abstract class AbstractLorraVioActivity extends LorraVioSlidingServiceActivity implements RoutingHelper.RoutingFacade,RoutingInternalWarningDialogFragment.RoutingWarningListener, ActionBarCustomInterface{

    /**
     * Static, so every instance shares it; it stays 0 until the first pre-draw pass of the
     * fragment container after onPostCreate sets it.
     */
    public static int contentHeight;
    public static final String TAG = AbstractLorraVioActivity.class.getSimpleName();
    private View actionBarCustomView;
    /**
     * Last map zoom, written by setLastMapZoom and kept across recreation under the
     * "persistence_home_zoom" key.
     */
    private float homeZoom;
    private ComfortPanel comfortMessageController;
    private View comfortMessageButton;
    /**
     * Built in onCreate and then fed the service connection, data setup, new intents and saved
     * state, so each of those callbacks relies on onCreate having run.
     */
    private RedirectHandler activityStateHelper;

    @Override
    public void onServiceReady(LorraVioService serviceManager) {
        // The panel is refreshed with the service's current message before the foreground mode is
        // chosen; onResume repeats the same foreground choice for a service that is already bound.
        super.onServiceReady(serviceManager);

        onComfortMessageChanged(serviceManager.getComfortMessage());

        // When background use is off outside travel, stopForeground(true) also removes the
        // notification; otherwise the notification is (re)started and points at LorraVioActivity.
        if (serviceManager.isBackgroundDisabledWhenNotInTravel()) {
            serviceManager.stopForeground(true);
        } else {
            serviceManager.startForegroundNotification(LorraVioActivity.class);
        }
        activityStateHelper.onServiceConnected(serviceManager);
    }

    @Override
    public void onPoiConfigChanged() {
        super.onPoiConfigChanged();
        // Access control is re-checked each time the POI configuration changes, not only on first
        // launch.
        AccessControlDialogFragment.showIfExpired(this);
    }

    @Override
    public void onDataSetup() {
        super.onDataSetup();
        activityStateHelper.onServiceDataSetup();
    }

    @Override
    public void onComfortMessageChanged(ComfortMessageBean message) {
        super.onComfortMessageChanged(message);
        // Shows the panel, then binds the action-bar button to the same message with the "main"
        // source tag.
        comfortMessageController.showPanel(message);
        comfortMessageController.bindPanelClick(comfortMessageButton, message, "main");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Message Reg ID
        String regId = PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM);
        Logger.log(TAG, "RegistationId: " + regId);


        // This view comes from the library's resources, unlike the app's own R ids used below.
        actionBarCustomView = findViewById(it.obtazo.R.id.action_bar_container);
        activityStateHelper = new RedirectHandler(this, getServiceConnector());
        // onCreate and restoreState get the same bundle, which is null on a fresh start.
        activityStateHelper.onCreate(savedInstanceState);
        activityStateHelper.restoreState(savedInstanceState);
        // Must exist before onServiceReady, which calls onComfortMessageChanged on it.
        comfortMessageController = new ComfortPanel(this);

        getActionBarCustom().findViewById(R.id.actionbar_menu_handle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the state the menu is about to reach, hence the negation taken before
                // toggleMenu runs.
                LorraVioApplication.getInstance().getTracker().trackHomeSideMenu(!isMenuOpen());
                toggleMenu();
            }
        });

        getSlidingMenu().setMenu(R.layout.placeholder_main_menu);
        getSlidingMenu().setSlidingEnabled(true);
        getSlidingMenu().setTouchModeAbove(0);
        getSlidingMenu().setMode(0);
        // The menu's behind width comes from the library's slidingmenu_offset dimension, in
        // pixels.
        getSlidingMenu().setBehindWidth(getResources().getDimensionPixelSize(it.obtazo.R.dimen.slidingmenu_offset));


        // Used by onComfortMessageChanged to bind the panel click, so it is looked up during
        // creation.
        comfortMessageButton = findViewById(R.id.action_bar_btn_comfort_message);

        // On recreation the fragment manager restores the previous screen, so home is not added
        // twice and the dialog is not shown again.
        if (savedInstanceState == null) {
            // Open the home section on first launch
            switchToSection(HomeFragment.TAG4);
            AccessControlDialogFragment.showIfExpired(this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        activityStateHelper.onNewIntent(intent);
    }

    @Override
    public View getActionBarCustom() {
        return actionBarCustomView;
    }

    @Override
    protected int getSlidingMode() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_custom_actionbar;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read back in onRestoreState.
        outState.putFloat("persistence_home_zoom", homeZoom);
        activityStateHelper.saveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Bundle.getFloat yields 0 when the key is absent.
        homeZoom = savedInstanceState.getFloat("persistence_home_zoom");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final View fragmentContainer = findViewById(it.obtazo.R.id.fragment_container);
        final ViewTreeObserver vto = fragmentContainer.getViewTreeObserver();
        // The listener removes itself first, so it runs only on the first pre-draw instead of
        // before every frame.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                fragmentContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // The measure call uses unspecified specs, but contentHeight takes getHeight, the
                // height from the current layout pass.
                fragmentContainer.measure(w, h);

                contentHeight = fragmentContainer.getHeight();


                // Returning true lets this frame draw.
                return true;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the settings screen receives activity results; results arriving while any other
        // fragment is current are dropped here.
        if (currentFragment instanceof SettingsFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the user wants to enable background, then start from here, until the service is running
        if (getServiceConnector().isBound())
            if (getServiceConnector().getService().isBackgroundDisabledWhenNotInTravel()) {
                getServiceConnector().getService().stopForeground(true);
            } else {
                getServiceConnector().getService().startForegroundNotification(LorraVioActivity.class);
            }
    }

    @Override
    public void onStop() {
        // The comfort panel is removed before the base class stops.
        comfortMessageController.removePanel();
        super.onStop();
    }

    /**
     * Read back by getLastMapZoom and saved in onSaveInstanceState.
     */
    public void setLastMapZoom(float f) {
        homeZoom = f;
    }

    /**
     * Returns the zoom from setLastMapZoom or from restored state.
     */
    public float getLastMapZoom() {
        return homeZoom;
    }


    @Override
    public void route(RoutingHelper.Route route) {
        // Actions are tested in a fixed order and the first match wins; a route matching none is
        // ignored.
        Logger.log(TAG, "internal routing: " + route);

        if (RoutingHelper.RouteAction.INTERNAL_PATH_TO.matches(route.idSection)) {
            routeToPosition(route);
        } else if (RoutingHelper.RouteAction.INTERNAL_POI.matches(route.idSection)) {
            openPoi(route);
        } else if (RoutingHelper.RouteAction.INTERNAL_SECTION.matches(route.idSection)) {
            openSection(route);
        } else if (RoutingHelper.RouteAction.INTERNAL_VIDEO_SKY.matches(route.idSection)) {
            openVideo(route);
        } else if (RoutingHelper.RouteAction.INTERNAL_WEBCAM_FAVOURITES.matches(route.idSection)) {
            openWebcamFavourites(route);
        } else if (RoutingHelper.RouteAction.SOCIAL_POI.matches(route.idSection)) {

            Logger.log("input_poi", "IBActivity redirect to home " + route);
            // A social POI opens directly when forced, with no current fragment, or from home or
            // traffic info; anywhere else a confirmation dialog is shown, whose confirm callback
            // reaches openPoiOrPosition.
            if (route.forceRedirection || currentFragment == null || currentFragment instanceof HomeFragment|| currentFragment instanceof InfoTrafficFragment) {
                openPoiOrPosition(route);
            } else {
                // Richiedere conferma nel caso siamo in un'altra schermata
                RoutingInternalWarningDialogFragment.newInstance(route).show(getSupportFragmentManager(), RoutingInternalWarningDialogFragment.TAG);
            }
        } else if (RoutingHelper.RouteAction.SOCIAL_POSITION.matches(route.idSection)) {
            // Unlike the POI case, a social position opens directly only from home, not from
            // traffic info.
            if (route.forceRedirection || currentFragment == null || currentFragment instanceof HomeFragment) {
                openPoiOrPosition(route);
            } else {
                // Richiedere conferma nel caso siamo in un'altra schermata
                RoutingInternalWarningDialogFragment.newInstance(route).show(getSupportFragmentManager(), RoutingInternalWarningDialogFragment.TAG);
            }
        }
    }

    private void routeToPosition(RoutingHelper.Route route) {
        try {
            // Coordinates come from the "lat" and "lng" entries; a value Double.parseDouble
            // rejects throws, and the exception is only logged.
            RouteLauncher.navigateTo(this, new LatLng(Double.parseDouble(route.dataMap.get("lat")), Double.parseDouble(route.dataMap.get("lng"))));
        } catch (Exception e) {

            Logger.log(TAG, e.getMessage());
        }
    }

    private void openPoi(RoutingHelper.Route route) {
        // The POI is looked up by its "type" and "id" entries; the casts below rely on the type
        // string matching the POI class, and types other than the two handled do nothing.
        POI poi = getServiceConnector().getService().findPOI(route.dataMap.get("type"), route.dataMap.get("id"));
        if (poi.getType().equals("telecamere")) {
            // Boolean.parseBoolean ignores case, so "TRUE" autoplays while "1" or "yes" does not.
            boolean play = route.dataMap.containsKey("autoplay") && Boolean.parseBoolean(route.dataMap.get("autoplay"));
            WebcamDetailDialogFragment.newInstance((Webcam)poi, true, play).show(getSupportFragmentManager(), WebcamDetailDialogFragment.TAG);
        } else if ("telecamere_ads".equals(poi.getType())) {
            WebcamAdsContainerDialogFragment.newInstance((WebcamADSContainer)poi).show(getSupportFragmentManager(), WebcamAdsContainerDialogFragment.TAG);
        }
    }

    private void openSection(RoutingHelper.Route route) {
        String sectionId = route.dataMap.get("id");
        // An empty or null id is ignored; otherwise the id is mapped to a fragment tag by
        // PoiMenuHelper.
        if (!TextUtils.isEmpty(sectionId))
            switchToSection(PoiMenuHelper.resolveFragmentTag(sectionId));
    }

    private void openVideo(RoutingHelper.Route route) {
        // The route's data is not used; the same fixed video URL is always launched.
        VideoActivity.launch(this,"http://video.example/app/infovideo.mp4",false,false);

    }

    private void openWebcamFavourites(RoutingHelper.Route route) {
        WebcamFavouriteDialogFragment.newInstance().show(getSupportFragmentManager(), WebcamFavouriteDialogFragment.TAG);
    }

    /**
     * Reached from route when redirection needs no confirmation, or from onRedirectConfirmed after
     * the user agrees.
     */
    private void openPoiOrPosition(RoutingHelper.Route route) {
        if (RoutingHelper.RouteAction.SOCIAL_POI.matches(route.idSection)) {
            POI poi = getServiceConnector().getService().findPOI(route.dataMap.get("type"), route.dataMap.get("id"));
            Logger.log("input_poi", "IBActivity POI retrieved " + poi);

            // auto_open follows the same case-insensitive parsing as autoplay and defaults to
            // false when missing.
            boolean autoOpen = route.dataMap.containsKey("auto_open") && Boolean.parseBoolean(route.dataMap.get("auto_open"));
            switchToSection(HomeFragment.TAG4, poi, autoOpen);
        } else if (RoutingHelper.RouteAction.SOCIAL_POSITION.matches(route.idSection)) {
            try {
                double latitude = Double.parseDouble(route.dataMap.get("lat"));
                double longitude = Double.parseDouble(route.dataMap.get("lng"));
                // A position becomes a local POI of type "custom_position" so home can show it
                // like any other POI.
                LocalPOIBean poi = new LocalPOIBean(new LatLng(latitude, longitude));
                poi.setType("custom_position");
                poi.setTitle("Posizione");
                poi.setSubTitle("Posizione");
                // Only the POI is passed, so autoOpen stays false in switchToSection.
                switchToSection(HomeFragment.TAG4, poi);
            } catch (Exception e) {

                Logger.log(TAG, "internal routing - problemi nei dati: " + e.toString());
            }
        }
    }

    // RoutingWarningListener INTERFACE >>>>>>>>>>>>>
    @Override
    public void onRedirectConfirmed(RoutingHelper.Route route) {
        // The dialog hands the route back, and it goes through the same path as an unconfirmed
        // redirection.
        openPoiOrPosition(route);
    }

    /**
     * Cancelling leaves the current screen unchanged.
     */
    @Override
    public void onRedirectCancelled(RoutingHelper.Route route) {

    }
    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<



    @Override
    public void switchToSection(String sectionId, Object... params) {
        // Stays null when home is updated in place; each other branch either sets it or returns
        // early.
        LorraVioSimpleFragment fragment = null;

        boolean addToBackStack = false;
        if (HomeFragment.TAG4.equals(sectionId)) {
            // A varargs call with no extra arguments passes an empty array, not null. So
            // switchToSection(TAG4) from home only closes the menu.
            if (currentFragment instanceof HomeFragment && (params == null || params.length == 0)) {
                closeMenu();
                return;
            }

            POI poi = null;
            boolean autoOpen = false;
            if (params != null && params.length >= 1) {
                // Callers must pass a POI (or null) first and a Boolean second; a different type
                // throws ClassCastException, and a null second value throws on unboxing.
                poi = (POI)params[0];
            }
            if (params != null && params.length >= 2) {
                autoOpen = (Boolean)params[1];
            }

            // retrofit poi
            if (currentFragment instanceof HomeFragment) {
                ((AbstractHomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG4)).setInputPoi(poi, autoOpen);
            } else {
                // Clearing the back stack first keeps home as the only screen, added without a
                // back-stack entry.
                popWholeBackStack();
                fragment = HomeFragment.newInstance(poi, autoOpen);
            }
        } else if (SettingsFragment.TAG.equals(sectionId)) {
            if (currentFragment instanceof SettingsFragment) {
                closeMenu();
                return;
            }

            popWholeBackStack();
            fragment = SettingsFragment.newInstance();
            // Sections added to the back stack sit on the cleared stack with one entry, the case
            // onBackPressed handles separately.
            addToBackStack = true;
        } else if (WebcamListFragment.TAG.equals(sectionId)) {
            if (currentFragment instanceof WebcamListFragment) {
                closeMenu();
                return;
            }

            popWholeBackStack();
            fragment = WebcamListFragment.newInstance();
            addToBackStack = true;
        } else if (InfoFragment.TAG.equals(sectionId)) {
            // Activity-based sections return without touching the fragment stack or the menu; only
            // SOS closes the menu first.
            startActivity(new Intent(this, InfoActivity.class));
            return;
        } else if (TravelActivity.TAG.equals(sectionId)) {
            TravelActivity.start(this, params);
            return;
        } else if (SosActivity.TAG.equals(sectionId)) {
            closeMenu();
            SosRequester.requestSos(this, handler, getServiceConnector());
            return;
        } else if (PathActivity.TAG.equals(sectionId)) {
            PathActivity.start(this, null);
            return;
        } else if (PathSummaryFragment.TAG.equals(sectionId)) {
            PathActivity.start(this, sectionId, params);
            return;
        } else if (WizardActivity.TAG.equals(sectionId)) {
            startActivity(new Intent(this, WizardActivity.class));
            return;
        } else if (MyWayFragment.TAG.equals(sectionId)) {
            if (currentFragment instanceof MyWayFragment) {
                closeMenu();
                return;
            }

            popWholeBackStack();
            fragment = MyWayFragment.newInstance(false); // no splash
            addToBackStack = true;
        } else if (_GhostActivity.TAG.equals(sectionId)) {
            startActivity(new Intent(this, _GhostActivity.class));
            return;
        } else {
            // Any other id must be a menu item with a non-empty content URL to show as a web
            // section; otherwise the request is dropped silently.
            POIConfig.MenuItem menuItem = PoiMenuHelper.findMenuItem(sectionId);
            if (menuItem == null || TextUtils.isEmpty(menuItem.getContentUrl())) {
                return;
            }

            fragment = WebViewSectionFragment.newInstance(sectionId);
            // This web section is added without clearing the back stack, so it stacks on the
            // current screen.
            addToBackStack = true;
        }

        // Only the in-place home update reaches this with fragment null, so that case logs the
        // message and shows nothing new.
        if (fragment == null) {
            Logger.log(TAG, "can't switchToSection if sectionId doesn't match!");
        } else
            showFragment(fragment, sectionId, addToBackStack);
    }

    @Override
    public void onBackPressed() {
        // An open menu absorbs the back press before any screen change.
        if (isMenuOpen()) {
            closeMenu();
            return;
        }

        switch(getSupportFragmentManager().getBackStackEntryCount()) {
            case 0:
                // With an empty back stack and a bound service, back kills the service instead of
                // taking the default back handling.
                if (getServiceConnector().isBound()) {
                    getServiceConnector().getService().killService();
                } else {
                    super.onBackPressed();
                }
                break;
            case 1:
                super.onBackPressed();
                // stiamo uscendo dalla MainFragment che e' la PRIMA agganciata ed ora siamo a 0.
                // annullare per riportare alla resume come all'avvio
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    currentFragment = null;
                }
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates; teardown of the handler and panel is not done here.
        super.onDestroy();
    }
}
