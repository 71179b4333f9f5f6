/*
 * Shows modal alert dialogs in the device default dark theme and sends button presses to a
 * DialogListener. Each overload builds, creates and shows the dialog in one call, so it must run
 * where a dialog can be shown for the given context. The dialogs cannot be dismissed by the back
 * key or an outside touch, so pressing a button is the only way to close them.
 */
package com.platform.sdk.tools.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog提示框
 */

public class BTDialog {
    /**
     * Single-button variant. The lone button is registered as the negative button, so pressing it
     * calls onNegativeClicked. The listener must be non-null, because the click handler calls it
     * directly.
     */
    public static void showMessage(Context gameSdkActivity, String title,
                                   String msgString, final String btnName, final DialogListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                gameSdkActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msgString);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setNegativeButton(btnName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeClicked();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Two-button variant. btnCancel maps to onNegativeClicked and btnConfirm maps to
     * onPositiveClicked.
     */
    public static void showMessage(Context gameSdkActivity, String title,
                                   String msgString, final String btnCancel, final String btnConfirm, final DialogListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                gameSdkActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msgString);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setNegativeButton(btnCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeClicked();
                    }
                });

        alertDialogBuilder.setPositiveButton(btnConfirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClicked();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
