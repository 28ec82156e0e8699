/*
 * When the choice dialog is dismissed without pressing a button, this adds 50 to the shared
 * followPromptPlays counter and saves it with saveAll. It then clears the platform's messageShown
 * flag.
 */
package jp.brironor;

import android.content.DialogInterface;

class AddPointsCancelListener implements DialogInterface.OnCancelListener {
    final ChoiceDialog outer;

    AddPointsCancelListener(ChoiceDialog choiceDialog) {
        this.outer = choiceDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.outer.followPromptPlays += 50;
        outer.outer.saveAll();
        outer.outer.platform.messageShown = false;
    }
}
