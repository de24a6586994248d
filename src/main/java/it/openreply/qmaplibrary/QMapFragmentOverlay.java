/*
 * Supplies tile providers for a map fragment: three for base map tiles and one for a traffic
 * overlay. The base map providers read their root path from RemoteConstantManager and choose the
 * HD path on screens denser than DENSITY_HIGH. The URL-based providers build each tile URL with
 * MapTilesUtils and pass it through checkUrl, which gives null outside the ZOOM_MIN to ZOOM_MAX
 * range or for a malformed URL. The disk-cache provider of every instance shares one static
 * DiskLruImageCache.
 */
package it.openreply.qmaplibrary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import it.openreply.qmaplibrary.cache.DiskLruImageCache;
import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;
import it.openreply.qmaplibrary.map.provider.CustomUrlTileProvider;
import it.openreply.qmaplibrary.map.provider.CustomUrlTileProvider_disk;
import it.openreply.qmaplibrary.utils.MapTilesUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class QMapFragmentOverlay extends QMapFragmentRoot {

    /**
     * Built when the class first loads, from QMapApplication.context(), which
     * QMapApplication.onCreate sets; the cache is 4 MB and stores PNG at quality 100.
     */
    private static DiskLruImageCache CACHE_TILES = new DiskLruImageCache(QMapApplication.context(),
                                        "myway_tile_cache", 4 * 1024 * 1024, Bitmap.CompressFormat.PNG, 100);


    /**
     * These initialisers run at construction, before onCreate sets mIsHighDensity. onCreate
     * therefore rebuilds these two providers once the flag is set. getMapTileProvider reads the flag
     * per request instead.
     */
    protected TileProvider mMapMemoryCacheProvider = getMapMemoryCacheTileProvider();
    protected TileProvider mMapDiskCacheProvider = getMapDiskCacheTileProvider();
    protected TileProvider mMapProvider = getMapTileProvider();
    /**
     * The traffic path does not depend on density, so this construction-time provider is kept as
     * it is.
     */
    protected TileProvider mTrafficTileProvider = getTrafficTileProvider();

    private static final int TILE_SIZE = 128;
    

    private boolean mIsHighDensity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens above DENSITY_HIGH (240 dpi) get the HD tile root path.
        mIsHighDensity = getContext().getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH;
        mMapMemoryCacheProvider = getMapMemoryCacheTileProvider();
        mMapDiskCacheProvider = getMapDiskCacheTileProvider();
    }

    // Tiles are only fetched inside the supported zoom range.
    private boolean checkTileExists(int x, int y, int zoom) {
        // x and y are ignored; only zoom decides whether a tile URL is produced.
        return zoom >= Constants.ZOOM_MIN && zoom <= Constants.ZOOM_MAX;
    }

    private URL checkUrl(int x, int y, int zoom, String url) {
        URL result = null;
        // Stays null when the zoom is out of range or the URL is malformed, which UrlTileProvider
        // takes to mean no tile.
        if (checkTileExists(x, y, zoom))
            try {
                result = new URL(url);
            } catch (MalformedURLException e) {
                Utils.printStackTrace(e);
            }
        return result;
    }

    protected TileProvider getMapTileProvider() {
       
        return new UrlTileProvider(TILE_SIZE, TILE_SIZE) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                // The root path is looked up again for every tile, so a change in the remote
                // constants affects later requests.
                String url = MapTilesUtils.decorateParameters(
                        mIsHighDensity ? RemoteConstantManager.getStringById("androidMappeRootPathHD") :
                                RemoteConstantManager.getStringById("androidMappeRootPath"),
                        zoom, x, y);
                return checkUrl(x, y, zoom, url);
            }
        };
    }

    /** Tile provider with caching support through {@link DiskLruImageCache}. */
    protected TileProvider getMapDiskCacheTileProvider() {
        
        // Unlike the URL provider, the path is fixed once when this provider is built.
        String rootPathTile = mIsHighDensity ?
        		RemoteConstantManager.getStringById("androidMappeRootPathHD") :
        			RemoteConstantManager.getStringById("androidMappeRootPath");
        
        return new CustomUrlTileProvider_disk(rootPathTile, CACHE_TILES);
    }

    /** Tile provider with in-memory caching support. */
    protected TileProvider getMapMemoryCacheTileProvider() {
        String rootPathTile = mIsHighDensity ?
                RemoteConstantManager.getStringById("androidMappeRootPathHD") :
                RemoteConstantManager.getStringById("androidMappeRootPath");

        return new CustomUrlTileProvider(rootPathTile);
    }


    /**
     * Tiles provider for the traffic overlay.
     * 
     * @return provider of traffic tiles superimposed on the map.
     */
    protected TileProvider getTrafficTileProvider(){
    	// Uses the same 128-pixel tile size and zoom check as the base map, but one root path for
    	// every screen density.
    	return new UrlTileProvider(TILE_SIZE, TILE_SIZE){
			@Override
			public URL getTileUrl(int column, int row, int zoom) {				
				String url = MapTilesUtils.decorateTrafficParameters(
						RemoteConstantManager.getStringById("androidTrafficoRootPath"),
						zoom, column, row);

			// Every traffic URL is logged, including those later dropped by the zoom check.
			Utils.d("tiles",url);
			return checkUrl(column, row, zoom, url);
			}
		};
    }

}
