/*
 * Checks NamedAppBundleIds' lookups: an id matches only a whole list entry, in any letter case,
 * and null matches nothing.
 */
package com.qualador.aicleancore.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamedAppBundleIdsTest {

    @Test
    public void listsMatchWholeEntriesIgnoringCase() {
        // Mixed case still matches; a prefix of a listed id does not.
        assertTrue(NamedAppBundleIds.isKnownApp("COM.Tencent.MM"));
        assertFalse(NamedAppBundleIds.isKnownApp("com.tencent"));
        assertFalse(NamedAppBundleIds.isKnownApp(null));
        assertTrue(NamedAppBundleIds.isKnownNeedBigDataAndCacheApp("com.tencent.mm"));
        // An id that only starts with a listed one does not match either.
        assertFalse(NamedAppBundleIds.isKnownNeedBigDataAndCacheApp("com.tencent.mm.plugin"));
        assertTrue(NamedAppBundleIds.isExcludedApp("com.baidu.input"));
        assertFalse(NamedAppBundleIds.isExcludedApp("com.baidu"));
        assertFalse(NamedAppBundleIds.isExcludedApp(null));
    }
}
