/*
 * This is the cancel handler for ConfirmDialog: dismissing it with back or an outside tap only
 * clears the platform's messageShown flag and changes no other state.
 */
package jp.brironor;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnCancelListener {
    final ConfirmDialog outer;

    ConfirmCancelListener(ConfirmDialog confirmDialog) {
        this.outer = confirmDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.outer.platform.messageShown = false;
    }
}
