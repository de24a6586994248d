/*
 * Builds map marker images for speed alerts by picking a drawable from a per-type icon table,
 * drawing the speed number and the "Km/h" unit onto a copy of it, and keeping the result as a
 * BitmapDescriptor in the application-wide descriptor cache. getAlertIconBitmapDescriptorBySpeed
 * calls getAlertIconResource to choose the drawable. The static Paint and Rect objects are shared
 * and changed by every call. The static initializer reads QMapApplication.context(), so that
 * context must exist before this class is first loaded.
 */
package it.obtazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import it.obtazo.R;
import it.obtazo.internal.constants.G;
import it.obtazo.internal.model.IconResource;
import it.open.androidlab.ui.util.TypefaceCache;
import it.open.androidlab.util.DrawableUtils;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.constants.LibFlags;
import it.openreply.qmaplibrary.net.model.AlertBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.HashMap;
import java.util.Map;

public class AlertIconUtils {

	private static final String UNIT_STRING = "Km/h";
	
	private final static String TAG = AlertIconUtils.class.getSimpleName();

	/**
	 * Same instance as G.CACHE_BITMAPDESCRIPTOR, which GenericPOIIconUtils also fills with
	 * URL-based keys, so both sets of entries share one size limit.
	 */
	private static LruCache<String, BitmapDescriptor> ICON_CACHE_BITMAP_DESCRIPTOR = G.CACHE_BITMAPDESCRIPTOR;

	/**
	 * These pixel sizes are read once, when the class loads, and later resource changes are not
	 * picked up.
	 */
	private final static int NUMBER_TEXT_SIZE = QMapApplication.context().getResources()
			.getDimensionPixelSize(R.dimen.marker_alert_number_text_size);

	private final static int NUMBER_SELECTED_TEXT_SIZE = QMapApplication.context().getResources()
			.getDimensionPixelSize(R.dimen.marker_alert_number_selected_text_size);

	private final static int UNIT_TEXT_SIZE = QMapApplication.context().getResources()
			.getDimensionPixelSize(R.dimen.marker_alert_unit_text_size);
	
	private final static int UNIT_SELECTED_TEXT_SIZE = QMapApplication.context().getResources()
			.getDimensionPixelSize(R.dimen.marker_alert_unit_selected_text_size);
	
	private final static int VERTICAL_SPACE = QMapApplication.context().getResources()
			.getDimensionPixelSize(R.dimen.marker_alert_vertical_space);
	
	private final static int VERTICAL_SPACE_SELECTED = QMapApplication.context().getResources()
			.getDimensionPixelSize(R.dimen.marker_alert_vertical_space_selected);

	private final static Map<String, IconResource> ALERT_ICON_MAP;

	private static Paint paintNumber = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private static Paint paintUnit = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Both getTextBounds calls overwrite this Rect, so only the unit's bounds are left when unitY
	 * is computed.
	 */
	private static Rect bounds = new Rect();
	
	static {
		ALERT_ICON_MAP = new HashMap<>();

		paintNumber.setTypeface(TypefaceCache.loadTypeface(QMapApplication.context(),
				"font/helvetica-neue-medium.ttf"));
		paintNumber.setColor(QMapApplication.context().getResources().getColor(R.color.white));

		paintUnit.setTypeface(TypefaceCache.loadTypeface(QMapApplication.context(),
				"font/HelveticaNeueRegular.ttf"));
		paintUnit.setColor(QMapApplication.context().getResources().getColor(R.color.white));

		// Only type ids "1", "2" and "3" have entries. The three-argument constructor makes each
		// big icon the same as its small one.
		ALERT_ICON_MAP.put("1", new IconResource(
				R.drawable.co1_marker_34, 
				R.drawable.co1_marker_70,
				R.drawable.co1_170)
		);

		ALERT_ICON_MAP.put("2", new IconResource(
				R.drawable.co2_marker_34, 
				R.drawable.co2_marker_70,
				R.drawable.co2_170)
		);

		ALERT_ICON_MAP.put("3", new IconResource(
				R.drawable.co3_marker_34, 
				R.drawable.co3_marker_70,
				R.drawable.co3_170)
			);
	}
	
	/**
	 * Metodo usato per ottenere la risorsa che identifica l'alert all'interno del progetto
	 * @param poiTypeId
	 * @return
	 */
	public static IconResource getAlertIconResource(String poiTypeId) {
		
		IconResource actualIconResource = ALERT_ICON_MAP.get(poiTypeId);
		/**
		 * Se non esiste una risorsa per il tipo uso quella di default
		 */
		if (actualIconResource == null) {
			// Unknown type ids fall back to "1". So does a null id, because HashMap.get(null)
			// returns null when no null key was put.
			actualIconResource = ALERT_ICON_MAP.get("1");
		}
		return actualIconResource;
	}

	/**
	* Metodo usato per generare un BitmapDescriptor per rappresentare un marker alert
	* per il singolo Poi.
	* @param context
	* @param poi
	* @param isBig
	* @param isSelected
	* @return
	*/
	public static BitmapDescriptor getAlertIconBitmapDescriptorBySpeed(Context context, POI poi, boolean isBig, boolean isSelected) {

		// A POI that is not an AlertBean is drawn with speed 0, so its label reads "0".
		int speed = 0;
		
		if (poi instanceof AlertBean) {
			speed = AlertBean.class.cast(poi).getSpeed();
		}

		
		String number = ""+speed;
		
		String cacheKey = null;

		// With the flag set, the key is per POI and ignores isBig, so big and small requests for
		// one POI share an entry. Otherwise the key joins speed, size, selection and type, e.g.
		// speed 50, big, unselected, type "2" gives "50truefalse2".
		if (LibFlags.FIX_MARKER_IMAGES) {
			cacheKey = poi.getComplexId() + Boolean.toString(isSelected);
		} else {
			cacheKey = speed + Boolean.toString(isBig) + Boolean.toString(isSelected) + poi.getPOITypeId();
		}

		BitmapDescriptor markerDescriptor = ICON_CACHE_BITMAP_DESCRIPTOR.get(cacheKey);

		if (markerDescriptor == null) {

			IconResource actualIconResource = getAlertIconResource(poi.getPOITypeId());

			int resId = 0;
			
			int nts, uts, vs = 0;
			
			if (isSelected) {
				resId = isBig ? actualIconResource.bigSelectedResId : actualIconResource.smallSelectedResId;
				nts = NUMBER_SELECTED_TEXT_SIZE;
				uts = UNIT_SELECTED_TEXT_SIZE;
				vs = VERTICAL_SPACE_SELECTED;
			} else {
				resId = isBig ? actualIconResource.bigResId : actualIconResource.smallResId;
				nts = NUMBER_TEXT_SIZE;
				uts = UNIT_TEXT_SIZE;
				vs = VERTICAL_SPACE;
			}
			
			// With a null context or resources, nothing is drawn or cached and the method returns
			// null.
			if (context != null && context.getResources() != null) {

				Drawable dr = context.getResources().getDrawable(resId);

				// Canvas needs a mutable bitmap, so the drawable is copied as mutable ARGB_8888
				// before text is drawn on it.
				Bitmap bitmap = DrawableUtils.toBitmap(dr).copy(Bitmap.Config.ARGB_8888, true);

				paintNumber.setTextSize(nts);
				paintNumber.setTextAlign(Align.CENTER);
				paintNumber.getTextBounds(number, 0, number.length(), bounds);
				
				float numberX = bitmap.getWidth()/2f;
				
				// This is the text baseline. For example, height 70 and vs 10 give 40, which puts
				// the number a little below the vertical centre.
				float numberY = (bitmap.getHeight() + vs) / 2f;

				paintUnit.setTextSize(uts);
				paintUnit.setTextAlign(Align.CENTER);
				paintUnit.getTextBounds(UNIT_STRING, 0, UNIT_STRING.length(), bounds);

				float unitX = bitmap.getWidth()/2f;
				
				// bounds.top is negative (text above the baseline), so subtracting it pushes the
				// unit below the number by the unit's text height plus vs. For example, numberY
				// 40, vs 10 and top -12 give 62.
				float unitY = vs + (numberY - bounds.top);

				Canvas canvas = new Canvas(bitmap); 
				
				canvas.drawText(number, numberX, numberY, paintNumber); 
				
				canvas.drawText(UNIT_STRING, unitX, unitY, paintUnit); 

				markerDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
				
				ICON_CACHE_BITMAP_DESCRIPTOR.put(cacheKey, markerDescriptor);
			}
		}
		return markerDescriptor;
	}
}
