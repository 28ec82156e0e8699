/*
 * This is the No-button handler for ConfirmDialog and acts like cancelling it: it resets the
 * platform's messageShown flag and leaves billingRefresh untouched.
 */
package jp.brironor;

import android.content.DialogInterface;

class ConfirmNoListener implements DialogInterface.OnClickListener {
    final ConfirmDialog outer;

    ConfirmNoListener(ConfirmDialog confirmDialog) {
        this.outer = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.platform.messageShown = false;
    }
}
