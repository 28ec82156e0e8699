package jp.obdeTia;

class ClearViewsTask implements Runnable{

    final GameScreen owner;

    ClearViewsTask(GameScreen _gameScreen){
        this.owner=_gameScreen;
    }

    @Override
    public void run() {
        owner.clearStageViews();
    }

}
