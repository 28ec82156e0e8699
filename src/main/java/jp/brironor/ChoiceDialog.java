/*
 * This Runnable builds and shows a three-button AlertDialog on the game activity. The negative
 * button goes to ResetChoiceListener, the neutral button to AddPointsClickListener and the
 * positive button to FollowTwitterClickListener, while cancelling goes to AddPointsCancelListener.
 */
package jp.brironor;

import android.app.AlertDialog;

class ChoiceDialog implements Runnable {
    final GameProgress outer;
    private final String title;
    private final String message;
    private final String neg;
    private final String neu;
    private final String pos;

    ChoiceDialog(GameProgress gameProgress, String title, String message, String neg, String neu, String pos) {
        this.outer = gameProgress;
        this.title = title;
        this.message = message;
        this.neg = neg;
        this.neu = neu;
        this.pos = pos;
    }

    @Override
    public void run() {
        // Each listener gets this instance and reaches GameProgress through outer.outer. Android
        // dialogs must be created and shown on the activity's UI thread, so run has to execute
        // there.
        new AlertDialog.Builder(outer.game.activity).setTitle(title).setMessage(message).setNegativeButton(neg, new ResetChoiceListener(this)).setNeutralButton(neu, new AddPointsClickListener(this)).setPositiveButton(pos, new FollowTwitterClickListener(this)).setOnCancelListener(new AddPointsCancelListener(this)).create().show();
    }
}
