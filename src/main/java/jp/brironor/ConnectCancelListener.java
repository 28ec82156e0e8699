/*
 * This is the cancel handler for ConnectDialog. Unlike the retry button it does not call
 * enterShop; it only resets the platform's messageShown flag.
 */
package jp.brironor;

import android.content.DialogInterface;

class ConnectCancelListener implements DialogInterface.OnCancelListener {
    final ConnectDialog outer;

    ConnectCancelListener(ConnectDialog connectDialog) {
        this.outer = connectDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.outer.platform.messageShown = false;
    }
}
