/*
 * Keeps the app's settings in an in-memory cache backed by a private SharedPreferences file. The
 * single shared instance must get load(Context) before anything else. load opens the file and
 * copies every flag, string and long key into three enum-keyed maps, using each constant's default
 * when the key is absent. Setters write synchronously with commit and then update the map, while
 * getters read only the maps. Helpers build the push-token bookkeeping and the tutorial check on
 * top of these.
 */
package it.lorravio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import it.lorravio.config.AppConfig2;
import it.openreply.qmaplibrary.utils.DateUtils;

import java.util.HashMap;

public class PreferencesManager {

    public static final String TAG = PreferencesManager.class.getSimpleName();
    private static PreferencesManager instance;
    /**
     * Null until load runs, so every setter and read helper needs load to have been called first.
     */
    private SharedPreferences preferences;

    /**
     * Current values, one entry per enum constant after load; the getters unbox these, so they
     * depend on load having filled every key.
     */
    private final HashMap<FlagKey, Boolean> flagValues = new HashMap<FlagKey, Boolean>();
    private final HashMap<StringKey, String> stringValues = new HashMap<StringKey, String>();
    private final HashMap<LongKey, Long> longValues = new HashMap<LongKey, Long>();

    /**
     * Each constant pairs the name stored in the file with the value used when that name has never
     * been written; CAMERA_ADS takes its default from AppConfig2.
     */
    public enum FlagKey {
        SOUND_ALERTS("sound_alerts", false),
        EVENTS("events", false),
        NEXT_EXIT("next_exit", false),
        AUTOVELOX_AND_TUTOR("autovelox_and_tutor", true),
        SPEAKER("speaker", true),
        VELOCITY_ALARM("velocity_alarm", false),
        PUSH_NOTIFICATION("push_notification", false),
        AUTHOMATIC_THEME_SWITCH("authomatic_theme_switch", false),
        DAY_THEME("day_theme", true),
        TRAFFIC_LAYER("infotraffic_traffic_overlay", true),
        POI_EVENT("infotraffic_poi_event_alert", true),
        WARNING_EVENT("infotraffic_event", true),
        SERVICE_AREA("infotraffic_service_area", true),
        CAMERA("infotraffic_camera", true),
        CAMERA_ADS("infotraffic_camera_ads", AppConfig2.CAMERA_ADS_DEFAULT),
        BLU_POINT("infotraffic_blu_point", true),
        WONDERFUL_COUNTRY("infotraffic_wonderful_country", false),
        WORK("infotraffic_work", false),
        CAVALCAVIA("cavalcavia", true),
        SKIP_TNC("skip_tnc", false),
        SKIP_WIZARD("skip_wizard", false),
        KILLING_ACTIVITIES("activity_killed", false),
        HINT_ROUTE_MODE("hint_route_mode", true),
        HOME_FRAGMENT_TUTORIAL("home_tutorial", false),
        PATH_RECORDING_TUTORIAL("travel_activity_record_tutorial", false),
        TRAVEL_ACTIVITY_RECALCULATE_TUTORIAL("travel_activity_recalculate_tutorial", false),
        TRAVEL_ACTIVITY_SERVICE_AREA_TUTORIAL("travel_activity_service_area_tutorial", false);

        String key;
        boolean defaultValue;

        FlagKey(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Same pattern for string settings; a null default means getString returns null until a value
     * is stored.
     */
    public enum StringKey {
        TOKEN_GCM("token_gcm", null);

        String key;
        String defaultValue;

        StringKey(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Same pattern for long settings; the default 0 is also what setGcmToken stores when the token
     * is cleared.
     */
    public enum LongKey {
        TOKEN_GCM_TIMESTAMP("token_gcm_timestamp", 0L);

        String key;
        long defaultValue;

        LongKey(String key, long defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }


    private PreferencesManager() {
    }

    /**
     * Synchronized so concurrent first calls still create just one instance; the instance holds no
     * data until load is called.
     */
    public static synchronized PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        return instance;
    }

    public void load(Context context) {
        // Calling load again re-reads the file and overwrites every cached entry, discarding
        // nothing the setters committed.
        preferences = context.getSharedPreferences("it_lorravio_preferences", Context.MODE_PRIVATE);

        // FLAGS
        flagValues.put(FlagKey.SOUND_ALERTS, readFlag(FlagKey.SOUND_ALERTS));
        flagValues.put(FlagKey.EVENTS, readFlag(FlagKey.EVENTS));
        flagValues.put(FlagKey.NEXT_EXIT, readFlag(FlagKey.NEXT_EXIT));
        flagValues.put(FlagKey.AUTOVELOX_AND_TUTOR, readFlag(FlagKey.AUTOVELOX_AND_TUTOR));
        flagValues.put(FlagKey.SPEAKER, readFlag(FlagKey.SPEAKER));
        flagValues.put(FlagKey.VELOCITY_ALARM, readFlag(FlagKey.VELOCITY_ALARM));
        flagValues.put(FlagKey.PUSH_NOTIFICATION, readFlag(FlagKey.PUSH_NOTIFICATION));
        flagValues.put(FlagKey.AUTHOMATIC_THEME_SWITCH, readFlag(FlagKey.AUTHOMATIC_THEME_SWITCH));
        flagValues.put(FlagKey.DAY_THEME, readFlag(FlagKey.DAY_THEME));

        // Traffic layer and warning events are always on, regardless of the stored value
        flagValues.put(FlagKey.TRAFFIC_LAYER, true);
        // A stored value for these two keys is still written by setFlag and cached until the next
        // load, which resets them to true; for example setFlag(TRAFFIC_LAYER, false) reads back
        // false only until the app reloads.
        flagValues.put(FlagKey.WARNING_EVENT, true);
        flagValues.put(FlagKey.SERVICE_AREA, readFlag(FlagKey.SERVICE_AREA));
        flagValues.put(FlagKey.CAMERA, readFlag(FlagKey.CAMERA));
        flagValues.put(FlagKey.CAMERA_ADS, readFlag(FlagKey.CAMERA_ADS));
        flagValues.put(FlagKey.POI_EVENT, readFlag(FlagKey.POI_EVENT));
        flagValues.put(FlagKey.BLU_POINT, readFlag(FlagKey.BLU_POINT));
        flagValues.put(FlagKey.WONDERFUL_COUNTRY, readFlag(FlagKey.WONDERFUL_COUNTRY));
        flagValues.put(FlagKey.WORK, readFlag(FlagKey.WORK));
        flagValues.put(FlagKey.CAVALCAVIA, readFlag(FlagKey.CAVALCAVIA));

        flagValues.put(FlagKey.SKIP_TNC, readFlag(FlagKey.SKIP_TNC));
        flagValues.put(FlagKey.SKIP_WIZARD, readFlag(FlagKey.SKIP_WIZARD));
        flagValues.put(FlagKey.KILLING_ACTIVITIES, readFlag(FlagKey.KILLING_ACTIVITIES));
        flagValues.put(FlagKey.HINT_ROUTE_MODE, readFlag(FlagKey.HINT_ROUTE_MODE));

        flagValues.put(FlagKey.HOME_FRAGMENT_TUTORIAL, readFlag(FlagKey.HOME_FRAGMENT_TUTORIAL));
        flagValues.put(FlagKey.PATH_RECORDING_TUTORIAL, readFlag(FlagKey.PATH_RECORDING_TUTORIAL));

        flagValues.put(FlagKey.TRAVEL_ACTIVITY_RECALCULATE_TUTORIAL, readFlag(FlagKey.TRAVEL_ACTIVITY_RECALCULATE_TUTORIAL));
        flagValues.put(FlagKey.TRAVEL_ACTIVITY_SERVICE_AREA_TUTORIAL, readFlag(FlagKey.TRAVEL_ACTIVITY_SERVICE_AREA_TUTORIAL));

        // STRINGS
        stringValues.put(StringKey.TOKEN_GCM, readString(StringKey.TOKEN_GCM));

        // LONGS
        longValues.put(LongKey.TOKEN_GCM_TIMESTAMP, readLong(LongKey.TOKEN_GCM_TIMESTAMP));
    }

    private boolean readFlag(FlagKey key) {
        // getBoolean returns defaultValue when the key is missing, so a fresh install sees the
        // enum defaults, such as SPEAKER true and SKIP_TNC false.
        return preferences.getBoolean(key.key, key.defaultValue);
    }

    private String readString(StringKey key) {
        return preferences.getString(key.key, key.defaultValue);
    }

    private Long readLong(LongKey key) {
        // The primitive from getLong is boxed so it can go straight into longValues.
        return preferences.getLong(key.key, key.defaultValue);
    }


    /**
     * commit writes to disk before returning, and the map is updated afterwards so getFlag
     * reflects the new value immediately.
     */
    public void setFlag(FlagKey key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key.key, value);
        editor.commit();
        flagValues.put(key, value);
    }

    public void setString(StringKey key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        // In SharedPreferences, putString with null removes the key, so the next load falls back
        // to the null default.
        editor.putString(key.key, value);
        editor.commit();
        stringValues.put(key, value);
    }

    public void setLong(LongKey key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key.key, value);
        editor.commit();
        longValues.put(key, value);
    }

    public void setTimestampNow(LongKey key) {
        setLong(key, DateUtils.now());
    }

    public boolean getFlag(FlagKey key) {
        // Unboxes the cached Boolean, so calling this before load throws NullPointerException.
        return flagValues.get(key);
    }

    public String getString(StringKey key) {
        // May return null, either from the enum default or after a null token was stored.
        return stringValues.get(key);
    }

    public long getLong(LongKey key) {
        // Unboxes like getFlag, so it also needs load first.
        return longValues.get(key);
    }

    public void setGcmToken(String token) {
        setString(StringKey.TOKEN_GCM, token);
        // Clearing the token resets the timestamp to 0, the same as the LongKey default, while a
        // non-null token is stamped with DateUtils.now(); a timestamp of 0 therefore goes with an
        // absent token.
        if (token == null)
            setLong(LongKey.TOKEN_GCM_TIMESTAMP, 0);
        else
            setTimestampNow(LongKey.TOKEN_GCM_TIMESTAMP);
    }


    /**
     * True only if all four tutorial flags are false; on a fresh install all default to false and
     * this returns true, but after setFlag(HOME_FRAGMENT_TUTORIAL, true) it returns false.
     */
    public boolean allTutorialsUnseen() {
        return !getFlag(PreferencesManager.FlagKey.HOME_FRAGMENT_TUTORIAL) &&
                !getFlag(PreferencesManager.FlagKey.PATH_RECORDING_TUTORIAL) &&
                !getFlag(PreferencesManager.FlagKey.TRAVEL_ACTIVITY_RECALCULATE_TUTORIAL) &&
                !getFlag(PreferencesManager.FlagKey.TRAVEL_ACTIVITY_SERVICE_AREA_TUTORIAL);
    }
}
