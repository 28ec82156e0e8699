/*
 * This builds and shows a two-button dialog whose positive button runs ErrorRetryListener. The
 * constructor's choice is passed on to that listener, where 0 selects stageOneUnlock and any other
 * value selects stageTwoUnlock.
 */
package jp.brironor;

import android.app.AlertDialog;

class ErrorRetryDialog implements Runnable {
    final GameProgress outer;
    /**
     * This class never reads choice itself; it only forwards it when it constructs the retry
     * listener in run.
     */
    private final int choice;
    private final String title;
    private final String message;
    private final String neg;
    private final String pos;

    ErrorRetryDialog(GameProgress gameProgress, String title, String message, String neg, String pos, int choice) {
        this.outer = gameProgress;
        this.title = title;
        this.message = message;
        this.neg = neg;
        this.pos = pos;
        this.choice = choice;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(outer.game.activity).setTitle(title).setMessage(message).setNegativeButton(neg, new ErrorDismissListener(this)).setPositiveButton(pos, new ErrorRetryListener(this, choice)).setOnCancelListener(new ErrorCancelListener(this)).create().show();
    }
}
