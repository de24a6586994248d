/*
 * Reports whether device location is switched on in a mode that uses GPS, reading system settings
 * differently before and from KitKat.
 */
package it.open.androidlab.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class LocationUtils {

    /**
     * TargetApi lets the KitKat-only LOCATION_MODE constants compile, since they are reached only
     * behind the SDK check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isLocationEnabled(Context context) {
        boolean result = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // On older releases the setting is a comma-separated list of enabled providers, and
            // the result is true when it contains the GPS provider name; a null or empty list
            // gives false.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                result = locationProviders.contains(LocationManager.GPS_PROVIDER);
            }
        } else {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                // Only high-accuracy and sensors-only modes count as enabled; battery saving,
                // which does not use GPS, off and unknown values all leave false.
                switch (locationMode) {
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    result = true;
                    break;
                case Settings.Secure.LOCATION_MODE_OFF:
                    // Significa che e' spento del tutto il GPS
                    break;
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    break;
                default:
                    break;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
