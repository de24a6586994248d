package it.obtazo.internal.constants;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.open.androidlab.cache.BitmapCache;
import it.open.androidlab.cache.MemoryCache;

import java.text.SimpleDateFormat;

/**
 * Gruppo di costanti globali dell'applicazione
 * usate dall'applicazione
 */
public class G {
	
	/**
	 * Mapper per la conversione tra model e rappresentazione Json.
	 */
	public final static ObjectMapper JSON_MAPPER = new ObjectMapper();
	
	/**
	 * Cache per ottenere bitmapdescriptor da icone sia del domain sia da internet.
	 */
	public final static LruCache<String, BitmapDescriptor> CACHE_BITMAPDESCRIPTOR = new MemoryCache<>(8);
	
	/**
	 * Cache per immagini BITMAP.
	 */
	public final static LruCache<String, Bitmap> CACHE_BITMAP = new BitmapCache<>(16);
	
	
	/**
	 * Pattern uses HH, the 24-hour field. A SimpleDateFormat instance holds parse state, so this
	 * single shared instance must not be used by several threads at once.
	 */
	private final static SimpleDateFormat CONFIG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Memory only: images are kept in memory and never written to disk.
	 */
	public final static DisplayImageOptions OPT_DISPLAY_IMAGE = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	
	/**
	 * Cached in memory and on disk, so a tile that leaves memory can be read back from disk
	 * instead of downloaded again.
	 */
	public final static DisplayImageOptions OPT_DISPLAY_TILE = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * No memory or disk caching: every display fetches the image from its source.
	 */
	public final static DisplayImageOptions OPT_DISPLAY_NO_CACHE = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();

	/**
	 * Same settings as OPT_DISPLAY_TILE, but a separate instance, so changing one leaves the other
	 * as is.
	 */
	public final static DisplayImageOptions OPT_DISPLAY_CACHE = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

}
