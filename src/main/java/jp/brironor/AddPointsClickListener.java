/*
 * This is the neutral-button handler of the choice dialog, and it does the same as cancelling it:
 * it adds 50 to followPromptPlays, calls saveAll, then clears the platform's messageShown flag.
 */
package jp.brironor;

import android.content.DialogInterface;

class AddPointsClickListener implements DialogInterface.OnClickListener {
    final ChoiceDialog outer;

    AddPointsClickListener(ChoiceDialog choiceDialog) {
        this.outer = choiceDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.followPromptPlays += 50;
        outer.outer.saveAll();
        outer.outer.platform.messageShown = false;
    }
}
