/*
 * A Runnable that calls the game screen's clearStageViews when run.
 */
package jp.obdeTia;

class ClearViewsTask implements Runnable{

    final GameScreen owner;

    ClearViewsTask(GameScreen gameScreen){
        this.owner=gameScreen;
    }

    @Override
    public void run() {
        owner.clearStageViews();
    }

}
