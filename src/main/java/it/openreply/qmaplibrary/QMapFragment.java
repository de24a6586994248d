/*
 * Draws POI markers on a Google map inside a fragment, using the maps-extensions library, and
 * keeps each POI marker paired with its POI in a two-way map. Each marker's visibility comes from
 * the enabled POI types, per-type minimum zooms, and keep-alive and forced flags. The map arrives
 * asynchronously after onCreate, and onMapReady then installs zoom and camera limits, internal
 * listeners that forward to optional client listeners, and clustering if it was enabled earlier.
 * Every camera change recomputes zoom, visibility and cluster groups, and may schedule an
 * autocenter on the last tracked location. Between onStart and onStop, location broadcasts feed
 * the custom location marker and the tracking listener, and a timer refreshes the traffic tiles.
 * Marker sets are replaced, diffed, added and removed through synchronized methods that keep the
 * selected marker and its icons consistent.
 */
package it.openreply.qmaplibrary;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.listener.OnExtendedClusterMarkerClickListener;
import it.openreply.qmaplibrary.listener.OnExtendedMapClickListener;
import it.openreply.qmaplibrary.listener.OnExtendedMarkerClickListener;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.preference.QMapConfigurationDebug;
import it.openreply.qmaplibrary.receiver.QMapReceiver;
import it.openreply.qmaplibrary.service.QMapService;
import it.openreply.qmaplibrary.utils.BoundsUtils;
import it.openreply.qmaplibrary.utils.DateUtils;
import it.openreply.qmaplibrary.utils.ListUtils;
import it.openreply.qmaplibrary.utils.POIBiMapUtil;
import it.openreply.qmaplibrary.utils.QMapUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getExtendedMap(), mHandler and the tile providers used below are inherited from
 * QMapFragmentOverlay. The fragment registers itself as the callback that receives the map.
 */
public class QMapFragment extends QMapFragmentOverlay implements OnMapReadyCallback {

    /**
     * A minimum zoom at or below this value means no zoom limit: updateMarkerMinZoomData removes
     * the type's entry instead of storing it.
     */
    public static final int POI_MIN_ZOOM_DISABLED = 0;
    /**
     * Maps a POI type to the lowest camera zoom at which its markers may show; a type with no
     * entry has no zoom limit. It is saved to and restored from the instance state bundle.
     */
    protected Map<String, Integer> mPOIType2MinZoomMap;
    /**
     * POI types whose markers may show at all. It starts empty, so only keep-alive or forced
     * markers show until types are enabled.
     */
    protected Set<String> mEnabledPOITypesSet;

    /**
     * Bundle keys under which onSaveInstanceState stores the enabled types and the
     * type-to-min-zoom map; onCreate reads them back.
     */
    private static final String PERSISTENCE_ENABLED_POI_TYPES_LIST = "persistence_enabled_poi_types_list";
    private static final String PERSISTENCE_POITYPE_2_MIN_ZOOM_MAP = "persistence_poitype_2_min_zoom_map";

    /**
     * Pairs each POI marker on the map with its POI and decides which POIs count as drawn. Only
     * addMarker puts entries here, so the custom location marker is never in it.
     */
    protected POIBiMapUtil mPOIBiMap = new POIBiMapUtil();

    /**
     * The raw map passed to onMapReady and returned by getMap(). All drawing here goes through
     * getExtendedMap() instead.
     */
    private GoogleMap mMap;

    /**
     * Label anchored bottom-right over the map; setMapOverlay shows it and setMapType hides it.
     */
    private View mCopyrightView;
    /**
     * Tile overlay added by setMapOverlay; setMapType removes it and sets this field to null.
     */
    private TileOverlay mOsmOverlay;
    /**
     * Traffic tile overlay, created lazily by refreshTileTraffic with z-index 20 so it draws above
     * the other overlays.
     */
    private TileOverlay mTrafficOverlay;
    /**
     * Periodic traffic refresh timer; it is started only while traffic is enabled and the fragment
     * is started.
     */
    private Timer mTrafficRefreshTimer;
    private ClusteringSettings mClusteringSettings;

    /**
     * Last info-window content view. It is reused while the selected marker's window is open and
     * dropped whenever the selection changes.
     */
    private View mInfoWindowView;

    private Marker mMyLocationMarker;
    private Marker mSelectedMarker;
    /**
     * Zoom from the last camera change, used by every zoom-based visibility check; it is 0 until
     * the first change.
     */
    private float mCurrentZoom;
    /**
     * Last location seen by tracking or by centerMap. It is the autocenter target and the point
     * from which centerMap measures the distance that chooses an animated or an instant move.
     */
    private Location mMyMarkerLastLocation;
    /**
     * Set when the map reports it has loaded; setPositionWithRange uses it to choose between
     * calling back at once and deferring.
     */
    private boolean mIsMapLoaded;
    private boolean mIsTrafficOverlayEnabled;
    /**
     * Read in onMapReady and in customizeClustering, so turning it on after the map is ready
     * changes group assignment but creates no clustering settings.
     */
    private boolean mClusteringEnabled = false;
    private QMapReceiver mLocationReceiver;
    /**
     * Autocenter settings captured by setMyLocationTrackingEnabled and read by the delayed routine
     * built in the camera listener.
     */
    private boolean mIsAutocenter;
    /**
     * Pending autocenter runnable. It is non-null only while one is posted, so repeated camera
     * changes never stack a second one.
     */
    private Runnable mAutoCenterRoutine;
    private int mCenterAnimateDuration;
    /**
     * Padding in pixels around the bounds the camera fits when a cluster is clicked.
     */
    private int mClusterZoomClickPadding;
    private float mCenterZoomFixed;
    private Runnable mAutocenterCallback;

    /**
     * Client listeners. The internal listeners installed once in initListenerMap read these fields
     * on each event and forward only when one is set.
     */
    private com.androidmapsextensions.GoogleMap.OnCameraChangeListener onCameraChangeListener;
    private com.androidmapsextensions.GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener;
    private com.androidmapsextensions.GoogleMap.OnMapClickListener onMapClickListener;
    private com.androidmapsextensions.GoogleMap.OnMapLoadedCallback onExternalMapLoadedCallback;
    private com.androidmapsextensions.GoogleMap.OnMapLoadedCallback onInternalMapLoadedCallback;
    private com.androidmapsextensions.GoogleMap.OnMapLongClickListener onMapLongClickListener;
    private com.androidmapsextensions.GoogleMap.OnMarkerClickListener onMarkerClickListener;
    private com.androidmapsextensions.GoogleMap.OnMarkerDragListener onMarkerDragListener;
    private com.androidmapsextensions.GoogleMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private com.androidmapsextensions.GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener;
    /**
     * Fed by location broadcasts; it creates and moves the custom location marker.
     */
    private com.androidmapsextensions.GoogleMap.OnMyLocationChangeListener onMyLocationCustomMarkerListener;
    /**
     * Fed by location broadcasts; it may center the camera and always records
     * mMyMarkerLastLocation.
     */
    private com.androidmapsextensions.GoogleMap.OnMyLocationChangeListener onMyLocationTrackingListener;
    private OnExtendedMarkerClickListener onExtendedMarkerClickListener;
    private OnExtendedClusterMarkerClickListener onExtendedClusterMarkerClickListener;
    private OnExtendedMapClickListener onExtendedMapClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the state branch so the no-clustering set exists on both paths; it is not
        // saved with the instance state.
        mPOIForcedNoClusteringSet = ListUtils.safeSynch(new HashSet());

        // Fresh start: no type is enabled and no zoom limits exist.
        if (savedInstanceState == null) {
            mEnabledPOITypesSet = ListUtils.safeSynch(new HashSet<String>());
            mPOIType2MinZoomMap = ListUtils.safeSynch(new HashMap<String, Integer>());
        } else {
            // On restore, the saved list of enabled types is copied back into a synchronized set.
            // The zoom map is used exactly as the bundle returns it.
            mEnabledPOITypesSet = ListUtils.safeSynch(new HashSet<String>((List<String>) savedInstanceState.getSerializable(PERSISTENCE_ENABLED_POI_TYPES_LIST)));
            mPOIType2MinZoomMap = (Map<String, Integer>) savedInstanceState.getSerializable(PERSISTENCE_POITYPE_2_MIN_ZOOM_MAP);
        }

        // Converted once from a dimension resource to pixels, for the cluster-click camera
        // padding.
        mClusterZoomClickPadding = getResources().getDimensionPixelSize(R.dimen.cluster_zoom_click_padding);

        // The map arrives asynchronously. Map limits and listeners are installed only when
        // onMapReady runs later.
        super.getMapAsync(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching, then placed bottom-right with FrameLayout params. Its
        // visibility stays as the layout declares until a map type or overlay is chosen.
        mCopyrightView = inflater.inflate(R.layout.part_osm_copyright, container, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        mCopyrightView.setLayoutParams(params);
        parent.addView(mCopyrightView);

        return parent;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Order matters: limits and listeners are installed before clustering, and clustering is
        // set up only if setClusteringEnabled(true) was called earlier.
        mMap = map;
        initMap();
        initListenerMap();

        if (mClusteringEnabled) {
            initClustering();
        }
    }

    // ------------------------------------------------------------------------
    // ---------------------- Activity lifecycle method -----------------------
    // ------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // necessita di un ArrayList perche' serializable
        outState.putSerializable(PERSISTENCE_ENABLED_POI_TYPES_LIST, new ArrayList(mEnabledPOITypesSet));
        // The cast requires the map implementation held in the field to be Serializable.
        outState.putSerializable(PERSISTENCE_POITYPE_2_MIN_ZOOM_MAP, (Serializable) mPOIType2MinZoomMap);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is built on each start and unregistered in onStop, so both location
        // listeners get updates only while the fragment is started. Broadcasts without a location
        // extra are ignored.
        mLocationReceiver = new QMapReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Location location = intent.getParcelableExtra("location_extra");
                if (location != null){
                    if (onMyLocationCustomMarkerListener != null) {
                        onMyLocationCustomMarkerListener.onMyLocationChange(location);
                    }

                    if (onMyLocationTrackingListener != null) {
                        onMyLocationTrackingListener.onMyLocationChange(location);
                    }
                }
            }
        };

                // Registered with the local broadcast manager, so only in-process broadcasts with
                // the location_event action reach it.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                        mLocationReceiver,
                        new IntentFilter("location_event"));

        // Resumes the periodic traffic refresh that onStop cancelled, if traffic is still enabled.
        if (mIsTrafficOverlayEnabled) {
            startTrafficTimer();
        }
    }

    @Override
    public void onStop() {
        // Unregisters the receiver made in the matching onStart. The traffic timer is cancelled,
        // but the enabled flag is kept so the next onStart restarts it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocationReceiver);

        stopTrafficTimer();

        super.onStop();
    }

    // ------------------------------------------------------------------------
    // ----------------------------- Init methods -----------------------------
    // ------------------------------------------------------------------------

    public LatLngBounds getCurrentMapBounds() {
        // Uses the bounding box of the projection's visible region, which can be larger than the
        // visible area when the map is tilted or rotated.
        return getExtendedMap().getProjection().getVisibleRegion().latLngBounds;
    }

    private void initMap() {

        // Clears the map's location source; locations reach the fragment through the broadcast
        // receiver instead.
        getExtendedMap().setLocationSource((com.google.android.gms.maps.LocationSource) null);

        // Zoom range and camera target bounds come from constants; customizeClustering also snaps
        // the zoom back into this range.
        getExtendedMap().setMinZoomPreference(Constants.ZOOM_MIN);
        getExtendedMap().setMaxZoomPreference(Constants.ZOOM_MAX);
        getExtendedMap().setLatLngBoundsForCameraTarget(Constants.ITALY_BOUNDS);
    }

    private void initClustering() {
        // Clusters use a fixed size and the options from getClusterOptionsProvider, which
        // subclasses can override.
        mClusteringSettings = new ClusteringSettings();

        // Piccoli accorgimenti per la definizione di marker e cluster
        ClusterOptionsProvider provider = getClusterOptionsProvider();

        mClusteringSettings
                .enabled(true)
                .clusterSize(Constants.MAP_CLUSTER_SIZE).clusterOptionsProvider(provider);

        getExtendedMap().setClustering(mClusteringSettings);
    }

    /**
     * Installs one internal listener per map event. Each forwards to the client listener stored in
     * a field and adds its own bookkeeping: the loaded flag, selection, info contents, clustering
     * and autocenter.
     */
    private void initListenerMap() {
        getExtendedMap().setOnMapLoadedCallback(new com.androidmapsextensions.GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The internal callback runs before the client's, so a camera move deferred by
                // setPositionWithRange happens before the client hears of the load.
                mIsMapLoaded = true;

                if (onInternalMapLoadedCallback != null) {
                    onInternalMapLoadedCallback.onMapLoaded();
                }

                if (onExternalMapLoadedCallback != null) {
                    onExternalMapLoadedCallback.onMapLoaded();
                }
            }
        });

        getExtendedMap().setOnInfoWindowClickListener(new com.androidmapsextensions.GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });

        // Returning null from getInfoWindow keeps the default window frame, so only its contents
        // are customised.
        getExtendedMap().setInfoWindowAdapter(new com.androidmapsextensions.GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = null;

                if (marker == null) {
                    Utils.d("QMapFragment", "getInfoContents failure: marker is null");
                    view = null;
                }
                else if (mSelectedMarker != null && mSelectedMarker.isInfoWindowShown()) {
                    view = mInfoWindowView;
                }
                else if (!marker.isCluster()) {
                    POI poi = mPOIBiMap.get(marker);

                    if (poi == null) {
                        view = null;
                    }
                    else {
                        mInfoWindowView = getInfoPOIView(poi);
                        view = mInfoWindowView;
                    }
                }

                return view;
            }
        });

        getExtendedMap().setOnMarkerClickListener(mInternalOnMarkerClickListener);

        getExtendedMap().setOnMarkerDragListener(new com.androidmapsextensions.GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                if (onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDragStart(marker);
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                if (onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDragEnd(marker);
                }
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                if (onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDrag(marker);
                }
            }
        });

        getExtendedMap().setOnMapClickListener(new com.androidmapsextensions.GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The selected marker's POI is captured first so the extended listener gets both
                // the marker and its POI. deselectCurrentMarker runs last, clearing the selection
                // and restoring the normal icon.
                POI poi = null;
                if (mSelectedMarker != null) {
                    poi = mPOIBiMap.get(mSelectedMarker);
                }

                if (onMapClickListener != null) {
                    onMapClickListener.onMapClick(latLng);
                }


                if (onExtendedMapClickListener != null) {
                    onExtendedMapClickListener.onExtendedMapClick(latLng, mSelectedMarker, poi);
                }

                deselectCurrentMarker();
            }
        });

        getExtendedMap().setOnMapLongClickListener(new com.androidmapsextensions.GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (onMapLongClickListener != null) {
                    onMapLongClickListener.onMapLongClick(latLng);
                }
            }
        });

        getExtendedMap().setOnCameraChangeListener(new com.androidmapsextensions.GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Stored first because the client listener and customizeClustering both read it.
                mCurrentZoom = cameraPosition.zoom;

                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(cameraPosition);
                }

                customizeClustering(cameraPosition);

                // Autocenter is scheduled when it is enabled and the last location lies within the
                // allowed radius of the visible center, or when no location is known yet. A
                // location outside that radius cancels any pending run.
                if (mIsAutocenter && checkAutocenter(mMyMarkerLastLocation)) {
                    if (mAutoCenterRoutine == null) {
                        mAutoCenterRoutine = new Runnable() {
                            @Override
                            public void run() {
                                Utils.d("QMapFragment", "autocenter OK");
                                // Cleared before centering so the camera change caused by
                                // centerMap can schedule the next run.
                                mAutoCenterRoutine = null;
                                if (isAdded() && mMyMarkerLastLocation != null) {
                                    centerMap(mMyMarkerLastLocation, mCenterAnimateDuration, mCenterZoomFixed);

                                    if (mAutocenterCallback != null) {
                                        mAutocenterCallback.run();
                                    }
                                }
                            }
                        };
                        // The delay comes from the configuration; the routine recenters only if
                        // the fragment is still added and a location exists.
                        mHandler.postDelayed(mAutoCenterRoutine, QMapConfiguration.getAutocenterInterval());
                    }
                }
                else if (mAutoCenterRoutine != null) {
                    mHandler.removeCallbacks(mAutoCenterRoutine);
                    mAutoCenterRoutine = null;
                }
            }
        });

        getExtendedMap().setOnMyLocationButtonClickListener(new com.androidmapsextensions.GoogleMap.OnMyLocationButtonClickListener() {

            @Override
            public boolean onMyLocationButtonClick() {
                // Returning false lets the map run its default my-location button behaviour when
                // no client listener is set.
                return onMyLocationButtonClickListener != null
                        ? onMyLocationButtonClickListener.onMyLocationButtonClick()
                        : false;
            }
        });

        // This map callback is separate from the broadcast path. It only forwards to the client
        // and moves neither the custom marker nor the camera.
        getExtendedMap().setOnMyLocationChangeListener(new com.androidmapsextensions.GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (onMyLocationChangeListener != null) {
                    onMyLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
    }

    /**
     * Runs on every camera change and after edits to the no-clustering set. At or above
     * ZOOM_NO_CLUSTER, in-view markers leave clustering; below it, markers return to their
     * original group unless clustering is off or their POI is forced unclustered. Every bimap
     * marker's visibility is recomputed, and out-of-view markers are hidden.
     */
    protected synchronized void customizeClustering(CameraPosition cameraPosition){
        // The visible bounds are read once and reused for every marker in the pass.
        LatLngBounds bounds = getExtendedMap().getProjection().getVisibleRegion().latLngBounds;
        try {
            if (mCurrentZoom >= Constants.ZOOM_NO_CLUSTER) {
                for (Marker marker : mPOIBiMap.getMap().keySet()) {
                    // Out-of-view markers keep their cluster group. Only in-view markers are
                    // pulled out of clustering, and only they can end up visible.
                    boolean isInBounds = BoundsUtils.isMarkerInBounds(marker, bounds);
                    if (isInBounds) {
                        marker.setClusterGroup(-1);
                    }
                    marker.setVisible((isInBounds && isMarkerEnabled((MarkerData) marker.getData(), mCurrentZoom)));
                }

                // limita lo zoom massimo
                if (cameraPosition.zoom > Constants.ZOOM_MAX) {
                    // moveCamera fires another camera change, which runs this method again with
                    // the clamped zoom.
                    getExtendedMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(Constants.ZOOM_MAX));
                }
            }
            else {
                for (Marker marker : mPOIBiMap.getMap().keySet()) {
                    boolean isInBounds = BoundsUtils.isMarkerInBounds(marker, bounds);
                    // The cast relies on every bimap marker carrying MarkerData, which addMarker
                    // sets before adding it to the bimap.
                    MarkerData markerData = (MarkerData) marker.getData();

                    marker.setVisible(isInBounds && isMarkerEnabled(markerData, mCurrentZoom));

                    // When clustering is off or the POI is in the forced set, group -1 is used,
                    // which the clustering library treats as not clustered.
                    if (mClusteringEnabled && !mPOIForcedNoClusteringSet.contains(markerData.poi)) {
                        marker.setClusterGroup(markerData.clusterGroupOriginal);
                    }
                    else {
                        marker.setClusterGroup(-1);
                    }
                }

                // The location marker is not in the bimap, so it is reset separately to stay out
                // of clusters.
                if (mMyLocationMarker != null) {
                    mMyLocationMarker.setClusterGroup(-1);
                }

                // limita lo zoom minimo
                if (cameraPosition.zoom < Constants.ZOOM_MIN) {
                    getExtendedMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(Constants.ZOOM_MIN));
                }
            }
        }
        catch (Exception e) {
            // Any exception is logged and the rest of the pass is skipped, so the remaining
            // markers keep their state until the next camera change.
            Utils.d("_MAP", e.getMessage());
        }
    }

    /**
     * Subclass hook for cluster marker options; initClustering calls it once.
     */
    protected ClusterOptionsProvider getClusterOptionsProvider() {
        return new ClusterOptionsProviderImpl(getResources());
    }

    // ------------------------------------------------------------------------
    // ------------------------------- Getters --------------------------------
    // ------------------------------------------------------------------------

    protected View getInfoPOIView(POI poi) {
        // Subclass hook for info-window contents; the default null falls back to the map's
        // standard contents.
        return null;
    }

    protected com.google.android.gms.maps.model.BitmapDescriptor getCustomMarkerIconBitmapDescriptor(POI poi) {
        // Subclass hooks for the normal and selected icons. Returning null leaves icons unchanged
        // on select and deselect, and gives new markers the map's default icon.
        return null;
    }

    protected com.google.android.gms.maps.model.BitmapDescriptor getCustomMarkerSelectedIconBitmapDescriptor(POI poi) {
        return null;
    }


    // ------------------------------------------------------------------------
    // --------------------------- Setter/toggle ------------------------------
    // ------------------------------------------------------------------------

    public GoogleMap getMap() {
        // Null until onMapReady has run.
        return mMap;
    }

    public void disableMapInteraction(){
        // Besides gestures and controls, this replaces the marker click listener with one that
        // consumes every click. Selection, cluster zoom and client marker callbacks then stop, and
        // the map's default click handling is suppressed.
        getExtendedMap().getUiSettings().setAllGesturesEnabled(false);
        getExtendedMap().getUiSettings().setZoomControlsEnabled(false);
        getExtendedMap().getUiSettings().setMyLocationButtonEnabled(false);

        getExtendedMap().setOnMarkerClickListener(new com.androidmapsextensions.GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
    }

    public void setClusteringEnabled(boolean enabled){
        // Must be called before the map is ready for clustering settings to be created. Later
        // calls only change how customizeClustering assigns groups.
        mClusteringEnabled = enabled;
    }

    public void setMapOverlay() {
        // Uses the uncached tile provider.
        setMapOverlay(CACHE.NO);
    }

    public void setMapOverlay(CACHE type) {
        // Turns the base map off first; setMapType also removes any previous overlay and nulls the
        // field, so the checks below find nothing left to remove.
        setMapType(GoogleMap.MAP_TYPE_NONE);

        // Must come after setMapType, which hides the label.
        mCopyrightView.setVisibility(View.VISIBLE);

        clearTileMap();
        if (mOsmOverlay != null) {
            mOsmOverlay.remove();
        }

        // Adds a new overlay backed by the provider for the requested cache mode.
        switch (type) {
            case NO:

                mOsmOverlay = getExtendedMap().addTileOverlay(new TileOverlayOptions().tileProvider(mMapProvider));
                break;
            case MEMORY:
                mOsmOverlay = getExtendedMap().addTileOverlay(new TileOverlayOptions().tileProvider(mMapMemoryCacheProvider));
                break;
            case DISK:
                mOsmOverlay = getExtendedMap().addTileOverlay(new TileOverlayOptions().tileProvider(mMapDiskCacheProvider));
                break;
        }
    }

    public void setMapType(int mapType) {
        if (mOsmOverlay != null) {
            mOsmOverlay.remove();
            mOsmOverlay = null;
        }

        getExtendedMap().setMapType(mapType);
        mCopyrightView.setVisibility(View.GONE);
    }

    public void enableTrafficOverlay(boolean enable) {
        // Acts only on a real change, so repeating the same value neither restarts the timer nor
        // rebuilds tiles. Disabling only hides the overlay, and a later refresh shows it again.
        if (enable != mIsTrafficOverlayEnabled) {
            mIsTrafficOverlayEnabled = enable;

            if (enable) {
                refreshTileTraffic();
                startTrafficTimer();
            }
            else {
                clearTileTraffic();
                stopTrafficTimer();
            }
        }
    }

    private void startTrafficTimer() {
        // Cancels any existing timer so at most one runs.
        if (mTrafficRefreshTimer != null) {
            mTrafficRefreshTimer.cancel();
            mTrafficRefreshTimer.purge();
        }

        mTrafficRefreshTimer = new Timer();
        // The first tick comes one interval after start. The timer thread only posts to mHandler,
        // so the tile refresh runs on the handler's thread.
        mTrafficRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on the timer thread. When the fragment is detached the tick is skipped,
                // but the timer keeps running until stopTrafficTimer.
                if (isAdded() && getExtendedMap() != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.d("tiles", DateUtils.now() + " :: traffic refreshed (clear)");
                            refreshTileTraffic();
                        }
                    });
                }
            }
        }, Constants.TRAFFIC_REFRESH_INTERVAL, Constants.TRAFFIC_REFRESH_INTERVAL);
    }

    private void stopTrafficTimer() {
        // A cancelled Timer cannot be rescheduled, which is why startTrafficTimer always builds a
        // new one.
        if (mTrafficRefreshTimer != null) {
            mTrafficRefreshTimer.cancel();
            mTrafficRefreshTimer.purge();
        }
    }

    public synchronized void setMarkersVisibilityByPOIType(String poiType, boolean visible) {
        // An empty or null type is only logged. Otherwise the type's enabled state is stored and
        // then only markers of that type are re-evaluated. Passing false hides them even if
        // keep-alive or forced, because false short-circuits the visibility check.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) poiType)) {
            Utils.d("QMapFragment", "empty poiType value passed to setMarkersVisibilityByPOIType()");
        } else {
            updateMarkerVisibiliyData(poiType, visible);

            updatePOIVisibility(poiType, visible);
        }
    }

    public synchronized void setMarkersVisibilityByPOIType(MarkerVisibility ... markerVisibilities) {
        boolean isUpdated = false;

        // Applies each entry and skips empty types. It then re-evaluates every bimap marker with
        // isVisible true, so each marker's visibility comes from isMarkerEnabled alone.
        for (MarkerVisibility markerVisibility : markerVisibilities) {
            if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) markerVisibility.poiType)) {
                Utils.d("QMapFragment", "empty poiType value passed to setMarkersVisibilityByZoom()");
            } else {
                boolean updateMarkerVisibility = updateMarkerVisibiliyData(markerVisibility.poiType, markerVisibility.visible);
                isUpdated = isUpdated || updateMarkerVisibility;
            }
        }

        updatePOIVisibility(null, true);
    }

    /**
     * Aggiorna la mappa delle visibilita' dei POI type per la visibilita'
     *
     * @return ritorna true se il POI type e' stato aggiunto oppure, in fase di spegnimento, non era presente;
     * false altrimenti
     */
    private synchronized boolean updateMarkerVisibiliyData(String poiType, boolean isEnabled) {
        // Example: enabling a type that is absent adds it and returns true, and enabling it again
        // returns false. Disabling it while present removes it and returns false, because remove
        // succeeded.
        boolean retValue = false;

        // attivato per la prima volta/visibile
        if (isEnabled && !mEnabledPOITypesSet.contains(poiType)) {
            mEnabledPOITypesSet.add(poiType);
            retValue = true;
        }
        // spento/non era visibile
        else if (!isEnabled && !mEnabledPOITypesSet.remove(poiType)) {
            retValue = true;
        }

        return retValue;
    }

    public synchronized void setMarkersVisibilityByZoom(String poiType, int minZoom) {
        // Stores or clears the type's zoom limit, then re-evaluates markers of that type even when
        // the limit did not change.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) poiType)) {
            Utils.d("QMapFragment", "empty poiType value passed to setMarkersVisibilityByZoom()");
        } else {
            updateMarkerMinZoomData(poiType, minZoom);

            updatePOIVisibility(poiType, true);
        }

    }

    public synchronized void setMarkersVisibilityByZoom(MarkerMinZoom ... marker2MinZoomArray) {
        boolean isUpdated = false;

        for (MarkerMinZoom marker2MinZoom : marker2MinZoomArray) {
            if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) marker2MinZoom.poiType)) {
                Utils.d("QMapFragment", "empty poiType value passed to setMarkersVisibilityByZoom()");
            } else {
                boolean updateMarkerMinZoomData = updateMarkerMinZoomData(marker2MinZoom.poiType, marker2MinZoom.minZoom);
                isUpdated = isUpdated || updateMarkerMinZoomData;
            }
        }

        // Unlike the single-type form, visibility is recomputed only when at least one entry
        // changed the zoom map.
        if (isUpdated) {
            updatePOIVisibility(null, true);
        }
    }

    public synchronized void setMarkerVisibilityByZoom(POIConfig poiConfig) {
        // Builds one MarkerMinZoom per configured POI type from its zoom limit, in the attribute
        // map's iteration order. A null config or a null attribute map does nothing.
        if (poiConfig != null && poiConfig.getAttributeMap() != null) {
            MarkerMinZoom[] marker2MinZoomArray = new MarkerMinZoom[poiConfig.getAttributeMap().size()];
            int count = 0;
            Set<Map.Entry<String, POIConfig.Attribute>> entrySet = poiConfig.getAttributeMap().entrySet();
            for (Map.Entry<String, POIConfig.Attribute> entry : entrySet) {
                marker2MinZoomArray[count++] = new MarkerMinZoom(entry.getKey(), entry.getValue().getZoomLimit());
            }

            setMarkersVisibilityByZoom(marker2MinZoomArray);
        }
    }

    /**
     * Aggiorna la mappa delle visibilita' basata sullo zoom
     *
     * @param minZoom 0 <= disattivato
     * @return ritorna true se ha aggiornato la mappa, false altrimenti
     */
    private synchronized boolean updateMarkerMinZoomData(String poiType, int minZoom) {
        // Example: with no entry, minZoom 12 stores 12 and returns true, and calling again with 12
        // returns false. minZoom 0 or -3 removes the entry and returns true, or returns false if
        // there was nothing to remove.
        boolean retValue = false;

        if (minZoom <= POI_MIN_ZOOM_DISABLED) {
            if (mPOIType2MinZoomMap.remove(poiType) != null) {
                retValue = true;
            }
        }
        else {
            Integer previousZoomValue = mPOIType2MinZoomMap.get(poiType);
            // valore diverso dal precedente
            if (previousZoomValue == null || previousZoomValue != minZoom) {
                mPOIType2MinZoomMap.put(poiType, minZoom);
                retValue = true;
            }
        }

        return retValue;
    }

    public void forceMarkerVisibility(POI poi) {
        // Setting the flag on the marker's MarkerData makes isMarkerEnabled accept it regardless
        // of type and zoom. A marker created later for the same POI starts unforced, and a POI
        // without a marker still triggers the pass for its type.
        Marker marker = getMarkerByPOI(poi);

        if (marker != null) {
            ((MarkerData) marker.getData()).foceVisibility = true;
        }
        updatePOIVisibility(poi.getType(), true);

    }

    public synchronized void clearMarkersVisibilityByZoom() {
        // Removes every zoom limit; visibility is recomputed only if any limit existed.
        if (!mPOIType2MinZoomMap.isEmpty()) {
            mPOIType2MinZoomMap.clear();

            updatePOIVisibility(null, true);
        }
    }

    protected synchronized void updatePOIVisibility(String poiType, boolean isVisible) {
        // Walks the bimap entries under the entry set's lock and updates markers whose POI type
        // matches, or every marker when poiType is null. A marker ends up visible only if
        // isVisible is true and isMarkerEnabled accepts it at the current zoom; unlike
        // customizeClustering, this pass ignores map bounds.
        if (mPOIBiMap != null && mPOIBiMap.getMap() != null) {
            // aggiorno la visibilita' in base alla mappa
            Set<Map.Entry<Marker, POI>> mapSet = mPOIBiMap.getMap().entrySet();
            // synch block sulla lista
            synchronized (mapSet) {
                for (Map.Entry<Marker, POI> entry : mapSet) {
                    // se non e' specificato un poiType oppure il type corrisponde aggiornare lo stato
                    if (poiType == null || poiType.equals(entry.getValue().getType())) {
                        entry.getKey().setVisible(isVisible &&
                                isMarkerEnabled((MarkerData) entry.getKey().getData(), mCurrentZoom));
                    }
                }
            }
        }
    }

    public void setMyLocationExtendedEnabled(boolean enable, final int animateDuration, final int markerResId) {
        // Always removes the current location marker first, under the fragment lock.
        synchronized (this) {
            if (mMyLocationMarker != null) {
                mMyLocationMarker.remove();
                mMyLocationMarker = null;
            }
        }

        if (enable) {
            // The installed listener creates the marker lazily on the first usable location and
            // moves it afterwards.
            onMyLocationCustomMarkerListener = new com.androidmapsextensions.GoogleMap.OnMyLocationChangeListener() {
                // Previous location for this listener. It starts null, so the first move after the
                // marker is created is a jump.
                private Location lastLocation;

                @Override
                public void onMyLocationChange(Location location) {
                    LatLng latLng = QMapUtils.getLatLngFromLocation(location);

                    if (latLng != null) {
                        if (mMyLocationMarker == null) {
                            if (getExtendedMap() != null) {
                                // Added outside the POI bimap, with cluster group -1 and z-index
                                // 10. Clustering and visibility passes leave it alone, and it
                                // draws above POI markers left at the default z-index.
                                mMyLocationMarker = getExtendedMap().addMarker(new MarkerOptions()
                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(markerResId))
                                        .position(latLng)
                                        .clusterGroup(-1)
                                        .anchor(0.5f, 0.5f)
                                        .zIndex(10f));
                            }
                        } else {
                            // rilevo lo spostamento minimo per l'animazione
                            float distance = lastLocation == null ? 10000f : lastLocation.distanceTo(location);
                            // The first update after creation finds lastLocation null, gets the
                            // 10000 sentinel and jumps. Later updates animate when they moved less
                            // than 10000 metres and the debug setting allows it; otherwise they
                            // jump.
                            lastLocation = location;

                            // se la distanza e' minore (forzato dall'algoritmo di qui sopra per il primo movimento)
                            // e la configurazione e' abilitata
                            if (distance < 10000f &&
                                    QMapConfigurationDebug.isMyLocationCustomMarkerAnimationEnable(getActivity())) {
                                animateMarker(mMyLocationMarker, latLng, animateDuration);
                            } else {
                                mMyLocationMarker.setPosition(latLng);
                            }
                        }
                    }
                }
            };

            // Pushes the service's last location through the new listener so the marker can appear
            // without waiting for a broadcast. If that yields no LatLng, nothing is drawn until
            // the next update.
            onMyLocationCustomMarkerListener.onMyLocationChange(QMapService.getLastLocation());
        } else {
            // With the listener gone, later broadcasts no longer recreate the marker.
            onMyLocationCustomMarkerListener = null;

            if (mMyLocationMarker != null) {
                mMyLocationMarker.remove();
            }
        }
    }

    // con zoom dinamico
    public void setMyLocationTrackingEnabled(final boolean enable, final int animateDuration) {
        // zoomFixed 0 keeps the current zoom, and autocenter is off.
        setMyLocationTrackingEnabled(enable, false, animateDuration, 0f, null);
    }

    public void setMyLocationTrackingEnabled(final boolean enable, final boolean isAutocenter, final int animateDuration, Runnable autocenterCallback) {
        setMyLocationTrackingEnabled(enable, isAutocenter, animateDuration, 0f, autocenterCallback);
    }

    // con zoom fisso
    public void setMyLocationTrackingEnabled(final boolean enable, final int animateDuration, final float zoomFixed) {
        // Centers at the given zoom on every update, with autocenter off.
        setMyLocationTrackingEnabled(enable, false, animateDuration, zoomFixed, null);
    }

    public void setMyLocationTrackingEnabled(final boolean enable, final boolean isAutocenter, final int animateDuration, final float zoomFixed, Runnable autocenterCallback) {
        // Stores the centering parameters used by autocenter and replaces the tracking listener. A
        // listener is installed even when enable is false: it only records the latest location,
        // which autocenter and centerMap rely on.
        mCenterAnimateDuration = animateDuration;
        mCenterZoomFixed = zoomFixed;
        mIsAutocenter = isAutocenter;
        mAutocenterCallback = autocenterCallback;

        onMyLocationTrackingListener = new com.androidmapsextensions.GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (enable) {
                    centerMap(location, animateDuration, zoomFixed);
                }

                // centerMap already records the location; this line covers the case where
                // centering is disabled.
                mMyMarkerLastLocation = location;
            }
        };
    }

    /**
     * Keeps the current zoom when zoomFixed is 0. With no previous location the 10000 sentinel
     * gives an instant move; a move under 10000 metres animates over animateDuration ms, and a
     * longer one jumps. Example: a fix 300 m from the previous one animates, while the first fix
     * jumps.
     */
    public void centerMap(Location location, int animateDuration, float zoomFixed) {
        // rilevo lo spostamento minimo per decidere il tipo di movimento della telecamera
        float distance = mMyMarkerLastLocation == null ? 10000f : mMyMarkerLastLocation.distanceTo(location);
        // Updated before the camera moves so the next call measures from this location.
        mMyMarkerLastLocation = location;

        LatLng latLng = QMapUtils.getLatLngFromLocation(location);

        com.google.android.gms.maps.CameraUpdate cameraUpdate;
        // zoom dinamico
        if (zoomFixed == 0f) {
            cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng);
        }
        // zoom fisso
        else {
            cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, zoomFixed);
        }

        // se la distanza e' minore (forzato dall'algoritmo di qui sopra per il primo movimento)
        if (distance < 10000f) {
            getExtendedMap().animateCamera(cameraUpdate, animateDuration, null);
        } else {
            getExtendedMap().moveCamera(cameraUpdate);
        }
    }

    // return true se la distanza della location dal centro e' inferiore a meta' della diagonale
    // moltiplicata per la frazione configurata
    private boolean checkAutocenter(Location location) {
        // A null location counts as centered, so autocenter can be scheduled before any fix; the
        // routine then skips centering. Example: a visible diagonal of 10 and a fraction of 0.4
        // give a limit of 2, so a point 1.5 from the center passes and one 3 away fails.
        boolean isToCenter = true;

        if (location != null) {
            LatLngBounds latLngBounds = getExtendedMap().getProjection().getVisibleRegion().latLngBounds;
            float diagonalLength = BoundsUtils.calculateDiagonal(latLngBounds);
            isToCenter = QMapUtils.distancePoint2Point(latLngBounds.getCenter(), QMapUtils.getLatLngFromLocation(location)) < (diagonalLength / 2f) * QMapConfiguration.getAutocenterLimitFraction();
        }

        return isToCenter;
    }

    public void setOnCameraChangeListener(com.androidmapsextensions.GoogleMap.OnCameraChangeListener onCameraChangeListener) {
        // These setters only replace the field. The internal listeners read it on each event, so
        // passing null stops forwarding.
        this.onCameraChangeListener = onCameraChangeListener;
    }

    public void setOnInfoWindowClickListener(com.androidmapsextensions.GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener) {
        this.onInfoWindowClickListener = onInfoWindowClickListener;
    }

    public void setOnMapClickListener(com.androidmapsextensions.GoogleMap.OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    public void setOnMapLongClickListener(com.androidmapsextensions.GoogleMap.OnMapLongClickListener onMapLongClickListener) {
        this.onMapLongClickListener = onMapLongClickListener;
    }

    public void setOnMarkerClickListener(com.androidmapsextensions.GoogleMap.OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

    public void setOnExtendedMarkerClickListener(OnExtendedMarkerClickListener onExtendedMarkerClickListener) {
        this.onExtendedMarkerClickListener = onExtendedMarkerClickListener;
    }

    public void setOnExtendedClusterMarkerClickListener(OnExtendedClusterMarkerClickListener onExtendedClusterMarkerClickListener) {
        this.onExtendedClusterMarkerClickListener = onExtendedClusterMarkerClickListener;
    }

    public void setOnExtendedMapLoadedListener(com.androidmapsextensions.GoogleMap.OnMapLoadedCallback callback) {
        // Runs after the internal load callback on the map's load event.
        onExternalMapLoadedCallback = callback;
    }

    public void setOnExtendedMapClickListener(OnExtendedMapClickListener onExtendedMapClickListener) {
        this.onExtendedMapClickListener = onExtendedMapClickListener;
    }

    protected void setOnMarkerDragListener(com.androidmapsextensions.GoogleMap.OnMarkerDragListener onMarkerDragListener) {
        this.onMarkerDragListener = onMarkerDragListener;
    }

    protected void setOnMyLocationButtonClickListener(com.androidmapsextensions.GoogleMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener) {
        this.onMyLocationButtonClickListener = onMyLocationButtonClickListener;
    }

    protected void setOnMyLocationChangeListener(com.androidmapsextensions.GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener) {
        this.onMyLocationChangeListener = onMyLocationChangeListener;
    }

    public void setPositionWithRange(final LatLng center, final float range, final com.androidmapsextensions.GoogleMap.OnMapLoadedCallback callback) {
        // If the map has already loaded, only the callback runs and the camera is not moved.
        // Otherwise the move is deferred to the internal load callback, and a second call before
        // loading replaces the pending one.
        Utils.d("input_poi", "mIsMapLoaded: " + mIsMapLoaded);

        if (mIsMapLoaded) {
            if (callback != null) {
                callback.onMapLoaded();
            }
        }
        else {
            onInternalMapLoadedCallback = new com.androidmapsextensions.GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                    Utils.d("input_poi", "onInternalMapLoadedCallback executed");

                    // Builds bounds around the center from the range and fits them with no padding
                    // before calling back.
                    LatLngBounds bounds = BoundsUtils.createBoundsWithCenterAndLatLngDistance(center, range);

                    getExtendedMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 0));

                    if (callback != null) {
                        callback.onMapLoaded();
                    }
                }
            };
        }
    }

    // ------------------------------------------------------------------------
    // --------------------------- POI/Marker ---------------------------------
    // ------------------------------------------------------------------------

    public void animateMarker(Marker marker, LatLng latLng, int animateDuration) {
        // A null marker is ignored; otherwise the library animates the position over
        // animateDuration ms.
        if (marker != null) {
            com.androidmapsextensions.AnimationSettings markerAnimator = new com.androidmapsextensions.AnimationSettings();
            markerAnimator.duration(animateDuration);
            marker.animatePosition(latLng, markerAnimator);
        }
    }

    public Marker getCurrentSelectedMarker() {
        return mSelectedMarker;
    }

    public boolean isMarkerSelected(POI poi) {
        // True only when a marker is selected and its bimap POI equals the argument. A selected
        // marker missing from the bimap gives false.
        boolean retValue = false;

        if (getCurrentSelectedMarker() != null) {
            POI selectedPOI = getPOIByMarker(getCurrentSelectedMarker());

            if (selectedPOI != null &&
                    selectedPOI.equals(poi)) {
                retValue = true;
            }
            else {
                retValue = false;
            }
        }

        return retValue;
    }

    public Marker getMarkerByPOI(POI poiToSearch) {
        Marker retValue = null;

        if (poiToSearch == null) {
            retValue = null;
        } else {
            // custom_position POIs are first searched among all map markers through their
            // MarkerData. When none matches, and for every other type, the bimap lookup is used.
            if ("custom_position".equals(poiToSearch.getType())) {

                // cerco il marker tra quelli presenti sulla mappa
                synchronized (getExtendedMap().getMarkers()) {
                    for (Marker marker : getExtendedMap().getMarkers()) {
                        if (marker.getData() != null
                                && poiToSearch.equals(((MarkerData) marker.getData()).poi)) {
                            return marker;
                        }
                    }
                }
            }

            retValue = mPOIBiMap.getKey(poiToSearch);
        }

        return retValue;
    }

    public POI getPOIByMarker(Marker marker) {
        return marker == null ? null : mPOIBiMap.get(marker);
    }

    public synchronized void selectMarker(Marker marker) {
        // Restores the normal icon of the previous selection, then applies the selected icon to
        // the new marker and records it. Each icon's POI comes from the bimap, or from MarkerData
        // when the bimap has none. A null marker only deselects, and reselecting the same marker
        // resets then re-applies its selected icon.
        if (mSelectedMarker != null) {
            // 1) controllo che sia stato memorizzato tramite il poiBiMap
            POI poi = mPOIBiMap.get(mSelectedMarker);

            // 2) carico il marker normale
            com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor = getCustomMarkerIconBitmapDescriptor(
                    // in base al poi memorizzato nel bitMap oppure nel tag del marker
                    poi == null && mSelectedMarker.getData() != null ? ((MarkerData) mSelectedMarker.getData()).poi : poi
            );

            if (bitmapDescriptor != null) {
                mSelectedMarker.setIcon(bitmapDescriptor);
                mSelectedMarker.setAnchor(0.5f, 0.5f);
            }
        }

        if (marker != null) {
            // 1) controllo che sia stato memorizzato tramite il poiBiMap
            POI poi = mPOIBiMap.get(marker);

            // 2) carico il marker selezionato
            com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor = getCustomMarkerSelectedIconBitmapDescriptor(
                    // in base al poi memorizzato nel bitMap oppure nel tag del marker
                    poi == null && marker.getData() != null ? ((MarkerData) marker.getData()).poi : poi
            );

            if (bitmapDescriptor != null) {
                marker.setIcon(bitmapDescriptor);
                marker.setAnchor(0.5f, 0.5f);
            }
        }

        mSelectedMarker = marker;
        // Dropped so getInfoContents builds a fresh view for the new selection.
        mInfoWindowView = null;
    }

    public synchronized void selectMarkerByPOI(POI poi) {
        selectMarker(getMarkerByPOI(poi));
    }

    public synchronized void deselectMarker(Marker marker) {
        // The selection is cleared only if this marker is the selected one, but the normal icon is
        // restored in any case.
        if (mSelectedMarker != null && mSelectedMarker.equals(marker)) {
            mSelectedMarker = null;
        }

        // 1) controllo che sia stato memorizzato tramite il poiBiMap
        POI poi = getPOIByMarker(marker);

        // 2) carico il marker normale
        com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor = getCustomMarkerIconBitmapDescriptor(
                // in base al poi memorizzato nel bitMap oppure nel tag del marker
                poi == null && marker != null && marker.getData() != null ? ((MarkerData) marker.getData()).poi : poi
        );

        if (bitmapDescriptor != null) {
            marker.setIcon(bitmapDescriptor);
            marker.setAnchor(0.5f, 0.5f);
        }
    }

    public synchronized void deselectMarkerByPOI(POI poi) {
        deselectMarker(getMarkerByPOI(poi));
    }

    public synchronized void deselectCurrentMarker() {
        if (mSelectedMarker != null) {
            // The field is cleared before deselectMarker, so its equality check does nothing there
            // and only the icon is restored.
            Marker selectedMarker = mSelectedMarker;
            mSelectedMarker = null;

            deselectMarker(selectedMarker);
        }
    }

    public void moveToMarker(Marker marker) {
        // Moves to the POI's coordinates rather than the marker position, keeping the current
        // zoom.
        moveToMarkerByPOI(getPOIByMarker(marker));
    }

    public void moveToMarkerByPOI(POI poi) {
        LatLng markerLatLng = QMapUtils.getLatLngFromPOI(poi);

        getExtendedMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(markerLatLng));
    }

    public void clickMarker(Marker marker) {
        // Simulates a tap through the internal listener, including selection, cluster zoom and
        // client callbacks. The map's own default click handling does not run.
        mInternalOnMarkerClickListener.onMarkerClick(marker);
    }

    public void clickMarkerByPOI(POI poi) {
        mInternalOnMarkerClickListener.onMarkerClick(getMarkerByPOI(poi));
    }

    private synchronized Map<Boolean, List<POI>> createClusterizablePOIMap(List<POI> poiList, POIConfig poiConfig) {
        // Splits the POIs into clusterable (true) and non-clusterable (false) lists by their
        // type's config attribute. Types missing from the config go to the false list. Both keys
        // are always present, and both lists stay empty when the config or its attribute map is
        // null.
        Map<Boolean, List<POI>> clusterizablePOIMap = new HashMap<>();
        clusterizablePOIMap.put(true, new LinkedList<POI>());
        clusterizablePOIMap.put(false, new LinkedList<POI>());

        if (poiConfig != null && poiConfig.getAttributeMap() != null) {
            List<POI> copyList = ListUtils.copy(poiList);
            synchronized (copyList) {
                for (POI poi : copyList) {
                    POIConfig.Attribute attribute = poiConfig.getAttributeMap().get(poi.getType());
                    if (attribute != null) {
                        clusterizablePOIMap.get(attribute.isClusterizable()).add(poi);
                    } else {
                        Utils.d("QMapFragment", "refreshMarkers has a config lacking POI type: " + poi.getType());
                        clusterizablePOIMap.get(false).add(poi);
                    }
                }
            }
        }

        return clusterizablePOIMap;
    }

    public synchronized void refreshMarkers(List<POI> poiList, POIConfig poiConfig) {
        // aggiorno la mappa di visibilita' attraverso la configurazione
        if (poiConfig != null && poiConfig.getAttributeMap() != null) {
            Map<Boolean, List<POI>> clusterizablePOIMap = createClusterizablePOIMap(poiList, poiConfig);
            // svolgo l'elaborazione con booleano di cluster true e false per i poi contenuti all'interno della lista passata come parametro
            for (Map.Entry<Boolean, List<POI>> entry : clusterizablePOIMap.entrySet()) {
                // true maps to cluster group 0 and false to -1.
                refreshMarkers(entry.getValue(), entry.getKey() ? 0 : -1, false);
            }
        }
    }

    public synchronized void refreshMarkers(List<POI> poiList, int clusterGroupOriginal, boolean isKeepAlive) {
        // Replaces only the markers whose cluster group and keep-alive flag match, then adds the
        // new ones on the calling thread. Afterwards it reselects the marker for the POI that was
        // selected before, if that POI is drawn again.
        POI selectedPOI = null;
        if (mSelectedMarker != null) {
            // Read before flushing because flushing can clear mSelectedMarker.
            selectedPOI = ((MarkerData) mSelectedMarker.getData()).poi;
        }

        flushMarkers(clusterGroupOriginal, isKeepAlive);
        addMarkers(poiList, clusterGroupOriginal, isKeepAlive);

        if (selectedPOI != null) {
            selectMarkerByPOI(selectedPOI);
        }
    }

    public synchronized void refreshMarkers(List<POI> poiList) {
        // Removes every bimap marker, then adds the list in group 0 without keep-alive,
        // reselecting the previous POI if present.
        POI selectedPOI = null;
        if (mSelectedMarker != null) {
            selectedPOI = ((MarkerData) mSelectedMarker.getData()).poi;
        }

        flushMarkers();
        addMarkers(poiList);

        if (selectedPOI != null) {
            selectMarkerByPOI(selectedPOI);
        }
    }

    public synchronized void updateMarkers(List<POI> poiList, POIConfig poiConfig) {
        // aggiorno la mappa di visibilita' attraverso la configurazione
        if (poiConfig != null && poiConfig.getAttributeMap() != null) {
            Map<Boolean, List<POI>> clusterizablePOIMap = createClusterizablePOIMap(poiList, poiConfig);
            // svolgo l'elaborazione con booleano di cluster true e false per i poi contenuti all'interno della lista passata come parametro
            for (Map.Entry<Boolean, List<POI>> entry : clusterizablePOIMap.entrySet()) {
                updateMarkers(entry.getValue(), entry.getKey() ? 0 : -1, false);
            }
        }
    }

    /**
     * POIs kept out of clustering below ZOOM_NO_CLUSTER regardless of their original group. It is
     * created in onCreate and not saved with the instance state.
     */
    protected Set<POI> mPOIForcedNoClusteringSet;


    /**
     * Mette in una ad hoc lista i POI che non necessariamente dovranno essere cluterizzati
     */
    public synchronized void setNoClusterizableMarkerList(List<POI> poiList, boolean resetList) {
        // resetto la lista
        if (resetList) {
            mPOIForcedNoClusteringSet.clear();
        }

        if (!ListUtils.isEmpty(poiList)) {
            mPOIForcedNoClusteringSet.addAll(poiList);
        }

        // Re-applies clustering at the current camera so the change shows without waiting for a
        // camera move.
        customizeClustering(getExtendedMap().getCameraPosition());
    }

    public synchronized void removeNoClusterizableMarkeList(List<POI> poiList) {
        // rimuovo i POI dalla lista
        if (!ListUtils.isEmpty(poiList) && !ListUtils.isEmpty(mPOIForcedNoClusteringSet)) {
            mPOIForcedNoClusteringSet.removeAll(poiList);
            customizeClustering(getExtendedMap().getCameraPosition());
        }
    }

    public synchronized void removeAllNoClusterizableMarkers() {
        // Empties the set and re-applies clustering.
        setNoClusterizableMarkerList(null, true);
    }

    public synchronized void updateMarkers(List<POI> poiList, int poiClusterGroup, boolean isKeepAlive) {
        // Diffs against the POIs already drawn for this group and keep-alive flag. New POIs are
        // posted for adding, POIs still present are kept, and the rest are removed right away.
        // Example: with A and B drawn and a new list of B and C, C is posted, B stays and A is
        // removed.
        if (poiList == null) {
            Utils.d("QMapFragment", "updateMarkers: poiList is null");
        } else {
            // lista storica di poi presenti in mappa
            List<POI> poiToRemoveList = mPOIBiMap.getPOIByClusterGroup(poiClusterGroup, isKeepAlive);

            List<POI> copyList = ListUtils.copy(poiList);

            synchronized (copyList) {
                for (POI poi : copyList) {
                    Marker marker = mPOIBiMap.getKey(poi);

                    // il marker non e' in mappa e va aggiunto
                    if (marker == null) {
                        // The three-argument addMarker posts to the handler, so the marker appears
                        // after this method returns; the posted task skips POIs that got a marker
                        // in the meantime.
                        addMarker(poi, poiClusterGroup, isKeepAlive);
                    }
                    // il marker e' in mappa
                    else {
                        // lo tolgo dalla lista che andro' a rimuovere dalla mappa
                        poiToRemoveList.remove(poi);
                    }
                }
            }

            // a questo punto nella poiToRemoveList c'era il storico dei marker in mappa
            // dai quali ho tolto quello che e' anche nuovo, quindi ho in lista solo i POI da
            // rimuovere
            removeMarkers(poiToRemoveList);
        }
    }

    public synchronized void flushMarkers() {
        // Removes every POI marker and clears the selection. The location marker is not in the
        // bimap, so it stays.
        clearMarkers(mPOIBiMap);
    }

    public synchronized void flushMarkers(int poiClusterGroup, boolean isKeepAlive) {
        clearMarkers(mPOIBiMap, poiClusterGroup, isKeepAlive);
    }

    public synchronized void addMarkers(List<POI> poiList) {
        addMarkers(poiList, 0);
    }

    public synchronized void addMarkers(List<POI> poiList, int poiClusterGroup) {
        addMarkers(poiList, poiClusterGroup, false);
    }

    public synchronized void addMarkers(List<POI> poiList, int poiClusterGroup, boolean isKeepAlive) {
        // Adds markers inline on the calling thread, in list order, while holding the list's lock.
        if (poiList == null) {
            Utils.d("QMapFragment", "addMarkers: poiList is null");
        } else {
            synchronized (poiList) {
                for (POI poi : poiList) {
                    // false runs each add inline instead of posting it.
                    addMarker(poi, poiClusterGroup, isKeepAlive, false);
                }
            }
        }
    }

    public synchronized void addMarker(POI poi) {
        // Defaults to group 0 without keep-alive; like the three-argument form, it posts the add
        // to the handler.
        addMarker(poi, 0);
    }

    public synchronized void addMarker(final POI poi, final int poiClusterGroup) {
        addMarker(poi, poiClusterGroup, false);
    }

    public synchronized void addMarker(final POI poi, final int poiClusterGroup, final boolean isKeepAlive) {
        addMarker(poi, poiClusterGroup, isKeepAlive, true);
    }

    /**
     * Adds a marker unless the bimap already has one for this POI. It gets the selected icon when
     * the POI matches the selected marker's POI. Visibility comes from isMarkerEnabled at the
     * current zoom, without the bounds check camera changes apply. With usePostToHandler the work
     * runs later through mHandler, and the duplicate check happens at that time.
     */
    public synchronized void addMarker(final POI poi, final int poiClusterGroup, final boolean isKeepAlive, boolean usePostToHandler) {

        final LatLng latLng = QMapUtils.getLatLngFromPOI(poi);

        if (poi == null) {
            Utils.d("_MAP", "An error occurred: null poi passed to addMarker method");
        } else {

            Runnable runnableAddMarker = new Runnable() {
                @Override
                public void run() {
                    if (mPOIBiMap.getKey(poi) != null) {
                        // esco dal metodo perche' il marker risulta gia' in mappa
                        return;
                    }

                    MarkerOptions markerOpt = new MarkerOptions();
                    markerOpt
                            .position(latLng)
                            .anchor(.5f, .5f);


                    com.google.android.gms.maps.model.BitmapDescriptor selectedIconBitmapDescriptor =
                            (mSelectedMarker != null && mSelectedMarker.getData() != null && poi.equals(((MarkerData) mSelectedMarker.getData()).poi))
                                    ?
                                    getCustomMarkerSelectedIconBitmapDescriptor(poi)
                                    :
                                    getCustomMarkerIconBitmapDescriptor(poi);

                    if (selectedIconBitmapDescriptor != null) {
                        markerOpt.icon(selectedIconBitmapDescriptor);
                    }

                    // Keeps the POI, the requested group (restored by customizeClustering below
                    // the no-cluster zoom) and the keep-alive flag.
                    MarkerData markerData = new MarkerData(poi, poiClusterGroup, isKeepAlive);

                    final Marker marker =
                            getExtendedMap().addMarker(markerOpt);

                    marker.setVisible(isMarkerEnabled(markerData, mCurrentZoom));

                    marker.setClusterGroup(poiClusterGroup);
                    // Data is attached before the bimap entry exists, so any pass over the bimap
                    // finds MarkerData on the marker.
                    marker.setData(markerData);

                    mPOIBiMap.put(marker, poi);
                }
            };

            if (usePostToHandler) {
                mHandler.post(runnableAddMarker);
            } else {
                runnableAddMarker.run();
            }
        }
    }

    public synchronized void removeMarkers(List<POI> poiList) {
        // Removes each POI's marker while holding the list's lock; POIs without a marker are
        // skipped.
        if (poiList == null) {
            Utils.d("QMapFragment", "removeMarkers: poiList is null");
        } else {
            synchronized (poiList) {
                for (POI poi : poiList) {
                    removeMarker(poi);
                }
            }
        }
    }

    public synchronized void removeMarker(POI poi) {
        final Marker marker =
                mPOIBiMap.getKey(poi);

        // A selected marker is deselected first, which also restores its icon; it then leaves the
        // bimap and the map.
        if (marker != null) {

            // deseleziono il marker selezionato
            if (marker.equals(mSelectedMarker)) {
                deselectCurrentMarker();
            }

            mPOIBiMap.removeKey(marker);

            marker.remove();
        }
    }

    private synchronized void clearMarkers(POIBiMapUtil poiBiMap) {
        // The selection is dropped without restoring an icon because every POI marker is about to
        // be removed.
        mSelectedMarker = null;

        for (Marker marker : poiBiMap.getMap().keySet()) {
            marker.remove();
        }

        // The bimap is emptied in one call after the loop, so its key set is not modified during
        // iteration.
        poiBiMap.clear();
    }

    private synchronized void clearMarkers(POIBiMapUtil poiBiMap, int clusterGroup, boolean isKeepAlive) {
        // Removes only markers whose current cluster group and keep-alive flag match. They are
        // collected and dropped from the bimap after the loop, so the key set is not modified
        // while it is iterated.
        List<Marker> markerToRemoveList = new LinkedList<>();

        for (Marker marker : poiBiMap.getMap().keySet()) {
            // The cast relies on every bimap marker carrying MarkerData.
            if (marker.getClusterGroup() == clusterGroup && ((MarkerData) marker.getData()).isKeepAlive == isKeepAlive) {
                // deseleziono il marker selezionato
                if (marker.equals(mSelectedMarker)) {
                    mSelectedMarker = null;
                }

                markerToRemoveList.add(marker);
                marker.remove();
            }
        }


        poiBiMap.removeKeys(markerToRemoveList);
    }

    // ------------------------------------------------------------------------
    // --------------------------- Tile refresh -------------------------------
    // ------------------------------------------------------------------------

    private void clearTileMap() {
        clearTile(mOsmOverlay);
    }

    private void clearTileTraffic() {
        clearTile(mTrafficOverlay);
    }

    private void clearTile(TileOverlay tileOverlay) {
        // Hiding keeps the overlay in place so refreshTile can show it again.
        if (tileOverlay != null) {
            tileOverlay.setVisible(false);
        }
    }

    public void refreshTileTraffic() {
        // The first call creates the traffic overlay. Later calls make it visible again and clear
        // its tile cache, so tiles are fetched anew.
        if (mTrafficOverlay == null) {
            mTrafficOverlay = getExtendedMap().addTileOverlay(new TileOverlayOptions().tileProvider(mTrafficTileProvider));
            mTrafficOverlay.setZIndex(20f);
        } else {
            refreshTile(mTrafficOverlay);
        }
    }

    /**
     * Replaces the overlay with a new one instead of clearing its cache.
     */
    public void refreshTileTrafficHard() {
        if (mTrafficOverlay != null) {
            mTrafficOverlay.remove();
        }

        mTrafficOverlay = getExtendedMap().addTileOverlay(new TileOverlayOptions().tileProvider(mTrafficTileProvider));
        mTrafficOverlay.setZIndex(20f);
    }

    private void refreshTile(TileOverlay tileOverlay) {
        if (tileOverlay != null) {
            tileOverlay.setVisible(true);
            tileOverlay.clearTileCache();
        }
    }

    // ------------------------------------------------------------------------
    // --------------------------- Listener -----------------------------------
    // ------------------------------------------------------------------------

    private com.androidmapsextensions.GoogleMap.OnMarkerClickListener mInternalOnMarkerClickListener = new com.androidmapsextensions.GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The return value tells the map whether the click is consumed; false lets its default
            // behaviour, moving the camera and showing the info window, run. A null marker is
            // consumed, and the location marker falls through with false.
            boolean retValue = false;

            if (marker == null) {
                Utils.d("QMapFragment", "onMarkerClick failure: marker is null");
                retValue = true;
            } else if (mMyLocationMarker != null && mMyLocationMarker.equals(marker)) {

            }
            // cluster: zoom sui marker contenuti
            else if (marker.isCluster()) {
                // The bounds cover every child marker, and the camera animation is posted 100 ms
                // later. Without a cluster listener the click returns false, so the map also
                // applies its default handling.
                if (marker.getMarkers() != null && !marker.getMarkers().isEmpty()) {
                    final LatLngBounds bounds = BoundsUtils.createBounds(marker.getMarkers().toArray(new Marker[0]));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getExtendedMap().animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, mClusterZoomClickPadding));
                        }
                    }, 100);
                }

                if (onExtendedClusterMarkerClickListener != null) {
                    retValue = onExtendedClusterMarkerClickListener.onExtendedClusterMarkerClick(marker);
                }
            }
            // normale
            else if (marker.getData() == null) {
                // rimando al normale onMarkerClickListener di googleMaps
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            } else {
                // The previous POI is read before selectMarker replaces the selection. The
                // extended listener then receives the clicked marker twice, as the marker and as
                // mSelectedMarker.
                POI prevPOI = mSelectedMarker != null ? ((MarkerData) mSelectedMarker.getData()).poi : null;
                POI currPOI = ((MarkerData) marker.getData()).poi;

                selectMarker(marker);

                if (onExtendedMarkerClickListener != null) {
                    retValue = onExtendedMarkerClickListener.onExtendedMarkerClick(marker, currPOI, mSelectedMarker, prevPOI);
                }

                // rimando al normale onMarkerClickListener di googleMaps
                if (onMarkerClickListener != null) {
                    // The plain listener's return value is ignored; only the extended listener
                    // decides whether the click is consumed.
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }

            return retValue;
        }
    };

    /**
     * Linear search over every map marker's MarkerData POI, stopping at the first match.
     */
    private synchronized Marker getPOIMarkerOnMap(POI poiToSearch) {
        Marker retValue = null;

        for (Marker marker : getExtendedMap().getMarkers()) {
            if (marker.getData() != null && ((MarkerData) marker.getData()).poi.equals(poiToSearch)) {
                retValue = marker;
                break;
            }
        }

        return retValue;
    }

    protected synchronized boolean isMarkerEnabled(MarkerData markerData, float zoom) {
        // A marker shows when forced, when keep-alive, or when its type is enabled and the current
        // zoom meets the type's minimum. Example: an enabled type with minimum zoom 14 hides at
        // zoom 13.5 and shows at 14.
        return markerData.foceVisibility
                ||
                // i keepAlive sono permanenti
                markerData.isKeepAlive || (mEnabledPOITypesSet.contains(markerData.poi.getType())
                        && isMarkerEnabledByZoom(markerData, zoom));
    }

    private synchronized boolean isMarkerEnabledByZoom(MarkerData markerData, float zoom) {
        // Types without an entry pass at any zoom. The int limit is compared with the float zoom,
        // so zoom 13.9 fails a limit of 14.
        boolean retValue = true;

        Integer minZoom = mPOIType2MinZoomMap.get(markerData.poi.getType());

        if (minZoom != null) {
            retValue = minZoom <= zoom;
        }

        return retValue;
    }

    /**
     * Tile source chosen in setMapOverlay: uncached, disk-cached or memory-cached provider.
     */
    public enum CACHE {
        NO, DISK, MEMORY
    }

    /**
     * Attached to every POI marker through setData, and read by visibility, clustering and
     * selection. foceVisibility is the only mutable field and is set by forceMarkerVisibility.
     */
    public static class MarkerData implements Serializable {
        private static final long serialVersionUID = -2367475262168933820L;

        public final POI poi;
        public final int clusterGroupOriginal;
        public final boolean isKeepAlive;
        public boolean foceVisibility;

        public MarkerData(POI poi, int clusterGroupOriginal, boolean isKeepAlive) {
            this.poi = poi;
            this.clusterGroupOriginal = clusterGroupOriginal;
            this.isKeepAlive = isKeepAlive;
        }

        @Override
        public String toString() {
            return "MarkerData{" +
                    "poi=" + poi +
                    ", clusterGroupOriginal=" + clusterGroupOriginal +
                    ", isKeepAlive=" + isKeepAlive +
                    ", foceVisibility=" + foceVisibility +
                    '}';
        }
    }

    /**
     * A type and minimum-zoom pair for the batch zoom setter; values at or below
     * POI_MIN_ZOOM_DISABLED remove the limit.
     */
    public static class MarkerMinZoom {
        public final String poiType;
        public final int minZoom;

        public MarkerMinZoom(String poiType, int minZoom) {
            this.poiType = poiType;
            this.minZoom = minZoom;
        }

        @Override
        public String toString() {
            return "MarkerMinZoom{" +
                    "poiType='" + poiType + '\'' +
                    ", minZoom=" + minZoom +
                    '}';
        }
    }

    /**
     * A type and enabled-flag pair for the batch visibility setter.
     */
    public static class MarkerVisibility {
        public final String poiType;
        public final boolean visible;

        public MarkerVisibility(String poiType, boolean visible) {
            this.visible = visible;
            this.poiType = poiType;
        }

        @Override
        public String toString() {
            return "MarkerVisibility{" +
                    "poiType='" + poiType + '\'' +
                    ", visible=" + visible +
                    '}';
        }
    }
}
