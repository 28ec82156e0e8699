package jp.obdeTia;

class TableInfo {
    Texture[] cells;
    String label;
    int count;

    final GameScreen owner;
    TableInfo(GameScreen _gameScreen, Texture[] texs, int count, String label){
        this.owner=_gameScreen;
        this.cells=texs;
        this.count=count;
        this.label=label;
    }
}
