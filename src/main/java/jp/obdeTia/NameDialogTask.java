/*
 * Shows a dialog asking for the user's name, prefilled with game.userName when set, with OK
 * handled by NameOkListener and Cancel by NameCancelListener.
 */
package jp.obdeTia;

import android.app.AlertDialog;
import android.widget.EditText;

class NameDialogTask implements Runnable{

    final GameScreen owner;
    /**
     * Built anew on each run and read by NameOkListener when OK is clicked.
     */
    public EditText input;

    NameDialogTask(GameScreen gameScreen){
        this.owner=gameScreen;
    }

    @Override
    public void run() {
        input = new EditText(owner.game.activity);
        if (owner.game.userName != null) {
                input.setText(owner.game.userName);
        }
        new AlertDialog.Builder(owner.game.activity)
                .setTitle("your name")
                .setView(input)
                .setPositiveButton("OK", new NameOkListener(this))
                .setNegativeButton("Cancel", new NameCancelListener(this))
                .show();
    }

}
