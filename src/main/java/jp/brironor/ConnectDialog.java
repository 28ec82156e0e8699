/*
 * This Runnable shows a two-button dialog with a title, message and labels supplied by the caller.
 * The neutral button (ConnectSkipListener) and cancelling only clear messageShown. The positive
 * button (ConnectRetryListener) also calls GameProgress.enterShop again.
 */
package jp.brironor;

import android.app.AlertDialog;

class ConnectDialog implements Runnable {
    final GameProgress outer;
    private final String title;
    private final String message;
    private final String neu;
    private final String pos;

    ConnectDialog(GameProgress gameProgress, String title, String message, String neu, String pos) {
        this.outer = gameProgress;
        this.title = title;
        this.message = message;
        this.neu = neu;
        this.pos = pos;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(outer.game.activity).setTitle(title).setMessage(message).setNeutralButton(neu, new ConnectSkipListener(this)).setPositiveButton(pos, new ConnectRetryListener(this)).setOnCancelListener(new ConnectCancelListener(this)).create().show();
    }
}
