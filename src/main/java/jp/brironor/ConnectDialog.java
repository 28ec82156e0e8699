package jp.brironor;

import android.app.AlertDialog;

class ConnectDialog implements Runnable {
    final GameProgress outer;
    private final String title;
    private final String message;
    private final String neu;
    private final String pos;

    ConnectDialog(GameProgress gameProgress, String str, String str2, String str3, String str4) {
        this.outer = gameProgress;
        this.title = str;
        this.message = str2;
        this.neu = str3;
        this.pos = str4;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(outer.game.activity).setTitle(title).setMessage(message).setNeutralButton(neu, new ConnectSkipListener(this)).setPositiveButton(pos, new ConnectRetryListener(this)).setOnCancelListener(new ConnectCancelListener(this)).create().show();
    }
}
