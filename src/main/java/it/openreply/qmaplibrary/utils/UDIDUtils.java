/*
 * Gives the device identifier: in debug builds Build.MODEL, an @, the id from Utils.getDeviceID
 * and a _test suffix, otherwise that id alone.
 */
package it.openreply.qmaplibrary.utils;

import android.content.Context;
import android.os.Build;

import it.openreply.qmaplibrary.constants.Constants;

public class UDIDUtils {

    private UDIDUtils() {
        // Nop
    }


    public static String get(Context context) {
        if (Constants.DEBUG) {
        	return Build.MODEL + "@" + Utils.getDeviceID(context) + "_test";
        }

        return Utils.getDeviceID(context);
    }

}
