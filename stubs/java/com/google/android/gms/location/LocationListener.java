// Stand-in for Google Play Services location (com.google.android.gms.location.LocationListener), not served by any registry.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
