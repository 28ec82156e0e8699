/*
 * This is the Ok-button handler for ConfirmDialog. It clears messageShown and then raises
 * billingRefresh on GameProgress, which is the one difference from the No and cancel paths.
 */
package jp.brironor;

import android.content.DialogInterface;

class ConfirmOkListener implements DialogInterface.OnClickListener {
    final ConfirmDialog outer;

    ConfirmOkListener(ConfirmDialog confirmDialog) {
        this.outer = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.platform.messageShown = false;
        outer.outer.billingRefresh = true;
    }
}
