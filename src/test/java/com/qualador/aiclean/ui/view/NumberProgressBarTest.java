/*
 * Checks that NumberProgressBar.setProgress keeps its stored value within 0 to 100.
 */
package com.qualador.aiclean.ui.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NumberProgressBarTest {

    @Test
    public void progressIsClampedToPercent() {
        NumberProgressBar bar = new NumberProgressBar(RuntimeEnvironment.getApplication(), null);
        // 130 is stored as 100 and -5 as 0; mProgress is read by reflection because the test
        // checks the stored field, not what is drawn.
        bar.setProgress(130);
        assertEquals(100, (int) ReflectionHelpers.getField(bar, "mProgress"));
        bar.setProgress(-5);
        assertEquals(0, (int) ReflectionHelpers.getField(bar, "mProgress"));
    }
}
