/*
 * Dialog fragment whose positive button calls the singleton AiCleanUIManager.stopClean, returning
 * the main screen to its start state. The negative button only closes the dialog.
 */
package com.qualador.aiclean.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.qualador.aiclean.hsm.AiCleanUIManager;

/**
 * Asked when leaving during a clean: stop it, or go on cleaning.
 */
public class ExitDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("正在清理中，确定要停止清理吗？")
                .setPositiveButton("停止清理", (dialog, which) -> AiCleanUIManager.getInstance().stopClean())
                .setNegativeButton("继续清理", (dialog, which) -> dialog.dismiss())
                .create();
    }
}
