// Stand-in for Google Play Services Maps (com.google.android.gms.maps.LocationSource), not served by any registry.
package com.google.android.gms.maps;

import android.location.Location;

/** A source of my-location fixes for the map's location layer. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
