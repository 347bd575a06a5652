/*
 * Drives the main screen's start button through its gates and checks when a clean begins. setUp
 * resets shared app state, holds IO-scheduled work on a TestScheduler these tests never advance,
 * grants SMS and builds MainActivity. Each test clicks start, feeds permission results back
 * through onRequestPermissionsResult with the request codes the activity used, and idles the main
 * looper before asserting. tearDown stops any clean a test started and restores RxJava's hooks.
 */
package com.qualador.aiclean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.qualador.aiclean.R;
import com.qualador.aiclean.hsm.AiCleanUIManager;
import com.qualador.testutil.AppState;
import com.qualador.testutil.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Arrays;

/**
 * The start button's way to a clean: storage permission, the other permissions, the battery.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCleanGateTest {
    /**
     * The tests compare these as lists, so the activity must ask for read before write.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** The other permissions but SMS, which the tests grant first. */
    private static final String[] OTHERS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private MainActivity activity;

    @Before
    public void setUp() {
        AppState.reset();
        StubServer.stop();
        // The clean's steps are held: each idle() plays the cleaning animation for seconds, long
        // enough for a running clean to reach a delete that this phone refuses and stop.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> new TestScheduler());
        // Granted before the activity exists, so SMS is already held and is left out of the later
        // request that the tests compare with OTHERS.
        grant(Manifest.permission.READ_SMS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // AiCleanUIManager is reached through getInstance, so a clean left running would carry
        // into the next test; only a running clean is stopped.
        if (AiCleanUIManager.getInstance().isCleaning()) {
            AiCleanUIManager.getInstance().stopClean();
        }
        RxJavaPlugins.reset();
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * With EXTRA_SCALE fixed at 100 the level is the percent itself, e.g. 59 of 100 is 59%. Idling
     * lets main-looper receivers take the sticky intent before the next click.
     */
    private void battery(int percent, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    private void clickStart() {
        activity.findViewById(R.id.start_btn).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dialogs are looked up by their tag, taken here as the class's simple name; null means the
     * dialog is not, or no longer, attached.
     */
    private DialogFragment dialog(Class<?> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void withoutStorageItIsAskedForAndStillMissingShowsHint() {
        // Storage is not granted, so the click only asks for it under request code 10086 and no
        // clean starts.
        clickStart();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10086, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));

        // Denying both storage permissions leaves the start hint on screen with the storage
        // message.
        activity.onRequestPermissionsResult(10086, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TextView hint = activity.findViewById(R.id.start_hint_text);
        assertTrue(hint.isShown());
        assertEquals(activity.getString(R.string.need_storage_permission), hint.getText().toString());
        assertFalse(AiCleanUIManager.getInstance().isCleaning());
    }

    @Test
    public void otherPermissionsDialogAsksThemThenCleaningStarts() {
        // 60% while discharging passes the battery check, unlike the 59% in
        // lowBatteryShowsDialogUnlessCharging, so only the permission steps gate this clean.
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        clickStart();
        // The grant is set on the application as well as reported in the result, so both say
        // granted.
        grant(STORAGE);
        activity.onRequestPermissionsResult(10086, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        DialogFragment permissionsDialog = dialog(RequestPermissionsDialog.class);
        assertTrue(permissionsDialog.getDialog().isShowing());

        // The dialog's button asks for the remaining permissions under request code 10087.
        permissionsDialog.getDialog().findViewById(R.id.start_clean_btn).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10087, request.requestCode);
        assertEquals(Arrays.asList(OTHERS), Arrays.asList(request.requestedPermissions));
        // All denied: the dialog stays open and no clean starts, so the user can try again.
        int[] denied = new int[OTHERS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(10087, OTHERS, denied);
        idle();
        assertTrue(permissionsDialog.getDialog().isShowing());
        assertFalse(AiCleanUIManager.getInstance().isCleaning());

        grant(OTHERS);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every permission is
        // reported granted; the dialog is then removed and the clean runs.
        activity.onRequestPermissionsResult(10087, OTHERS, new int[OTHERS.length]);
        idle();
        assertNull(dialog(RequestPermissionsDialog.class));
        assertTrue(AiCleanUIManager.getInstance().isCleaning());
    }

    @Test
    public void lowBatteryShowsDialogUnlessCharging() {
        grant(STORAGE);
        grant(OTHERS);
        // All permissions are already held, so the click reaches the battery check; 59% while
        // discharging shows LowBatteryDialog instead of cleaning.
        battery(59, BatteryManager.BATTERY_STATUS_DISCHARGING);
        clickStart();
        assertTrue(dialog(LowBatteryDialog.class).getDialog().isShowing());
        assertFalse(AiCleanUIManager.getInstance().isCleaning());

        // Same 59%, but charging: the low level no longer blocks and the next click starts the
        // clean.
        battery(59, BatteryManager.BATTERY_STATUS_CHARGING);
        clickStart();
        assertTrue(AiCleanUIManager.getInstance().isCleaning());
    }
}
