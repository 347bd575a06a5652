/*
 * Checks permissions against this app's own process id and uid, stopping at the first one not
 * granted; when no permissions are passed it returns true.
 */
package com.qualador.aicleancore.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * True only when every permission is granted to this app.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
