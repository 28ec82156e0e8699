package jp.obdeTia;

import android.widget.AbsListView;
import android.widget.ListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    private final ListView listView;
    private final int position;
    final GameScreen owner;

    ListScrollListener(GameScreen _gameScreen, ListView listView, int i) {
        this.owner = _gameScreen;
        this.listView = listView;
        this.position = i;
    }

    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        if (this.listView.getChildAt(0)!=null&&owner.rankEntries!=null){
            if(owner.rankEntries[this.position]!=null&&owner.rankEntries[this.position][i]!=null){
                owner.scrollOffset = (((float) this.listView.getChildAt(0).getTop()) / owner.canvas.scale) - ((float) owner.rankEntries[this.position][i].top);
            }
        }
    }
}
