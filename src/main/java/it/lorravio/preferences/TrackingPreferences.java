/*
 * Persists a single flag, whether GPX tracking has started, in a private preferences file opened
 * from the first context given. An unset flag reads as false.
 */
package it.lorravio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class TrackingPreferences {
	
	private static SharedPreferences prefs;
	
	private enum TrackingKey {
		GPX_STARTED("gpx_started");

		String value;
		
		private TrackingKey(String value) {
			this.value = value;
		}
	}
	
	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(
					"lorravio_preferences", 
					Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	public static void setGpxStarted(Context context, boolean gpxStarted) {
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putBoolean(TrackingKey.GPX_STARTED.value, gpxStarted);
		// commit writes synchronously, so the flag has been written to disk by the time this
		// returns.
		edit.commit();
	}
	
	public static boolean isGpxStarted(Context context) {

		return getPrefs(context).getBoolean(TrackingKey.GPX_STARTED.value, false);
		
	}
	
	

}
