package it.openreply.qmaplibrary.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Last-update times, one per config item or job, kept in their own SharedPreferences file. A time
 * never stored reads as 0.
 */
public class TimestampPref {

   private static final String PREFS_NAME = "qmaplibrary_timestamps";

   public enum CONFIG_KEY {
      CONFIG_UPDATE,
      WORK,
      WONDERFUL_COUNTRY,
      TUTOR,
      TELECAMERE,
      TELECAMERE_ADS,
      SOS_ROAD,
      PUNTI_BLU,
      GENERIC_POI,
      DYNAMIC_GENERIC_POI,
      CACHE_RESET,
      AUTOVELOX,
      AREA_SERVIZIO,
      ACCESS_CONTROL_DIALOG
   }

   private static SharedPreferences prefs(Context context) {
      return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
   }

   public static long getTimestamp(Context context, CONFIG_KEY key) {
      return prefs(context).getLong(key.name(), 0L);
   }

   public static void setTimestamp(Context context, CONFIG_KEY key, long timestamp) {
      prefs(context).edit().putLong(key.name(), timestamp).apply();
   }
}
