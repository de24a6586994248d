/*
 * Runs the home map screen: it hosts a child map fragment, draws POI markers from the bound
 * service, lets the camera follow the user's position or stay free (the track mode), and shows
 * status cards when connectivity or location is missing, along with a favorites strip and buttons
 * that open other sections. onCreate reads an optional input POI from the arguments, onCreateView
 * looks up the views, onActivityCreated creates the map fragment (at once, or after the sliding
 * menu closes), the POI card and the favorites adapter, and onMapReady configures the map, applies
 * the track mode and places the camera. Service, location, POI and map callbacks all funnel into
 * updateMarkersIfReady, which retries until the service returns a non-empty POI list and then
 * applies any pending input POI. The fields trackMode, markersLoaded, positionInitialized and
 * inputPoi are shared by these paths, and the destinations list, the track mode and
 * lowerPagerPosition survive state saving.
 */
package it.lorravio.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import it.lorravio.LorraVioActivity;
import it.lorravio.LorraVioApplication;
import it.lorravio.activity.PathActivity;
import it.lorravio.activity.SosActivity;
import it.lorravio.activity.TravelActivity;
import it.lorravio.activity.WizardActivity;
import it.lorravio.adapter.HomeFavoritesAdapter;
import it.lorravio.data.RouteBean;
import it.lorravio.data.SavedDestination;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.fragment.dialog.ChooseDestinationPathDialogFragment;
import it.lorravio.fragment.dialog.POIFilterListDialogFragment;
import it.lorravio.fragment.dialog.TutorialReDoDialogFragment;
import it.lorravio.fragment.path.PathSummaryFragment;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.preferences.ConfigPreferences;
import it.lorravio.preferences.PoiFilterPreferences;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.routing.RouteMapper;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.poi.card.DefaultPoiCardController;
import it.lorravio.ui.showcase.MyWayShowcaseView;
import it.lorravio.ui.showcase.ViewTarget;
import it.lorravio.ui.spacing.SpacingItemDecoration;
import it.lorravio.ui.support.ActionBarUtils;
import it.lorravio.ui.support.ClickBinder;
import it.lorravio.ui.support.ComfortPanel;
import it.lorravio.ui.support.MapMarkerUtils;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.open.androidlab.activity.base.SlidingMenuController;
import it.open.androidlab.ui.listener.GestureDetectorLayout;
import it.open.androidlab.ui.listener.ThrottledClickListener;
import it.open.androidlab.ui.util.CustomTypefaceSpan;
import it.open.androidlab.ui.util.TypefaceCache;
import it.open.androidlab.util.FragmentUtils;
import it.open.androidlab.util.ListUtils;
import it.open.androidlab.util.LocationUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.listener.OnExtendedMapClickListener;
import it.openreply.qmaplibrary.listener.OnExtendedMarkerClickListener;
import it.openreply.qmaplibrary.net.model.Destination;
import it.openreply.qmaplibrary.net.model.LocalPOIBean;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.utils.BackgroundExecutor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the home screen. It acts as the camera listener and map-ready callback for the
 * map fragment, the click listener for the favorites adapter, and the callback target for the
 * destination chooser and POI filter dialogs, so each of those is handed this instance.
 */
public abstract class AbstractHomeFragment extends LorraVioServiceBaseFragment implements
        GoogleMap.OnCameraChangeListener, OnMapReadyCallback, HomeFavoritesAdapter.FavoriteClickListener,
        ChooseDestinationPathDialogFragment.DestinationSelectedListener,
        POIFilterListDialogFragment.FilterChangeListener {

    /**
     * Bundle keys used by onSaveInstanceState and read back by restoreStatus.
     */
    private static final String PERSISTENCE_KEY_DESTINATIONS = "persistence_key_destinations";
    private static final String PERSISTENCE_KEY_STATE = "persistence_key_state";
    private static final String PERSISTENCE_CURRENT_LOWER_PAGER_POSITION =
            "persistence_current_lower_pager_position";
    /**
     * Used both as the log tag and as the fragment tag of the destination chooser dialog.
     */
    public static final String TAG = AbstractHomeFragment.class.getSimpleName();

    /**
     * Argument keys written by createArguments and read only on first creation in onCreate.
     */
    private static final String BUNDLE_INPUT_POI = "bundle_input_poi";
    private static final String BUNDLE_INPUT_POI_AUTO_OPEN = "bundle_input_poi_auto_open";

    /**
     * TRACK keeps the camera following the user and shows the favorites strip. UNTRACK frees the
     * camera, hides the favorites and shows the track button so the user can return to following.
     */
    private enum TrackMode {
        TRACK, UNTRACK
    }

    /**
     * Saved and restored with the instance state; this class does not read it otherwise, so the
     * value is there for subclasses.
     */
    protected int lowerPagerPosition;
    /**
     * Null until onActivityCreated adds it, or until the sliding menu closes if the menu was open
     * then. On restore it is found again through the child fragment manager.
     */
    protected LorraVioMapFragment mapFragment;
    private BroadcastReceiver selectMenuReceiver;
    private GestureDetectorLayout gestureLayout;
    private View comfortMessageButton;
    /**
     * Becomes true only when an update sees a non-empty aggregated POI list. Until then, location,
     * service and map callbacks keep retrying updateMarkersIfReady.
     */
    private boolean markersLoaded = false;

    private View menuButton;
    private View bottomButtonsContainer;
    private View topIconsContainer;

    private RecyclerView favoritesList;
    private HomeFavoritesAdapter favoritesAdapter;

    private View trackButton;
    private View searchButton;
    private View sosButton;
    private ImageButton poiPanelButton;

    private View myPathButton;
    private View startTravelButton;

    private View noInfoContainer;
    private View noConnectivityCard;
    private View noGpsCard;
    private TextView noGpsText;

    private ViewGroup poiInfoCardContainer;
    private DefaultPoiCardController poiInfoCard;

    private ComfortPanel comfortMessageView;

    /**
     * Set once the camera has been placed for the first time. Later calls to initMapPosition then
     * only retry the marker load.
     */
    private boolean positionInitialized;

    /**
     * Decides in onCreateView whether an existing map fragment should be looked up instead of
     * adding a second one.
     */
    private boolean hasSavedState;
    /**
     * Destinations picked in the chooser dialog. The list is created empty on first creation and
     * otherwise comes back from the saved state.
     */
    private List<Destination> destinations;
    private boolean firstCreate;
    /**
     * POI to center on. handleInputPoi clears it as soon as it acts on it, so it is applied once
     * per value.
     */
    private POI inputPoi;
    /**
     * When true, the POI card for the input POI opens after its marker has been selected.
     */
    private boolean autoOpenPoi;

    private Typeface regularFont;
    private Typeface boldFont;
    /**
     * TRACK by default; replaced by the saved value on restore and applied to the map in
     * onMapReady.
     */
    private TrackMode trackMode = TrackMode.TRACK;

    /**
     * The card is hidden and the marker deselected first, so no card stays open for a POI that the
     * new filter may hide from the map.
     */
    @Override
    public void onFilterChanged(POIConfig.Filter filter, boolean checked) {
        poiInfoCard.hideCard();
        mapFragment.deselectCurrentMarker();
        MapMarkerUtils.applyFilter(mapFragment, filter, checked);
    }

    /**
     * Markers can be drawn only once the service is bound, so this is one of the points that
     * retries the marker load.
     */
    @Override
    public void onServiceReady(LorraVioService service) {
        super.onServiceReady(service);

        // As the activity does: the message the service already holds shows at once, not only at
        // the next refresh.
        onComfortMessageChanged(service.getComfortMessage());

        // The service callback can arrive while the fragment is detached or before the map
        // fragment exists; in both cases the later map-ready path loads the markers instead.
        if (isAdded() && mapFragment != null) {
            if (!markersLoaded) {
                updateMarkersIfReady();
            }
        }
    }


    /**
     * Before onActivityCreated the panel does not exist yet, so the message is only passed to the
     * superclass; onServiceReady shows the current message again once the service is ready.
     */
    @Override
    public void onComfortMessageChanged(ComfortMessageBean message) {
        super.onComfortMessageChanged(message);

        // The panel shows the message, and the action bar button is bound so that tapping it acts
        // on this message, with "main" passed as the screen name.
        if (comfortMessageView != null) {
            comfortMessageView.showPanel(message);
            comfortMessageView.bindPanelClick(comfortMessageButton, message, "main");
        }
    }

    /**
     * A second chance to apply an input POI that arrived before the map was ready.
     */
    @Override
    public void onDataSetup() {
        super.onDataSetup();
        handleInputPoi();
    }

    /**
     * Unlike the service and location callbacks, a new POI list redraws the markers even after
     * markersLoaded is true, so changes to the list reach the map.
     */
    @Override
    public void onPoisChanged(List<POI> poiList) {
        super.onPoisChanged(poiList);

        if (isAdded()) {
            Logger.log(TAG, "[GenericPOIIconUtils]\n######### onReceivePOIListUpdate executed! #######\n");

            if (mapFragment != null) {
                if (getNotifier().isBound()) {
                    updateMarkersIfReady();
                }
            }
        }
    }

    /**
     * Only retries while no markers have been loaded, so regular position updates do not redraw
     * the markers each time.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        if (mapFragment != null) {
            if (getNotifier().isBound()) {
                if (!markersLoaded) {
                    updateMarkersIfReady();
                }
            }
        }
    }

    /**
     * Location and network changes both recompute which status card is visible.
     */
    @Override
    public void onLocationAvailabilityChanged(boolean available) {
        super.onLocationAvailabilityChanged(available);
        updateStatusCards();
    }

    @Override
    public void onNetworkConnectionChanged(boolean available) {
        super.onNetworkConnectionChanged(available);
        updateStatusCards();
    }

    /**
     * The field is stored first because updateStatusCards and the gesture handling read trackMode.
     * Both branches touch trackButton and favoritesList without null checks, so this must run only
     * after onCreateView.
     */
    private void applyTrackMode(TrackMode mode) {
        trackMode = mode;

        switch (trackMode) {
            case TRACK:
                if (mapFragment != null) {
                    // Tracking uses the configured marker speed for the custom location marker.
                    mapFragment.setMyLocationTrackingEnabled(true, QMapConfiguration.getMyLocationCustomMarkerSpeed());

                    if (mapFragment.getExtendedMap() != null) {
                        // Jumps without animation to the service's last known position so that
                        // following starts from the user's location.
                        mapFragment.getExtendedMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(LorraVioService.getLastPosition()));
                    }
                }

                trackButton.setVisibility(View.GONE);
                // The favorites come back only if the other controls are showing; a map tap that
                // hid them keeps them hidden.
                favoritesList.setVisibility(areControlsVisible() ? View.VISIBLE : View.GONE);
                // Re-arms drag detection, so the next drag switches back to UNTRACK.
                setupGestureListener();
                updateStatusCards();
                break;
            case UNTRACK:
                // Tracking is turned off with speed 0; the favorites are hidden and the track
                // button is shown so the user can recenter.
                if (mapFragment != null) {
                    mapFragment.setMyLocationTrackingEnabled(false, 0);
                }

                favoritesList.setVisibility(View.GONE);
                trackButton.setVisibility(View.VISIBLE);
                updateStatusCards();
                break;
        }
    }

    /**
     * Builds the arguments onCreate reads. For example, createArguments(poi, true) makes the
     * screen center on poi and open its card once markers are ready.
     */
    public static Bundle createArguments(POI inputPoi, boolean autoOpen) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_INPUT_POI, inputPoi);
        args.putBoolean(BUNDLE_INPUT_POI_AUTO_OPEN, autoOpen);
        return args;
    }

    /**
     * Only a first creation reads the arguments; after re-creation the input POI is not taken
     * again, so a POI the user has already seen does not reopen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstCreate = savedInstanceState == null;
        Logger.log("input_poi", "onCreate: " + firstCreate);

        // A fresh, empty destinations list exists only on first creation; otherwise restoreStatus
        // supplies it.
        if (savedInstanceState == null) {
            destinations = new ArrayList<>();

            if (getArguments() != null) {
                inputPoi = (POI) getArguments().getSerializable(BUNDLE_INPUT_POI);
                Logger.log("input_poi", "onCreate: " + inputPoi);
                autoOpenPoi = getArguments().getBoolean(BUNDLE_INPUT_POI_AUTO_OPEN);
            }
        }
    }

    /**
     * Can be called on a live fragment. handleInputPoi acts at once if the map fragment exists,
     * and otherwise the POI waits for a later data or marker callback.
     */
    public void setInputPoi(POI inputPoi, boolean autoOpen) {
        this.inputPoi = inputPoi;
        this.autoOpenPoi = autoOpen;
        handleInputPoi();
    }

    /**
     * Restores the three values that onSaveInstanceState writes, under the same keys.
     */
    @Override
    protected void restoreStatus(Bundle savedInstanceState) {
        super.restoreStatus(savedInstanceState);

        destinations = (List<Destination>) savedInstanceState.getSerializable(PERSISTENCE_KEY_DESTINATIONS);
        trackMode = (TrackMode) savedInstanceState.getSerializable(PERSISTENCE_KEY_STATE);
        lowerPagerPosition = savedInstanceState.getInt(PERSISTENCE_CURRENT_LOWER_PAGER_POSITION);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list is stored as Serializable, so each Destination in it has to be serializable as
        // well.
        outState.putSerializable(PERSISTENCE_KEY_DESTINATIONS, (Serializable) destinations);
        outState.putSerializable(PERSISTENCE_KEY_STATE, trackMode);
        outState.putInt(PERSISTENCE_CURRENT_LOWER_PAGER_POSITION, lowerPagerPosition);
    }

    /**
     * Only looks up the views; the listeners, the map fragment and the adapter are set up later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_home, container, false);

        comfortMessageButton = mContentView.findViewById(R.id.home_action_bar_btn_comfort_message);

        hasSavedState = savedInstanceState != null;
        menuButton = mContentView.findViewById(R.id.home_btn_menu);

        // After re-creation the child fragment manager already holds the earlier map fragment, so
        // it is reused; adding a new one would place a second map in the same container.
        if (hasSavedState) {
            mapFragment = (LorraVioMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map_home);
        }

        gestureLayout = (GestureDetectorLayout) mContentView.findViewById(R.id.gesture_detector);
        bottomButtonsContainer = mContentView.findViewById(R.id.container_btns_bottom);
        topIconsContainer = mContentView.findViewById(R.id.travel_top_icons_container);
        trackButton = mContentView.findViewById(R.id.map_btn_track);
        searchButton = mContentView.findViewById(R.id.btn_search_button);
        sosButton = mContentView.findViewById(R.id.home_btn_sos);
        poiPanelButton = (ImageButton) mContentView.findViewById(R.id.map_btn_poi_panel);
        myPathButton = mContentView.findViewById(R.id.btn_my_path);
        startTravelButton = mContentView.findViewById(R.id.btn_start_travel);
        favoritesList = (RecyclerView) mContentView.findViewById(R.id.home_list_favorites);
        noInfoContainer = mContentView.findViewById(R.id.map_cards_no_info_container);
        noConnectivityCard = mContentView.findViewById(R.id.card_no_connectivity);
        noGpsCard = mContentView.findViewById(R.id.card_no_gps);
        noGpsText = (TextView) mContentView.findViewById(R.id.tv_card_no_gps);
        poiInfoCardContainer = (ViewGroup) mContentView.findViewById(R.id.poi_info_card_container);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The comfort panel is created here, so comfort messages that arrive before this point are
        // not shown.
        comfortMessageView = new ComfortPanel(getActivity());

        // Toggles the sliding menu through the bridge: closes it when it is open, opens it
        // otherwise.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBridge.castTo(SlidingMenuController.class).isMenuOpen()) {
                    mBridge.castTo(SlidingMenuController.class).closeMenu();
                } else {
                    mBridge.castTo(SlidingMenuController.class).openMenu();
                }
            }
        });

        ClickBinder.bindClick(getActivity(), R.id.my_way_logo);

        regularFont = TypefaceCache.loadTypeface(getActivity(), "font/helvetica-neue-regular.otf");
        boldFont = TypefaceCache.loadTypeface(getActivity(), "font/helvetica-neue-bold.otf");
        // The tutorial runs only while the flag is unset. The flag is set right after the tutorial
        // is scheduled, so it shows at most once unless the flag is cleared, as the redo dialog
        // can do.
        if (!PreferencesManager.getInstance().getFlag(PreferencesManager.FlagKey.HOME_FRAGMENT_TUTORIAL)) {
            showTutorial();
            PreferencesManager.getInstance().setFlag(PreferencesManager.FlagKey.HOME_FRAGMENT_TUTORIAL, true);
        }

        setupClickListeners();
        setupGestureListener();

        // The map is created only while the sliding menu is closed; if the menu is open, creation
        // waits for the menu's onClosed callback.
        boolean menuIsOpen = mBridge.castTo(SlidingMenuController.class).isMenuOpen();

        if (!menuIsOpen) {
            if (mapFragment == null) {
                mapFragment = LorraVioMapFragment.addTo(getChildFragmentManager(), R.id.fragment_map_home);
            }

            // Requests the map asynchronously; onMapReady does the map setup.
            mapFragment.getExtendedMapAsync(this);

        }

        if (menuIsOpen) {
            mBridge.castTo(SlidingMenuController.class).setCloseListener(new SlidingMenuController.CloseListener() {

                @Override
                public void onClose() {
                }

                // Runs once the menu has finished closing. The null check keeps a map fragment
                // created in the meantime from being added twice.
                @Override
                public void onClosed() {
                    if (mapFragment == null) {
                        Logger.log(TAG, "onPostCloseMenu map addTo");

                        // Failures while adding the map are only logged, so the screen can stay
                        // without a map.
                        try {
                            mapFragment = LorraVioMapFragment.addTo(getChildFragmentManager(), R.id.fragment_map_home, false);
                            mapFragment.getExtendedMapAsync(AbstractHomeFragment.this);
                        } catch (Exception e) {
                            Logger.log(TAG, "Problem with maps inflating: " + e.getMessage());
                        }
                    }
                }
            }, false);
        }

        // The map fragment passed here can still be null when the menu was open, because the map
        // is added only after the menu closes.
        poiInfoCard = new DefaultPoiCardController(getActivity(), poiInfoCardContainer, mapFragment, getNotifier(), "home");

        //configuro la recyclerview dei preferiti
        favoritesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Spacing between the favorite items, with a separate value for the final item.
        favoritesList.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.view_favorite_space),
                getResources().getDimensionPixelSize(R.dimen.view_favorite_space_final)));

        // Starts with no items; onResume loads the saved favorites and passes them in.
        favoritesAdapter = new HomeFavoritesAdapter(getActivity(), null, this);
        favoritesList.setAdapter(favoritesAdapter);
    }

    /**
     * Posted to the view so it runs after layout, when the buttons have measured widths for the
     * showcase radius. The route showcase on the path button shows first, its dismissal shows the
     * start-travel showcase, and that one's dismissal offers the tutorial redo dialog.
     */
    private void showTutorial() {
        getView().post(new Runnable() {

            @Override
            public void run() {
                String routeString = getString(it.obtazo.R.string.tutorial_btn_mode_route);
                String boldString = getString(it.obtazo.R.string.tutorial_btn_mode_route_bold_part);
                SpannableStringBuilder routeTutorial = new SpannableStringBuilder(routeString);
                CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("", regularFont);
                // Only the part found through boldString gets the bold font; the rest gets the
                // regular font. For example, with a 20-character text whose bold part starts at
                // index 8 and is 5 long, the regular span covers 0 to 7 exclusive, the bold span 8
                // to 13, and the last regular span 14 to 20, so the characters at 7 and 13 take no
                // custom typeface.
                routeTutorial.setSpan(boldSpan, 0, routeString.indexOf(boldString) - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                CustomTypefaceSpan boldSpan2 = new CustomTypefaceSpan("", boldFont);
                routeTutorial.setSpan(boldSpan2, routeString.indexOf(boldString), routeString.indexOf(boldString) + boldString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                CustomTypefaceSpan boldSpan3 = new CustomTypefaceSpan("", regularFont);
                routeTutorial.setSpan(boldSpan3, routeString.indexOf(boldString) + boldString.length() + 1, routeString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                String startTravelString = getString(it.obtazo.R.string.tutorial_btn_start_travel);
                String startTravelBoldString = getString(it.obtazo.R.string.tutorial_btn_start_travel_bold_part);
                SpannableStringBuilder startTravelTutorial = new SpannableStringBuilder(startTravelString);
                CustomTypefaceSpan startTravelSpan1 = new CustomTypefaceSpan("", regularFont);
                startTravelTutorial.setSpan(startTravelSpan1, 0, startTravelString.indexOf(startTravelBoldString) - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                CustomTypefaceSpan startTravelSpan2 = new CustomTypefaceSpan("", boldFont);
                startTravelTutorial.setSpan(startTravelSpan2, startTravelString.indexOf(startTravelBoldString), startTravelString.indexOf(startTravelBoldString) + startTravelBoldString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                CustomTypefaceSpan startTravelSpan3 = new CustomTypefaceSpan("", regularFont);
                startTravelTutorial.setSpan(startTravelSpan3, startTravelString.indexOf(startTravelBoldString) + startTravelBoldString.length() + 1, startTravelString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                // Built here but not shown; it is shown from the first showcase's dismiss
                // listener, which sets the order of the tutorial steps.
                final MyWayShowcaseView showcase = new MyWayShowcaseView.Builder(getActivity(), new ViewTarget(startTravelButton))
                        .setRadius(startTravelButton.getMeasuredWidth() / 2)
                        .setMessage(startTravelTutorial)
                        .setDismissListener(new MyWayShowcaseView.DismissListener() {

                            @Override
                            public void onDismiss() {
                                TutorialReDoDialogFragment.newInstance(PreferencesManager.FlagKey.HOME_FRAGMENT_TUTORIAL).show(getActivity().getSupportFragmentManager(), TutorialReDoDialogFragment.TAG);
                            }
                        }).build();

                new MyWayShowcaseView.Builder(getActivity(), new ViewTarget(myPathButton))
                        .setRadius(myPathButton.getMeasuredWidth() / 2)
                        .setMessage(routeTutorial)
                        .setDismissListener(new MyWayShowcaseView.DismissListener() {

                            @Override
                            public void onDismiss() {
                                showcase.show();
                            }
                        }).build().show();
            }
        });
    }

    /**
     * The marker visibility and the satellite tile setting are refreshed on each resume because
     * the filter preferences may have changed on another screen. The saved favorites are read on a
     * background executor and handed to the adapter on the main thread through mHandler.
     */
    @Override
    public void onResume() {
        super.onResume();
        LorraVioApplication.getInstance().getTracker().sendHomeScreen();

        // Skips all view work if the fragment is no longer attached when it resumes.
        if (FragmentUtils.isAttached(this)) {
            if (mapFragment != null && mapFragment.getExtendedMap() != null) {
                MapMarkerUtils.updateMarkersVisibility(mapFragment);
                mapFragment.updateMapTilesManagement(
                        PoiFilterPreferences.isFilterEnabled(getContext(), "filtro_SAT"));
            }

            ActionBarUtils.hideActionBar(getActivity());
            updateStatusCards();

            BackgroundExecutor.getInstance().exec(new Runnable() {

                @Override
                public void run() {
                    // The fragment can be detached by the time the background task runs, in which
                    // case no favorites are loaded.
                    if (isAdded()) {
                        synchronized (this) {
                            final List<SavedDestination> saved = LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().findAll();
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    favoritesAdapter.setItems(saved);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Called by the favorites adapter when there are no favorites; it opens the wizard section.
     */
    @Override
    public void onEmptyClick() {
        LorraVioApplication.getInstance().getTracker().trackHomeWizardTap();
        mBridge.switchToSection(WizardActivity.TAG);
    }

    /**
     * Opens the path summary section with the route of the favorite that was tapped.
     */
    @Override
    public void onFavoriteClick(SavedDestination destination, RouteBean route) {
        mBridge.switchToSection(PathSummaryFragment.TAG, route);
    }

    /**
     * The receiver is registered in onStart and unregistered in onStop, so menu selection
     * broadcasts reach it only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        selectMenuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (FragmentUtils.isAttached(AbstractHomeFragment.this)) {
                    // A missing extra counts as -1. For example, an intent without the extra or
                    // with -1 closes the menu, while position 2 leaves it as it is.
                    if (-1 == intent.getIntExtra("select_menu_position_extra", -1)) {
                        mBridge.castTo(SlidingMenuController.class).closeMenu();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(selectMenuReceiver, new IntentFilter("select_menu_position"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The comfort panel is removed on stop; onActivityCreated must have run before this, or
        // comfortMessageView is still null.
        comfortMessageView.removePanel();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(selectMenuReceiver);
    }

    /**
     * Does nothing if the fragment has been detached or the map fragment has not been set by the
     * time the map arrives.
     */
    @Override
    public void onMapReady(final GoogleMap map) {

        if (isAdded() && mapFragment != null) {
            map.getUiSettings().setCompassEnabled(false);
            // Applies the current or restored track mode to the map that has just arrived.
            applyTrackMode(trackMode);
            MapMarkerUtils.updateMarkersVisibility(mapFragment);
            mapFragment.updateMapTilesManagement(
                    PoiFilterPreferences.isFilterEnabled(getContext(), "filtro_SAT"));
            // After one second the traffic tiles are refreshed and the traffic overlay is enabled,
            // provided the fragment is still added.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isAdded()) {

                        mapFragment.refreshTileTrafficHard();
                        mapFragment.enableTrafficOverlay(true);
                    }
                }
            }, 1000);
            // Turns on the custom my-location marker with the configured speed and the in-travel
            // position icon.
            mapFragment.setMyLocationExtendedEnabled(true, QMapConfiguration.getMyLocationCustomMarkerSpeed(), R.drawable.map_mark_posizione_3_inviaggio);

            if (getNotifier().isBound()) {
                mapFragment.setMarkerVisibilityByZoom(QMapConfiguration.getPOIConfig());
            }

            if (getNotifier().isBound()) {
                if (!markersLoaded) {
                    updateMarkersIfReady();
                }
            }

            // Tapping a marker opens its POI card and re-arms drag detection. Returning true
            // consumes the click, so the map's own marker handling does not run.
            mapFragment.setOnExtendedMarkerClickListener(new OnExtendedMarkerClickListener() {
                @Override
                public boolean onExtendedMarkerClick(Marker marker, POI poi, Marker ghost, POI ghostPoi) {
                    LorraVioApplication.getInstance().getTracker().trackPoiMarkerSelect("home", poi.getType());
                    poiInfoCard.showPoiCard(poi);
                    setupGestureListener();
                    return true;
                }
            });

            // A map tap closes an open POI card first; only when no card is visible does it toggle
            // the controls.
            mapFragment.setOnExtendedMapClickListener(new OnExtendedMapClickListener() {
                @Override
                public void onExtendedMapClick(LatLng latLng, Marker marker, POI poi) {
                    if (!poiInfoCard.isCardVisible()) {
                        setControlsVisible(!areControlsVisible());
                    } else {
                        poiInfoCard.hideCard();
                    }
                }
            });

            mapFragment.setOnCameraChangeListener(this);
            // Placing the camera comes last, after the listeners have been registered.
            initMapPosition();
        }
    }

    /**
     * The favorites follow the controls only in TRACK mode; in UNTRACK they stay hidden even when
     * the controls are shown.
     */
    private void setControlsVisible(boolean visible) {

        if (visible) {
            menuButton.setVisibility(View.VISIBLE);
            poiPanelButton.setVisibility(View.VISIBLE);
            bottomButtonsContainer.setVisibility(View.VISIBLE);
            favoritesList.setVisibility(
                    trackMode == TrackMode.TRACK ? View.VISIBLE : View.GONE);
        } else {
            menuButton.setVisibility(View.GONE);
            poiPanelButton.setVisibility(View.GONE);
            bottomButtonsContainer.setVisibility(View.GONE);
            favoritesList.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the menu button, the POI panel button and the bottom buttons are all visible;
     * the favorites list is not part of the check.
     */
    private boolean areControlsVisible() {
        return menuButton.getVisibility() == View.VISIBLE &&
                poiPanelButton.getVisibility() == View.VISIBLE &&
                bottomButtonsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Places the camera once: on the input POI, without tracking, if there is one, otherwise on
     * the service's last position. If no position is known, positionInitialized stays false and a
     * later call tries again.
     */
    private void initMapPosition() {
        if (!FragmentUtils.isAttached(this)) {
            return;
        }

        if (mapFragment == null) {
            return;
        }

        // After the first placement, further calls (for example from a new onMapReady) only retry
        // the marker load and leave the camera where it is.
        if (positionInitialized) {
            if (!markersLoaded) {
                updateMarkersIfReady();
            }

            return;
        }

        LatLng initialPosition = null;

        if (inputPoi != null) {
            applyTrackMode(TrackMode.UNTRACK);
            initialPosition = RouteMapper.getLatLngFromPOI(inputPoi);
        } else {
            initialPosition = LorraVioService.getLastPosition();
        }

        if (initialPosition == null) {
            return;
        }

        if (mapFragment == null) {
            return;
        }

        positionInitialized = true;

        // Despite its name this value is a zoom level. An input POI forces it to 0 so the cached
        // zoom is ignored. For example, a cached zoom of 15 moves the camera to the position at
        // zoom 15, while 0 falls through to the checks below.
        float cachedMapPosition = inputPoi != null ? 0 : mBridge.castTo(LorraVioActivity.class).getLastMapZoom();

        if (cachedMapPosition > 0) {
            mapFragment.getExtendedMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(initialPosition, cachedMapPosition));
            if (getNotifier().isBound()) {
                if (!markersLoaded) {
                    updateMarkersIfReady();
                }
            }
        } else if (initialPosition.equals(Constants.POSITION_DEFAULT)) {
            if (getNotifier().isBound()) {
                if (!markersLoaded) {
                    updateMarkersIfReady();
                }
            }
            //se sono alla posizione di default allora non mostro una determinata visible area perché sarebbe nulla
            return;
        } else {
            // Frames the configured visible area around the position. Once the map has loaded, its
            // zoom is cached in the activity so that the next placement takes the cached-zoom
            // branch.
            mapFragment.setPositionWithRange(initialPosition, ConfigPreferences.getMainPageVisibleArea(), new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (FragmentUtils.isAttached(AbstractHomeFragment.this)) {
                        mBridge.castTo(LorraVioActivity.class).setLastMapZoom(mapFragment.getExtendedMap().getCameraPosition().zoom);
                        if (getNotifier().isBound()) {
                            if (!markersLoaded) {
                                updateMarkersIfReady();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires a bound service and a POI config with an attribute map; without them it returns and
     * a later callback tries again. The zoom-based visibility is set only before the first load,
     * the markers are refreshed on every pass, and the input POI is handled after the refresh so
     * its marker can be selected.
     */
    private void updateMarkersIfReady() {
        if (getNotifier().isBound()) {
            if (QMapConfiguration.getPOIConfig() == null) {
                return;
            }

            if (!(QMapConfiguration.getPOIConfig().getAttributeMap() != null)) {
                return;
            }

            if (!markersLoaded) {
                mapFragment.setMarkerVisibilityByZoom(QMapConfiguration.getPOIConfig());
            }

            // For example, an empty or missing list leaves markersLoaded false, so the next
            // location update calls this again; a list with 40 POIs makes it true and stops those
            // retries.
            markersLoaded = !ListUtils.isEmpty(getNotifier().getService().getAggregatedPOIList());

            refreshMarkers();

            handleInputPoi();
        }
    }

    /**
     * Se necessario centra la mappa sul poi passato in input come argomento
     */
    private void handleInputPoi() {
        Logger.log("input_poi", "manageInputPOI: " + inputPoi);

        if (inputPoi == null) {
            return;
        }

        if (mapFragment == null) {
            return;
        }

        // Clears any selection and open card and stops tracking, so following the user does not
        // pull the camera away from the POI.
        mapFragment.deselectCurrentMarker();
        poiInfoCard.hideCard();
        applyTrackMode(TrackMode.UNTRACK);

        // A POI with type custom_position must be a LocalPOIBean for this cast. It is added as a
        // local marker, with no camera move or card.
        if ("custom_position".equals(inputPoi.getType())) {
            //qui devo creare un local poi e trattarlo come se fosse un poi di sistema
            mapFragment.addLocalMarker((LocalPOIBean) inputPoi);
            inputPoi = null;
        } else {
            // The POI is kept in a final local variable because the field is cleared before the
            // delayed runnable reads it.
            final POI input = inputPoi;
            inputPoi = null;

            // Runs 100 ms later, then centers on the POI at zoom 13 and selects its marker.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isAdded() && input != null) {
                        try {
                            // A failed camera move is only logged; the marker selection is still
                            // attempted.
                            mapFragment.getExtendedMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(RouteMapper.getLatLngFromPOI(input), 13f));
                        } catch (Exception e) {
                            Logger.log("input_poi", "manageInputPOI error: " + e.getMessage());
                        }
                        mapFragment.selectMarkerByPOI(input);

                        if (autoOpenPoi) {
                            poiInfoCard.showPoiCard(input);
                        }
                    }
                }
            }, 100);
        }
    }

    /*
     * Perform POI refresh
     */
    private void refreshMarkers() {
        Logger.log(TAG, "[GenericPOIIconUtils] refreshMarker check");

        if (getNotifier().isBound()) {
            if (QMapConfiguration.getPOIConfig() == null) {
                return;
            }

            if (!(QMapConfiguration.getPOIConfig().getAttributeMap() != null)) {
                return;
            }

            Logger.log(TAG, "[GenericPOIIconUtils] refreshMarker perform");

            mapFragment.refreshMarkers(getNotifier().getService().getAggregatedPOIList(), QMapConfiguration.getPOIConfig());
        }
    }

    /**
     * Muove la mappa al latlng
     */
    private void moveCamera(LatLng latLng) {
        if (latLng == null) {
            return;
        }

        // Keeps the map's camera zoom as the zoom of newLatLngZoom, so only the centre changes. A null
        // target is ignored.
        mapFragment.getExtendedMap().animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, mapFragment.getExtendedMap().getCameraPosition().zoom));
    }

    private void setupClickListeners() {
        // Buttons that only navigate switch sections through the bridge, and the tracker records
        // most of these taps.
        sosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBridge.switchToSection(SosActivity.TAG);
            }
        });

        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any press of the track button closes an open POI card first.
                poiInfoCard.hideCard();
                switch (trackMode) {
                    case TRACK:
                        LorraVioApplication.getInstance().getTracker().trackUserCenterSwitch("home", false);
                        applyTrackMode(TrackMode.UNTRACK);
                        break;
                    // Following resumes only if the service has a last position; otherwise the
                    // button press leaves the mode in UNTRACK.
                    case UNTRACK:
                        LorraVioApplication.getInstance().getTracker().trackUserCenterSwitch("home", true);
                        LatLng pos = LorraVioService.getLastPosition();
                        if (pos != null) {
                            moveCamera(pos);
                            applyTrackMode(TrackMode.TRACK);
                        }
                        break;
                }
            }
        });

        // The search button is hidden here but keeps its listener, so making it visible again is
        // enough to enable the destination chooser.
        searchButton.setVisibility(View.GONE);
        // The throttled listener takes the 1000 ms interval, so quick repeated taps do not open
        // several dialogs.
        searchButton.setOnClickListener(new ThrottledClickListener(1000L) {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                LorraVioApplication.getInstance().getTracker().trackAddressSearchOnMap("home");
                ChooseDestinationPathDialogFragment.newInstance(AbstractHomeFragment.this, 0).show(getActivity().getSupportFragmentManager(), TAG);
            }
        });

        poiPanelButton.setOnClickListener(new ThrottledClickListener(1000L) {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                LorraVioApplication.getInstance().getTracker().trackMapFiltersTap("home");
                POIFilterListDialogFragment.newInstance(AbstractHomeFragment.this).show(getActivity().getSupportFragmentManager(), POIFilterListDialogFragment.TAG);
            }
        });

        myPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LorraVioApplication.getInstance().getTracker().trackHomeRouteManagementTap();
                mBridge.switchToSection(PathActivity.TAG);
            }
        });

        startTravelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LorraVioApplication.getInstance().getTracker().trackHomeFollowMeTap();
                mBridge.switchToSection(TravelActivity.TAG);
            }
        });
    }

    /**
     * Any drag on the map area switches to UNTRACK, so panning stops the camera from following the
     * user; if a marker is selected, it is deselected and its card closed. This method is called
     * again after switching to TRACK and after a marker click.
     */
    private void setupGestureListener() {
        gestureLayout.beginTracking(true);
        gestureLayout.setUserDragEventListener(new GestureDetectorLayout.UserDragEventListener() {
            @Override
            public void onDragStarted() {
                if (mapFragment.getCurrentSelectedMarker() != null) {
                    mapFragment.deselectCurrentMarker();
                    poiInfoCard.hideCard();
                }

                applyTrackMode(TrackMode.UNTRACK);
            }
        });
    }

    /**
     * The destination is added to the saved list and shown as a marker. Its latitude and longitude
     * come as text and are parsed with Double.valueOf, which throws NumberFormatException on text
     * that is not numeric.
     */
    @Override
    public void onDestinationSelected(Destination destination, int icon) {
        destinations.add(destination);

        if (mapFragment != null) {
            mapFragment.addDestinationMarker(destination);
            double lat = Double.valueOf(destination.getLat());
            double lon = Double.valueOf(destination.getLon());
            moveCamera(new LatLng(lat, lon));
        }

        // Tracking is turned off after the camera move, so the camera stays on the chosen
        // destination instead of returning to the user.
        applyTrackMode(TrackMode.UNTRACK);
        poiInfoCard.hideCard();
        if (mapFragment != null) {
            mapFragment.deselectCurrentMarker();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Chooses at most one card, in order of priority: no connectivity, then no location, then the
     * container alone while tracking. For example, with the network up, location available and the
     * mode UNTRACK, the whole container is hidden.
     */
    private void updateStatusCards() {
        if (!FragmentUtils.isAttached(this)) {
            return;
        }

        if (!Logger.isConnected(getActivity())) {
            noInfoContainer.setVisibility(View.VISIBLE);
            noGpsCard.setVisibility(View.GONE);
            noConnectivityCard.setVisibility(View.VISIBLE);
        } else if (!LorraVioService.isLocationAvailable()) {
            noInfoContainer.setVisibility(View.VISIBLE);
            noConnectivityCard.setVisibility(View.GONE);
            noGpsCard.setVisibility(View.VISIBLE);
            // The label depends on whether location is enabled in the system settings, so the text
            // differs between a missing fix and disabled location.
            noGpsText.setText(LocationUtils.isLocationEnabled(getActivity()) ? it.obtazo.R.string.card_no_gps_label : R.string.card_no_gps_enabled_label);
        } else if (trackMode == TrackMode.TRACK) {
            noGpsCard.setVisibility(View.GONE);
            noConnectivityCard.setVisibility(View.GONE);
            noInfoContainer.setVisibility(View.VISIBLE);
        } else {
            noGpsCard.setVisibility(View.GONE);
            noConnectivityCard.setVisibility(View.GONE);
            noInfoContainer.setVisibility(View.GONE);
        }
    }
}
