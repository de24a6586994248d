/*
 * Static helpers shared across the library: logging gated by LOG_ENABLED, which copies
 * Constants.DEBUG, polyline decoding into LatLng lists, hex and stream conversion, integer checks,
 * the Android device id and sublist helpers. The only shared state is the log listener set through
 * init; d forwards each message to it after writing the message to the Android log.
 */
package it.openreply.qmaplibrary.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.constants.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Utils {

    public final static boolean LOG_ENABLED = Constants.DEBUG; 
        

    public interface LogCustomListener {
        void onLog(String from, String message);
    }

    /**
     * Null until init is called, and in that case d only writes to the Android log.
     */
    private static LogCustomListener mLogCustomListener;

    public static void init(LogCustomListener logCustomListener) {
        mLogCustomListener = logCustomListener;
    }

    /**
     * Each coordinate is a run of 5-bit chunks, each stored as a character offset by 63, with 0x20
     * set on every chunk but the last. The joined value is zigzag-coded: odd means negative, so 3
     * gives ~1 = -2 and 4 gives 2. Deltas are summed and scaled by 1e-6, six decimal places. A
     * string cut off mid-value throws StringIndexOutOfBoundsException.
     */
    public static ArrayList<LatLng>decodePolyLine(String polyString){
        int index = 0, len = polyString.length();
        int lat = 0, lng = 0;
        // len / 3 is only an initial capacity; the list grows as needed.
        ArrayList<LatLng> pointList = new ArrayList<LatLng>(len / 3);

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = polyString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = polyString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng  p = new LatLng(lat * 1e-6, lng * 1e-6);

            pointList.add(p);
        }


        return pointList;
    }
    
    public static void hardLog(String message) {
        if (LOG_ENABLED) {
            System.out.println("************** ");
            System.out.println("************** " + message);
            System.out.println("************** ");
        }
    }
    
    public static void d(String from, String message) {
        // A null tag or message drops the call entirely, listener included.
        if (LOG_ENABLED && from != null && message != null) {
            Log.d(from, message);

            if (mLogCustomListener != null) {
                mLogCustomListener.onLog(from, message);
            }
        }
    }

    public static void printStackTrace(Throwable tr) {
        if (LOG_ENABLED) {
            tr.printStackTrace();
        }
    }

    /**
     * Prints the current call stack through a fresh exception, only when logging is enabled.
     */
    public static void stack() {
        printStackTrace(new Exception());
    }

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, and values below 16 get a
            // leading zero, so each byte gives two digits: -1 becomes FF and 10 becomes 0A.
            int value = bytes[i] & 0xFF;

            if (value < 0x10) {
                result.append('0');
            }

            result.append(Integer.toHexString(value));
        }

        return result.toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char blocks and closes it even if reading fails; a
     * null stream gives an empty string.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        String res = "";
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            res = writer.toString();
        }

        return res;
    }

    /**
     * Null, empty, non-numeric and out-of-int-range input all return false, because parseInt
     * reports each through NumberFormatException.
     */
    public static boolean isInteger(String str) {
        boolean res = true;
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            res = false;
        }

        return res;
    }

    /**
     * Returns the unique device id
     */
    public static String getDeviceID(Context mContext) {
        return android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the first {@code size} number of elements in the list.
     */
    public static <T> List<T> getFirstElements(List<T> list, int size) {
        if (list == null || list.isEmpty()) {
            return new LinkedList<T>();
        }

        int listSize = list.size();

        // Returns a subList view of the input, not a copy, capped at its length: 5 elements with
        // size 3 give indices 0 to 2. A negative size makes subList throw.
        return list.subList(0, listSize < size ? listSize : size);
    }


    /**
     * Returns the last {@code size} number of elements in the list.
     */
    public static <T> List<T> getLastElements(List<T> list, int size) {
        if (list == null || list.isEmpty()) {
            return new LinkedList<T>();
        }

        int listSize = list.size();
        // For 5 elements and size 2, first is 3, giving elements 3 and 4; a size at or above the
        // length returns the whole list as a view.
        int first = listSize <= size ? 0 : listSize - size;

        return list.subList(first, listSize);
    }


}
