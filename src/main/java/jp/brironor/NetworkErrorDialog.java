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
        String str;
        String str2;
        if (GameManager.isJapanese) {
            str = "通信エラー";
            str2 = "商品の読み込みに失敗しました";
        } else {
            str = "Network Error";
            str2 = "Network Error";
        }
        new AlertDialog.Builder(outer.game.activity).setTitle(str).setMessage(str2).setCancelable(false).setPositiveButton("OK", new ResetClickListener(this)).create().show();
    }
}
