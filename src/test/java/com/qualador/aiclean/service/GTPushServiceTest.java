/*
 * Checks that GTPushService turns a pushed JSON payload into a page launch. push puts the text as
 * UTF-8 bytes in the "payload" extra and runs the service through create and one start command.
 * The tests then read the next activity the application started.
 */
package com.qualador.aiclean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qualador.aiclean.ui.WebBrowserActivity;
import com.qualador.testutil.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GTPushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppState.reset();
    }

    private void push(String payload) {
        Intent intent = new Intent(app, GTPushService.class).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(GTPushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messageOpensItsPageFromPush() {
        push("{\"url\":\"http://127.0.0.1:1/sale.html\",\"title\":\"活动\"}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/sale.html", intent.getStringExtra(WebBrowserActivity.URL_KEY));
        assertEquals("活动", intent.getStringExtra(WebBrowserActivity.TITLE_KEY));
        assertTrue(intent.getBooleanExtra(WebBrowserActivity.PUSH_KEY, false));
        // The launch comes from a service, not an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void badPayloadOpensNothing() {
        push("{\"title\":\"no url\"}");
        push("not json");
        // One check after both pushes shows that neither a payload without url nor text that is
        // not JSON starts anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
