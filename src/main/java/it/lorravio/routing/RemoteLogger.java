/*
 * Sends error and info messages to a remote log service, each prefixed with device details and a
 * fixed app tag. The logger is created per instance, while the device details are shared by all
 * instances.
 */
package it.lorravio.routing;

import android.content.Context;

import com.logentries.android.AndroidLogger;

import it.lorravio.LorraVioApplication;
import it.lorravio.config.AppConfig2;
import it.open.androidlab.util.Logger;

/**
 * Wraps remote logging functionalities.
 */
public class RemoteLogger {

    private AndroidLogger logger;

    /**
     * Computed once when the class is first loaded, so later changes to device state are not
     * reflected in the prefix.
     */
    private static final String deviceInfo =  Logger.getDeviceInfo(LorraVioApplication.context());

    public RemoteLogger(Context c) {
        logger = AndroidLogger.getLogger(c, "YOUR_LOGENTRIES_TOKEN", false);
    }

    public void logError(String message) {
        // The flag is checked on each call, so turning remote logging on or off at runtime takes
        // effect right away, even though the logger already exists.
        if (AppConfig2.remoteLoggingEnabled) logger.error(formatMessage(message));
    }

    public void logInfo(String message) {
        if (AppConfig2.remoteLoggingEnabled) logger.info(formatMessage(message));
    }

    /**
     * Prefixes the device info and a fixed app tag, so "x" becomes " {info} [ it.lorravio.truck -
     * 2.1.6 - 74] x".
     */
    public static String formatMessage(String message) {
        return " {" + deviceInfo + "} [ it.lorravio.truck - 2.1.6 - 74] " + message;
    }

}
