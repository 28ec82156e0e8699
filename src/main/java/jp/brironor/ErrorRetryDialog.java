package jp.brironor;

import android.app.AlertDialog;

class ErrorRetryDialog implements Runnable {
    final GameProgress outer;
    private final int choice;
    private final String title;
    private final String message;
    private final String neg;
    private final String pos;

    ErrorRetryDialog(GameProgress gameProgress, String str, String str2, String str3, String str4, int i) {
        this.outer = gameProgress;
        this.title = str;
        this.message = str2;
        this.neg = str3;
        this.pos = str4;
        this.choice = i;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(outer.game.activity).setTitle(title).setMessage(message).setNegativeButton(neg, new ErrorDismissListener(this)).setPositiveButton(pos, new ErrorRetryListener(this, choice)).setOnCancelListener(new ErrorCancelListener(this)).create().show();
    }
}
