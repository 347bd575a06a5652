/*
 * Runs the app under Robolectric, with native graphics on a 360x780dp screen, through a first
 * launch: the splash screen, the guide pages, and then the main screen with its update and
 * user-agreement dialogs. It resets AppState and starts StubServer before launching. Each move to
 * the next activity builds whatever the current one last started. On the main screen it polls
 * until two ad entries, the statistics text and the update dialog are all present. show() idles
 * the main looper, prints the topmost window's visible texts, and writes the stacked windows to a
 * numbered PNG.
 */
package com.qualador.aiclean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualador.aiclean.ui.SplashActivity;
import com.qualador.aiclean.ui.UpdateDialog;
import com.qualador.aiclean.ui.UserAgreementDialog;
import com.qualador.testutil.AppState;
import com.qualador.testutil.Poll;
import com.qualador.testutil.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, `mvn -q -B test -Dtest=AppRun` (the name keeps it out of a plain
 * `mvn test`): starts the API stand-in and the app from its launcher, goes through each screen a
 * first run shows, prints its visible texts and saves it as target/screens/N-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class AppRun {
    /**
     * Numbers the saved PNGs in the order they are shown, starting from 1.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        AppState.reset();
        StubServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("SplashActivity", splash.getWindow().getDecorView());
        // Advances the paused main looper by three seconds of fake time, so work posted within
        // that time runs before follow() reads which activity the splash started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Activity guide = follow(splash);
        show("GuideActivity", guide.getWindow().getDecorView());
        View points = guide.findViewById(R.id.guide_point_view);
        // Sends an ACTION_UP at x = 4.5 times the strip's height and y = half its height, for
        // example 180,20 for a 40-pixel strip, as a tap on the dot strip; the next shot is
        // labelled as the last page.
        int point = points.getHeight();
        points.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point * 4.5f, point / 2f, 0));
        show("GuideActivity, last page", guide.getWindow().getDecorView());
        guide.findViewById(R.id.guide_start_btn).performClick();

        Activity main = follow(guide);
        LinearLayout ads = main.findViewById(R.id.ad_list);
        TextView statistics = main.findViewById(R.id.statistics_text);
        // Polls until all four conditions hold together, and idleFor then lets queued work settle
        // before the screenshot is taken.
        Poll.until(() -> ads.getChildCount() == 2 && statistics.length() > 0 && ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Poll.idleFor(500);
        Dialog update = ShadowDialog.getLatestDialog();
        // The agreement dialog is searched for among all shown dialogs because the latest one is
        // the update dialog; get() throws if no agreement dialog was shown.
        Dialog agreement = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UserAgreementDialog).findFirst().get();
        View screen = main.getWindow().getDecorView();
        // Windows are drawn from the bottom up (activity, agreement, update), and only the last
        // one's texts are printed.
        show("UpdateDialog", screen, agreement.getWindow().getDecorView(), update.getWindow().getDecorView());
        update.findViewById(R.id.cancel_btn).performClick();
        show("UserAgreementDialog", screen, agreement.getWindow().getDecorView());
        agreement.findViewById(R.id.agree_btn).performClick();
        show("MainActivity", screen);
        StubServer.stop();
    }

    private static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent names the target class; that class is loaded and built with the same
        // intent so its extras reach the new activity.
        Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /**
     * Prints the screen's visible texts and saves its windows, drawn one over the other.
     */
    private void show(String name, View... windows) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name);
        printTexts(windows[windows.length - 1]);
        // The bitmap takes the first window's size, and the later windows are drawn at the canvas
        // origin rather than centred.
        Bitmap bitmap = Bitmap.createBitmap(windows[0].getWidth(), windows[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            window.draw(canvas);
        }
        // Each run of non-word characters becomes one dash, so with screens at 2, "GuideActivity,
        // last page" is saved as 3-GuideActivity-last-page.png.
        File file = new File("target/screens", ++screens + "-" + name.replaceAll("\\W+", "-") + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so a hidden view or one under a hidden parent is
        // skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // An empty TextView prints nothing, and newlines become spaces so each text fits on one
        // output line.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
