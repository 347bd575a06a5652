/*
 * Exercises AppInfoDao's storage of InstalledAppDetailBean rows keyed by package name: insert,
 * createOrUpdate, update, delete, queryById and selectAll, and also the bean's Parcelable round
 * trip. setUp calls AppState.reset and builds a new dao for each test.
 */
package com.qualador.aicleancore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;

import com.qualador.testutil.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoDaoTest {
    private AppInfoDao dao;

    @Before
    public void setUp() {
        AppState.reset();
        dao = new AppInfoDao(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesAppsKeyedByPackageName() {
        // Arguments are name, package, data-cleared and has-removed, as the parcel test's asserts
        // show.
        InstalledAppDetailBean wechat = new InstalledAppDetailBean("WeChat", "com.tencent.mm", false, false);
        wechat.versionName = "8.0";
        dao.insert(wechat);
        dao.insert(new InstalledAppDetailBean("Again", "com.tencent.mm", true, true));   // same key: refused
        // createOrUpdate adds a row when the key is new.
        dao.createOrUpdate(new InstalledAppDetailBean("Weibo", "com.sina.weibo", false, false));

        InstalledAppDetailBean stored = dao.queryById("com.tencent.mm");
        assertEquals("WeChat", stored.getAppName());
        assertFalse(stored.isDataCleared());
        assertNull(stored.getVersionName());   // not a column
        // WeChat and Weibo; the refused duplicate added no row.
        assertEquals(2, dao.selectAll().size());

        stored.setHasRemoved(true);
        // update writes the changed flag back under the same key.
        dao.update(stored);
        assertTrue(dao.queryById("com.tencent.mm").isHasRemoved());
        // On an existing key createOrUpdate replaces the stored fields.
        dao.createOrUpdate(new InstalledAppDetailBean("WeChat 2", "com.tencent.mm", true, true));
        assertEquals("WeChat 2", dao.queryById("com.tencent.mm").getAppName());

        // Deleting by the bean removes the row for its package name, leaving Weibo as the only
        // row.
        dao.delete(stored);
        assertNull(dao.queryById("com.tencent.mm"));
        assertEquals("com.sina.weibo", dao.selectAll().get(0).getPackageName());
    }

    @Test
    public void parcelRoundTrip() {
        InstalledAppDetailBean bean = new InstalledAppDetailBean("WeChat", "com.tencent.mm", true, false);
        bean.setVersionName("8.0.1");
        bean.setVersionCode(2100);
        bean.applicationInfo = new ApplicationInfo();
        bean.applicationInfo.packageName = "com.tencent.mm";
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds so reading starts where writing began.
        parcel.setDataPosition(0);

        InstalledAppDetailBean copy = InstalledAppDetailBean.CREATOR.createFromParcel(parcel);
        // Recycled only after the copy has been read out.
        parcel.recycle();

        assertEquals("WeChat", copy.getAppName());
        assertEquals("com.tencent.mm", copy.getPackageName());
        assertEquals("8.0.1", copy.getVersionName());
        assertEquals(2100, copy.getVersionCode());
        // ApplicationInfo is carried through the parcel along with the other fields.
        assertEquals("com.tencent.mm", copy.getApplicationInfo().packageName);
        // Both flags keep their values: data-cleared true, has-removed false.
        assertTrue(copy.isDataCleared());
        assertFalse(copy.isHasRemoved());
    }
}
