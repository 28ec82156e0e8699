/*
 * Groups a texture array with a count and a label, keeping a reference to its GameScreen.
 */
package jp.obdeTia;

class TableInfo {
    Texture[] cells;
    String label;
    int count;

    final GameScreen owner;
    TableInfo(GameScreen gameScreen, Texture[] textures, int count, String label){
        this.owner=gameScreen;
        this.cells=textures;
        this.count=count;
        this.label=label;
    }
}
