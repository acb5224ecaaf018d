/*
 * Reads two device identifiers, the hardware serial and the ANDROID_ID secure setting. Each falls
 * back to an empty string when its lookup throws. On API 26 and later the serial is read only
 * after READ_PHONE_STATE is confirmed as granted.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public abstract class DeviceIdUtil {

    public static String getDeviceSerial(Context context) {
        // The empty string is returned if the lookup throws, or on API 26 and later when the
        // permission is missing.
        String serial = "";

        try {
            // for API >= 26, use Build.getSerial() when permitted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DebugLogger.logDebug("DeviceUtil", "API >= 28 (Android Pie)");
                serial = getSerialOrDefault(context, serial);
            } else {
                DebugLogger.logDebug("DeviceUtil", "API < 28 (Android Pie)");
                serial = Build.SERIAL;
            }
        } catch (Exception e) {

        }

        return serial;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }

        return androidId;
    }

    private static String getSerialOrDefault(Context context, String defaultValue) {
        String serial = defaultValue;

        // only when READ_PHONE_STATE is granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == 0) {
            serial = Build.getSerial();
            DebugLogger.logDebug("DeviceUtil", "serial =" + serial);
        }

        return serial;
    }
}
