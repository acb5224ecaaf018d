/*
 * Sends debug and error messages to Android Log only when BooleanConstants.DEFAULT is true;
 * otherwise both calls do nothing.
 */
package app.util;

import android.util.Log;

import app.constants.BooleanConstants;

public abstract class DebugLogger {

    public static void logDebug(String logTag, String logMsg) {
        if (BooleanConstants.DEFAULT)
            Log.d(logTag, logMsg);
    }

    public static void logError(String logTag, String logMsg) {
        if (BooleanConstants.DEFAULT)
            Log.e(logTag, logMsg);
    }
}
