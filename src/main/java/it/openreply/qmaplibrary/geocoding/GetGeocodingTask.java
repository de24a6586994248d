/*
 * The three public constructors each set up one kind of query, and run picks the query from
 * whichever fields are set: a location first, then bounds, then plain text. run blocks while the
 * Geocoder works, and it calls the listener on the thread that runs it. Each run ends in one
 * callback, either onPerformed or onFailed.
 */
package it.openreply.qmaplibrary.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLngBounds;

import it.openreply.qmaplibrary.net.NetworkListener;

import java.util.List;
import java.util.Locale;

/**
 * Geocoding through the device Geocoder: an address (optionally only inside bounds) to places, or
 * a location to its addresses. The addresses, possibly empty, go to onPerformed; an error to
 * onFailed.
 */
public class GetGeocodingTask implements Runnable {

    /**
     * This is the upper limit passed to every Geocoder call; the Geocoder may return fewer
     * results.
     */
    private static final int MAX_RESULTS = 10;

    /**
     * A listener type of this task's own; its callbacks come from NetworkListener.
     */
    public static abstract class GetGeocodingListener<T> extends NetworkListener<T> {
    }

    private final Context mContext;
    private final GetGeocodingListener<List<Address>> mListener;
    private final String mText;
    private final LatLngBounds mBounds;
    private final Location mLocation;

    public GetGeocodingTask(Context context, GetGeocodingListener<List<Address>> listener, String text) {
        this(context, listener, text, null, null);
    }

    public GetGeocodingTask(Context context, GetGeocodingListener<List<Address>> listener, String text, LatLngBounds bounds) {
        this(context, listener, text, bounds, null);
    }

    public GetGeocodingTask(Context context, GetGeocodingListener<List<Address>> listener, Location location) {
        this(context, listener, null, null, location);
    }

    /**
     * Only one kind of query applies to each instance, and the fields it does not use stay null.
     */
    private GetGeocodingTask(Context context, GetGeocodingListener<List<Address>> listener, String text, LatLngBounds bounds, Location location) {
        mContext = context;
        mListener = listener;
        mText = text;
        mBounds = bounds;
        mLocation = location;
    }

    @Override
    public void run() {
        List<Address> addresses;
        try {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // A location takes precedence over text, so the order of these checks decides which
            // query is made.
            if (mLocation != null) {
                addresses = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), MAX_RESULTS);
            } else if (mBounds != null) {
                // The bounds limit results to the box between their south-west and north-east
                // corners, passed as the lower-left latitude and longitude, then the upper-right
                // ones.
                addresses = geocoder.getFromLocationName(mText, MAX_RESULTS,
                        mBounds.southwest.latitude, mBounds.southwest.longitude,
                        mBounds.northeast.latitude, mBounds.northeast.longitude);
            } else {
                addresses = geocoder.getFromLocationName(mText, MAX_RESULTS);
            }
        } catch (Exception e) {
            // Any exception goes here, such as an IOException when the geocoding service can't be
            // reached or an IllegalArgumentException for bad input, and the return keeps
            // onPerformed from being called.
            mListener.onFailed(e);
            return;
        }
        // The list can be null or empty when nothing matches.
        mListener.onPerformed(addresses);
    }
}
