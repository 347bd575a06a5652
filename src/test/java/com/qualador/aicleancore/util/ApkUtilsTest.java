/*
 * Checks, on Robolectric's package manager, that the version lookups answer for the app under
 * test, give 0 and an empty string for a package that is not installed, and that uninstallPackage
 * reports success and passes the request on to the package installer.
 */
package com.qualador.aicleancore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void versionOfTheAppItselfAndOfAnUnknownPackage() {
        assertEquals(1, ApkUtils.getVersionCode(context, context.getPackageName()));
        assertEquals("1.0.0", ApkUtils.getVersionName(context, context.getPackageName()));
        assertEquals(0, ApkUtils.getVersionCode(context, "com.example.missing"));
        assertEquals("", ApkUtils.getVersionName(context, "com.example.missing"));
    }

    @Test
    public void uninstallHandsTheRequestToThePackageInstaller() {
        assertTrue(ApkUtils.uninstallPackage(context, "com.example.game"));
        // The shadow installer keeps a status receiver per uninstalled package, so a non-null one
        // shows the request reached it.
        assertNotNull(shadowOf(context.getPackageManager().getPackageInstaller())
                .getLastUninstalledStatusReceiver("com.example.game"));
    }
}
