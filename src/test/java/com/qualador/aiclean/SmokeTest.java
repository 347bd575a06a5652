package com.qualador.aiclean;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.qualador.aiclean.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splash() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v1.0.0", ((TextView) a.findViewById(R.id.app_version)).getText().toString());
    }
}
