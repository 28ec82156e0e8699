/*
 * Keeps GameScreen.scrollOffset in step with one ranking ListView as it scrolls, turning the first
 * visible child's pixel top into the unscaled units of the Slot tops that ScoreRowAdapter records.
 */
package jp.obdeTia;

import android.widget.AbsListView;
import android.widget.ListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    private final ListView listView;
    private final int position;
    final GameScreen owner;

    ListScrollListener(GameScreen gameScreen, ListView listView, int position) {
        this.owner = gameScreen;
        this.listView = listView;
        this.position = position;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.listView.getChildAt(0)!=null&&owner.rankEntries!=null){
            if(owner.rankEntries[this.position]!=null&&owner.rankEntries[this.position][firstVisibleItem]!=null){
                // Example: scale 2, child top -20 pixels and Slot top 92 give -10 - 92 = -102.
                owner.scrollOffset = (this.listView.getChildAt(0).getTop() / owner.canvas.scale) - owner.rankEntries[this.position][firstVisibleItem].top;
            }
        }
    }
}
