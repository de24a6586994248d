/*
 * Supplies map tiles from a URL template, keeping decoded bitmaps in a disk LRU cache. getTile
 * first looks the tile up by the hash of its filled-in URL; on a miss it downloads and decodes the
 * image, stores it in the cache, and in both cases re-encodes the bitmap as PNG bytes for a
 * 256×256 Tile. Tiles are fetched only for zoom levels 6 to 17; other levels yield NO_TILE.
 */
package it.openreply.qmaplibrary.map.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import it.openreply.qmaplibrary.cache.DiskLruImageCache;
import it.openreply.qmaplibrary.utils.MapTilesUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CustomUrlTileProvider_disk implements TileProvider {
	
	private static final String TAG = CustomUrlTileProvider_disk.class.getSimpleName();
	/**
	 * Inclusive zoom window checked by checkTileExists; zoom 5 or 18 makes getTileUrl return null
	 * and getTile return NO_TILE.
	 */
	private static final int MIN_ZOOM = 6;
	private static final int MAX_ZOOM = 17;
	private String url;
	private DiskLruImageCache cache;
	public CustomUrlTileProvider_disk(String url, DiskLruImageCache cache){
		super();
		this.url = url;
		this.cache = cache;
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {
		String urlString = getTileUrlString(x, y, zoom);
		ByteArrayOutputStream bos = null;
		Tile tile = null;
		try {
			Bitmap bmp;
			// Cache reads and writes are serialized on the cache object because the map can
			// request several tiles at once from different threads.
			synchronized (cache) {
				bmp = cache.getBitmap(""+urlString.hashCode());
			}
			
			if (bmp == null) {
		        URL tileUrl = getTileUrl(x, y, zoom);
		        // A null URL means the zoom is out of range or the template produced a malformed
		        // URL; NO_TILE tells the map there is no tile here.
		        if (tileUrl == null) {
		        	return NO_TILE;
		        }
		        URLConnection uc = tileUrl.openConnection();
		        InputStream in = uc.getInputStream();
		        try {
		        	bmp = BitmapFactory.decodeStream(in);
		        } finally {
		        	in.close();
		        }
		        // An undecodable response returns null instead of caching anything, so nothing
		        // broken is stored.
		        if (bmp == null) {
		        	return null;
		        }

		        synchronized (cache) {
					cache.put(""+urlString.hashCode(), bmp);
				}
		    } 
			
			 bos = new ByteArrayOutputStream();
			// Cached or fresh, the bitmap is re-encoded as PNG; the quality argument has no effect
			// on the lossless PNG format.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			
			// The tile is declared 256×256 regardless of the decoded bitmap's real size.
			tile = new Tile(256, 256, bitmapdata);
			 } catch (IOException e) {
				 Utils.d(TAG, e.getMessage());
		   return null;
		}
		 finally {
			if(bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					//do nothing
				}
			}
		}
		return tile;
	}
	
	protected URL getTileUrl(int x, int y, int zoom) {
		return checkUrl(x, y, zoom, getTileUrlString(x, y, zoom));
	}
	
	protected String getTileUrlString(int x, int y, int zoom) {
		return MapTilesUtils.decorateParameters(url, zoom, x, y);
	}
	
	private URL checkUrl(int x, int y, int zoom, String url) {
		URL tileUrl = null;
		if (checkTileExists(x, y, zoom)) {
			try {
				tileUrl = new URL(url);
			} catch (MalformedURLException e) {
				Utils.printStackTrace(e);
			}
		}
		return tileUrl;
	}
	
	private boolean checkTileExists(int x, int y, int zoom) {
		return zoom >= MIN_ZOOM && zoom <= MAX_ZOOM;
	}
}
