/*
 * Checks MainActivity behaviour that needs no server. setUp resets state, stops StubServer and
 * installs PhoneDataProvider, and start builds a resumed activity. The tests cover the user
 * agreement dialog, the manifest's launch mode and orientation, back when idle, and the start
 * card's statistics and thumbnails. With the server stopped, the statistics come from fallback
 * figures.
 */
package com.qualador.aiclean.ui;

import static com.qualador.testutil.ExternalStorage.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.R;
import com.qualador.testutil.AppState;
import com.qualador.testutil.PhoneDataProvider;
import com.qualador.testutil.Poll;
import com.qualador.testutil.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppState.reset();
        StubServer.stop();
        PhoneDataProvider.install();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void agreementLinksOpenPagesAndCancelKeepsAsking() {
        MainActivity activity = start();
        // The agreement dialog shows as soon as the activity starts, so the latest dialog is that
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserAgreementDialog && dialog.isShowing());
        TextView content = dialog.findViewById(R.id.agreement_content_text);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"user_agreement.html", "privacy_policy.html"};
        for (int i = 0; i < 2; i++) {
            // getSpans does not promise the order of the spans in the text, so the link that
            // starts earlier is paired with pages[0]. If links[1] starts first, i = 0 picks
            // links[1].
            ClickableSpan link = text.getSpanStart(links[0]) < text.getSpanStart(links[1]) ? links[i] : links[1 - i];
            link.onClick(content);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("file:///android_asset/" + pages[i], intent.getStringExtra(WebBrowserActivity.URL_KEY));
        }

        // Cancel closes the dialog but leaves user_agreement_key true, so the next start asks
        // again.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(MyApplication.getInstance().getSPUtils().getBoolean("user_agreement_key", false));
    }

    @Test
    public void agreeClosesAndIsNotAskedAgain() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agree_btn).performClick();
        assertFalse(dialog.isShowing());
        // Agree stores false under user_agreement_key.
        assertFalse(MyApplication.getInstance().getSPUtils().getBoolean("user_agreement_key", true));

        start();
        // The second start shows no new dialog, so the latest dialog is still the first one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainScreenIsOneInstanceThatRotationDoesNotRecreate() throws Exception {
        // Robolectric applies neither, so the manifest is read: a second instance or a recreated
        // one would run or lose a clean.
        ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.screenOrientation);
    }

    @Test
    public void backWhenIdleAsksToPressAgain() {
        MainActivity activity = start();
        activity.onBackPressed();
        // The first back only shows a toast; the activity does not finish.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startCardShowsFallbackStatisticsAndRecoverablePictures() throws Exception {
        // This picture exists only as a file, with no provider row.
        file(".trash/a.jpg");
        String kept = file("DCIM/b.jpg");
        PhoneDataProvider.insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", kept);
        // A thumbnail whose picture is gone.
        PhoneDataProvider.insert(context, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                "_data", file("thumbs/c.jpg"), "image_id", 99);
        MainActivity activity = start();
        TextView statistics = activity.findViewById(R.id.statistics_text);
        ViewGroup thumbnails = activity.findViewById(R.id.thumbnail_layout);

        // Statistics and thumbnails load separately, so the test polls until both have content.
        Poll.until(() -> statistics.length() > 0 && thumbnails.getChildCount() > 0);
        assertEquals("已服务用户 1,352 人 · 已粉碎文件 27,645 个 · 累计回收 13,549 台", statistics.getText().toString());
        // Two thumbnails, one for each recoverable picture: the .trash file and the thumbnail
        // whose image row is missing.
        assertEquals(2, thumbnails.getChildCount());
    }

    @Test
    public void withoutRecoverablePicturesTheFirstFourPicturesShow() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Five pictures, none of them recoverable.
            PhoneDataProvider.insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", file("DCIM/" + i + ".jpg"));
        }
        ViewGroup thumbnails = start().findViewById(R.id.thumbnail_layout);
        Poll.until(() -> thumbnails.getChildCount() > 0);
        // Only the first four pictures show, although five were inserted.
        assertEquals(4, thumbnails.getChildCount());
    }
}
