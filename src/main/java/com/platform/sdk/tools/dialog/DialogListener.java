package com.platform.sdk.tools.dialog;

/**
 * The buttons of a BTDialog.
 */
public interface DialogListener {
    void onPositiveClicked();

    void onNegativeClicked();
}
