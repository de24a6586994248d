// Stand-in for android-maps-extensions (com.androidmapsextensions.ClusterOptions), not served by any registry.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

/** How a cluster marker looks: its icon and the icon's anchor. */
public class ClusterOptions {
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private BitmapDescriptor icon;

    public ClusterOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public ClusterOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
