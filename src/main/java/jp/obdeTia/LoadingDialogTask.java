/*
 * Shows a localized progress dialog on the owner's activity. It does nothing when a dialog already
 * exists or when loadingShown was cleared before it ran, so a repeated or late run creates no
 * second dialog.
 */
package jp.obdeTia;

import android.app.ProgressDialog;

class LoadingDialogTask implements Runnable {
    final AppHelper owner;

    LoadingDialogTask(AppHelper appHelper) {
        this.owner = appHelper;
    }

    public void run() {
        if (this.owner.loadingDialog == null && this.owner.loadingShown) {
            this.owner.loadingDialog = new ProgressDialog(this.owner.game.activity);
            if (GameManager.isJapanese) {
                this.owner.loadingDialog.setMessage("通信中・・・");
            } else if (GameManager.isKorean) {
                this.owner.loadingDialog.setMessage("통신중・・・");
            } else {
                this.owner.loadingDialog.setMessage("Now Loading・・・");
            }
            this.owner.loadingDialog.show();
        }
    }
}
