package jp.brironor;

import android.app.AlertDialog;

class ChoiceDialog implements Runnable {
    final GameProgress outer;
    private final String title;
    private final String message;
    private final String neg;
    private final String neu;
    private final String pos;

    ChoiceDialog(GameProgress gameProgress, String str, String str2, String str3, String str4, String str5) {
        this.outer = gameProgress;
        this.title = str;
        this.message = str2;
        this.neg = str3;
        this.neu = str4;
        this.pos = str5;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(outer.game.activity).setTitle(title).setMessage(message).setNegativeButton(neg, new ResetChoiceListener(this)).setNeutralButton(neu, new AddPointsClickListener(this)).setPositiveButton(pos, new FollowTwitterClickListener(this)).setOnCancelListener(new AddPointsCancelListener(this)).create().show();
    }
}
