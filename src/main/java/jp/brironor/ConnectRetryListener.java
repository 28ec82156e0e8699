package jp.brironor;

import android.content.DialogInterface;

class ConnectRetryListener implements DialogInterface.OnClickListener {
    final ConnectDialog outer;

    ConnectRetryListener(ConnectDialog connectDialog) {
        this.outer = connectDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.outer.dialogs.messageShown = false;
        outer.outer.enterShop();
    }
}
