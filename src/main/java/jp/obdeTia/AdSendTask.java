package jp.obdeTia;

/** Reports the ranking screen's usage counters (kept by AppHelper.saveState) once the ranking closes. */
class AdSendTask implements Runnable{

    final GameScreen owner;

    AdSendTask(GameScreen gameScreen){
        this.owner=gameScreen;
    }

    @Override
    public void run() {
        owner.appHelper.sendRequest("rankViewCount", "" + owner.rankViewCount, "prButtonPushCount", "" + owner.prButtonCount,
                "appButtonPushCount", "" + owner.appButtonCount);
    }

}
