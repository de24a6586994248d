// Stand-in for Google Play Services Maps (com.google.android.gms.maps.OnMapReadyCallback), not served by any registry.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
