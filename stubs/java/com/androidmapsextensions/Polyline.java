// Stand-in for android-maps-extensions (com.androidmapsextensions.Polyline), not served by any registry.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface Polyline {
    int getColor();

    Object getData();

    String getId();

    List<LatLng> getPoints();

    float getWidth();

    float getZIndex();

    boolean isGeodesic();

    boolean isVisible();

    void remove();

    void setColor(int color);

    void setData(Object data);

    void setGeodesic(boolean geodesic);

    void setPoints(List<LatLng> points);

    void setVisible(boolean visible);

    void setWidth(float width);

    void setZIndex(float zIndex);
}
