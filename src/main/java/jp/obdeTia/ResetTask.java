/*
 * Rebuilds the GameScreen layout, then clears pendingAction to 0.
 */
package jp.obdeTia;

class ResetTask implements Runnable{

    final GameScreen owner;

    ResetTask(GameScreen gameScreen){
        this.owner=gameScreen;
    }

    @Override
    public void run() {
        owner.refreshLayout();
        owner.pendingAction=0;
    }

}
