/*
 * This shows a two-button confirmation on the game activity with the fixed labels No and Ok. Ok
 * also sets billingRefresh on GameProgress, while No and cancel just clear messageShown.
 */
package jp.brironor;

import android.app.AlertDialog;

class ConfirmDialog implements Runnable {
    final GameProgress outer;
    private final String title;
    private final String message;

    ConfirmDialog(GameProgress gameProgress, String title, String message) {
        this.outer = gameProgress;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(outer.game.activity).setTitle(title).setMessage(message).setNeutralButton("No", new ConfirmNoListener(this)).setPositiveButton("Ok", new ConfirmOkListener(this)).setOnCancelListener(new ConfirmCancelListener(this)).create().show();
    }
}
