// Stand-in for Google Play Services location (com.google.android.gms.location.LocationServices), not served by any registry.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerFusedProvider();

    private LocationServices() {
    }
}
