/*
 * Each value of the service's travel state lives under its own key in one private
 * SharedPreferences file, read and written through static setter and getter pairs that need only a
 * Context. Every setter opens an editor, writes one value and calls apply. The write reaches disk
 * asynchronously, while later reads in the same process already see it. Getters fall back to
 * false, 0 or null when nothing was stored, which is also the state after a fresh install.
 */
package it.openreply.qmaplibrary.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

/**
 * The travel state of QMapService kept across restarts of the service: keep-alive on or off, the
 * tutor average-speed tracking and the distance run since the last keep-alive.
 */
public class QMapServiceState {

   /**
    * Every accessor uses this file name, so renaming it orphans the values already saved.
    */
   private static final String PREFS_NAME = "qmaplibrary_service_state";

   private static final String KEEP_ALIVE_STARTED = "keep_alive_started";
   private static final String TUTOR_TRACKING_STARTED = "tutor_tracking_started";
   private static final String TUTOR_AVERAGE_SPEED = "tutor_average_speed";
   private static final String TUTOR_LAST_LAT = "tutor_last_lat";
   private static final String TUTOR_LAST_LNG = "tutor_last_lng";
   private static final String TUTOR_START_TIME = "tutor_start_time";
   private static final String TUTOR_TRAVELED_DISTANCE = "tutor_traveled_distance";
   private static final String CURRENT_KEEP_ALIVE_DISTANCE = "current_keep_alive_distance";

   /**
    * Each call looks the file up again. Android returns one cached SharedPreferences instance per
    * name within a process, so this stays cheap.
    */
   private static SharedPreferences prefs(Context context) {
      return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
   }

   public static void setKeepAliveStarted(Context context, boolean started) {
      prefs(context).edit().putBoolean(KEEP_ALIVE_STARTED, started).apply();
   }

   public static boolean isKeepAliveStarted(Context context) {
      return prefs(context).getBoolean(KEEP_ALIVE_STARTED, false);
   }

   public static void setTutorAverageSpeedTrackingStarted(Context context, boolean started) {
      prefs(context).edit().putBoolean(TUTOR_TRACKING_STARTED, started).apply();
   }

   public static boolean isTutorAverageSpeedTrackingStarted(Context context) {
      return prefs(context).getBoolean(TUTOR_TRACKING_STARTED, false);
   }

   public static void setTutorAverageSpeed(Context context, float speed) {
      prefs(context).edit().putFloat(TUTOR_AVERAGE_SPEED, speed).apply();
   }

   public static float getTutorAverageSpeed(Context context) {
      return prefs(context).getFloat(TUTOR_AVERAGE_SPEED, 0f);
   }

   /**
    * A null position removes the stored one.
    */
   public static void setTutorLastPosition(Context context, LatLng position) {
      SharedPreferences.Editor editor = prefs(context).edit();
      if (position == null) {
         // Both keys are removed together, because the getter needs both to report a position.
         editor.remove(TUTOR_LAST_LAT).remove(TUTOR_LAST_LNG);
      } else {
         // Stored as strings because SharedPreferences has no double type and putFloat would drop
         // precision. Double.toString keeps every digit, so Double.parseDouble reads back the same
         // value.
         editor.putString(TUTOR_LAST_LAT, Double.toString(position.latitude))
               .putString(TUTOR_LAST_LNG, Double.toString(position.longitude));
      }
      editor.apply();
   }

   /**
    * Null when no position is stored.
    */
   public static LatLng getTutorLastPosition(Context context) {
      SharedPreferences p = prefs(context);
      String lat = p.getString(TUTOR_LAST_LAT, null);
      String lng = p.getString(TUTOR_LAST_LNG, null);
      // A missing key on either side gives null, so a lone latitude or longitude is never
      // half-used.
      return (lat == null || lng == null) ? null : new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
   }

   public static void setTutorStartTime(Context context, long time) {
      prefs(context).edit().putLong(TUTOR_START_TIME, time).apply();
   }

   public static long getTutorStartTime(Context context) {
      // 0 doubles as never set, so a caller cannot tell it from an explicit 0.
      return prefs(context).getLong(TUTOR_START_TIME, 0L);
   }

   public static void setTutorTraveledDistance(Context context, float distance) {
      prefs(context).edit().putFloat(TUTOR_TRAVELED_DISTANCE, distance).apply();
   }

   public static float getTutorTraveledDistance(Context context) {
      // Likewise 0 when never stored, the same value a fresh tracking would start from.
      return prefs(context).getFloat(TUTOR_TRAVELED_DISTANCE, 0f);
   }

   public static void setCurrentKeepAliveDistance(Context context, float distance) {
      prefs(context).edit().putFloat(CURRENT_KEEP_ALIVE_DISTANCE, distance).apply();
   }

   public static float getCurrentKeepAliveDistance(Context context) {
      return prefs(context).getFloat(CURRENT_KEEP_ALIVE_DISTANCE, 0f);
   }
}
