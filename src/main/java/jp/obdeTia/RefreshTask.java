/*
 * Recreates and refreshes the ad views on the GameScreen, and with mode 1 also rebuilds the layout
 * afterwards.
 */
package jp.obdeTia;

class RefreshTask implements Runnable{
    private final int mode;

    final GameScreen owner;

    RefreshTask(GameScreen gameScreen, int mode){
        this.owner=gameScreen;
        this.mode=mode;
    }

    @Override
    public void run() {
        owner.createAdViews();
        owner.adManager.refresh();
        if(mode==1){
            owner.refreshLayout();
        }
    }

}
