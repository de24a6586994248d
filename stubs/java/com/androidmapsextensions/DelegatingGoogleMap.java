// Stand-in for android-maps-extensions: the extended map that wraps a com.google.android.gms.maps.GoogleMap.
// Nothing is drawn: markers, polylines, polygons and tile overlays are kept in memory in the order they were
// added; camera moves go to the wrapped map, whose camera changes reach the listener set here.
package com.androidmapsextensions;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only camera changes from the wrapped map reach a listener set here. The click, long-click,
 * marker-click, drag, info-window-click, my-location-button and location-change listeners are
 * stored and never called, whereas the library passes the wrapped map's events on to them.
 */
class DelegatingGoogleMap implements GoogleMap {
    private final com.google.android.gms.maps.GoogleMap real;
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();
    private int nextId;
    /**
     * Clustering settings are only stored and read back; markers are never grouped. isCluster is
     * always false and Marker.getMarkers always gives null, whereas the library puts cluster
     * markers in place of nearby markers when clustering is enabled.
     */
    private ClusteringSettings clusteringSettings = new ClusteringSettings().enabled(false);
    private InfoWindowAdapter infoWindowAdapter;
    private Marker markerShowingInfoWindow;
    private View infoWindowView;
    private boolean loaded;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    DelegatingGoogleMap(com.google.android.gms.maps.GoogleMap real) {
        this.real = real;
        real.setOnCameraChangeListener(new com.google.android.gms.maps.GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    /** Called once by SupportMapFragment when its view is ready: the map counts as rendered. */
    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (onMapLoadedCallback != null) {
                onMapLoadedCallback.onMapLoaded();
            }
        }
    }

    private synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    @Override
    public Marker addMarker(MarkerOptions options) {
        MarkerImpl marker = new MarkerImpl(newId("m"), options);
        markers.add(marker);
        return marker;
    }

    @Override
    public Polygon addPolygon(PolygonOptions options) {
        PolygonImpl polygon = new PolygonImpl(newId("pg"), options);
        polygons.add(polygon);
        return polygon;
    }

    @Override
    public Polyline addPolyline(PolylineOptions options) {
        PolylineImpl polyline = new PolylineImpl(newId("pl"), options);
        polylines.add(polyline);
        return polyline;
    }

    @Override
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlayImpl overlay = new TileOverlayImpl(newId("t"), options);
        tileOverlays.add(overlay);
        return overlay;
    }

    @Override
    public void animateCamera(CameraUpdate update) {
        real.animateCamera(update);
    }

    @Override
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        real.animateCamera(update, wrap(callback));
    }

    @Override
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        real.animateCamera(update, durationMs, wrap(callback));
    }

    private static com.google.android.gms.maps.GoogleMap.CancelableCallback wrap(final CancelableCallback callback) {
        return callback == null ? null : new com.google.android.gms.maps.GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }

    @Override
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        tileOverlays.clear();
        markerShowingInfoWindow = null;
    }

    @Override
    public CameraPosition getCameraPosition() {
        return real.getCameraPosition();
    }

    /**
     * Every visible marker counts as displayed here, wherever it lies and whatever the clustering
     * settings. The library returns only what is on screen, with clusters standing in for their
     * members.
     */
    @Override
    public List<Marker> getDisplayedMarkers() {
        List<Marker> displayed = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                displayed.add(marker);
            }
        }
        return displayed;
    }

    @Override
    public int getMapType() {
        return real.getMapType();
    }

    @Override
    public Marker getMarkerShowingInfoWindow() {
        return markerShowingInfoWindow;
    }

    @Override
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    @Override
    public float getMaxZoomLevel() {
        return real.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return real.getMinZoomLevel();
    }

    /**
     * Always null here, whereas the library returns the wrapped map's location.
     */
    @Override
    public Location getMyLocation() {
        return null;
    }

    @Override
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }

    @Override
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    @Override
    public Projection getProjection() {
        return real.getProjection();
    }

    @Override
    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(tileOverlays);
    }

    @Override
    public UiSettings getUiSettings() {
        return real.getUiSettings();
    }

    @Override
    public boolean isMyLocationEnabled() {
        return real.isMyLocationEnabled();
    }

    @Override
    public void moveCamera(CameraUpdate update) {
        real.moveCamera(update);
    }

    @Override
    public void resetMinMaxZoomPreference() {
        real.resetMinMaxZoomPreference();
    }

    @Override
    public void setClustering(ClusteringSettings clusteringSettings) {
        this.clusteringSettings = clusteringSettings == null ? new ClusteringSettings().enabled(false) : clusteringSettings;
    }

    ClusteringSettings getClustering() {
        return clusteringSettings;
    }

    @Override
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Override
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        real.setLatLngBoundsForCameraTarget(bounds);
    }

    @Override
    public void setLocationSource(LocationSource source) {
        real.setLocationSource(source);
    }

    @Override
    public void setMapType(int type) {
        real.setMapType(type);
    }

    @Override
    public void setMaxZoomPreference(float maxZoomPreference) {
        real.setMaxZoomPreference(maxZoomPreference);
    }

    @Override
    public void setMinZoomPreference(float minZoomPreference) {
        real.setMinZoomPreference(minZoomPreference);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        real.setMyLocationEnabled(enabled);
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    @Override
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    @Override
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // The callback runs only through onLoaded, whereas the library hands it to the wrapped
        // map.
        onMapLoadedCallback = callback;
    }

    @Override
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    @Override
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    @Override
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    @Override
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    @Override
    public void stopAnimation() {
        real.stopAnimation();
    }

    private class MarkerImpl implements Marker {
        private final String id;
        private LatLng position;
        private BitmapDescriptor icon;
        private String title;
        private String snippet;
        private float anchorU;
        private float anchorV;
        private float infoWindowAnchorU;
        private float infoWindowAnchorV;
        private boolean draggable;
        private boolean visible;
        private boolean flat;
        private float rotation;
        private float alpha;
        private float zIndex;
        private int clusterGroup;
        private Object data;

        MarkerImpl(String id, MarkerOptions options) {
            if (options.getPosition() == null) {
                throw new IllegalArgumentException("no position in MarkerOptions");
            }
            this.id = id;
            position = options.getPosition();
            icon = options.getIcon();
            title = options.getTitle();
            snippet = options.getSnippet();
            anchorU = options.getAnchorU();
            anchorV = options.getAnchorV();
            infoWindowAnchorU = options.getInfoWindowAnchorU();
            infoWindowAnchorV = options.getInfoWindowAnchorV();
            draggable = options.isDraggable();
            visible = options.isVisible();
            flat = options.isFlat();
            rotation = options.getRotation();
            alpha = options.getAlpha();
            zIndex = options.getZIndex();
            clusterGroup = options.getClusterGroup();
            data = options.getData();
        }

        @Override
        public void animatePosition(LatLng target) {
            animatePosition(target, new AnimationSettings(), null);
        }

        @Override
        public void animatePosition(LatLng target, AnimationSettings settings) {
            animatePosition(target, settings, null);
        }

        /** The marker reaches the target at once; the callback then hears of the end. */
        @Override
        public void animatePosition(LatLng target, AnimationSettings settings, AnimationCallback callback) {
            // The duration and interpolator in the settings are ignored, whereas the library moves
            // the marker over that duration.
            position = target;
            if (callback != null) {
                callback.onFinish(this);
            }
        }

        @Override
        public float getAlpha() {
            return alpha;
        }

        @Override
        public int getClusterGroup() {
            return clusterGroup;
        }

        @Override
        public Object getData() {
            return data;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public List<Marker> getMarkers() {
            return null;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public float getRotation() {
            return rotation;
        }

        @Override
        public String getSnippet() {
            return snippet;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public float getZIndex() {
            return zIndex;
        }

        @Override
        public void hideInfoWindow() {
            if (markerShowingInfoWindow == this) {
                markerShowingInfoWindow = null;
                infoWindowView = null;
            }
        }

        @Override
        public boolean isCluster() {
            return false;
        }

        @Override
        public boolean isDraggable() {
            return draggable;
        }

        @Override
        public boolean isFlat() {
            return flat;
        }

        @Override
        public boolean isInfoWindowShown() {
            return markerShowingInfoWindow == this;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void remove() {
            hideInfoWindow();
            markers.remove(this);
        }

        @Override
        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        @Override
        public void setAnchor(float anchorU, float anchorV) {
            this.anchorU = anchorU;
            this.anchorV = anchorV;
        }

        @Override
        public void setClusterGroup(int clusterGroup) {
            this.clusterGroup = clusterGroup;
        }

        @Override
        public void setData(Object data) {
            this.data = data;
        }

        @Override
        public void setDraggable(boolean draggable) {
            this.draggable = draggable;
        }

        @Override
        public void setFlat(boolean flat) {
            this.flat = flat;
        }

        @Override
        public void setIcon(BitmapDescriptor icon) {
            this.icon = icon;
        }

        @Override
        public void setInfoWindowAnchor(float anchorU, float anchorV) {
            infoWindowAnchorU = anchorU;
            infoWindowAnchorV = anchorV;
        }

        @Override
        public void setPosition(LatLng position) {
            this.position = position;
        }

        @Override
        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        @Override
        public void setSnippet(String snippet) {
            this.snippet = snippet;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
            if (!visible) {
                hideInfoWindow();
            }
        }

        @Override
        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
        }

        /** Asks the InfoWindowAdapter for the window (or its contents) of this marker, as the real map does. */
        @Override
        public void showInfoWindow() {
            if (!visible) {
                return;
            }
            markerShowingInfoWindow = this;
            infoWindowView = null;
            if (infoWindowAdapter != null) {
                infoWindowView = infoWindowAdapter.getInfoWindow(this);
                if (infoWindowView == null) {
                    infoWindowView = infoWindowAdapter.getInfoContents(this);
                }
            }
        }

        @Override
        public String toString() {
            return "Marker{" + id + " " + position + (title != null ? " " + title : "") + (visible ? "" : " hidden") + "}";
        }
    }

    private class PolylineImpl implements Polyline {
        private final String id;
        private List<LatLng> points;
        private float width;
        private int color;
        private float zIndex;
        private boolean visible;
        private boolean geodesic;
        private Object data;

        PolylineImpl(String id, PolylineOptions options) {
            this.id = id;
            points = new ArrayList<>(options.getPoints());
            width = options.getWidth();
            color = options.getColor();
            zIndex = options.getZIndex();
            visible = options.isVisible();
            geodesic = options.isGeodesic();
            data = options.getData();
        }

        @Override
        public int getColor() {
            return color;
        }

        @Override
        public Object getData() {
            return data;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public List<LatLng> getPoints() {
            return new ArrayList<>(points);
        }

        @Override
        public float getWidth() {
            return width;
        }

        @Override
        public float getZIndex() {
            return zIndex;
        }

        @Override
        public boolean isGeodesic() {
            return geodesic;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void remove() {
            polylines.remove(this);
        }

        @Override
        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public void setData(Object data) {
            this.data = data;
        }

        @Override
        public void setGeodesic(boolean geodesic) {
            this.geodesic = geodesic;
        }

        @Override
        public void setPoints(List<LatLng> points) {
            this.points = new ArrayList<>(points);
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void setWidth(float width) {
            this.width = width;
        }

        @Override
        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
        }
    }

    private class PolygonImpl implements Polygon {
        private final String id;
        private List<LatLng> points;
        private float strokeWidth;
        private int strokeColor;
        private int fillColor;
        private float zIndex;
        private boolean visible;
        private boolean geodesic;
        private Object data;

        PolygonImpl(String id, PolygonOptions options) {
            this.id = id;
            points = new ArrayList<>(options.getPoints());
            strokeWidth = options.getStrokeWidth();
            strokeColor = options.getStrokeColor();
            fillColor = options.getFillColor();
            zIndex = options.getZIndex();
            visible = options.isVisible();
            geodesic = options.isGeodesic();
            data = options.getData();
        }

        @Override
        public Object getData() {
            return data;
        }

        @Override
        public int getFillColor() {
            return fillColor;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public List<LatLng> getPoints() {
            return new ArrayList<>(points);
        }

        @Override
        public int getStrokeColor() {
            return strokeColor;
        }

        @Override
        public float getStrokeWidth() {
            return strokeWidth;
        }

        @Override
        public float getZIndex() {
            return zIndex;
        }

        @Override
        public boolean isGeodesic() {
            return geodesic;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void remove() {
            polygons.remove(this);
        }

        @Override
        public void setData(Object data) {
            this.data = data;
        }

        @Override
        public void setFillColor(int color) {
            fillColor = color;
        }

        @Override
        public void setGeodesic(boolean geodesic) {
            this.geodesic = geodesic;
        }

        @Override
        public void setPoints(List<LatLng> points) {
            this.points = new ArrayList<>(points);
        }

        @Override
        public void setStrokeColor(int color) {
            strokeColor = color;
        }

        @Override
        public void setStrokeWidth(float width) {
            strokeWidth = width;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
        }
    }

    private class TileOverlayImpl implements TileOverlay {
        private final String id;
        private final com.google.android.gms.maps.model.TileProvider tileProvider;
        private float zIndex;
        private boolean visible;
        private boolean fadeIn;
        private Object data;

        TileOverlayImpl(String id, TileOverlayOptions options) {
            this.id = id;
            tileProvider = options.getTileProvider();
            zIndex = options.getZIndex();
            visible = options.isVisible();
            fadeIn = options.getFadeIn();
            data = options.getData();
        }

        /** Nothing is cached here: tiles are asked of the provider each time they are drawn. */
        @Override
        public void clearTileCache() {
        }

        @Override
        public Object getData() {
            return data;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public float getZIndex() {
            return zIndex;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public boolean getFadeIn() {
            return fadeIn;
        }

        @Override
        public void remove() {
            tileOverlays.remove(this);
        }

        @Override
        public void setData(Object data) {
            this.data = data;
        }

        @Override
        public void setFadeIn(boolean fadeIn) {
            this.fadeIn = fadeIn;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
        }
    }
}
