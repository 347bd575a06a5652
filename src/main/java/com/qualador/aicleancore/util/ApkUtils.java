/*
 * Reads an installed package's version data through PackageManager and asks PackageInstaller to
 * uninstall a package, with the result reported to a broadcast PendingIntent; each method takes
 * the caller's Context and a package name.
 */
package com.qualador.aicleancore.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;

public class ApkUtils {

    /**
     * Returns 0 when the package is not installed, so that case can't be told apart from a real
     * version code of 0.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the empty string when the package is not installed; otherwise whatever versionName
     * the package declares.
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 通过PackageInstaller卸载应用
     */
    public static boolean uninstallPackage(Context context, String packageName) {
        // Works only on API 21 and up; earlier versions get false. true means the request was
        // handed over, not that the package is gone. The session id only serves as the request
        // code of the PendingIntent, and the session is abandoned once the id is taken.
        PackageManager pm = context.getPackageManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            PackageInstaller mInstaller = pm.getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(packageName);
            int sessionId = 0;
            try {
                sessionId = mInstaller.createSession(params);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // Only the IntentSender taken from this broadcast PendingIntent is used:
            // PackageInstaller.uninstall sends the outcome of the request to it.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, 0);
            IntentSender intentSender = pendingIntent.getIntentSender();
            // Abandoning the session right after creating it does not affect the uninstall call,
            // which takes no session.
            mInstaller.abandonSession(sessionId);

            mInstaller.uninstall(packageName, intentSender);
            return true;
        }

        return false;
    }
}
