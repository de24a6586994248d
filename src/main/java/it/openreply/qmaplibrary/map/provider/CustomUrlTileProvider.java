package it.openreply.qmaplibrary.map.provider;

import android.util.LruCache;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import it.openreply.qmaplibrary.utils.MapTilesUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tile provider that downloads tiles from a URL template and keeps them in a memory cache shared
 * by all its instances. The memory counterpart of {@link CustomUrlTileProvider_disk}.
 */
public class CustomUrlTileProvider implements TileProvider {

	private static final String TAG = CustomUrlTileProvider.class.getSimpleName();
	/**
	 * Inclusive zoom range for which a tile URL is built. Outside it, getTileUrl returns null.
	 */
	private static final int MIN_ZOOM = 6;
	private static final int MAX_ZOOM = 17;
	/**
	 * Encoded tiles up to 4 MiB in all, the same limit as the disk cache.
	 */
	private static final LruCache<String, byte[]> CACHE = new LruCache<String, byte[]>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, byte[] value) {
			return value.length;
		}
	};
	private String url;

	public CustomUrlTileProvider(String url) {
		super();
		this.url = url;
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {
		URL tileUrl = getTileUrl(x, y, zoom);
		if (tileUrl == null) {
			return NO_TILE;
		}
		String key = tileUrl.toString();
		byte[] data = CACHE.get(key);
		if (data == null) {
			try (InputStream in = tileUrl.openConnection().getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					bos.write(buffer, 0, n);
				}
				data = bos.toByteArray();
				CACHE.put(key, data);
			} catch (IOException e) {
				Utils.d(TAG, e.getMessage());
				// A network or stream failure yields no tile for this request.
				return null;
			}
		}
		return new Tile(256, 256, data);
	}

	protected URL getTileUrl(int x, int y, int zoom) {
		if (zoom < MIN_ZOOM || zoom > MAX_ZOOM) {
			return null;
		}
		try {
			return new URL(MapTilesUtils.decorateParameters(url, zoom, x, y));
		} catch (MalformedURLException e) {
			Utils.printStackTrace(e);
			return null;
		}
	}
}
