package jp.obdeTia;

class ResetTask implements Runnable{

    final GameScreen owner;

    ResetTask(GameScreen _gameScreen){
        this.owner=_gameScreen;
    }

    @Override
    public void run() {
        owner.refreshLayout();
        owner.pendingAction=0;
    }

}
