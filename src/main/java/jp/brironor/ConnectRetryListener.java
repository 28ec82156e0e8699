package jp.brironor;

import android.content.DialogInterface;

class ConnectRetryListener implements DialogInterface.OnClickListener {
    final ConnectDialog outer;

    ConnectRetryListener(ConnectDialog connectDialog) {
        this.outer = connectDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.outer.platform.messageShown = false;
        outer.outer.enterShop();
    }
}
