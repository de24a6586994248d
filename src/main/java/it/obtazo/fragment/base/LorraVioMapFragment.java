/*
 * Draws on the extended map from the base QMapFragment: local and destination markers, tagged
 * paths, polylines, polygons and itineraries, and it picks the icon bitmap for each POI marker.
 * When a shape is drawn with a non-empty tag, it is recorded in mTag2PathStructureMap as a
 * PathStructure. A later draw under the same tag erases the earlier shapes, and removePath,
 * removePolyline or removeAllItinerary erase them on request. The large-marker flag is read from
 * the arguments in onCreate and chooses big or small icons in both icon methods. onCreate must run
 * before any tagged drawing, because it creates the tag map.
 */
package it.obtazo.fragment.base;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.PolygonOptions;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.apache.commons.lang3.StringUtils;

import it.obtazo.R;
import it.obtazo.internal.model.IconResource;
import it.obtazo.utils.AlertIconUtils;
import it.obtazo.utils.GenericPOIIconUtils;
import it.obtazo.utils.LorraVioMapCoreUtils;
import it.obtazo.utils.POIIconUtils;
import it.open.androidlab.ui.util.TypefaceCache;
import it.open.androidlab.util.ListUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.ClusterOptionsProviderImpl;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.QMapFragment;
import it.openreply.qmaplibrary.net.model.Destination;
import it.openreply.qmaplibrary.net.model.GenericPOI;
import it.openreply.qmaplibrary.net.model.LocalPOIBean;
import it.openreply.qmaplibrary.net.model.WonderfulCountryItinerary;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.BoundsUtils;
import it.openreply.qmaplibrary.utils.QMapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base LorraVio Map Fragment
 */
public class LorraVioMapFragment extends QMapFragment {

    /**
     * Log tag, used when addPath receives no positions.
     */
    public static final String TAG = LorraVioMapFragment.class.getSimpleName();

    /**
     * addItinerary stores each itinerary polygon under this prefix plus the itinerary id, and
     * removeAllItinerary erases every tag that starts with it, so other tags must not begin this
     * way.
     */
    protected static final String PREFIX_ITINERARY_TAG = "itinerary_tag_";

    /**
     * Read once, at class initialization, from the application context, so that context must exist
     * before this class loads; it is the vertical text adjustment passed to the cluster options.
     */
    private static final int MARKER_CLUSTER_VERTICAL_ADJUSTEMENT = QMapApplication.context().getResources()
            .getDimensionPixelSize(R.dimen.marker_cluster_vertical_adjustement);

    /**
     * Maps a tag to the shapes drawn under it; it is null until onCreate creates it.
     */
    protected Map<String, PathStructure> mTag2PathStructureMap;

    protected static final String BUNDLE_IS_LARGE_MARKER_ENABLED = "bundle_is_large_marker_enabled";

    /**
     * True selects bigResId/bigSelectedResId and is passed to the generic-POI and alert icon
     * utilities; false selects the small variants.
     */
    private boolean mIsLargeMarkerEnabled;

    /**
     * Creates a new instance of the fragment with default marker scale (big)
     *
     * @return the new instance Create a new instance of the fragment
     */
    public static LorraVioMapFragment addTo(FragmentManager fragmentManager, int containerId) {
        // Large markers by default.
        return addTo(fragmentManager, containerId, true);
    }

    /**
     * Creates a new instance of the fragment with the given marker scale
     *
     * @param isLargeMarkerEnabled
     * @return the new instance Create a new instance of the fragment
     */
    public static LorraVioMapFragment addTo(FragmentManager fragmentManager, int containerId, boolean isLargeMarkerEnabled) {
        LorraVioMapFragment instance = LorraVioMapFragment.newInstance(isLargeMarkerEnabled);
        // replace drops any fragment already in the container. The commit is not immediate, so the
        // returned instance has not yet run onCreate or received its map. commitAllowingStateLoss
        // lets this run after state is saved, but the transaction can then be lost on restore.
        fragmentManager.beginTransaction().replace(containerId, instance).commitAllowingStateLoss();

        return instance;
    }

    /**
     * Creates a new instance of the fragment
     *
     * @param isLargeMarkerEnabled
     * @return the new instance Create a new instance of the fragment
     */
    public static LorraVioMapFragment newInstance(boolean isLargeMarkerEnabled) {
        LorraVioMapFragment fragment = new LorraVioMapFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so that the flag survives when the system recreates the fragment
        // through the empty constructor.
        args.putBoolean(BUNDLE_IS_LARGE_MARKER_ENABLED, isLargeMarkerEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Instantiate a new fragment
     */
    public LorraVioMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, for example when the constructor is called directly, the default is
        // large markers, the same as addTo's default.
        if (getArguments() != null) {
            mIsLargeMarkerEnabled = getArguments().getBoolean(BUNDLE_IS_LARGE_MARKER_ENABLED);
        } else {
            mIsLargeMarkerEnabled = true;
        }
        // The wrapper synchronizes single calls only; iterating the keys still needs the explicit
        // lock used in removeAllItinerary.
        this.mTag2PathStructureMap = Collections.synchronizedMap(new HashMap<>());
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // disable some of the map's built-in UI settings
        getExtendedMap().getUiSettings().setZoomControlsEnabled(false);
        getExtendedMap().getUiSettings().setMyLocationButtonEnabled(false);
        getExtendedMap().getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Online selects satellite tiles; offline uses the disk-cache overlay from the base class.
     */
    public void updateMapTilesManagement(boolean isMapOnlineEnabled) {
        if (isMapOnlineEnabled) {
            setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            setMapOverlay(CACHE.DISK);
        }
    }

    public void addDestinationMarker(Destination destination) {
        // The destination becomes a LocalPOIBean of type "custom_position" with the display name
        // as both title and subtitle, and it is then drawn through addLocalMarker.
        LatLng latLng = QMapUtils.getLatLngFromDestination(destination);
        LocalPOIBean locPOI = new LocalPOIBean(latLng);
        locPOI.setType("custom_position");
        locPOI.setTitle(destination.getDisplayName());
        locPOI.setSubTitle(destination.getDisplayName());

        addLocalMarker(locPOI);
    }

    public void addLocalMarker(final LocalPOIBean localPOI) {
        // Posted to the handler, so the marker is added later and this method returns before it
        // exists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Locks on the extended map object, so this addition runs apart from any other
                // code that synchronizes on the same map.
                synchronized (getExtendedMap()) {
                    // add it!
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(QMapUtils.getLatLngFromPOI(localPOI));

                    BitmapDescriptor customMarkerIconDescriptor = getCustomMarkerIconBitmapDescriptor(localPOI);
                    // With no custom descriptor, the marker keeps the default icon of
                    // MarkerOptions.
                    if (customMarkerIconDescriptor != null) {
                        markerOptions.icon(customMarkerIconDescriptor);
                    }

                    Marker marker = getExtendedMap().addMarker(markerOptions);

                    // Puts the marker in cluster group -1, the same group used for path start and
                    // end markers.
                    marker.setClusterGroup(-1);
                    // Attaches the POI to the marker so that later marker handling can read it
                    // back.
                    marker.setData(new MarkerData(localPOI, -1, false));
                }
            }
        });
    }

    /**
     * Each destination posts its own runnable, so the markers appear one by one after this
     * returns.
     */
    public void addDestinationMarkers(List<Destination> destinationList) {
        for (Destination destination : destinationList) {
            addDestinationMarker(destination);
        }
    }

    public void addPath(List<LatLng> positionList) {
        addPath(positionList, null);
    }

    public void addPath(List<LatLng> positionList, String tag) {
        // With a null or empty list, nothing is drawn, the tag map is left unchanged, and only a
        // debug line is logged.
        if (positionList != null && positionList.size() > 0) {
            // COLORED POLYLINE + START AND FINISH
            List<Polyline> polylineList = addPolyline(positionList);

            // add start marker
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_percorso_inizio_2_percorsi))
                    .position(positionList.get(0))
                    .anchor(0.5f, 0.5f)
            ;
            // The polylines above are drawn without a tag, so they are tracked only through the
            // combined structure stored below.
            Marker startMarker = getExtendedMap().addMarker(markerOptions);
            startMarker.setClusterGroup(-1);

            // add finish marker
            markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_percorso_fine_2_percorsi))
                    .position(positionList.get(positionList.size() - 1))
                    .anchor(0.5f, 0.5f)
            ;
            Marker endMarker = getExtendedMap().addMarker(markerOptions);
            endMarker.setClusterGroup(-1);

            // Only tagged paths are recorded; an untagged path's lines and markers cannot be
            // erased through this class later.
            if (!StringUtils.isEmpty(tag)) {
                List<Marker> markerList = new ArrayList<Marker>(2);
                markerList.add(startMarker);
                markerList.add(endMarker);
                // put returns the structure previously bound to the tag; its shapes are erased
                // after the new one is stored. Example: addPath(a, "x") then addPath(b, "x")
                // leaves only b's lines and start/end markers.
                PathStructure pathStructure = this.mTag2PathStructureMap.put(tag, new PathStructure(null, polylineList, markerList));
                if (pathStructure != null) {
                    // replace the structure previously bound to the same tag
                    pathStructure.remove();
                }
            }
        } else {
            Log.d(TAG, "The polyline couldn't be created because there are no positions");
        }
    }

    /**
     * Erases the shapes but leaves the entry in the map, so a later put on the same tag calls
     * remove on those shapes again.
     */
    public void removePath(String tag) {
        PathStructure pathStructure = this.mTag2PathStructureMap.get(tag);
        if (pathStructure != null) {
            pathStructure.remove();
        }
    }

    public List<Polyline> addPolyline(List<LatLng> positionList) {
        // No tag, so the polyline is drawn but not tracked.
        return this.addPolyline(positionList, null);
    }

    public List<Polyline> addPolyline(List<LatLng> positionList, String tag) {
        // get default color
        int color = getResources().getColor(R.color.polyline_color);
        // Uses the polyline_color resource as the default line color.
        return this.addPolyline(positionList, tag, color);
    }

    public List<Polyline> addPolyline(List<LatLng> positionList, String tag, int color) {
        // Defaults: no outline, default widths and a base zIndex of 1000.
        return this.addPolyline(positionList, tag, color, 0, 0, 0, 1000);
    }

    /**
     * width and outlineWidth are dimension resource ids, not pixels. A value of 0 picks the
     * defaults: 4dp for the line, and 2dp added for the outline. An outline is drawn for any
     * outlineColor other than 0.
     */
    public List<Polyline> addPolyline(List<LatLng> positionList, String tag, int color, int outlineColor, int width, int outlineWidth, int zIndex) {
        // COLORED POLYLINE
        PolylineOptions colorPolylineOptions = new PolylineOptions().addAll(positionList).color(color);
        // A positive width is read as a dimension resource and converted to pixels; 0 or less
        // gives 4dp converted through Logger.dpToPx.
        colorPolylineOptions.width(width > 0 ? getResources().getDimensionPixelSize(width) : Logger.dpToPx(getActivity(), 4.0f));
        Polyline colorPolyline = getExtendedMap().addPolyline(colorPolylineOptions);
        // The colored line sits one level above the outline. Example: zIndex 1000 puts the color
        // line at 1001 and the outline at 1000.
        colorPolyline.setZIndex(zIndex + 1);

        // OUTLINE POLYLINE (if valued)
        Polyline outlinePolyline = null;
        if (outlineColor != 0) {
            PolylineOptions outlinePolylineOptions = new PolylineOptions().addAll(positionList).color(outlineColor);
            // With a resource id the outline extends that dimension on each side, hence the
            // doubling; the default adds 2dp in total. Example: a 4dp line with default outline
            // gives a 6dp outline.
            outlinePolylineOptions.width(colorPolylineOptions.getWidth() + (outlineWidth > 0 ? getResources().getDimensionPixelSize(outlineWidth) * 2f : Logger.dpToPx(getActivity(), 2.0f)));
            outlinePolyline = getExtendedMap().addPolyline(outlinePolylineOptions);
            outlinePolyline.setZIndex(zIndex);
        }

        // The outline is listed first and the colored line last; the same list is both stored and
        // returned.
        List<Polyline> polylineList = new LinkedList<Polyline>();
        if (outlinePolyline != null) {
            polylineList.add(outlinePolyline);
        }
        polylineList.add(colorPolyline);

        if (!StringUtils.isEmpty(tag)) {
            PathStructure pathStructure = this.mTag2PathStructureMap.put(tag, new PathStructure(null, polylineList, null));
            if (pathStructure != null) {
                // replace the structure previously bound to the same tag
                pathStructure.remove();
            }
        }

        // The returned list is the same instance held by any stored PathStructure.
        return polylineList;
    }

    public void removePolyline(String tag) {
        // Uses the same tag map as removePath, so a tag from addPath or addPolygon is erased here
        // too.
        PathStructure polylineData = this.mTag2PathStructureMap.get(tag);
        if (polylineData != null) {
            polylineData.remove();
        }
    }


    /**
     * width is a dimension resource id, and 0 gives 2dp. Nothing is drawn or stored when
     * ListUtils.isEmpty reports the list empty.
     */
    public void addPolygon(List<LatLng> positionList, String tag, int strokeColor, int fillColor, int width, int zIndex) {

        // With an empty list, nothing is drawn and nothing is stored.
        if (!ListUtils.isEmpty(positionList)) {
            Polygon polygon = getExtendedMap().addPolygon(
                    new PolygonOptions()
                            .add(positionList.toArray(new LatLng[0]))
                            .fillColor(fillColor)
                            .strokeWidth(width > 0 ? getResources().getDimensionPixelSize(width) : Logger.dpToPx(getActivity(), 2.0f))
                            .strokeColor(strokeColor)
            );
            // zIndex is applied after the polygon has been added.
            polygon.setZIndex(zIndex);

            List<Polygon> polygonList = new LinkedList<Polygon>();
            polygonList.add(polygon);

            // Untagged polygons are drawn but not tracked.
            if (!StringUtils.isEmpty(tag)) {
                PathStructure pathStructure = this.mTag2PathStructureMap.put(tag, new PathStructure(polygonList, null, null));
                if (pathStructure != null) {
                    // replace the structure previously bound to the same tag
                    pathStructure.remove();
                }
            }

        }
    }

    /**
     * Add Itinerary
     *
     * @param itinerary
     * @param sortedPOIList
     */
    public void addItinerary(WonderfulCountryItinerary itinerary, List<POI> sortedPOIList, boolean moveCamera) {
        // Polygon vertices follow the order of sortedPOIList, so that order defines the shape that
        // is filled.
        List<LatLng> itineraryPositionList = LorraVioMapCoreUtils.getLatLngListFromPOIList(sortedPOIList);
        // Transparent stroke, fill parsed from the itinerary's color string, default stroke width
        // and zIndex 1000. Color.parseColor throws IllegalArgumentException on an unparsable
        // string. Drawing the same itinerary id again replaces the earlier polygon.
        this.addPolygon(itineraryPositionList, PREFIX_ITINERARY_TAG + itinerary.getId(), Color.TRANSPARENT, Color.parseColor(itinerary.getColor()), 0, 1000);
        // The itinerary POIs are also handed to the base class as markers excluded from
        // clustering.
        this.setNoClusterizableMarkerList(sortedPOIList, true);
        if (moveCamera) {
            // Bounds come from the same positions used for the polygon, with 40dp of padding
            // converted to pixels.
            LatLngBounds bounds = BoundsUtils.createBounds(itineraryPositionList);
            int padding = (int) Logger.dpToPx(getActivity(), 40.0f);
            // fit camera to the itinerary
            getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }

    /**
     * Remove all itineraries
     */
    public void removeAllItinerary() {
        // Iterating the key set of a synchronized map requires holding its lock. removePath only
        // reads the map, so the map does not change during the loop.
        synchronized (this.mTag2PathStructureMap) {
            for (String tag : this.mTag2PathStructureMap.keySet()) {
                if (tag.startsWith(PREFIX_ITINERARY_TAG)) {
                    this.removePath(tag);
                }
            }
        }
        // The itinerary POIs passed to setNoClusterizableMarkerList are cleared through the base
        // class as well.
        this.removeAllNoClusterizableMarkers();
    }

    @Override
    protected ClusterOptionsProvider getClusterOptionsProvider() {
        // a single cluster icon level
        int[] iconsResIds = {R.drawable.cluster_marker_34,};
        // One icon id paired with a single level value, Integer.MAX_VALUE.
        int[] iconsResIdLevels = {Integer.MAX_VALUE};
        int textColor = getResources().getColor(R.color.marker_cluster_text);

        // A new provider is built on each call, with the text style taken from resources and a
        // typeface loaded through TypefaceCache.
        return new ClusterOptionsProviderImpl(getResources(),
                        new ClusterOptionsProviderImpl.ClusterUIOptions(
                                        iconsResIds,
                                        iconsResIdLevels,
                                        textColor,
                                        Paint.Align.CENTER,
                                        R.dimen.map_cluster_text_size,
                                        MARKER_CLUSTER_VERTICAL_ADJUSTEMENT,
                                        TypefaceCache.loadTypeface(getActivity(),
                                                        "font/helvetica-neue-medium.ttf"))
        );
    }

    /**
     * Order of checks: a "generic_poi" supertype goes to GenericPOIIconUtils, an "alert" type goes
     * to AlertIconUtils, and otherwise, or if either returns null, the POI's IconResource is used
     * in its big or small form. A null POI, a missing resource or a 0 id yields null.
     */
    @Override
    public BitmapDescriptor getCustomMarkerIconBitmapDescriptor(POI poi) {

        BitmapDescriptor icon = null;

        if (poi == null) {
            icon = null;
        } else {
            // try to retrieve a generated marker first
            if ("generic_poi".equals(poi.getSuperType())) {
                // The cast assumes any POI with supertype "generic_poi" is a GenericPOI; any other
                // class throws ClassCastException here.
                icon = GenericPOIIconUtils.getInstance().getGenericPOIIconBitmapDescriptor(getActivity(), (GenericPOI) poi, mIsLargeMarkerEnabled, false);
            } else if ("alert".equals(poi.getType())) {
                icon = AlertIconUtils.getAlertIconBitmapDescriptorBySpeed(getActivity(), poi, this.mIsLargeMarkerEnabled, false);
            } else {
                icon = null;
            }

            // default if not already
            if (icon == null) {
                // fall back to the POI's icon resource
                IconResource resource = POIIconUtils.getPOIIconResource(poi);
                if (resource == null) {
                    icon = null;
                } else {
                    // get the correct icon for the POI
                    int iconResId = mIsLargeMarkerEnabled ? resource.bigResId : resource.smallResId;
                    // A resource id of 0 is treated as having no icon.
                    if (iconResId == 0) {
                        icon = null;
                    } else {
                        icon = POIIconUtils.extractBitmapDescriptor(iconResId, poi);
                    }
                }
            }
        }

        return icon;
    }

    /**
     * Same selection order as getCustomMarkerIconBitmapDescriptor, using the selected variants and
     * passing true to the utilities.
     */
    @Override
    public BitmapDescriptor getCustomMarkerSelectedIconBitmapDescriptor(POI poi) {

        BitmapDescriptor icon = null;

        if (poi == null) {
            icon = null;
        } else {
            // try to retrieve a generated marker first
            if ("generic_poi".equals(poi.getSuperType())) {
                icon = GenericPOIIconUtils.getInstance().getGenericPOIIconBitmapDescriptor(getActivity(), (GenericPOI) poi, this.mIsLargeMarkerEnabled, true);
            } else if ("alert".equals(poi.getType())) {
                icon = AlertIconUtils.getAlertIconBitmapDescriptorBySpeed(getActivity(), poi, this.mIsLargeMarkerEnabled, true);
            } else {
                icon = null;
            }

            // default if not already
            if (icon == null) {
                // fall back to the POI's icon resource
                IconResource resource = POIIconUtils.getPOIIconResource(poi);
                if (resource == null) {
                    icon = null;
                } else {
                    // get the correct icon for the POI
                    int iconResId = mIsLargeMarkerEnabled ? resource.bigSelectedResId : resource.smallSelectedResId;
                    // Unlike the unselected method, this has no check for a 0 id, so 0 reaches
                    // extractBitmapDescriptor.
                    icon = POIIconUtils.extractBitmapDescriptor(iconResId, poi);
                }
            }
        }

        return icon;
    }

    /**
     * Groups the shapes drawn under one tag. Any of the three lists can be null, as addPath,
     * addPolyline and addPolygon each fill only the ones they use.
     */
    protected static class PathStructure {

        public List<Polygon> polygonList;
        public List<Polyline> polylineList;
        public List<Marker> markerList;

        public PathStructure(List<Polygon> polygonList, List<Polyline> polylineList, List<Marker> markerList) {
            this.polygonList = polygonList;
            this.polylineList = polylineList;
            this.markerList = markerList;
        }

        /**
         * Removes each shape from the map but keeps the lists, so the structure still holds
         * references to the removed shapes.
         */
        public void remove() {

            if (!ListUtils.isEmpty(this.polygonList)) {
                for (Polygon polygon : polygonList) {
                    polygon.remove();
                }
            }

            if (!ListUtils.isEmpty(this.polylineList)) {
                for (Polyline polyline : polylineList) {
                    polyline.remove();
                }
            }

            if (!ListUtils.isEmpty(this.markerList)) {
                for (Marker marker : markerList) {
                    marker.remove();
                }
            }
        }

        /**
         * Shows or hides every held shape without removing it, skipping null or empty lists.
         */
        public void setVisibility(boolean visible) {

            if (!ListUtils.isEmpty(this.polygonList)) {
                for (Polygon polygon : polygonList) {
                    polygon.setVisible(visible);
                }
            }

            if (!ListUtils.isEmpty(this.polylineList)) {
                for (Polyline polyline : polylineList) {
                    polyline.setVisible(visible);
                }
            }

            if (!ListUtils.isEmpty(this.markerList)) {
                for (Marker marker : markerList) {
                    marker.setVisible(visible);
                }
            }
        }
    }

}
