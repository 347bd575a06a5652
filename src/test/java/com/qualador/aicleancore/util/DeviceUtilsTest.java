/*
 * Sets Build fields and system properties through Robolectric shadows to pin down DeviceUtils'
 * brand and model checks, the model fallback, the memory and storage size labels and the
 * usage-stats quirk. Shadowed fields stay set for the rest of a test, so each assertion depends on
 * the values set just above it.
 */
package com.qualador.aicleancore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private static final long MB = 1024L * 1024;
    /**
     * Multiplied through the long MB, so sizes such as 1000 * GB, far past the int range, don't
     * overflow.
     */
    private static final long GB = 1024 * MB;

    @Test
    public void brandsMatchWholeNamesIgnoringCase() {
        ShadowBuild.setBrand("xiaomi");
        assertTrue(DeviceUtils.isXiaoMi());
        ShadowBuild.setBrand("XiaomiPro");
        // A brand that only contains the name fails, so these checks compare whole strings,
        // ignoring case.
        assertFalse(DeviceUtils.isXiaoMi());
        ShadowBuild.setBrand("Honor");
        assertTrue(DeviceUtils.isHuaWei());
        ShadowBuild.setBrand("LeEco");
        assertTrue(DeviceUtils.isLeShi());
        ShadowBuild.setBrand("OPPO");
        ShadowBuild.setModel("PACM00");
        assertTrue(DeviceUtils.isOPPOR15());
        // The model comparison, unlike the brand one, is case-sensitive.
        ShadowBuild.setModel("pacm00");
        assertFalse(DeviceUtils.isOPPOR15());
        // Apple is a substring match.
        ShadowBuild.setBrand("my iPhone");
        assertTrue(DeviceUtils.isAppleProduct());
        ShadowBuild.setBrand(null);
        assertFalse(DeviceUtils.isAppleProduct() || DeviceUtils.isXiaoMi() || DeviceUtils.isSamsung());
    }

    @Test
    public void xiaomiWithNumericOrEmptyModelReportsTheDevice() {
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setDevice("cepheus");
        ShadowBuild.setModel("2201123C");
        assertEquals("2201123C", DeviceUtils.getModel());
        // For this brand an all-digit model is replaced by Build.DEVICE, and so is an empty one.
        ShadowBuild.setModel("1807");
        assertEquals("cepheus", DeviceUtils.getModel());
        ShadowBuild.setModel("");
        assertEquals("cepheus", DeviceUtils.getModel());
        // For other brands a numeric model comes back unchanged.
        ShadowBuild.setBrand("Meizu");
        ShadowBuild.setModel("1807");
        assertEquals("1807", DeviceUtils.getModel());
    }

    @Test
    public void sizesRoundUpToNominalTiers() {
        // RAM rounds up to the next tier (100 MB to 128M, 2.8 GB to 3G, 7 GB to 8G), and an exact
        // tier size is kept.
        assertEquals("128M", DeviceUtils.formatRAMSizeWithUnit(100 * MB));
        assertEquals("768M", DeviceUtils.formatRAMSizeWithUnit(768 * MB));
        assertEquals("3G", DeviceUtils.formatRAMSizeWithUnit(2 * GB + 800 * MB));
        assertEquals("8G", DeviceUtils.formatRAMSizeWithUnit(7 * GB));
        assertEquals("16G", DeviceUtils.formatRAMSizeWithUnit(16 * GB));
        // Past 16G the size is not tiered but printed with one decimal: 24 GB plus 512 MB gives
        // 24.5G.
        assertEquals("24.5G", DeviceUtils.formatRAMSizeWithUnit(24 * GB + 512 * MB));

        assertEquals("4G", DeviceUtils.formatROMSizeWithUnit(4 * GB));
        // Storage tiers differ: 5 GB goes up to 8G, yet 140 GB comes down to 128G and 614 GB to
        // 512G, and 1000 GB plus 700 MB prints as 1000G.
        assertEquals("8G", DeviceUtils.formatROMSizeWithUnit(5 * GB));
        assertEquals("128G", DeviceUtils.formatROMSizeWithUnit(140 * GB));
        assertEquals("512G", DeviceUtils.formatROMSizeWithUnit(614 * GB));
        assertEquals("1000G", DeviceUtils.formatROMSizeWithUnit(1000 * GB + 700 * MB));
    }

    @Test
    public void usageStatsPageIsBrokenOnlyOnTheListedFlymeVersion() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.build.display.id", "flyme 6.1.4.4a");
        // The display id matches, but until the brand below is set the quirk is off and
        // getFlymeVersion gives an empty string.
        assertFalse(DeviceUtils.isUsageStatsPageError(context));   // not a Meizu
        assertEquals("", DeviceUtils.getFlymeVersion(context));
        ShadowBuild.setBrand("meizu");
        assertTrue(DeviceUtils.isUsageStatsPageError(context));
        // Same brand with another version clears the flag; the next line confirms
        // SystemPropertiesProxy reads the overridden value.
        ShadowSystemProperties.override("ro.build.display.id", "Flyme 7.0");
        assertFalse(DeviceUtils.isUsageStatsPageError(context));
        assertEquals("Flyme 7.0", SystemPropertiesProxy.get(context, "ro.build.display.id"));
    }

    @Test
    public void ipAddressAndUtcTime() {
        // The host may have no usable interface, so null passes; the value doubles as the failure
        // message. An IPv6 result must have no % suffix and be upper-case.
        String ipv4 = DeviceUtils.getIPAddress(true);
        assertTrue(ipv4, ipv4 == null || ipv4.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        String ipv6 = DeviceUtils.getIPAddress(false);
        assertTrue(ipv6, ipv6 == null || ipv6.contains(":") && !ipv6.contains("%") && ipv6.equals(ipv6.toUpperCase()));

        // getCurrentUTCTime gives epoch seconds as a decimal string, so it must fall between the
        // seconds read before and after.
        long before = System.currentTimeMillis() / 1000;
        long utc = Long.parseLong(DeviceUtils.getCurrentUTCTime());
        assertTrue(utc >= before && utc <= System.currentTimeMillis() / 1000);
    }
}
