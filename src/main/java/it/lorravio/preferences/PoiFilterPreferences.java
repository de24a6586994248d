/*
 * Stores per-filter on/off choices in a private preferences file, using two keys per filter. The
 * filter id holds the user's choice, and def_ plus the id holds the default taken from the POI
 * configuration. isFilterEnabled reads the user's choice, falls back to the stored default, and
 * falls back to true when no default was saved.
 */
package it.lorravio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.utils.ListUtils;

import java.util.List;

public class PoiFilterPreferences {
	
	private static SharedPreferences prefs;
	
	/**
	 * Opened with the first context passed in and reused after that, so later contexts are not
	 * used to open it.
	 */
	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(
					"lorravio_poi_filter", 
					Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	public static void saveFilterDefaults(Context context, List<POIConfig.Filter> filters) {
		// Each default is committed on its own. An empty list stores nothing, and defaults for
		// filters absent from the list are kept.
		if (!ListUtils.isEmpty(filters)) {
			for(POIConfig.Filter filter : filters) {
				storeFilterDefault(context, filter.getId(), filter.isDef());
			}
		}
	}
	
	public static void setFilterEnabled(Context context, String filterId, boolean enabled) {
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putBoolean(filterId, enabled);
		edit.commit();
	}
	
	public static boolean isFilterEnabled(Context context, String filterId) {
		// For a filter x with no stored choice and def_x saved as false, the result is false; with
		// neither key present, it is true.
		return getPrefs(context).getBoolean(filterId, loadFilterDefault(context, filterId));
	}
	
	private static void storeFilterDefault(Context context, String filterId, boolean flag) {
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putBoolean(defaultKey(filterId), flag);
		edit.commit();
	}
	
	private static boolean loadFilterDefault(Context context, String filterId) {
		return getPrefs(context).getBoolean(defaultKey(filterId), true);
	}
	
	private static String defaultKey(String filterId) {
		return "def_" + filterId;
	}
}
