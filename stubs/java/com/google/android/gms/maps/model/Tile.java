// Stand-in for Google Play Services Maps (com.google.android.gms.maps.model.Tile), not served by any registry.
package com.google.android.gms.maps.model;

/** An encoded (PNG/JPEG) tile image and its size in pixels. */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
