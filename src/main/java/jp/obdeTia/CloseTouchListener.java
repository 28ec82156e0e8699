/*
 * Touch handler for the close label. It posts HideUpperViewRunnable to the UI thread and consumes
 * every touch event; the runnable's clicked check keeps the hide to one per show.
 */
package jp.obdeTia;

import android.view.MotionEvent;
import android.view.View;

class CloseTouchListener implements View.OnTouchListener
{
    final TitleUpperView owner;

    CloseTouchListener(TitleUpperView view)
    {
        this.owner = view;
    }

    public boolean onTouch(View view, MotionEvent event)
    {
        owner.host.activity.runOnUiThread(new HideUpperViewRunnable(this, view));
        return true;
    }
}
