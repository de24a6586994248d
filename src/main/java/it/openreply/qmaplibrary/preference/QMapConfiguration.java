/*
 * Keeps the library's tuning values in a private SharedPreferences file, with one static in-memory
 * cache per value so most reads avoid I/O. These cover location update timing, keep-alive
 * thresholds, POI intervals, autocenter and marker animation. init must run first: it binds prefs
 * and marks every numeric cache and the boolean flag as unloaded. Each getter loads its value once
 * from preferences, falls back to a default when the key is absent, and returns the cached copy
 * afterwards. Setters commit the new value synchronously, and all but the marker-speed setter also
 * store it in the cache.
 */
package it.openreply.qmaplibrary.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.utils.JSONUtils;

import java.io.IOException;

public class QMapConfiguration {

   /**
    * SHOULD_BE_RELOADED (-1) marks a numeric cache as unloaded. A stored value of -1 cannot be
    * told apart from it, so that getter rereads preferences on every call. LOADED is used only by
    * the boolean flag.
    */
   private static final int LOADED = 0, SHOULD_BE_RELOADED = -1;

   // Constants
   public static final float DEFAULT_KEEP_ALIVE_MIN_DISTANCE = 5100.0f;
   /**
    * Only the keep-alive, autocenter and RPA getters fall back to these defaults. The other
    * getters fall back to values from Constants.
    */
   public static final float DEFAULT_KEEP_ALIVE_MIN_ANGLE = 60;
   public static final long DEFAULT_KEEP_ALIVE_MIN_TIME = 30000;
   public static final float DEFAULT_AUTOCENTER_LIMIT_FRACTION = 0.3f;
   public static final long DEFAULT_AUTOCENTER_INTERVAL = 10000;
   public static final boolean DEFAULT_RPA_RECALCULATION_MIN_DISTANCE_WITH_VERTEX = true;


   /**
    * Stays null until init runs, so calling any getter or setter before init throws a
    * NullPointerException.
    */
   private static SharedPreferences prefs;

   //Cache variables - keep in memory values to avoid multiple I/O

   /**
    * Marker of location animation update frame rate, calculated in ms.
    */
   private static long cacheMyLocationCustomMarkerRate;

   /**
    * Speed of the location marker animation.
    */
   private static int cacheMyLocationCustomMarkerSpeed;

   /**
    * Keep-alive minimum distance.
    */
   private static float cacheKeepAliveMinDinstance;

   /**
    * Keep-alive minimum angle.
    */
   private static float cacheKeepAliveMinAngle;

   /**
    * Keep-alive minimum time, calculated in ms.
    */
   private static long cacheKeepAliveMinTime;

   // LOADED or SHOULD_BE_RELOADED for cacheRpaRecalculationMinDistanceWithVertex
   private static int cacheFlagRpaRecalculationMinDistanceWithVertex;

   /**
    * Whether the RPA recalculation uses the minimum distance from the vertex.
    */
   private static boolean cacheRpaRecalculationMinDistanceWithVertex;

   /**
    * Unloaded while equal to SHOULD_BE_RELOADED, like the other numeric caches.
    */
   private static long cachePOITimeInterval;
   private static long cachePOIFaultInterval;

   /**
    * Uses null instead of the sentinel to mean unloaded. resetCache does not clear it, so a reset
    * keeps the last POIConfig in memory.
    */
   private static POIConfig cachePOIConfigObj;

   /**
    * An int cache, so the -1 sentinel fits without conversion.
    */
   private static int cacheGpsMinAccuracy;

   /**
    * Fastest interval of client Location update, expressed in milliseconds.
    */
   private static long cacheLocationUpdateFastestInterval;

   /**
    * Interval of client Location update, expressed in milliseconds.
    */
   private static long cacheLocationUpdateInterval;

   /**
    * Minimum distance between client Location updates.
    */
   private static float cacheLocationUpdateDistance;

   private static long cacheAutocenterInterval;

   /**
    * A float cache. Assigning the int sentinel stores -1.0f, which still compares equal to
    * SHOULD_BE_RELOADED in the getter.
    */
   private static float cacheAutocenterLimitFraction;

   private static final String PREFERENCES_ID = "qmaplibrary_configurations";

   /**
    * Initializes the class indicating the context which is needed to get shared preferences
    *
    * @param context from which get shared preferences
    */
   public static void init(Context context) {
      // Opens the same file name that QMapConfigurationDebug uses, so both classes share one store
      // under distinct keys.
      prefs = context
            .getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);

      // Clears the caches after rebinding prefs, so values cached from an earlier store are not
      // returned.
      resetCache();

   }


   /**
    * Marks the cached values as to be reloaded from shared preferences.
    */
   public static void resetCache() {

      cacheMyLocationCustomMarkerRate = SHOULD_BE_RELOADED;
      cacheMyLocationCustomMarkerSpeed = SHOULD_BE_RELOADED;
      cacheKeepAliveMinDinstance = SHOULD_BE_RELOADED;
      cacheKeepAliveMinAngle = SHOULD_BE_RELOADED;
      cacheKeepAliveMinTime = SHOULD_BE_RELOADED;
      cacheLocationUpdateInterval = SHOULD_BE_RELOADED;
      cacheLocationUpdateFastestInterval = SHOULD_BE_RELOADED;
      cacheLocationUpdateDistance = SHOULD_BE_RELOADED;
      cachePOITimeInterval = SHOULD_BE_RELOADED;
      cachePOIFaultInterval = SHOULD_BE_RELOADED;
      cacheGpsMinAccuracy = SHOULD_BE_RELOADED;
      cacheAutocenterLimitFraction = SHOULD_BE_RELOADED;
      cacheAutocenterInterval = SHOULD_BE_RELOADED;
      // The boolean value cannot hold -1, so only its flag is reset.
      // cacheRpaRecalculationMinDistanceWithVertex keeps its old value until the next read
      // replaces it.
      cacheFlagRpaRecalculationMinDistanceWithVertex = SHOULD_BE_RELOADED;
   }

   public static void setLocationUpdateInterval(long ms) {
      // Updating the cache first makes the new value visible at once. The result of commit is
      // ignored, so a failed write still leaves the value cached until the next reset.
      cacheLocationUpdateInterval = ms;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(CONFIG_KEY.LOCATION_UPDATE_INTERVAL.key, ms);
      editor.commit();
   }

   public static long getLocationUpdateInterval() {
      // The first call after init or resetCache reads preferences. Later calls return the cached
      // value with no I/O.
      if (cacheLocationUpdateInterval == SHOULD_BE_RELOADED) {
         cacheLocationUpdateInterval =
               prefs.getLong(CONFIG_KEY.LOCATION_UPDATE_INTERVAL.key,
                     Constants.LOCATION_UPDATE_INTERVAL);
      }
      return cacheLocationUpdateInterval;
   }

   public static void setLocationUpdateFastestInterval(long ms) {
      cacheLocationUpdateFastestInterval = ms;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(CONFIG_KEY.LOCATION_UPDATE_FASTEST_INTERVAL.key, ms);
      editor.commit();
   }

   public static long getLocationUpdateFastestInterval() {
      if (cacheLocationUpdateFastestInterval == SHOULD_BE_RELOADED) {
         cacheLocationUpdateFastestInterval = prefs.getLong(
               CONFIG_KEY.LOCATION_UPDATE_FASTEST_INTERVAL.key, Constants.LOCATION_UPDATE_FASTEST_INTERVAL);
      }
      return cacheLocationUpdateFastestInterval;
   }

   public static void setLocationUpdateDistance(float meters) {
      cacheLocationUpdateDistance = meters;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putFloat(CONFIG_KEY.LOCATION_UPDATE_DISTANCE.key, meters);
      editor.commit();
   }

   public static float getLocationUpdateDistance() {
      // The float cache is compared exactly against -1, which is reliable because the sentinel is
      // assigned, not computed.
      if (cacheLocationUpdateDistance == SHOULD_BE_RELOADED) {
         cacheLocationUpdateDistance =
               prefs.getFloat(CONFIG_KEY.LOCATION_UPDATE_DISTANCE.key, Constants.LOCATION_UPDATE_DISTANCE);
      }
      return cacheLocationUpdateDistance;
   }

   public static void setMyLocationCustomMarkerFrameRate(long ms) {
      cacheMyLocationCustomMarkerRate = ms;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(CONFIG_KEY.MY_LOCATION_CUSTOM_MARKER_FRAME_RATE.key,
            ms);
      editor.commit();
   }

   public static long getMyLocationCustomMarkerFrameRate() {
      if (cacheMyLocationCustomMarkerRate == SHOULD_BE_RELOADED) {
         cacheMyLocationCustomMarkerRate =
               prefs.getLong(CONFIG_KEY.MY_LOCATION_CUSTOM_MARKER_FRAME_RATE.key, Constants.MY_LOCATION_MARKER_FRAME_RATE);
      }
      return cacheMyLocationCustomMarkerRate;
   }

   public static void setMyLocationCustomMarkerSpeed(int pixelsPerSecond) {
      // Unlike the other setters, this marks the cache unloaded instead of storing the value, so
      // the next get reads back the committed int.
      cacheMyLocationCustomMarkerSpeed = SHOULD_BE_RELOADED;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(CONFIG_KEY.MY_LOCATION_CUSTOM_MARKER_SPEED.key,
            pixelsPerSecond);
      editor.commit();
   }

   public static int getMyLocationCustomMarkerSpeed() {
      if (cacheMyLocationCustomMarkerSpeed == SHOULD_BE_RELOADED) {
         cacheMyLocationCustomMarkerSpeed =
               prefs.getInt(CONFIG_KEY.MY_LOCATION_CUSTOM_MARKER_SPEED.key, (int) getLocationUpdateFastestInterval() - 50);
      }
      return cacheMyLocationCustomMarkerSpeed;
   }

   public static void setPOITimeInterval(long ms) {
      cachePOITimeInterval = ms;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(CONFIG_KEY.POI_TIME_INTERVAL.key, ms);
      editor.commit();
   }

   public static long getPOITimeInterval() {
      if (cachePOITimeInterval == SHOULD_BE_RELOADED) {
         cachePOITimeInterval =
               prefs.getLong(CONFIG_KEY.POI_TIME_INTERVAL.key, Constants.POI_TIME_INTERVAL);
      }
      return cachePOITimeInterval;
   }

   public static void setPOIFaultInterval(long ms) {
      cachePOIFaultInterval = ms;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(CONFIG_KEY.POI_FAULT_INTERVAL.key, ms);
      editor.commit();
   }

   public static long getPOIFaultInterval() {
      if (cachePOIFaultInterval == SHOULD_BE_RELOADED) {
         cachePOIFaultInterval =
               prefs.getLong(CONFIG_KEY.POI_FAULT_INTERVAL.key, Constants.POI_FAULT_INTERVAL);
      }
      return cachePOIFaultInterval;
   }

   public static void setGpsMinAccuracy(int accuracy) {
      cacheGpsMinAccuracy = accuracy;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(CONFIG_KEY.GPS_MIN_ACCURACY.key, accuracy);
      editor.commit();
   }

   public static int getGpsMinAccuracy() {
      if (cacheGpsMinAccuracy == SHOULD_BE_RELOADED) {
         cacheGpsMinAccuracy =
               prefs.getInt(CONFIG_KEY.GPS_MIN_ACCURACY.key, Constants.GPS_MIN_ACCURACY);
      }
      return cacheGpsMinAccuracy;
   }

   public static void setKeepAliveMinDistance(float minDistance) {
      // The field name keeps its spelling (Dinstance) and is shared by this setter, the getter and
      // resetCache.
      cacheKeepAliveMinDinstance = minDistance;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putFloat(CONFIG_KEY.KA_DISTANCE.key, minDistance);
      editor.commit();
   }

   public static float getKeepAliveMinDistance() {
      if (cacheKeepAliveMinDinstance == SHOULD_BE_RELOADED) {
         // Falls back to DEFAULT_KEEP_ALIVE_MIN_DISTANCE (5100.0f) when the key is absent.
         cacheKeepAliveMinDinstance =
               prefs.getFloat(CONFIG_KEY.KA_DISTANCE.key,
                     DEFAULT_KEEP_ALIVE_MIN_DISTANCE);
      }
      return cacheKeepAliveMinDinstance;
   }

   public static void setKeepAliveMinAngle(float minAngle) {
      cacheKeepAliveMinAngle = minAngle;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putFloat(CONFIG_KEY.KA_ANGLE.key, minAngle);
      editor.commit();
   }

   public static float getKeepAliveMinAngle() {
      if (cacheKeepAliveMinAngle == SHOULD_BE_RELOADED) {
         cacheKeepAliveMinAngle =
               prefs.getFloat(CONFIG_KEY.KA_ANGLE.key,
                     DEFAULT_KEEP_ALIVE_MIN_ANGLE);
      }
      return cacheKeepAliveMinAngle;
   }

   public static void setKeepAliveMinTime(long minTime) {
      cacheKeepAliveMinTime = minTime;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(CONFIG_KEY.KA_TIME.key, minTime);
      editor.commit();
   }

   public static long getKeepAliveMinTime() {
      if (cacheKeepAliveMinTime == SHOULD_BE_RELOADED) {
         // Falls back to DEFAULT_KEEP_ALIVE_MIN_TIME (30000 ms) when no value has been stored.
         cacheKeepAliveMinTime =
               prefs.getLong(CONFIG_KEY.KA_TIME.key,
                     DEFAULT_KEEP_ALIVE_MIN_TIME);
      }
      return cacheKeepAliveMinTime;
   }

   public static void setAutocenterInterval(long ms) {
      cacheAutocenterInterval = ms;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(CONFIG_KEY.AUTOCENTER_INTERVAL.key, ms);
      editor.commit();
   }

   public static long getAutocenterInterval() {
      if (cacheAutocenterInterval == SHOULD_BE_RELOADED) {
         cacheAutocenterInterval =
               prefs.getLong(CONFIG_KEY.AUTOCENTER_INTERVAL.key,
                     DEFAULT_AUTOCENTER_INTERVAL);
      }
      return cacheAutocenterInterval;
   }

   public static void setAutocenterLimitFraction(float fraction) {
      cacheAutocenterLimitFraction = fraction;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putFloat(CONFIG_KEY.AUTOCENTER_LIMIT_FRACTION.key, fraction);
      editor.commit();
   }

   /**
    * Reads the value written by setAutocenterLimitFraction.
    */
   public static float getAutocenterLimitFraction() {
      if (cacheAutocenterLimitFraction == SHOULD_BE_RELOADED) {
         // Falls back to DEFAULT_AUTOCENTER_LIMIT_FRACTION (0.3f) when no value has been stored.
         cacheAutocenterLimitFraction =
               prefs.getFloat(CONFIG_KEY.AUTOCENTER_LIMIT_FRACTION.key,
                     DEFAULT_AUTOCENTER_LIMIT_FRACTION);
      }

      return cacheAutocenterLimitFraction;
   }

   public static void setRpaRecalculationMinDistanceWithVertex(
         boolean activate) {
      cacheRpaRecalculationMinDistanceWithVertex = activate;
      // Sets the flag to LOADED alongside the value, so the getter returns it without rereading
      // preferences.
      cacheFlagRpaRecalculationMinDistanceWithVertex = LOADED;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(CONFIG_KEY.RPA_RECALCULATION_MIN_DISTANCE_WITH_VERTEX.key,
            activate);
      editor.commit();
   }

   public static boolean isRpaRecalculationMinDistanceWithVertex() {
      // A separate int flag tracks loading because a boolean cannot carry the SHOULD_BE_RELOADED
      // sentinel.
      if (cacheFlagRpaRecalculationMinDistanceWithVertex == SHOULD_BE_RELOADED) {
         cacheRpaRecalculationMinDistanceWithVertex =
               prefs.getBoolean(CONFIG_KEY.RPA_RECALCULATION_MIN_DISTANCE_WITH_VERTEX.key,
                     DEFAULT_RPA_RECALCULATION_MIN_DISTANCE_WITH_VERTEX);
         cacheFlagRpaRecalculationMinDistanceWithVertex = LOADED;
      }
      return cacheRpaRecalculationMinDistanceWithVertex;
   }

   public static void setPOIConfig(POIConfig poiConfig){
      // The cache is assigned before serializing. If JSON conversion throws, memory holds the new
      // config while preferences keep the previous string.
      cachePOIConfigObj = poiConfig;
      try {
         SharedPreferences.Editor editor = prefs.edit();
         editor.putString(CONFIG_KEY.POI_CONFIG_OBJ.key, JSONUtils.convertToJsonString(poiConfig));
         editor.commit();
      } catch (JsonProcessingException e) {
         e.printStackTrace();
      } catch(IOException e){
         e.printStackTrace();
      }
   }

   public static POIConfig getPOIConfig(){
      // A null cache triggers a read on every call until a stored string parses. A missing key or
      // a parse failure returns null.
      if(cachePOIConfigObj == null){
         try {
            String cfg = prefs.getString(CONFIG_KEY.POI_CONFIG_OBJ.key, null);
            if(cfg != null){
               cachePOIConfigObj = JSONUtils.convertToObject(cfg, POIConfig.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
      }
      return cachePOIConfigObj;
   }


   /**
    * Enum of keys getting values to shared preferences
    */
   private enum CONFIG_KEY {
      /**
       * The key strings are the identifiers stored on disk, and changing one makes earlier saved
       * values unreachable.
       */
      KA_DISTANCE("ka_distance_key"), KA_ANGLE("ka_angle_key"), KA_TIME(
            "ka_time_key"),
      POI_TIME_INTERVAL("poi_time_interval"), POI_FAULT_INTERVAL(
            "poi_fault_interval"),
      GPS_MIN_ACCURACY("gps_min_accuracy"),
      LOCATION_UPDATE_INTERVAL("location_update_interval"),
      LOCATION_UPDATE_FASTEST_INTERVAL("location_update_fastest_interval"),
      LOCATION_UPDATE_DISTANCE("location_update_distance"),
      MY_LOCATION_CUSTOM_MARKER_FRAME_RATE(
            "my_location_custom_marker_frame_rate"),
      MY_LOCATION_CUSTOM_MARKER_SPEED("my_location_custom_marker_speed"),
      AUTOCENTER_LIMIT_FRACTION("autocenter_limit_fraction"),
      AUTOCENTER_INTERVAL("autocenter_interval"),
      /**
       * The stored key begins with "default_" unlike the constant name. Existing preferences are
       * found only under this exact string.
       */
      RPA_RECALCULATION_MIN_DISTANCE_WITH_VERTEX("default_rpa_recalculation_min_distance_with_vertex"),
      POI_CONFIG_OBJ("POI_CONFIG_OBJ");


      String key;

      CONFIG_KEY(String key) {
         this.key = key;
      }
   }

}
