/*
 * Checks SplashActivity's delayed navigation by advancing the main looper's clock.
 * nextAfterThreeSeconds confirms that nothing starts by 2900 ms and that the activity is finishing
 * by 3100 ms, then returns the started intent. Whether that intent opens the guide or the main
 * screen depends on tag_show_guide.
 */
package com.qualador.aiclean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.R;
import com.qualador.testutil.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    private Intent nextAfterThreeSeconds(SplashActivity activity) {
        // 2900 ms, then 200 ms more, brackets a three-second delay: nothing has started at 2.9 s,
        // and a launch has happened by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsVersionThenOpensGuideOnFirstRun() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen shows the version string at once, before any delay.
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        assertEquals(GuideActivity.class.getName(), nextAfterThreeSeconds(activity).getComponent().getClassName());
    }

    @Test
    public void backDuringSplashOpensNothingLater() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // After back and destroy, idling 4 s, past the three-second delay, must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void opensMainOnceGuideWasSeen() {
        // Stored before the activity is built, so the splash screen sees the guide as already
        // shown.
        MyApplication.getInstance().getSPUtils().put("tag_show_guide", false);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextAfterThreeSeconds(activity).getComponent().getClassName());
    }
}
