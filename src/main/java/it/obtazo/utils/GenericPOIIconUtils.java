package it.obtazo.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import it.obtazo.R;
import it.obtazo.constants.IconResources;
import it.obtazo.internal.constants.G;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.net.model.GenericPOI;
import it.openreply.qmaplibrary.utils.Utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility usata per gestire i loader delle icone di generi POI
 * recuperate dal server.
 * 
 *
 */
public class GenericPOIIconUtils {

	/**
	 * Action of the local broadcast sent when a remote icon has loaded. The intent carries the
	 * GenericPOI under INTENT_REMOTE_IMAGE_LOAD_SUCCESS_POI.
	 */
	public static final String BROADCAST_REMOTE_IMAGE_LOAD_SUCCESS = "remote_image_load_success";
	
	/**
	 * Whatever the string says, the extra holds the whole GenericPOI object, not a URL.
	 */
	public static final String INTENT_REMOTE_IMAGE_LOAD_SUCCESS_POI = "intent_remote_image_load_success_url";
	
	private static GenericPOIIconUtils _instance;
	
	private final static String TAG = GenericPOIIconUtils.class.getSimpleName();
	
	/**
	 * Same cache object used by AlertIconUtils through G, so icon URL keys and alert keys share
	 * one capacity.
	 */
	private static LruCache<String, BitmapDescriptor> ICON_CACHE_BITMAP_DESCRIPTOR = G.CACHE_BITMAPDESCRIPTOR;
	
	private static LruCache<String, Bitmap> ICON_CACHE_BITMAP = G.CACHE_BITMAP;
	
	/**
	 * Contiene un puntatore agli URL in fase di caricamento
	 */
	private Set<String> mCurrentLoadingImageUrlSet = new HashSet<>();
	
	/**
	 * Shown while the remote icon is not cached yet. Built once, when the singleton is created.
	 */
	private final BitmapDescriptor DEFAULT_DESCRIPTOR_MARKER =
			BitmapDescriptorFactory.fromResource(IconResources.ICON_RESOURCE_DEFAULT.smallResId);
	
	private final BitmapDescriptor DEFAULT_DESCRIPTOR_MARKER_SELECTED =
			BitmapDescriptorFactory.fromResource(IconResources.ICON_RESOURCE_DEFAULT.smallSelectedResId);
	
	private final Bitmap DEFAULT_BITMAP_POI_ICON = BitmapFactory.decodeResource(QMapApplication.context().getResources(),
			IconResources.ICON_RESOURCE_DEFAULT.circleResId);
	
	/**
	 * Each loaded icon is scaled to these three square sizes in px: normal, selected and circle.
	 */
	private final int MARKER_ICON_DIMEN = QMapApplication.context().getResources()
			.getDimensionPixelSize(R.dimen.marker_icon_dimension_default);
	
	private final int MARKER_ICON_SELECTED_DIMEN = QMapApplication.context().getResources()
			.getDimensionPixelSize(R.dimen.marker_icon_selected_dimension_default);
	
	private final int MARKER_ICON_CIRCLE_DIMEN = QMapApplication.context().getResources()
			.getDimensionPixelSize(R.dimen.marker_icon_circle_dimension_default);
	
	private GenericPOIIconUtils(){
	}
	
	/**
	 * Lazy singleton. It is synchronized so concurrent first calls create only one instance. Its
	 * fields read QMapApplication.context(), which must be ready by then.
	 */
	public static synchronized GenericPOIIconUtils getInstance() {
		if (_instance == null) {
			_instance = new GenericPOIIconUtils();
		}
		return _instance;
	}
	
	/**
	 * Metodo usato per ottenere il bitmap descriptor dell'icona del poi per mostrarla sulla mappa
	 * @param context
	 * @param genericPOI
	 * @param isBig
	 * @param isSelected
	 * @return
	 */
	public synchronized BitmapDescriptor getGenericPOIIconBitmapDescriptor(final Context context,
			final GenericPOI genericPOI, final boolean isBig, final boolean isSelected) {
		
		// On a miss, this returns the default marker at once and starts a load. Callers get the
		// real icon by asking again after the success broadcast.
		BitmapDescriptor markerDescriptor = getMarkerDescriptorFromCache(genericPOI.getIconUrl(), isSelected);
		
		if (markerDescriptor == null) {
			
			if (isSelected) {
				markerDescriptor = DEFAULT_DESCRIPTOR_MARKER_SELECTED;
			} else {
				markerDescriptor = DEFAULT_DESCRIPTOR_MARKER;
			}
			
			/**
			 * Effettuo il load dell'immagine a partire dall'URL dell'icona
			 */
			loadImage(context, genericPOI);
			
		}
		
		return markerDescriptor;
	}

	/**
	 * Metodo usato per ottenere da genericPOI il 
	 * bitmap dell'icona relativa al generico poi su internet
	 * @param context
	 * @param genericPOI
	 * @return
	 */
	public synchronized Bitmap getGenericPOIIconBitmap(final Context context, final GenericPOI genericPOI) {
		
		// Returns the circle-sized icon, or the default circle icon while it is loading.
		Bitmap result = getMarkerIconFromCache(genericPOI.getIconUrl());
		
		if (result == null) {
			/**
			 * Se non esiste ancora l'icona restituisco l'icona di default.
			 */
			result = DEFAULT_BITMAP_POI_ICON;
			
			/**
			 * Effettuo il load dell'immagine a partire dall'URL dell'icona
			 */
			loadImage(context, genericPOI);
		}
		
		return result;
	}
	
	/**
	 * Metodo usato per recuperare il bitmap dell'icona relativa all'URL dati
	 * @param context
	 * @param genericPOI
	 */
	private synchronized void loadImage(final Context context, final GenericPOI genericPOI) {

		// At most one request per URL: repeated calls during a load do nothing until a callback
		// removes the URL.
		if (!mCurrentLoadingImageUrlSet.contains(genericPOI.getIconUrl())){
			
			Utils.d(TAG, "url: " + genericPOI.getIconUrl() + " - REMOTE CALL STARTED for "	+ genericPOI);
			
			mCurrentLoadingImageUrlSet.add(genericPOI.getIconUrl());
			
			ImageLoader.getInstance().loadImage(genericPOI.getIconUrl(), new SimpleImageLoadingListener(){

				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					
					// Removed in every terminal callback. While the URL stays in the set, the
					// cache lookups for it return null.
					mCurrentLoadingImageUrlSet.remove(imageUri);
					
					// All three cache entries are filled before the broadcast, so receivers that
					// query again find the icon.
					addToMemoryCache(genericPOI.getIconUrl(), loadedImage);
					
					Utils.d(TAG, "url: " + genericPOI.getIconUrl() + " - REMOTE CALL COMPLETED for " + genericPOI);

					/**
					 * Nel caso bisogna effettuare qualche operazione aggiuntiva in caso di avvenuto load del remote resource
					 */
					sendLoadCompletedEvent(context, genericPOI);
				}
				
				@Override
				public void onLoadingFailed(String imageUri,
						View view, FailReason failReason) {

					Utils.d(TAG, "url: " + genericPOI.getIconUrl() + " - REMOTE CALL FAILED for "	+ genericPOI + " -> reason: " + failReason);
					
					mCurrentLoadingImageUrlSet.remove(imageUri);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri,
						View view) {

					Utils.d(TAG, "url: " + genericPOI.getIconUrl() + " - REMOTE CALL CANCELLED for "	+ genericPOI + " view: " + view);
					mCurrentLoadingImageUrlSet.remove(imageUri);
				}
			});
		}
	}

	/**
	 * Metodo usato per inviare un broadcast quando sono completate operazioni
	 * di load di imageUri di genericPOI.
	 * @param context
	 * @param genericPOI
	 */
	private void sendLoadCompletedEvent(final Context context,
			final GenericPOI genericPOI) {
		
		Utils.d(TAG, "send BROADCAST_REMOTE_IMAGE_LOAD_SUCCESS event");
		
		Intent intent = new Intent(BROADCAST_REMOTE_IMAGE_LOAD_SUCCESS);
		
		intent.putExtra(INTENT_REMOTE_IMAGE_LOAD_SUCCESS_POI, genericPOI);
		
		LocalBroadcastManager
			.getInstance(context)
				.sendBroadcast(intent);
	}
	
	/**
	 * Metodo che preleva le icone della mappa direttamente dalla cache;
	 * restituisce null se non presenti o ancora in caricamento
	 * @param iconUrl
	 * @param isSelected
	 * @return
	 */
	private BitmapDescriptor getMarkerDescriptorFromCache(final String iconUrl, final boolean isSelected) {

		BitmapDescriptor bitmapDescriptor = null;
		
		// While a URL is loading this returns null, so the default marker is shown even if an
		// entry is already cached.
		if (!mCurrentLoadingImageUrlSet.contains(iconUrl)) {
		
			String markerIconCacheKey = getMarkerIconCacheKey(iconUrl, isSelected);
			
			bitmapDescriptor = ICON_CACHE_BITMAP_DESCRIPTOR.get(markerIconCacheKey);
			
			if (bitmapDescriptor == null) {
				/**
				 * provo ad effettuare il load dell'icona della mappa
				 * dalla cache
				 */
				File file = DiskCacheUtils.findInCache(iconUrl, ImageLoader.getInstance().getDiskCache());
				
				if (file != null) {
					
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(iconUrl);
					
					Utils.d(TAG, "url: " + iconUrl + " - LOAD FROM CACHE bitmap: " + bitmap);

					addToMemoryCache(iconUrl, bitmap);
					
					// Read again because addToMemoryCache returns nothing. It stays null if the
					// decode returned null.
					bitmapDescriptor = ICON_CACHE_BITMAP_DESCRIPTOR.get(markerIconCacheKey);
				}
			}
		}
		
		return bitmapDescriptor;
	}
	
	/**
	 * Metodo che preleva l'icona del poi direttamente dalla cache
	 * @param iconUrl
	 * @return
	 */
	private Bitmap getMarkerIconFromCache(final String iconUrl) {

		Bitmap bitmap = null;
		
		/**
		 * Escludo il download di icone per cui ho ancora richieste di request in corso.
		 */
		if (!mCurrentLoadingImageUrlSet.contains(iconUrl)) {

			bitmap = ICON_CACHE_BITMAP.get(iconUrl);
			
			if (bitmap == null) {
				/**
				 * provo ad effettuare il load dell'icona della mappa
				 * dalla cache
				 */
				File file = DiskCacheUtils.findInCache(iconUrl, ImageLoader.getInstance().getDiskCache());
				
				if (file != null) {
					
					bitmap = ImageLoader.getInstance().loadImageSync(iconUrl);
					
					Utils.d(TAG, "url: " + iconUrl + " - LOAD FROM CACHE bitmap: " + bitmap);

					addToMemoryCache(iconUrl, bitmap);
					
					bitmap = ICON_CACHE_BITMAP.get(iconUrl);
				}
			}
		}
		
		return bitmap;
	}
	
	
	/**
	 * Metodo usato per aggiungere un bitmap alla cache in memoria 
	 * di icone di genericPOI.
	 * Viene aggiunta sia icona con e senza cerchio che selected.
	 * @param iconUrl
	 * @param bitmap
	 */
	private void addToMemoryCache(String iconUrl, Bitmap bitmap) {
		
		if (bitmap != null) {
			
			// Scaled to squares regardless of aspect ratio. Filter false skips bilinear filtering.
			Bitmap iconBitmap = Bitmap.createScaledBitmap(bitmap, MARKER_ICON_DIMEN, MARKER_ICON_DIMEN, false);
			
			Bitmap iconSelectedBitmap = Bitmap.createScaledBitmap(bitmap, MARKER_ICON_SELECTED_DIMEN, 
					MARKER_ICON_SELECTED_DIMEN, false);
			
			Bitmap iconCircleBitmap = Bitmap.createScaledBitmap(bitmap, MARKER_ICON_CIRCLE_DIMEN, 
					MARKER_ICON_CIRCLE_DIMEN, false);
			
			ICON_CACHE_BITMAP_DESCRIPTOR.put(getMarkerIconCacheKey(iconUrl, false),
				BitmapDescriptorFactory.fromBitmap(iconBitmap));
			
			ICON_CACHE_BITMAP_DESCRIPTOR.put(getMarkerIconCacheKey(iconUrl, true),
				BitmapDescriptorFactory.fromBitmap(iconSelectedBitmap));
			
			// The bitmap cache keeps only the circle size, under the bare URL. Descriptor keys may
			// carry a suffix, and they live in a separate cache.
			ICON_CACHE_BITMAP.put(iconUrl, iconCircleBitmap);
		}	
	}
	
	
	/**
	 * Metodo che crea una chiave univoca per la chiave della cache in funzione
	 * all'URL e SE l'icona è seleziona oppure no.
	 * @param iconUrl
	 * @param isSelected
	 * @return
	 */
	private String getMarkerIconCacheKey(String iconUrl, boolean isSelected) {
		// E.g. "icon.png" becomes "icon.png_selected" when selected and stays "icon.png"
		// otherwise.
		return iconUrl + (isSelected ? "_selected" : "");
	}
}
