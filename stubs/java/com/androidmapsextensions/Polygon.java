// Stand-in for android-maps-extensions (com.androidmapsextensions.Polygon), not served by any registry.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface Polygon {
    Object getData();

    int getFillColor();

    String getId();

    List<LatLng> getPoints();

    int getStrokeColor();

    float getStrokeWidth();

    float getZIndex();

    boolean isGeodesic();

    boolean isVisible();

    void remove();

    void setData(Object data);

    void setFillColor(int color);

    void setGeodesic(boolean geodesic);

    void setPoints(List<LatLng> points);

    void setStrokeColor(int color);

    void setStrokeWidth(float width);

    void setVisible(boolean visible);

    void setZIndex(float zIndex);
}
