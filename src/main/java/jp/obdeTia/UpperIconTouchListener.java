/*
 * Touch handler for the banner icon. On the first touch per show it opens the owner's appUrl and
 * reports an "upper" click for the entry key. The shared clicked flag then blocks repeats until
 * the banner next slides in.
 */
package jp.obdeTia;

import android.view.MotionEvent;
import android.view.View;

class UpperIconTouchListener implements View.OnTouchListener
{
    private final String key;
    final TitleUpperView owner;

    UpperIconTouchListener(TitleUpperView view, String adKey)
    {
        this.owner = view;
        this.key = adKey;
    }

    public boolean onTouch(View view, MotionEvent event)
    {
        if (!owner.clicked)
        {
            owner.clicked = true;
            owner.host.dataManager.openUrl(owner.appUrl);
            new AdRequestController(owner.host).sendAdClick(key, "upper");
        }

        return true;
    }
}
