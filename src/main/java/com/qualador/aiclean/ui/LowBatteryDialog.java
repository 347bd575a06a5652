package com.qualador.aiclean.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shown instead of starting a clean when the battery is under 60 % and not charging.
 */
public class LowBatteryDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("电量低于60%，请先充电再开始清理")
                .setPositiveButton("知道了", (dialog, which) -> dialog.dismiss())
                .create();
    }
}
