/*
 * Map screen that hosts a child LorraVioMapFragment, shows POI markers from the bound
 * LorraVioService, follows or frees the camera around the user's position and shows a card for a
 * tapped POI. onCreate reads the arguments written by createArguments; a null redirect source
 * means a direct open, and otherwise marker display and the action bar follow that source.
 * onActivityCreated creates or reuses the map fragment and asks for the map, and onMapReady then
 * wires the map listeners and centers the camera once. The initial marker load is done by
 * whichever of onActivityCreated and onServiceReady first sees both a map fragment and a bound
 * service. Destinations and tracking state survive recreation in the saved bundle.
 */
package it.lorravio.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.PathActivity;
import it.lorravio.activity.TravelActivity;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.fragment.dialog.ChooseDestinationPathDialogFragment;
import it.lorravio.fragment.dialog.POIFilterListDialogFragment;
import it.lorravio.fragment.dialog.SimpleOneButtonDialogFragment;
import it.lorravio.fragment.webcam.RedirectUtils;
import it.lorravio.preferences.PoiFilterPreferences;
import it.lorravio.routing.RouteMapper;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.poi.card.DefaultPoiCardController;
import it.lorravio.ui.support.ActionBarUtils;
import it.lorravio.ui.support.MapMarkerUtils;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.open.androidlab.ui.listener.GestureDetectorLayout;
import it.open.androidlab.util.FragmentUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.listener.OnExtendedClusterMarkerClickListener;
import it.openreply.qmaplibrary.listener.OnExtendedMapClickListener;
import it.openreply.qmaplibrary.listener.OnExtendedMarkerClickListener;
import it.openreply.qmaplibrary.net.model.Destination;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.model.WonderfulCountryItinerary;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.preference.QMapConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractInfoTrafficFragment extends LorraVioServiceBaseFragment
        implements OnMapReadyCallback, ChooseDestinationPathDialogFragment.DestinationSelectedListener,
                    POIFilterListDialogFragment.FilterChangeListener,
                    SimpleOneButtonDialogFragment.ButtonClickListener {
    public static final String TAG = AbstractInfoTrafficFragment.class.getSimpleName();

    protected LorraVioMapFragment mapFragment;

    /**
     * Keys here must match those read in onCreate. startingBounds is unboxed by putFloat, so it
     * must not be null. It is later used as a camera zoom level, and 0 or less selects the default
     * camera.
     */
    protected static Bundle createArguments(String redirectSource, Float startingBounds, POI selectedPoi, WonderfulCountryItinerary selectedItinerary, boolean useConfig, boolean enableSearch) {
        Bundle args = new Bundle();
        args.putString("bundle_key_is_redirected_from_webcam", redirectSource);
        args.putFloat("bundle_key_starting_bounds", startingBounds);
        args.putSerializable("bundle_selected_poi", selectedPoi);
        args.putSerializable("bundle_selected_itinerary", selectedItinerary);
        args.putBoolean("bundle_use_config", useConfig);
        args.putBoolean("bundle_enable_search_btn", enableSearch);
        return args;
    }

    /**
     * TRACK keeps the camera following the user's location and hides the track button; UNTRACK
     * stops following and shows the button.
     */
    protected enum TrackingState {
        TRACK, UNTRACK;
    }

    protected POI selectedPoi;
    protected WonderfulCountryItinerary itinerary;

    protected DefaultPoiCardController poiCardController;

    private GestureDetectorLayout gestureLayout;

    // Top
    private View topIconsContainer;

    // Bottom
    private View trackButton, searchButton, myPathButton, startTravelButton;

    /**
     * True only when onCreate received no saved state; it gates the initial tracking state and the
     * start-up centering.
     */
    private boolean freshStart;
    private String redirectSource;
    /**
     * True when no redirect source was passed, meaning the screen was opened directly.
     */
    private boolean noRedirect;
    private Float startingBounds;
    private boolean useConfig, searchEnabled;

    /**
     * Search destinations: created empty on a fresh start, restored on recreation, appended in
     * onDestinationSelected and drawn as markers in onMapReady.
     */
    private List<Destination> destinations;
    private TrackingState trackingState;
    /**
     * Makes sure the service's POI list is pushed to the map only once at start, by whichever of
     * onActivityCreated or onServiceReady gets there first.
     */
    private boolean markersLoaded = false;
    /**
     * Set only after a centering pass completes without an exception, so a failed attempt is
     * retried by the next call to centerMapOnce.
     */
    private boolean centered;

    private ViewGroup cardContainer;

    @Override
    public void onServiceReady(LorraVioService service) {
        super.onServiceReady(service);

        // Covers the case where the service binds after the map fragment already exists; isAdded
        // skips the load for a detached fragment.
        if (mapFragment != null && !markersLoaded && isAdded()) {
            markersLoaded = true;
            onPoisChanged(service.getAggregatedPOIList());
        }

        // Drawing an itinerary needs service data, so centering is tried again here once the
        // service is available.
        if (mapFragment != null && freshStart && itinerary != null) {
            centerMapOnce();
        }
    }

    @Override
    public void onPoisChanged(List<POI> poiList) {
        Logger.log(TAG, "fragment receiver poi list size: " + poiList.size());
        if (mapFragment != null && isAdded()) {
            // There are three display modes. A direct open uses the configured POI config plus
            // zoom-based visibility. A redirect with useConfig uses the config alone. Any other
            // redirect shows the list without a config, with clustering enabled in
            // onActivityCreated.
            if (noRedirect) {
                mapFragment.refreshMarkers(poiList, QMapConfiguration.getPOIConfig());
                mapFragment.setMarkerVisibilityByZoom(QMapConfiguration.getPOIConfig());
            } else if (useConfig) {
                mapFragment.refreshMarkers(poiList, QMapConfiguration.getPOIConfig());
            } else {
                mapFragment.refreshMarkers(poiList);
            }
        }
    }

    @Override
    public void onFilterChanged(POIConfig.Filter filter, boolean newValue) {
        // The card and the selection are cleared before the filter is applied, so no card stays
        // open for a marker the filter may hide. This relies on poiCardController and mapFragment
        // having been set in onActivityCreated.
        poiCardController.hideCard();
        mapFragment.deselectCurrentMarker();
        MapMarkerUtils.applyFilter(mapFragment, filter, newValue);
    }

    protected void setTrackingState(TrackingState trackingState) {
        // The state is stored even while the map fragment is null, so it is saved and can be
        // re-applied by centerOnStart after recreation.
        this.trackingState = trackingState;

        switch (trackingState) {
            case TRACK:
                if (mapFragment != null) {
                    mapFragment.setMyLocationTrackingEnabled(true, QMapConfiguration.getMyLocationCustomMarkerSpeed());
                }

                trackButton.setVisibility(View.GONE);

                // Re-registers the drag listener so that a user drag switches back to UNTRACK.
                setupGestureListener();
                break;
            case UNTRACK:
                if (mapFragment != null) {
                    mapFragment.setMyLocationTrackingEnabled(false, 0);
                }

                trackButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Get the redirect
        redirectSource = getArguments().getString("bundle_key_is_redirected_from_webcam");
        // Marker display, clustering, camera start and the action bar all branch on this flag.
        noRedirect = redirectSource == null;

        //get starting bounds
        startingBounds = getArguments().getFloat("bundle_key_starting_bounds");

        // Get selectedPoi
        selectedPoi = (POI) getArguments().getSerializable("bundle_selected_poi");

        // Get selected Itinerary
        itinerary = (WonderfulCountryItinerary) getArguments().getSerializable("bundle_selected_itinerary");

        // Get use config
        useConfig = getArguments().getBoolean("bundle_use_config");

        //Enable/disable search button
        searchEnabled = getArguments().getBoolean("bundle_enable_search_btn");

        // Check state
        freshStart = savedInstanceState == null;
        // On recreation, destinations is left null here and is filled by restoreStatus from the
        // saved bundle.
        if (freshStart) {
            // First start
            destinations = new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void restoreStatus(Bundle savedInstanceState) {
        // Keys match those written in onSaveInstanceState.
        destinations = (List<Destination>) savedInstanceState.getSerializable("persistence_key_destinations");
        trackingState = (TrackingState) savedInstanceState.getSerializable("persistence_key_state");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // ArrayList implements Serializable, which makes this cast valid for the list created
            // in onCreate.
            outState.putSerializable("persistence_key_destinations", (Serializable) destinations);
            outState.putSerializable("persistence_key_state", trackingState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_infotraffic, container, false);

        // After recreation the child fragment manager has already restored the map fragment, so it
        // is looked up by its container id. On a fresh start mapFragment stays null until
        // onActivityCreated adds it.
        if (savedInstanceState != null) {
            mapFragment = (LorraVioMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_infotraffic);
        }

        gestureLayout = (GestureDetectorLayout) mContentView.findViewById(R.id.gesture_detector);

        topIconsContainer = mContentView.findViewById(R.id.travel_top_icons_container);

        // Bottom
        trackButton = mContentView.findViewById(R.id.map_btn_track);
        searchButton = mContentView.findViewById(R.id.btn_search_button);
        myPathButton = mContentView.findViewById(R.id.btn_my_path);
        startTravelButton = mContentView.findViewById(R.id.btn_start_travel);

        cardContainer = (ViewGroup) mContentView.findViewById(R.id.poi_info_card_container);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        searchButton.setVisibility(searchEnabled ? View.VISIBLE : View.GONE);

        // Only a fresh start creates the map fragment. If the service is already bound, markers
        // load now using the same three modes as onPoisChanged; otherwise onServiceReady loads
        // them.
        if (savedInstanceState == null) {
            // Create Map Fragment
            mapFragment = LorraVioMapFragment.addTo(getChildFragmentManager(), R.id.fragment_infotraffic);

            if (getNotifier().isBound() && markersLoaded == false) {
                markersLoaded = true;
                if (noRedirect) {
                    mapFragment.refreshMarkers(getNotifier().getService().getAggregatedPOIList(), QMapConfiguration.getPOIConfig());
                    mapFragment.setMarkerVisibilityByZoom(QMapConfiguration.getPOIConfig());
                } else if (useConfig) {
                    mapFragment.refreshMarkers(getNotifier().getService().getAggregatedPOIList(), QMapConfiguration.getPOIConfig());
                } else {
                    mapFragment.refreshMarkers(getNotifier().getService().getAggregatedPOIList());
                }
            }
        }

        // Clustering applies only to a redirect without config, and it is set on both fresh and
        // restored starts.
        if (!noRedirect && !useConfig) {
            mapFragment.setClusteringEnabled(true);
        }

        // The map is delivered asynchronously to onMapReady, where the listeners and the centering
        // are set up.
        mapFragment.getExtendedMapAsync(this);

        // Create card controller
        poiCardController = new DefaultPoiCardController(getActivity(), cardContainer, mapFragment, getNotifier(), RedirectUtils.getTrackingSection(redirectSource));

        // Gesture layout
        setupGestureListener();

        // Buttons
        setupButtons();

        // Action bar
        setupActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells RedirectUtils the screen is visible again for the current redirect source, which
        // is null on a direct open.
        RedirectUtils.onRedirectResumed(redirectSource);
    }

    /**
     * Setup the action bar taking into account the redirect source
     */
    private void setupActionBar() {
        // A direct open shows the fixed infotraffic title; a redirect lets RedirectUtils configure
        // the action bar for its source.
        if (noRedirect) {
            // Set title
            ActionBarUtils.showTitleRes(getActivity(), it.obtazo.R.string.main_menu_item_label_infotraffic, false);
        } else {
            RedirectUtils.setupActionBar(getActivity(), redirectSource);
        }
    }

    @Override
    public void onMapReady(final GoogleMap extendedMap) {
        if (mapFragment != null) {
            // Only a fresh start forces UNTRACK here; after recreation the restored state is
            // applied by centerOnStart.
            if (freshStart) {
                setTrackingState(TrackingState.UNTRACK);
            }

            // Satellite tiles follow the saved "filtro_SAT" filter preference.
            mapFragment.updateMapTilesManagement(PoiFilterPreferences.isFilterEnabled(getContext(), "filtro_SAT"));

            mapFragment.setMyLocationExtendedEnabled(true, QMapConfiguration.getMyLocationCustomMarkerSpeed(), R.drawable.map_mark_posizione_3_inviaggio);

            // Centering for fresh start
            centerMapOnce();

            // Centering is tried now and again once the tiles finish loading; the centered flag
            // limits it to one successful pass.
            mapFragment.setOnExtendedMapLoadedListener(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    centerMapOnce();
                }
            });

            // Add destinations (if any)
            mapFragment.addDestinationMarkers(destinations);
            // Map listener
            mapFragment.setOnExtendedClusterMarkerClickListener(new OnExtendedClusterMarkerClickListener() {
                @Override
                public boolean onExtendedClusterMarkerClick(Marker marker) {
                    // Tapping a cluster stops following the user and returns false, unlike the POI
                    // marker listener, which returns true after showing its card.
                    setTrackingState(TrackingState.UNTRACK);
                    return false;
                }
            });

            mapFragment.setOnExtendedMarkerClickListener(new OnExtendedMarkerClickListener() {
                @Override
                public boolean onExtendedMarkerClick(Marker marker, POI poi, Marker predecessor, POI predecessorPoi) {
                    LorraVioApplication.getInstance().getTracker().trackPoiMarkerSelect(RedirectUtils.getTrackingSection(redirectSource), poi.getType());
                    poiCardController.showPoiCard(poi);
                    // Re-registers the drag listener so that a later drag deselects this marker,
                    // hides the card and stops tracking.
                    setupGestureListener();
                    return true;
                }
            });

            mapFragment.setOnExtendedMapClickListener(new OnExtendedMapClickListener() {
                @Override
                public void onExtendedMapClick(LatLng latLng, Marker selectedCluster, POI selectedPoi) {
                    poiCardController.hideCard();
                }
            });

            // Both branches hide every marker and switch off the traffic overlay; a redirect then
            // shows only the markers whose POI type matches redirectSource.
            if (noRedirect) {
                resetTrafficLayer();
            } else {
                resetTrafficLayer();
                mapFragment.setMarkersVisibilityByPOIType(redirectSource, true);
            }
        }
    }


    private void centerMapOnce() {
        // Called from onMapReady, the map-loaded callback and onServiceReady. An exception from
        // either step is logged and leaves centered false, so the next caller tries again.
        if (!centered) {
            // Set first camera position
            try {
                moveCameraToStart();
                centerOnStart();
                centered = true;
            } catch(Exception e) {
                Logger.log(TAG, "errore nel centramento della mappa: " + e.getMessage());
            }

        }
    }

    /**
     * Center the map on startup on the itinerary, the selected POI or the tracked position
     */
    private void centerOnStart() {
        // On a fresh start there are four cases. A redirect with an itinerary draws it after 500
        // ms. A redirect with nothing selected starts tracking. A selected POI, from any source,
        // is zoomed to and shown in a card after 500 ms. A direct open with no POI keeps the
        // camera set by moveCameraToStart. On recreation the restored tracking state is
        // re-applied.
        if (freshStart) {
            if (selectedPoi == null && !noRedirect) {
                // Redirected without a selected POI
                if (itinerary != null) {

                    mHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Checked when the delay ends, because the fragment may have
                                    // been detached or the service unbound in the meantime. The
                                    // step POIs come from the service's country data.
                                    if (isAdded() && getNotifier().isBound()) {
                                        List<POI> stepList = RouteMapper.extractWonderfulCountryStepList(itinerary, getNotifier().getService().getWonderfulCountry());
                                        mapFragment.addItinerary(itinerary, stepList, true);
                                    }
                                }
                            }, 500);
                } else {
                    // No data, so just center the camera on us
                    setTrackingState(TrackingState.TRACK);
                }
            } else if (selectedPoi != null) { // A POI is selected
                // This runs only for a selected POI. A direct open without one keeps the camera
                // set by moveCameraToStart.
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // On a direct open, where markers are shown by zoom level, the
                                    // selected marker is forced visible before it is selected.
                                    if (noRedirect)
                                        mapFragment.forceMarkerVisibility(selectedPoi);
                                    if (selectedPoi != null) {
                                        // Jumps without animation to the POI at zoom 13, then
                                        // selects its marker and opens its card.
                                        mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(RouteMapper.getLatLngFromPOI(selectedPoi), 13));
                                        mapFragment.selectMarkerByPOI(selectedPoi);
                                        poiCardController.showPoiCard(selectedPoi);
                                    } else {
                                        // Here we need to show an error dialog
                                        SimpleOneButtonDialogFragment.newInstance(getString(R.string.social_service_error_title),
                                                getString(R.string.social_service_error_poi_not_retrieved_description),
                                                getString(it.obtazo.R.string.close),
                                                AbstractInfoTrafficFragment.this)
                                                .show(getActivity().getSupportFragmentManager(), SimpleOneButtonDialogFragment.TAG);

                                        if (LorraVioService.getLastLocation() != null) {
                                            mapFragment.centerMap(LorraVioService.getLastLocation(), 0, -1f);
                                        }
                                    }
                                }
                            }
                        }, 500);
            }
        } else {
            // Re-applies the restored state, turning map tracking on or off and showing or hiding
            // the track button to match.
            setTrackingState(trackingState);
        }
    }

    protected void moveCameraToStart() {
        // Runs only when neither an itinerary nor a POI was passed, because centerOnStart
        // positions the camera for those.
        if (itinerary == null && selectedPoi == null) {
            if (noRedirect) {
                // Move the camera to the last position
                LatLng lastPositon = LorraVioService.getLastPosition();
                if (lastPositon != null) {
                    // Example: startingBounds 0, the value getFloat returns in onCreate when the
                    // argument is absent, gives zoom 15, while startingBounds 10 gives zoom 10.
                    // With no last position the camera is left where it is.
                    if (startingBounds != null && startingBounds > 0f) {
                        mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(lastPositon, startingBounds.floatValue()));
                    } else {
                        mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(lastPositon, 15f));
                    }
                }
            } else {
                // A redirect with a positive startingBounds zooms on the last position; otherwise
                // the camera fits the whole Italy bounds with no padding.
                if (startingBounds != null && startingBounds > 0f) {
                    // Set camera coordinates to the last known position
                    final LatLng lastPositon = LorraVioService.getLastPosition();
                    mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(lastPositon, startingBounds.floatValue()));
                } else {
                    // move the camera to Italy
                    mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngBounds(Constants.ITALY_BOUNDS, 0));
                }
            }
        }
    }

    private void moveCameraTo(final LatLng latLng) {
        // Move camera to the given position but KEEP ZOOM
        if (latLng != null) {
            // Animated, and the zoom is read from the current camera, so only the center changes.
            mapFragment.getExtendedMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapFragment.getExtendedMap().getCameraPosition().zoom));
        }
    }

    private void setupButtons() {
        setupClickListeners();
    }

    private void setupGestureListener() {
        // Called at setup, when entering TRACK and after a marker click.
        gestureLayout.beginTracking(true);
        gestureLayout.setUserDragEventListener(new GestureDetectorLayout.UserDragEventListener() {
            @Override
            public void onDragStarted() {
                // A selected marker and its card are cleared only if a marker is selected; any
                // drag then stops following the user.
                if (mapFragment.getCurrentSelectedMarker() != null) {
                    mapFragment.deselectCurrentMarker();
                    poiCardController.hideCard();
                }
                setTrackingState(TrackingState.UNTRACK);
            }
        });
    }

    private void resetTrafficLayer() {
        // Skipped while the map fragment is not attached.
        if (FragmentUtils.isAttached(mapFragment)) {
            MapMarkerUtils.hideAllMarkers(mapFragment);
            mapFragment.enableTrafficOverlay(false);
        }
    }

    private void setupClickListeners() {
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poiCardController.hideCard();

                // Toggles the tracking state and logs the switch. Going to TRACK needs a last
                // known position: the camera is first animated there at the current zoom. Without
                // a position nothing changes beyond the hidden card.
                switch (trackingState) {
                    case TRACK:
                        LorraVioApplication.getInstance().getTracker().trackUserCenterSwitch(RedirectUtils.getTrackingSection(redirectSource),
                                false);

                        setTrackingState(TrackingState.UNTRACK);
                        break;
                    case UNTRACK:
                        LorraVioApplication.getInstance().getTracker().trackUserCenterSwitch(RedirectUtils.getTrackingSection(redirectSource), true);

                        // Move the camera ...
                        LatLng lastPosition = LorraVioService.getLastPosition();
                        if (lastPosition != null) {
                            // Move the camera only if we have one...
                            moveCameraTo(lastPosition);

                            setTrackingState(TrackingState.TRACK);
                        }
                        break;
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen destination comes back through onDestinationSelected, because this
                // fragment is passed as the listener.
                LorraVioApplication.getInstance().getTracker().trackAddressSearchOnMap(RedirectUtils.getTrackingSection(redirectSource));
                // Just show the choose destination fragment
                ChooseDestinationPathDialogFragment.newInstance(AbstractInfoTrafficFragment.this, 0)
                        .show(getActivity().getSupportFragmentManager(), TAG);
            }
        });

        myPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBridge switches the host to the path section; startTravelButton differs only in
                // the target tag.
                mBridge.switchToSection(PathActivity.TAG);
            }
        });

        startTravelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBridge.switchToSection(TravelActivity.TAG);
            }
        });
    }

    @Override
    public void onDestinationSelected(Destination destination, int itineraryIndex) {
        // Added to the list before drawing, so the destination is saved and redrawn in onMapReady
        // after recreation.
        destinations.add(destination);
        if (mapFragment != null) {
            mapFragment.addDestinationMarker(destination);

            // Move the camera as well
            double lat = Double.valueOf(destination.getLat());
            // Latitude and longitude arrive as strings; Double.valueOf throws
            // NumberFormatException for text that is not a number.
            double lng = Double.valueOf(destination.getLon());

            moveCameraTo(new LatLng(lat, lng));
        }

        // Untrack the travel path
        setTrackingState(TrackingState.UNTRACK);

        // Also hide eventally card and selected detail
        poiCardController.hideCard();
        mapFragment.deselectCurrentMarker();
    }

    @Override
    public void onButtonClick() {
    }
}
