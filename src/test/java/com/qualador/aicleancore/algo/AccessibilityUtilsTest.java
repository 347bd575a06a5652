/*
 * Checks AccessibilityUtils, built for one package and service name, against a Robolectric
 * activity. settings writes the two secure settings the check reads; the first test walks the
 * switch and the service list through cases. The second shows the prompt dialog, presses its
 * button and checks the settings screen it starts and the broadcast it sends.
 */
package com.qualador.aicleancore.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AccessibilityUtils utils = new AccessibilityUtils(activity, "com.qualador.aiclean", "com.qualador.aiclean.Service");

    /**
     * Writes the global switch and the colon-separated list of enabled services.
     */
    private void settings(int enabled, String services) {
        Settings.Secure.putInt(activity.getContentResolver(), "accessibility_enabled", enabled);
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", services);
    }

    @Test
    public void onOnlyWhenEnabledAndOurServiceIsListed() {
        // Nothing has been written yet, so the check is off.
        assertFalse(utils.isAccessibilitySettingsOn());   // settings missing
        // On: the switch is 1 and one entry of the list matches ours, though its letter case
        // differs.
        settings(1, "com.other/com.other.A:COM.QUALADOR.AICLEAN/com.qualador.aiclean.service");
        assertTrue(utils.isAccessibilitySettingsOn());
        // Off: the service is listed but the switch is 0.
        settings(0, "com.qualador.aiclean/com.qualador.aiclean.Service");
        assertFalse(utils.isAccessibilitySettingsOn());
        // Off: Service2 only starts with our service name, so a whole entry must match.
        settings(1, "com.qualador.aiclean/com.qualador.aiclean.Service2");
        assertFalse(utils.isAccessibilitySettingsOn());
    }

    @Test
    public void goButtonOpensAccessibilitySettingsAndBroadcasts() {
        // The prompt sends the given broadcast action when its button is pressed, and it cannot be
        // cancelled, so the user must press a button.
        utils.popOpenAlertDialog("com.qualador.ALERT", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf((Dialog) dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The settings screen is started for a result under request code 300, after the dialog
        // closes.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started.intent.getAction());
        assertEquals(300, started.requestCode);
        Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.qualador.ALERT", broadcast.getAction());
    }
}
