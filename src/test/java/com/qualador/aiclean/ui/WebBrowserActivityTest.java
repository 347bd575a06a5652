/*
 * Opens WebBrowserActivity with an intent carrying a URL, a title and a push flag, and checks what
 * back does. open builds the activity, asserts the WebView loaded the URL and the title bar shows
 * the title, and returns the activity; webView gives the ShadowWebView that records loads, history
 * and goBack calls. With history, back steps back in the page; without it the activity finishes,
 * and starts MainActivity only when it was opened from a push.
 */
package com.qualador.aiclean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualador.aiclean.R;
import com.qualador.testutil.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
    /**
     * ShadowWebView records the URL instead of fetching it, so the page never has to exist.
     */
    private static final String URL = "http://127.0.0.1:1/page.html";

    @Before
    public void setUp() {
        AppState.reset();
    }

    private WebBrowserActivity open(boolean fromPush) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class)
                .putExtra(WebBrowserActivity.URL_KEY, URL).putExtra(WebBrowserActivity.TITLE_KEY, "详情")
                .putExtra(WebBrowserActivity.PUSH_KEY, fromPush);
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        assertEquals(URL, webView(activity).getLastLoadedUrl());
        assertEquals("详情", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        return activity;
    }

    private static ShadowWebView webView(WebBrowserActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    @Test
    public void backWalksHistoryThenCloses() {
        WebBrowserActivity activity = open(false);
        // Two history entries let back go back once before nothing is left to go back to.
        webView(activity).pushEntryToHistory(URL);
        webView(activity).pushEntryToHistory("http://127.0.0.1:1/next.html");

        activity.onBackPressed();
        // First back calls goBack once and keeps the activity open.
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Second back finishes the activity, and without the push flag nothing else is started.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFromPushedPageOpensMain() {
        WebBrowserActivity activity = open(true);
        // Opened from a push, back finishes the activity and starts MainActivity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutUrlTheDefaultPageLoads() {
        // Built with no intent extras, so the activity falls back to its default page.
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        assertEquals("http://app.html5.qq.com/navi/index", webView(activity).getLastLoadedUrl());
    }
}
