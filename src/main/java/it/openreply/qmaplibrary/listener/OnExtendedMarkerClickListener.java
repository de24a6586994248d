package it.openreply.qmaplibrary.listener;

import com.androidmapsextensions.Marker;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

/**
 * Reports both the previously clicked and the newly clicked marker with their POIs, so a listener
 * can restore the old one and highlight the new one.
 */
public interface OnExtendedMarkerClickListener {
    /**
	 * Called when a marker is clicked.
	 * @param previousClickedMarker The marker that was clicked before.
	 * @param previousClickedPoi The POI of the marker that was clicked before.
	 * @param newClickedMarker The marker that was clicked.
	 * @param newClickedPoi The POI of the marker that was clicked.
	 * @return True if the click is handled, false is the default marker click controls
	 * should be executed additionally.
	 */
	public boolean onExtendedMarkerClick(Marker previousClickedMarker, POI previousClickedPoi, Marker newClickedMarker, POI newClickedPoi);	
}
