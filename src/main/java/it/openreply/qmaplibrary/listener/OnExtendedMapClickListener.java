/*
 * Single-method callback that receives a position, a marker and a POI together and returns
 * nothing.
 */
package it.openreply.qmaplibrary.listener;

import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

public interface OnExtendedMapClickListener {
	 public void onExtendedMapClick(LatLng mapCenter, Marker marker, POI poi);
}
