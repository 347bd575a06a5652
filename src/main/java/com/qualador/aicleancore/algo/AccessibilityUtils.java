/*
 * Checks whether one accessibility service is enabled in the system's secure settings and, if it
 * is not, shows a dialog that can take the user to the accessibility settings screen. The
 * constructor fixes the activity, package name and service class path that both methods use.
 * isAccessibilitySettingsOn builds the "package/classpath" entry from the last two and looks for
 * it in the enabled-services list. The dialog's go button starts the settings screen with
 * ACCESSIBILITY_SETTINGS_CALLBACK_CODE, so the result comes back to the activity's
 * onActivityResult under that code.
 */
package com.qualador.aicleancore.algo;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AccessibilityUtils {
    /**
     * Request code handed to startActivityForResult; the calling activity matches on it when the
     * settings screen returns.
     */
    public static final int ACCESSIBILITY_SETTINGS_CALLBACK_CODE = 300;
    private String locPackageName;
    private String accessibilityClassAbsolutePath;
    private Activity mActivity;

    public AccessibilityUtils(Activity activity, String locPackageName, String accessibilityClassAbsolutePath) {
        this.mActivity = activity;
        this.locPackageName = locPackageName;
        this.accessibilityClassAbsolutePath = accessibilityClassAbsolutePath;
    }

    /**
     * Returns true only when ACCESSIBILITY_ENABLED is 1 and the colon-separated services list
     * holds an entry equal, ignoring case, to locPackageName + "/" +
     * accessibilityClassAbsolutePath. For example, package "com.a" with class "com.a.Svc" matches
     * the entry "com.a/com.a.Svc". A missing setting throws SettingNotFoundException, which is
     * caught and yields false, and a null list also yields false.
     */
    public boolean isAccessibilitySettingsOn() {
        boolean mIsAccessibilitySettingsOn = false;
        try {
            int enabled = Settings.Secure.getInt(this.mActivity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            if (enabled == 1) {
                String settingValue = Settings.Secure.getString(this.mActivity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    splitter.setString(settingValue);
                    while (splitter.hasNext()) {
                        String name = splitter.next();
                        // Whole entries are compared, so an entry in the short form "com.a/.Svc"
                        // would not match the full class path.
                        if (!(name.equalsIgnoreCase(this.locPackageName + "/" + this.accessibilityClassAbsolutePath))) {
                            continue;
                        }
                        mIsAccessibilitySettingsOn = true;
                        break;
                    }
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mIsAccessibilitySettingsOn;
    }

    /**
     * The positive button dismisses the dialog, opens accessibility settings for a result and then
     * broadcasts alertBroadcastAction. The neutral button runs the caller's minorAction, and the
     * negative button only dismisses. setCancelable(false) stops the back key or an outside tap
     * from closing it, so the user has to press one of the three buttons.
     */
    public void popOpenAlertDialog(final String alertBroadcastAction, DialogInterface.OnClickListener minorAction) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.mActivity);
        alertDialog.setTitle("警告");
        alertDialog.setMessage("检测到 自动卸载功能没有开启，立即前往\"无障碍\"设置中开启自动卸载？");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("前往", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                mActivity.startActivityForResult(intent, ACCESSIBILITY_SETTINGS_CALLBACK_CODE);
                // The broadcast goes out after the settings activity has been requested, in an
                // Intent that carries only the action.
                mActivity.sendBroadcast(new Intent().setAction(alertBroadcastAction));
            }
        });
        alertDialog.setNeutralButton("手动卸载", minorAction);
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        // report the shown dialog to the analytics agent under the first matching type
        boolean reported = false;
        // The casts in these branches compile only by passing through Object; isRightClass decides
        // which branch runs, and the reported flag lets at most one report go to the agent.
        if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) dialog);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
        }
    }

}
