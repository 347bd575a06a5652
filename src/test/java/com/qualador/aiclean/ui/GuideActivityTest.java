/*
 * Walks the three-page guide. setUp builds a visible GuideActivity and draws the point view once
 * onto a bitmap of its own size. The test then taps points by sending ACTION_UP events at computed
 * positions and checks the page text, the start button, the stored flag and the next activity.
 */
package com.qualador.aiclean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.R;
import com.qualador.testutil.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private GuideActivity activity;
    private View points;

    @Before
    public void setUp() {
        AppState.reset();
        // visible() attaches and lays out the views, so the point view has a nonzero size.
        // Bitmap.createBitmap throws on a width or height of zero.
        activity = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        points = activity.findViewById(R.id.guide_point_view);
        // The hit rectangles are built when the view draws.
        points.draw(new Canvas(Bitmap.createBitmap(points.getWidth(), points.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the middle of point index; points are as wide as the view is tall, one width apart. */
    private void tapPoint(int index) {
        float size = points.getHeight();
        // With view height h, index 2 taps x = 4.5h, the middle of the point spanning 4h to 5h, at
        // y = h/2. Only ACTION_UP is sent, with no ACTION_DOWN before it.
        points.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, size * (2 * index + 0.5f), size / 2, 0));
    }

    private String pageText() {
        return ((TextView) activity.findViewById(R.id.guide_text)).getText().toString();
    }

    @Test
    public void pointsSwitchPagesAndLastPageStartsMain() {
        View startBtn = activity.findViewById(R.id.guide_start_btn);
        assertEquals(activity.getString(R.string.guide_page_1), pageText());
        assertFalse(startBtn.isShown());

        tapPoint(1);
        assertEquals(activity.getString(R.string.guide_page_2), pageText());
        assertFalse(startBtn.isShown());

        tapPoint(2);
        assertEquals(activity.getString(R.string.guide_page_3), pageText());
        assertTrue(startBtn.isShown());

        // Tapping start stores false under tag_show_guide, opens MainActivity and finishes the
        // guide.
        startBtn.performClick();
        assertFalse(MyApplication.getInstance().getSPUtils().getBoolean("tag_show_guide", true));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
