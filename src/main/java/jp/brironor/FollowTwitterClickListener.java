/*
 * This is the positive-button handler of ChoiceDialog. It opens one of three Twitter profile URLs,
 * chosen by the GameManager language flags: Japanese is checked first, then Korean, with the third
 * URL as the fallback.
 */
package jp.brironor;

import android.content.DialogInterface;

import jp.obdeTia.GameManager;

class FollowTwitterClickListener implements DialogInterface.OnClickListener {
    final ChoiceDialog outer;

    FollowTwitterClickListener(ChoiceDialog choiceDialog) {
        this.outer = choiceDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.platform.messageShown = false;
        if (outer.outer.platform.isNetworkConnected()) {
            if (GameManager.isJapanese) {
                outer.outer.platform.openUrl("http://twitter.com/SAMPLE_STUDIO_J");
            } else if (GameManager.isKorean) {
                outer.outer.platform.openUrl("http://twitter.com/SAMPLE_STUDIO_K");
            } else {
                outer.outer.platform.openUrl("http://twitter.com/SAMPLE_STUDIO_E");
            }
            // followPromptPlays is set to -1, the same value ResetChoiceListener writes, and saved
            // only after a URL is opened. When offline, the counter keeps its value and a network
            // error is shown instead.
            outer.outer.followPromptPlays = -1;
            outer.outer.saveAll();
            return;
        }
        outer.outer.platform.showNetworkError();
    }
}
