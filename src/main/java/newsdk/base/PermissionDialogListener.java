/*
 * Any dialog button, whatever which is, asks BaseSdk to request read access to external storage
 * with request code 38776.
 */
package newsdk.base;

import android.content.DialogInterface;

/**
 * 权限dialog的listener
 */
class PermissionDialogListener implements DialogInterface.OnClickListener{
    final BaseSdk baseSdk;
    PermissionDialogListener(BaseSdk baseSdk){
        this.baseSdk=baseSdk;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        baseSdk.requestPermission("android.permission.READ_EXTERNAL_STORAGE", 38776);
    }
}
