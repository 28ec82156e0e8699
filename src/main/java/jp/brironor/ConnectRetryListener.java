/*
 * This is the positive-button handler for ConnectDialog. It resets messageShown first and then
 * calls GameProgress.enterShop to try entering the shop once more.
 */
package jp.brironor;

import android.content.DialogInterface;

class ConnectRetryListener implements DialogInterface.OnClickListener {
    final ConnectDialog outer;

    ConnectRetryListener(ConnectDialog connectDialog) {
        this.outer = connectDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.platform.messageShown = false;
        outer.outer.enterShop();
    }
}
