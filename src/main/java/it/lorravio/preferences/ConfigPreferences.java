/*
 * Reads tuning values from a private SharedPreferences file and caches each one in a static field
 * after its first read. init must run before any getter, because the getters use prefs directly.
 * init also resets the cache, so values are read again from the newly opened file. A cached -1
 * means not yet loaded; a getter that sees it loads its key with a hard-coded default. Only the
 * comfort message period can be written back here. isSocialPoi answers a separate question from
 * the app config and the POI configuration.
 */
package it.lorravio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import it.lorravio.config.AppConfig2;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.preference.QMapConfiguration;

public class ConfigPreferences {
	
	/**
	 * Set by init. A getter called before init throws NullPointerException on it.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * Each constant carries the literal key stored in the file, so changing a key string loses
	 * values saved under the old key.
	 */
	private enum ConfigKey {
		MAIN_PAGE_VISIBLE_AREA("main_page_visible_area"),
		MAIN_PAGE_INTERESTING_AREA("main_page_interesting_area"),
		MONITOR_DISTANCE_AUTOVELOX("monitor_distance_autovelox"),
		TIME_LIMIT_AUTOVELOX("time_limit_autovelox"),
		ANGLE_DIRECTION_ENTER("ANGLE_DIRECTION_ENTER"),
		ANGLE_DIRECTION_EXIT("ANGLE_DIRECTION_EXIT"),
		DISMISS_TIME("DISMISS_TIME"),
		RESET_HOME_POSITION_LABEL_TIME_MAX("RESET_HOME_POSITION_LABEL_TIME_MAX"),
		RESET_HOME_POSITION_LABEL_DISTANCE_MAX("RESET_HOME_POSITION_LABEL_DISTANCE_MAX"),
		WEBCAM_REQUEST_PERIOD("WEBCAM_REQUEST_PERIOD"),
		BLUPOINT_REQUEST_PERIOD("BLUPOINT_REQUEST_PERIOD"),
		WORK_REQUEST_PERIOD("WORK_REQUEST_PERIOD"),
		COMFORT_MESSAGE_REQUEST_PERIOD("COMFORT_MESSAGE_REQUEST_PERIOD"),
		TUTOR_MESSAGE_DURATION("TUTOR_MESSAGE_DURATION");

		String key;
		
		private ConfigKey(String key) {
			this.key = key;
		}
	}
	
	public static void init(Context context) {
		
		// MODE_PRIVATE keeps the file readable by this app only.
		prefs = context.getSharedPreferences("lorravio_configurations",  
		    	Context.MODE_PRIVATE);
		
		resetCache();
	}
	
	// -1 marks a cached value as not yet loaded from the preferences
	public static void resetCache() {

		vMainPageVisibleArea = -1;
		vMainPageInterestingArea = -1;
		vMonitorDistanceAutovelox = -1;
		vTimeLimitAutovelox = -1;
		vAngleDirectionEnter = -1;
		vAngleDirectionExit = -1;
		vDismissTime = -1;
		vResetLabelTimeMax = -1;
		vResetLabelDistanceMax = -1;
		vComfortMessageRequestPeriod = -1;
		vTutorMessageDuration = -1;
		
	}
	
	/**
	 * Each cache is float or long to match the getFloat or getLong call used for its key.
	 */
	private static float vMainPageVisibleArea;
	private static float vMainPageInterestingArea;
	private static float vMonitorDistanceAutovelox;
	private static long vTimeLimitAutovelox;
	private static float vAngleDirectionEnter;
	private static float vAngleDirectionExit;
	private static long vDismissTime;
	private static long vResetLabelTimeMax;
	private static float vResetLabelDistanceMax;
	private static long vComfortMessageRequestPeriod;
	private static long vTutorMessageDuration;
	
	
	public static float getMainPageVisibleArea() {
		// A value actually stored as -1 can never stay cached; the getter sees the marker and
		// rereads the file on every call. With nothing stored, the default is 6000.
		if (vMainPageVisibleArea == -1)
			vMainPageVisibleArea = prefs.getFloat(
					ConfigKey.MAIN_PAGE_VISIBLE_AREA.key, 
					6000);
		return vMainPageVisibleArea; 
	}
	
	public static float getMonitorDistanceAutovelox() {
		if (vMonitorDistanceAutovelox == -1)
			vMonitorDistanceAutovelox = prefs.getFloat(
					ConfigKey.MONITOR_DISTANCE_AUTOVELOX.key, 
					500);
		return vMonitorDistanceAutovelox; 
	}
	
	/**
	 * Read with getLong, so a value stored under this key as a float or int would make
	 * SharedPreferences throw ClassCastException.
	 */
	public static long getTimeLimitAutovelox() {
		if (vTimeLimitAutovelox == -1)
			vTimeLimitAutovelox = prefs.getLong(
					ConfigKey.TIME_LIMIT_AUTOVELOX.key, 
					3000);
		return vTimeLimitAutovelox;
	}
	
	public static float getAngleDirectionEnter() {
		if (vAngleDirectionEnter == -1)
			vAngleDirectionEnter = prefs.getFloat(
					ConfigKey.ANGLE_DIRECTION_ENTER.key, 
					60);
		return vAngleDirectionEnter;
	}
	
	public static float getAngleDirectionExit() {
		if (vAngleDirectionExit == -1)
			vAngleDirectionExit = prefs.getFloat(
					ConfigKey.ANGLE_DIRECTION_EXIT.key, 
					90);
		return vAngleDirectionExit;
	}
	
	public static long getDismissTime() {
		if (vDismissTime == -1)
			vDismissTime = prefs.getLong(
					ConfigKey.DISMISS_TIME.key, 
					3000);
		return vDismissTime;
	}
	
	public static long getComfortMessageRequestPeriod() {
		// With nothing stored, the default is 20*60*1000 = 1,200,000.
		if (vComfortMessageRequestPeriod == -1)
			vComfortMessageRequestPeriod = prefs.getLong(
					ConfigKey.COMFORT_MESSAGE_REQUEST_PERIOD.key, 
					20*60*1000);
		return vComfortMessageRequestPeriod;
	}
	
	public static long getTutorMessageDuration() {
		if (vTutorMessageDuration == -1)
			vTutorMessageDuration = prefs.getLong(
					ConfigKey.TUTOR_MESSAGE_DURATION.key, 
					3000);
		return vTutorMessageDuration;
	}
	
	/**
	 * The cache is updated before the write, so the getter returns the new value without
	 * rereading. commit writes synchronously, and its boolean result is ignored.
	 */
	public static void setComfortMessageRequestPeriod(long value) {
		vComfortMessageRequestPeriod = value;
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(ConfigKey.COMFORT_MESSAGE_REQUEST_PERIOD.key, 
				value);
		edit.commit();
	}

	/**
	 * Returns true only when AppConfig2 enables social sharing, the type is not custom_position,
	 * and the POI configuration has an attribute for the type marked social. A missing config,
	 * attribute map or attribute gives false.
	 */
	public static boolean isSocialPoi(String poiType) {
		if (!AppConfig2.USE_SOCIAL_SHARE) {
			return false;
		} else if("custom_position".equals(poiType)) {
			return false;
		} else {
			// getPOIConfig is called up to three times, so these checks rely on it returning the
			// same object each time.
			if (QMapConfiguration.getPOIConfig() != null && QMapConfiguration.getPOIConfig().getAttributeMap() != null) {
				POIConfig.Attribute att = QMapConfiguration.getPOIConfig().getAttributeMap().get(poiType);
				return att != null ? att.isSocial() : false;
			} else {
				return false;
			}
		}
	}

}
