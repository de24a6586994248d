/*
 * Writes debug messages to Logcat behind two static switches. Detailed logging takes precedence
 * over enabled and adds the calling class, method and line number to the tag; with both switches
 * off, nothing is logged.
 */
package com.torrivia.c4wsdk;

import android.util.Log;

public class DebugLog {
    public static boolean enabled = false;
    private static boolean detailedLogging = false;

    public static void logMessage(String message) {
        if (detailedLogging) {
            // Frame 3 is read as the caller of this method, and the stack is captured separately
            // for each of the three values.
            String className = Thread.currentThread().getStackTrace()[3].getClassName();
            className = className.substring(className.lastIndexOf(".") + 1);
            Log.d("[C4W_SDK]" + className + "." + Thread.currentThread().getStackTrace()[3].getMethodName() + "():" + Thread.currentThread().getStackTrace()[3].getLineNumber(), message);
        } else if(enabled) {
            Log.d("C4W_SDK", message);
        }
    }

    public static void logMessageWithTag(String tag, String message){
        if(detailedLogging){
            String className = Thread.currentThread().getStackTrace()[3].getClassName();
            className = className.substring(className.lastIndexOf(".") + 1);
            Log.d("[" + tag + "]" + className + "." + Thread.currentThread().getStackTrace()[3].getMethodName() + "():"+Thread.currentThread().getStackTrace()[3].getLineNumber(), message);
        }else if(enabled){
            Log.d(tag, message);
        }
    }
}
