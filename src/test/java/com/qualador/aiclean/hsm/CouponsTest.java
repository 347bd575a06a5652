/*
 * Covers the coupon the server offers, in two ways. One test runs a full clean on a small phone
 * with StubServer running, polls until the coupon view appears under sub_content_layout, and
 * checks the page that tapping it opens. The other tests call CouponsPresenter.loadCoupons
 * directly with a view that records each success or fail callback in calls. After the first
 * callback they idle a while longer, so a late second callback would also be recorded.
 */
package com.qualador.aiclean.hsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.qualador.aiclean.R;
import com.qualador.aiclean.bean.Coupons;
import com.qualador.aiclean.ui.WebBrowserActivity;
import com.qualador.aiclean.ui.contract.CouponsContract;
import com.qualador.aiclean.ui.presenter.CouponsPresenter;
import com.qualador.testutil.AppState;
import com.qualador.testutil.MainScreen;
import com.qualador.testutil.PhoneDataProvider;
import com.qualador.testutil.Poll;
import com.qualador.testutil.StubServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The coupon the server offers for this phone once a clean is done.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    /**
     * The test thread polls and reads this list while presenter callbacks append to it, so a
     * copy-on-write list is used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void finishedCleanShowsMatchedProductsCouponWhichOpensItsPage() throws Exception {
        StubServer.start();
        // A small phone with all permissions, so the whole clean runs quickly.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates the storage root that the clean's wipe writes into.
        Environment.getExternalStorageDirectory().mkdirs();
        for (String path : new String[]{Environment.getExternalStorageDirectory().getPath(), Environment.getDataDirectory().getPath()}) {
            // Registers 25600 total blocks with 10240 free and available, for both the storage
            // root and the data dir.
            ShadowStatFs.registerStats(path, 25600, 10240, 10240);
        }
        PhoneDataProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Activity activity = MainScreen.launch();

        activity.findViewById(R.id.start_btn).performClick();
        ViewGroup sub = activity.findViewById(R.id.sub_content_layout);
        // The coupon view is added only after the clean finishes and the server answers, so the
        // test polls for it.
        Poll.until(() -> sub.findViewById(R.id.coupon_text) != null);

        assertEquals("您的测试机回收估价800元，再送您20元优惠券", ((TextView) sub.findViewById(R.id.coupon_text)).getText().toString());
        // The first child of sub_content_layout is the coupon row that gets clicked.
        sub.getChildAt(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/coupon/8", started.getStringExtra(WebBrowserActivity.URL_KEY));
        assertEquals("优惠券", started.getStringExtra(WebBrowserActivity.TITLE_KEY));
    }

    private CouponsPresenter presenter() {
        CouponsPresenter presenter = new CouponsPresenter();
        // Only the two outcome callbacks record anything; loading and error callbacks do nothing.
        // So calls holds only "success" and "fail".
        presenter.attachView(new CouponsContract.View() {
            @Override
            public void getCouponsSuccess(Coupons coupons) {
                calls.add("success");
            }

            @Override
            public void getCouponsFail() {
                calls.add("fail");
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void showError(String msg) {
            }
        });
        return presenter;
    }

    @Test
    public void unmatchedPhoneGetsNoCoupon() throws Exception {
        StubServer.startEdited(data -> {
            JsonArray products = data.getAsJsonArray("products");
            // Removing index 1 of the reply's products array leaves this phone without a matching
            // product. The presenter then reports fail even though the server answered.
            products.remove(1);
        });
        presenter().loadCoupons();
        Poll.until(() -> !calls.isEmpty());
        // After the first callback, waits 300 more so that a second callback would also show up in
        // calls.
        Poll.idleFor(300);
        assertEquals("[fail]", calls.toString());
    }

    @Test
    public void secondLoadCancelsTheFirst() throws Exception {
        StubServer.start();
        CouponsPresenter presenter = presenter();
        presenter.loadCoupons();
        // Two loads back to back should yield one success and nothing else. That means the first
        // request was cancelled without reporting.
        presenter.loadCoupons();
        Poll.until(() -> !calls.isEmpty());
        Poll.idleFor(300);
        assertEquals("[success]", calls.toString());
    }

    @Test
    public void unreachableServerGivesNoCoupon() throws Exception {
        StubServer.stop();
        presenter().loadCoupons();
        Poll.until(() -> !calls.isEmpty());
        Poll.idleFor(300);
        // Any number of fail entries passes, as long as there is no success.
        assertTrue(calls.contains("fail") && !calls.contains("success"));
    }
}
