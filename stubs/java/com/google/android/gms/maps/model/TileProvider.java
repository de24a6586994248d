// Stand-in for Google Play Services Maps (com.google.android.gms.maps.model.TileProvider), not served by any registry.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned when there is no tile at a position; null means "not available now". */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
