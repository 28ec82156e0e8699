/*
 * This shows a network error dialog that cannot be cancelled, with Japanese text when
 * GameManager.isJapanese is set and English otherwise. Its one OK button runs ResetClickListener,
 * which resets the scroll state, hides the loading indicator and sets shopCloseRequested on the
 * screen.
 */
package jp.brironor;

import android.app.AlertDialog;

import jp.obdeTia.GameManager;

class NetworkErrorDialog implements Runnable {
    final GameProgress outer;

    NetworkErrorDialog(GameProgress gameProgress) {
        this.outer = gameProgress;
    }

    @Override
    public void run() {
        String title;
        String message;
        if (GameManager.isJapanese) {
            title = "通信エラー";
            message = "商品の読み込みに失敗しました";
        } else {
            title = "Network Error";
            message = "Network Error";
        }
        new AlertDialog.Builder(outer.game.activity).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("OK", new ResetClickListener(this)).create().show();
    }
}
