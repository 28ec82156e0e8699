/*
 * Posts one score to the ranking service and asks for the top list; a RankingResponseHandler for
 * the same index handles the reply.
 */
package jp.obdeTia;

import jp.obdeTia.util.HttpPostTask;

class FetchRankingTask implements Runnable {
    final AppHelper owner;
    private final int index;

    FetchRankingTask(AppHelper appHelper, int index) {
        this.owner = appHelper;
        this.index = index;
    }

    public void run() {
        RankingResponseHandler handler = new RankingResponseHandler(this, this.index);
        HttpPostTask networkAccessTask = new HttpPostTask(this.owner.game.activity, "http://ap.examplegames.example/php/ranking2.php", handler, false);
        networkAccessTask.addParam("appName", this.owner.config.appName);
        networkAccessTask.addParam("UUID", this.owner.game.uuid);
        // Indices are zero-based but the server's names are one-based, so index 0 posts as score1.
        networkAccessTask.addParam("scoreNo", "score" + (this.index + 1));
        // The requested name column follows the device language, with English as the fallback.
        if (GameManager.isJapanese) {
            networkAccessTask.addParam("nameLanguage", "userNameJP");
        } else if (GameManager.isKorean) {
            networkAccessTask.addParam("nameLanguage", "userNameKR");
        } else {
            networkAccessTask.addParam("nameLanguage", "userNameEN");
        }
        networkAccessTask.addParam("score", "" + this.owner.game.gameLogic.scores[this.index]);
        networkAccessTask.addParam("rankingNum", "100");
        // stat carries the device UUID when the owner has flagged a score mismatch, and 0
        // otherwise.
        networkAccessTask.addParam("stat", String.valueOf(this.owner.scoreMismatch ? this.owner.game.uuid : 0));
        networkAccessTask.execute();
    }
}
