package jp.brironor;

import android.content.DialogInterface;

import jp.obdeTia.GameManager;

class ErrorRetryListener implements DialogInterface.OnClickListener {
    final ErrorRetryDialog outer;
    private final int choice;

    ErrorRetryListener(ErrorRetryDialog errorRetryDialog, int i) {
        this.outer = errorRetryDialog;
        this.choice = i;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (outer.outer.dialogs.isOnline()) {
            if (outer.outer.dataStore.account.signedIn) {
                outer.outer.idleTick = 30;
            } else {
                outer.outer.idleTick = 30;
            }
            outer.outer.freeFlag = 1;
            if (choice == 0) {
                outer.outer.achieveStageA = 100;
            } else {
                outer.outer.achieveStageB = 100;
            }
            outer.outer.dialogs.openUrl(new StringBuilder(String.valueOf(outer.outer.game.storeUrl)).append(outer.outer.dataStore.token).toString());
        } else if (GameManager.isJapanese) {
            outer.outer.dialogs.showError("エラー", "インターネットに接続できませんでした");
        } else if (GameManager.isKorean) {
            outer.outer.dialogs.showError("에러", "네트워크에 접속되지 않습니다");
        } else {
            outer.outer.dialogs.showError("error", "Could not connect to the Internet");
        }
        outer.outer.dialogs.busy = false;
    }
}
