/*
 * This is the neutral-button handler for ConnectDialog and gives up on the shop: it only resets
 * messageShown and does not call enterShop the way the retry button does.
 */
package jp.brironor;

import android.content.DialogInterface;

class ConnectSkipListener implements DialogInterface.OnClickListener {
    final ConnectDialog outer;

    ConnectSkipListener(ConnectDialog connectDialog) {
        this.outer = connectDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.platform.messageShown = false;
    }
}
