package jp.obdeTia;

class RefreshTask implements Runnable{
    private final int mode;

    final GameScreen owner;

    RefreshTask(GameScreen _gameScreen, int mode){
        this.owner=_gameScreen;
        this.mode=mode;
    }

    @Override
    public void run() {
        owner.createAdViews();
        owner.menuLayer.refresh();
        if(mode==1){
            owner.refreshLayout();
        }
    }

}
