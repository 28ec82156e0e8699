package jp.obdeTia;

/** Reports the ranking screen's usage counters (kept by AppHelper.saveState) once the ranking closes. */
class AdSendTask implements Runnable{

    final GameScreen owner;

    AdSendTask(GameScreen _gameScreen){
        this.owner=_gameScreen;
    }

    @Override
    public void run() {
        owner.rankData.sendRequest("rankViewCount", "" + owner.rankViewCount, "prButtonPushCount", "" + owner.prButtonCount,
                "appButtonPushCount", "" + owner.appButtonCount);
    }

}
