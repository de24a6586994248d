// Stand-in for android-maps-extensions (com.androidmapsextensions.Marker), not served by any registry.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface Marker {
    void animatePosition(LatLng target);

    void animatePosition(LatLng target, AnimationSettings settings);

    void animatePosition(LatLng target, AnimationSettings settings, AnimationCallback callback);

    float getAlpha();

    int getClusterGroup();

    Object getData();

    String getId();

    /** The markers a cluster marker stands for; null for a plain marker. */
    List<Marker> getMarkers();

    LatLng getPosition();

    float getRotation();

    String getSnippet();

    String getTitle();

    float getZIndex();

    void hideInfoWindow();

    boolean isCluster();

    boolean isDraggable();

    boolean isFlat();

    boolean isInfoWindowShown();

    boolean isVisible();

    void remove();

    void setAlpha(float alpha);

    void setAnchor(float anchorU, float anchorV);

    void setClusterGroup(int clusterGroup);

    void setData(Object data);

    void setDraggable(boolean draggable);

    void setFlat(boolean flat);

    void setIcon(BitmapDescriptor icon);

    void setInfoWindowAnchor(float anchorU, float anchorV);

    void setPosition(LatLng position);

    void setRotation(float rotation);

    void setSnippet(String snippet);

    void setTitle(String title);

    void setVisible(boolean visible);

    void setZIndex(float zIndex);

    void showInfoWindow();

    interface AnimationCallback {
        enum CancelReason {
            ANIMATE_POSITION, DRAG_START, REMOVE, SET_POSITION
        }

        void onFinish(Marker marker);

        void onCancel(Marker marker, CancelReason reason);
    }
}
