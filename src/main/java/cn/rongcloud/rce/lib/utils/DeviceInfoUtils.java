/*
 * Reads app version, OS release, brand, model, network type, time zone and carrier name from the
 * Android platform. Every method is static and keeps no state.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.rongcloud.common.networkstatus.NetWorkChangeManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device facts sent with logins.
 */
public class DeviceInfoUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to an empty string when the package lookup fails.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getCurrentNetType(Context context) {
        // Locale.ROOT keeps the lower-casing independent of the device language, for example of
        // Turkish dotless-i rules.
        return NetWorkChangeManager.getState(context).name().toLowerCase(Locale.ROOT);
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getProvidersName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the carrier name the telephony service reports, which can be empty, for example
        // without a SIM.
        return manager.getNetworkOperatorName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests only the basic package fields, which include versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
