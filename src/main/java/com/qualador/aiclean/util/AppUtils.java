/*
 * Reads facts about the device and the app for display: the version name through PackageManager,
 * and total RAM and storage as unit-suffixed figures from DeviceUtils.
 */
package com.qualador.aiclean.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.qualador.aiclean.MyApplication;
import com.qualador.aicleancore.util.DeviceUtils;

public class AppUtils {

    /**
     * The app's versionName, "" if it can't be read.
     */
    public static String getVersion() {
        // Uses the application context, so this works without an activity or a Context argument.
        Context context = MyApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Total RAM as its nominal tier, e.g. "4G".
     */
    public static String getSystemTotalMemorySize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return DeviceUtils.formatRAMSizeWithUnit(memoryInfo.totalMem);
    }

    /**
     * Total storage as its nominal size in GB, e.g. 64.
     */
    public static int getIntegerTotalSpace(Context context) {
        String romSize = DeviceUtils.getROMTotalSizeWithUnit();
        // Drops the last character as the unit, so "64G" gives 64; this needs a one-letter unit
        // after a whole number, otherwise parseInt throws NumberFormatException.
        return Integer.parseInt(romSize.substring(0, romSize.length() - 1));
    }
}
