// Stand-in for android-maps-extensions (com.androidmapsextensions.GoogleMap), not served by any registry.
package com.androidmapsextensions;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Declares only part of the library's interface: circles, ground overlays, padding, traffic and
 * snapshots, for example, have no methods here.
 */
public interface GoogleMap {
    int MAP_TYPE_NONE = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE;
    int MAP_TYPE_NORMAL = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
    int MAP_TYPE_SATELLITE = com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE;
    int MAP_TYPE_TERRAIN = com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN;
    int MAP_TYPE_HYBRID = com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID;

    Marker addMarker(MarkerOptions options);

    Polygon addPolygon(PolygonOptions options);

    Polyline addPolyline(PolylineOptions options);

    TileOverlay addTileOverlay(TileOverlayOptions options);

    void animateCamera(CameraUpdate update);

    void animateCamera(CameraUpdate update, CancelableCallback callback);

    void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback);

    void clear();

    CameraPosition getCameraPosition();

    List<Marker> getDisplayedMarkers();

    int getMapType();

    Marker getMarkerShowingInfoWindow();

    List<Marker> getMarkers();

    float getMaxZoomLevel();

    float getMinZoomLevel();

    Location getMyLocation();

    List<Polygon> getPolygons();

    List<Polyline> getPolylines();

    Projection getProjection();

    List<TileOverlay> getTileOverlays();

    UiSettings getUiSettings();

    boolean isMyLocationEnabled();

    void moveCamera(CameraUpdate update);

    void resetMinMaxZoomPreference();

    void setClustering(ClusteringSettings clusteringSettings);

    void setInfoWindowAdapter(InfoWindowAdapter adapter);

    void setLatLngBoundsForCameraTarget(LatLngBounds bounds);

    void setLocationSource(LocationSource source);

    void setMapType(int type);

    void setMaxZoomPreference(float maxZoomPreference);

    void setMinZoomPreference(float minZoomPreference);

    void setMyLocationEnabled(boolean enabled);

    void setOnCameraChangeListener(OnCameraChangeListener listener);

    void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

    void setOnMapClickListener(OnMapClickListener listener);

    void setOnMapLoadedCallback(OnMapLoadedCallback callback);

    void setOnMapLongClickListener(OnMapLongClickListener listener);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnMarkerDragListener(OnMarkerDragListener listener);

    void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener);

    void setOnMyLocationChangeListener(OnMyLocationChangeListener listener);

    void stopAnimation();

    interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    interface OnMapClickListener {
        void onMapClick(LatLng position);
    }

    interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    interface OnMapLongClickListener {
        void onMapLongClick(LatLng position);
    }

    interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
