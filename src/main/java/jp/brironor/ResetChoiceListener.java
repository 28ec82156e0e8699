/*
 * This is the negative-button handler of ChoiceDialog. It writes -1 to followPromptPlays, the same
 * value the Twitter-follow path stores, calls saveAll, then resets messageShown.
 */
package jp.brironor;

import android.content.DialogInterface;

class ResetChoiceListener implements DialogInterface.OnClickListener {
    final ChoiceDialog outer;

    ResetChoiceListener(ChoiceDialog choiceDialog) {
        this.outer = choiceDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.followPromptPlays = -1;
        outer.outer.saveAll();
        outer.outer.platform.messageShown = false;
    }
}
