package it.openreply.qmaplibrary.utils;

import com.androidmapsextensions.Marker;

import it.openreply.qmaplibrary.QMapFragment;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The markers on the map and their POIs, looked up both ways.
 */
public class POIBiMapUtil {

    private final Map<Marker, POI> mMarker2POI = Collections.synchronizedMap(new LinkedHashMap<Marker, POI>());
    private final Map<POI, Marker> mPOI2Marker = Collections.synchronizedMap(new LinkedHashMap<POI, Marker>());

    public synchronized POI get(Marker marker) {
        return marker == null ? null : mMarker2POI.get(marker);
    }

    public synchronized Marker getKey(POI poi) {
        return poi == null ? null : mPOI2Marker.get(poi);
    }

    /**
     * A marker already held for the same POI is dropped from the map, so each POI has one marker.
     */
    public synchronized void put(Marker marker, POI poi) {
        Marker previous = mPOI2Marker.put(poi, marker);
        if (previous != null && previous != marker) {
            mMarker2POI.remove(previous);
        }
        POI previousPOI = mMarker2POI.put(marker, poi);
        if (previousPOI != null && !previousPOI.equals(poi)) {
            mPOI2Marker.remove(previousPOI);
        }
    }

    public synchronized void removeKey(Marker marker) {
        POI poi = mMarker2POI.remove(marker);
        if (poi != null) {
            mPOI2Marker.remove(poi);
        }
    }

    public synchronized void removeKeys(List<Marker> markers) {
        for (Marker marker : markers) {
            removeKey(marker);
        }
    }

    public Map<Marker, POI> getMap() {
        return mMarker2POI;
    }

    public synchronized void clear() {
        mMarker2POI.clear();
        mPOI2Marker.clear();
    }

    /**
     * The POIs whose markers were added to clusterGroup with the given keep-alive flag. The group
     * is the one given at addition (MarkerData.clusterGroupOriginal), not the one that zoom-driven
     * clustering sets later. The list is a new one the caller may change.
     */
    public synchronized List<POI> getPOIByClusterGroup(int clusterGroup, boolean isKeepAlive) {
        List<POI> poiList = new LinkedList<>();
        synchronized (mMarker2POI) {
            for (Map.Entry<Marker, POI> entry : mMarker2POI.entrySet()) {
                Object data = entry.getKey().getData();
                if (data instanceof QMapFragment.MarkerData) {
                    QMapFragment.MarkerData markerData = (QMapFragment.MarkerData) data;
                    if (markerData.clusterGroupOriginal == clusterGroup && markerData.isKeepAlive == isKeepAlive) {
                        poiList.add(entry.getValue());
                    }
                } else if (entry.getKey().getClusterGroup() == clusterGroup && !isKeepAlive) {
                    poiList.add(entry.getValue());
                }
            }
        }
        return poiList;
    }
}
