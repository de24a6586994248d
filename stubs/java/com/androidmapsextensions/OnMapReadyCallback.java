// Stand-in for android-maps-extensions (com.androidmapsextensions.OnMapReadyCallback), not served by any registry.
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
