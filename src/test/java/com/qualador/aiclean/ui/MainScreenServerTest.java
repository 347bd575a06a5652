/*
 * With StubServer running, MainScreen.launch opens a main screen whose ad list and start-card
 * statistics come from the server's replies. The tests poll until these views fill, then compare
 * the titles, the decoded images, the page each click opens and the statistics text. One test
 * checks that the list stays empty with the server stopped. Native graphics mode gives bitmaps
 * real pixels, so sameAs can compare images.
 */
package com.qualador.aiclean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualador.aiclean.R;
import com.qualador.testutil.AppState;
import com.qualador.testutil.MainScreen;
import com.qualador.testutil.Poll;
import com.qualador.testutil.StubServer;

import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main screen's parts that come from the API stand-in: the ad list and the statistics on
 * the start card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenServerTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void adListShowsEachBannerAndOpensItsPage() throws Exception {
        StubServer.start();
        MainActivity activity = MainScreen.launch();
        LinearLayout adList = activity.findViewById(R.id.ad_list);
        // A row exists before its image has loaded, so the poll waits for both rows and both
        // drawables.
        Poll.until(() -> adList.getChildCount() == 2
                && ((ImageView) adList.getChildAt(1).findViewById(R.id.ad_image_view)).getDrawable() != null
                && ((ImageView) adList.getChildAt(0).findViewById(R.id.ad_image_view)).getDrawable() != null);

        String[] names = {"以旧换新", "回收估价"};
        String[] urls = {"https://example.com/trade-in", "https://example.com/estimate"};
        for (int i = 0; i < 2; i++) {
            TextView title = adList.getChildAt(i).findViewById(R.id.ad_title);
            assertEquals(names[i], title.getText().toString());
            Bitmap shown = ((BitmapDrawable) ((ImageView) adList.getChildAt(i).findViewById(R.id.ad_image_view)).getDrawable()).getBitmap();
            // The expected image is decoded from the file the server serves: banner1.png for row 0
            // and banner2.png for row 1. The path is relative to the working directory.
            try (FileInputStream png = new FileInputStream("stubs/server/files/banner" + (i + 1) + ".png")) {
                // sameAs compares size, config and every pixel.
                assertTrue(shown.sameAs(BitmapFactory.decodeStream(png)));
            }

            adList.getChildAt(i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra(WebBrowserActivity.URL_KEY));
            // Both ads open with the same page title.
            assertEquals("详情", started.getStringExtra(WebBrowserActivity.TITLE_KEY));
        }
    }

    @Test
    public void adListStaysEmptyWithoutServer() throws Exception {
        StubServer.stop();
        MainActivity activity = MainScreen.launch();
        // There is nothing to poll for, so the test waits a fixed second and then checks that no
        // row was added.
        Poll.idleFor(1000);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ad_list)).getChildCount());
    }

    @Test
    public void startCardShowsServerStatistics() throws Exception {
        StubServer.start();
        MainActivity activity = MainScreen.launch();
        TextView statistics = activity.findViewById(R.id.card_layout).findViewById(R.id.statistics_text);
        Poll.until(() -> statistics.getText().length() > 0);
        // The server's figures replace the fallback text that MainActivityTest sees with the
        // server stopped.
        assertEquals("已服务用户 20,481 人 · 已粉碎文件 3,312,907 个 · 累计回收 88,231 台", statistics.getText().toString());
    }
}
