/*
 * Reads and writes three debug flags in the same preferences file that QMapConfiguration uses,
 * with no in-memory cache. Every getter reads preferences directly and every setter commits
 * synchronously. Each call takes a Context so the shared store can be opened lazily.
 */
package it.openreply.qmaplibrary.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class QMapConfigurationDebug {

   private static SharedPreferences prefs;
   private static final String PREFERENCES_ID = "qmaplibrary_configurations";

   /**
    * Keeps the first SharedPreferences obtained. Once set, the context passed to later calls is
    * ignored.
    */
   private static SharedPreferences getSharedPreferences(Context context) {
      if (prefs == null) {
         prefs = context.getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);
      }
      return prefs;
   }

   public static void setMyLocationCustomMarkerAnimationEnable(Context context, boolean flag) {
      SharedPreferences.Editor editor =
            getSharedPreferences(context).edit();
      editor.putBoolean(
            CONFIG_KEY.MY_LOCATION_CUSTOM_MARKER_ANIMATION_ENABLE.key,
            flag);
      editor.commit();
   }

   public static boolean isMyLocationCustomMarkerAnimationEnable(Context context) {
      // Defaults to true, so marker animation is enabled until it is explicitly turned off.
      return getSharedPreferences(context).getBoolean(
            CONFIG_KEY.MY_LOCATION_CUSTOM_MARKER_ANIMATION_ENABLE.key,
            true);
   }

   public static void setMyLocationMarkerEnable(Context context, boolean flag) {
      SharedPreferences.Editor editor = getSharedPreferences(context).edit();
      editor.putBoolean(
            CONFIG_KEY.MY_LOCATION_MARKER_ENABLE.key,
            flag);
      editor.commit();
   }

   @Deprecated
   public static boolean isMyLocationMarkerEnable(Context context) {
      // Defaults to false when the flag has never been written.
      return getSharedPreferences(context).getBoolean(
            CONFIG_KEY.MY_LOCATION_MARKER_ENABLE.key,
            false);
   }

   public static void setRecordPathFileReportEnable(Context context, boolean flag) {
      SharedPreferences.Editor editor =
            getSharedPreferences(context).edit();
      editor.putBoolean(
            CONFIG_KEY.RECORD_PATH_FILE_REPORT_ENABLE.key,
            flag);
      editor.commit();
   }

   public static boolean isRecordPathFileReportEnable(Context context) {
      // Defaults to false, so path file reports stay off unless the setter enabled them.
      return getSharedPreferences(context).getBoolean(
            CONFIG_KEY.RECORD_PATH_FILE_REPORT_ENABLE.key,
            false);
   }

   /**
    * These keys sit in the same file as QMapConfiguration's keys and must not reuse any of its
    * strings.
    */
   private enum CONFIG_KEY {
      MY_LOCATION_CUSTOM_MARKER_ANIMATION_ENABLE("my_location_custom_marker_animation_enable"),
      MY_LOCATION_MARKER_ENABLE("my_location_marker_enable"),
      RECORD_PATH_FILE_REPORT_ENABLE("record_path_file_report_enable");

      String key;

      CONFIG_KEY(String key) {
         this.key = key;
      }
   }

}
