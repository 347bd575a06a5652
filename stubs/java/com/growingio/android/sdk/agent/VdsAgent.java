/*
 * Stand-in for the GrowingIO analytics SDK's agent, which this build can't have. It records
 * nothing: the report calls do nothing, and isRightClass only answers whether the first class is
 * the second or a subclass of it, so callers never cast to a type the object doesn't have.
 */
package com.growingio.android.sdk.agent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

public class VdsAgent {

    public static boolean isRightClass(String owner, String method, String descriptor, String target) {
        try {
            Class<?> ownerClass = Class.forName(owner.replace('/', '.'));
            return Class.forName(target.replace('/', '.')).isAssignableFrom(ownerClass);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void showToast(Toast toast) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void showPopupMenu(PopupMenu popupMenu) {
    }

    public static void showAlertDialogBuilder(AlertDialog.Builder builder, AlertDialog dialog) {
    }
}
