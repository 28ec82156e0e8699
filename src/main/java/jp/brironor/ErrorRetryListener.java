/*
 * This is the positive-button handler of ErrorRetryDialog. When the network is up, it sets
 * unlockDelay to 30 and freeFlag to 1, writes 100 into the stage unlock field picked by choice,
 * and opens the game's store URL with the current screen's text appended. When offline, it shows a
 * localized connection error instead, picking Japanese, then Korean, then English.
 */
package jp.brironor;

import android.content.DialogInterface;

import jp.obdeTia.GameManager;

class ErrorRetryListener implements DialogInterface.OnClickListener {
    final ErrorRetryDialog outer;
    private final int choice;

    ErrorRetryListener(ErrorRetryDialog errorRetryDialog, int choice) {
        this.outer = errorRetryDialog;
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (outer.outer.platform.isNetworkConnected()) {
            // The cast assumes the current screen is a PlayScreen; any other screen type would
            // throw ClassCastException here.
            if (((PlayScreen) outer.outer.screen).account.signedIn) {
                outer.outer.unlockDelay = 30;
            } else {
                outer.outer.unlockDelay = 30;
            }
            outer.outer.freeFlag = 1;
            // For example, choice 0 sets stageOneUnlock to 100, while choice 1 or any other value
            // sets stageTwoUnlock to 100.
            if (choice == 0) {
                outer.outer.stageOneUnlock = 100;
            } else {
                outer.outer.stageTwoUnlock = 100;
            }
            outer.outer.platform.openUrl(outer.outer.game.storeUrl + outer.outer.screen.text);
        } else if (GameManager.isJapanese) {
            outer.outer.platform.showDialogMessage("エラー", "インターネットに接続できませんでした");
        } else if (GameManager.isKorean) {
            outer.outer.platform.showDialogMessage("에러", "네트워크에 접속되지 않습니다");
        } else {
            outer.outer.platform.showDialogMessage("error", "Could not connect to the Internet");
        }
        // This runs on both the online and offline paths, so the flag is cleared whichever outcome
        // occurred.
        outer.outer.platform.messageShown = false;
    }
}
