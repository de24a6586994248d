// Stand-in for Google Play Services Maps (com.google.android.gms.maps.MapsInitializer), not served by any registry.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Nothing to load in this stand-in: always answers ConnectionResult.SUCCESS (0). */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return 0;
    }
}
