/*
 * Static lookup of remote configuration values: each getter fetches a POIConfig.Constant from the
 * constant map held by QMapConfiguration and converts its string value. The String constants are
 * the keys passed to these getters. Until a POIConfig with a constant map is loaded, the numeric
 * and timestamp getters return the caller's default and getStringById returns an empty string.
 */
package it.openreply.qmaplibrary.manager;

import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class RemoteConstantManager {
	private RemoteConstantManager() {}
	
	public static final String CONSTANT_CURRENT_VERSION = "currentVersion";
	public static final String CONSTANT_RESET_CACHE = "cacheReset";
	public static final String CONSTANT_RCA_MIN_METERS = "ricolcoloTolleranza";
	public static final String URL_BASE = "apiRootPath";
	public static final String URL_BASE_MAP = "androidMappeRootPath";
	public static final String URL_BASE_MAP_HD = "androidMappeRootPathHD";
	public static final String URL_BASE_SOS = "apiSOSRootPath";
	public static final String URL_BASE_TRAFFIC = "androidTrafficoRootPath";
	
	public static final String URL_VIDEO_SKY = "androidVideoMyWayPath";
	
	public static final String URL_PALINSESTO = "palinsestoPath";
	
	/**
	 * Parses values such as "2020-01-31 08:15:00" in the device's default time zone; the one
	 * instance is shared by every getTimestamp call.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Returns null when the id is null, no POIConfig or constant map is loaded, or the map has no
	 * entry for the id.
	 */
	public static POIConfig.Constant getConstantById(String id) {
		POIConfig.Constant constant = null;
		if(id != null && QMapConfiguration.getPOIConfig() != null && QMapConfiguration.getPOIConfig().getConstantMap() != null) {
			constant = QMapConfiguration.getPOIConfig().getConstantMap().get(id);
		}
		return constant;
	}
	
	public static String getStringById(String id) {
		POIConfig.Constant constant = getConstantById(id);
		// A missing constant gives "" rather than null; a present constant hands back its value as
		// stored.
		return constant == null ? "" : constant.getValue();
	}
	
	/**
	 * Any parse failure keeps the default: a value "12" gives 12, while "12.5", "abc" or a null
	 * value give defaultValue.
	 */
	public static int getIntById(String id, int defaultValue) {
		POIConfig.Constant constant = getConstantById(id);
		if(constant != null && constant != null) {
			try {
				defaultValue = Integer.parseInt(constant.getValue());
			} catch (Exception e) {
				//ignore
			}
		}
		return defaultValue;
	}
	
	/**
	 * Same pattern as getIntById: "2.5" gives 2.5f, an unparsable or missing value gives
	 * defaultValue.
	 */
	public static float getFloatById(String id, float defaultValue) {
		POIConfig.Constant constant = getConstantById(id);
		if(constant != null && constant != null) {
			try {
				defaultValue = Float.parseFloat(constant.getValue());
			} catch (Exception e) {
				//ignore
			}
		}
		return defaultValue;
	}
	
	/**
	 * Same pattern as getIntById, but values beyond the int range such as "3000000000" still
	 * parse.
	 */
	public static long getLongById(String id, long defaultValue) {
		POIConfig.Constant constant = getConstantById(id);
		if(constant != null && constant != null) {
			try {
				defaultValue = Long.parseLong(constant.getValue());
			} catch (Exception e) {
				//ignore
			}
		}
		return defaultValue;
	}
	
	/**
	 * Returns epoch milliseconds for a "yyyy-MM-dd HH:mm:ss" value; a malformed date is logged
	 * with its id and the default is returned.
	 */
	public static long getTimestamp(String id, long defaultValue) {
		POIConfig.Constant constant = getConstantById(id);
		if(constant != null && constant.getValue() != null) {
			try {
				defaultValue = DATE_FORMAT.parse(constant.getValue()).getTime();
			} catch (ParseException e) {
				Utils.d("RemoteConstantManager", "[!!!] ERROR IN DATE PARSING of "+id+" POIConfigItem: "+constant.getValue());
			}
		}
		
		return defaultValue;
	}
}
