package it.openreply.qmaplibrary.listener;

import com.androidmapsextensions.Marker;

/**
 * Callback for clicks on a cluster marker, as opposed to a single POI marker.
 */
public interface OnExtendedClusterMarkerClickListener {

    /**
     * Called when a marker is clicked.
     * @param extendedMarker The marker that was clicked.
     * @return True if the click is handled, false is the default marker click controls
     * should be executed additionally.
     */
    public boolean onExtendedClusterMarkerClick(Marker extendedMarker);

}
