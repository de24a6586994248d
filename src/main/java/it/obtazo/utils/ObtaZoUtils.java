/*
 * Formats distances, durations and prices as display strings, builds a destination label and
 * checks that Google Play services are available. Number output goes through manageDot, so
 * decimals use a dot whatever separator the default locale uses. Duration labels are read once
 * from resources when the class loads, so QMapApplication.context() must be usable by then.
 */
package it.obtazo.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;

import it.obtazo.R;
import it.obtazo.internal.constants.C;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.net.model.Destination;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

public class ObtaZoUtils {
    public static final String TAG = ObtaZoUtils.class.getSimpleName();

    private static String mHoursString;
    private static String mMinsString;
    private static String mHourString;
    private static String mMinString;
    private static String mMinShortString;

    static {
        // Runs in the static initializer, so a failure here makes class initialization fail for
        // every caller.
        mHoursString = QMapApplication.context().getString(R.string.path_hours_label);
        mMinsString = QMapApplication.context().getString(R.string.path_mins_label);
        mHourString = QMapApplication.context().getString(R.string.path_hour_label);
        mMinString = QMapApplication.context().getString(R.string.path_min_label);
        mMinShortString = QMapApplication.context().getString(R.string.path_min_label_short);
    }

    public static String formatDistanceApproximation(float meters, String um) {
        DecimalFormat df = new DecimalFormat("0.0");
        // CEILING rounds up. Example: 1234 m becomes 1184 m after the subtraction below, then
        // 1.184 km, shown as "1.2".
        df.setRoundingMode(RoundingMode.CEILING);
        // 50 m is subtracted first and the result is clamped at zero, so 30 m gives "0.0".
        meters = Math.max(meters-50, 0);
        return manageDot(df.format(meters/1000)) + (TextUtils.isEmpty(um) ? "" : (" " + um));
    }

    public static String formatSmallDistance(float meters) {
        String ret;
        if (meters < 1000) {
            // Adding 5 before integer division by 10 rounds to the nearest ten: 347 gives 352,
            // then 350. 995 gives "1000 m", because the branch is chosen before rounding.
            int prov = (int) meters + 5; // arrotondo alla decina più vicina
            ret = prov / 10 * 10 + " m";
        } else {
            DecimalFormat df = new DecimalFormat("0.#");
            // For example, 1500 m gives "1.5 Km", and whole kilometres drop the decimal, so 2000 m
            // gives "2 Km".
            ret = df.format(meters/1000) + " Km";
        }
        return manageDot(ret);
    }

    public static String formatDistance(float meters) {
        String ret;
        if (meters == 0) {
            ret = "0 m";
        } else if (meters < 1000) {
            // arrotondo al centinaio più vicino
            int meter = (int) (meters + 50) / 100 * 100;
            // The cast applies to meters + 50 before the integer division, so 449 m becomes 400 m
            // and 950 m becomes "1000 m".
            ret= meter + " m";
        } else {
            DecimalFormat df = new DecimalFormat("0.#");
            ret = df.format(meters/1000) + " Km";
        }

        return manageDot(ret);
    }

    public static String formatDistanceKm(float meters) {
        DecimalFormat df = new DecimalFormat("0.#");
        // Same pattern as the kilometre branches above, but with no unit appended.
        return manageDot(df.format(meters / 1000));
    }


    public static String formatDurationString(long durationInSeconds) {
        // Hours are whole hours and minutes are the remainder under an hour; leftover seconds are
        // dropped, so 59 s yields 0 minutes.
        long hours = extractHoursFromSec(durationInSeconds);
        long mins = extractMinutesFromSec(durationInSeconds);

        String ret = "";
        if (hours > 0) { // mostro le ore e i minuti
            // For example, 3720 s gives 1 hour and 2 minutes, with the singular hour label and the
            // short minute label.
            ret = hours + " " + (hours == 1 ? mHourString : mHoursString) + " ";
            ret += mins + " " + mMinShortString;
        } else { // mostro solo i minuti
            ret = mins + " " + (mins == 1 ? mMinString : mMinsString);
        }
        // trim removes the trailing space left when a label is empty.
        return ret.trim();
    }

    public static String formatShortDurationString(long durationInSeconds) {
        long hours = extractHoursFromSec(durationInSeconds);
        long mins = extractMinutesFromSec(durationInSeconds);

        String ret = "";
        if (hours > 0) { // mostro le ore e i minuti
            ret = hours + " h ";
            ret += mins + " m";
        } else { // mostro solo i minuti
            ret = mins + " m";
        }
        return ret.trim();
    }

    public static long extractMinutesFromSec(long sec) {
        // For example, 7384 s: 7384 % 3600 = 184, and 184 / 60 = 3.
        long mins = (sec % 3600)/60;
        return mins;
    }

    public static long extractHoursFromSec(long sec) {
        long hours = sec/3600;
        return hours;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     * If the error can't be resolved, the activity is finished.
     */
    public static final boolean checkPlayServices(final Activity activity) {
        // 0 is the Play services success code.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog is posted to the current thread's looper rather than shown directly,
                // so the method returns false before the dialog appears. new Handler() needs a
                // looper on the calling thread.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        GooglePlayServicesUtil.getErrorDialog(resultCode, activity, C.PLAY_SERVICES_RESOLUTION_REQUEST).show();

                    }
                });
            } else {
                Log.i(TAG, "This device is not supported.");
                // With an unrecoverable error the activity is closed, and false is still returned.
                activity.finish();
            }
            return false;
        }
        return true;
    }

    public static String getDestinationLabel(Destination d) {
        String label;
        Destination.Address addrObj = d.getAddress();
        // A label is built only when an address exists and no display name is set; any display
        // name, even "", is returned as is.
        if(addrObj!=null && d.getDisplayName()==null){
            label = "";
            label += (StringUtils.isEmpty(addrObj.getRoad()) ? "" : addrObj.getRoad());
            label += (StringUtils.isEmpty(addrObj.getCity()) ? "" : (label.isEmpty()?"":", ") + addrObj.getCity());
            // The country is skipped when its text already appears in the label. For example, road
            // "Via Roma 5", city "Milano" and country "Italia" give "Via Roma 5, Milano, Italia".
            if(!StringUtils.isEmpty(addrObj.getCountry()) && !label.contains(addrObj.getCountry())){
                label += (addrObj.getCountry() == null ? "" : (label.isEmpty()?"":", ") + addrObj.getCountry());
            }
            // With nothing to build, this falls back to the display name, which is null on this
            // branch, so null is returned.
            if(label.isEmpty()) label = d.getDisplayName();
        }else{
            label = d.getDisplayName();
        }
        return label;
    }

    public static String formatPrice(float price) {
        // An exact zero shows "n.d." instead of a number.
        if (price == 0)
            return "n.d.";

        String ret;
        // String.format uses the default locale, so 1.5 may become "1,500" before manageDot turns
        // it into "1.500".
        ret = String.format("%.3f", price);
        return manageDot(ret);
    }

    public static String formatPrice(String priceStr) {
        float price = 0;
        try {
            // A null or unparsable string throws, is caught, and leaves 0, which formats as
            // "n.d.".
            price = Float.parseFloat(priceStr);
        } catch(Exception ex){}
        return formatPrice(price);
    }

    /**
     * Replaces decimal commas with dots; null becomes an empty string.
     */
    private static String manageDot(String value) {
        return value == null ? "" : value.replace(",", ".");
    }

}
