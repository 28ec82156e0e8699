/*
 * Runs after the close slide-up finishes. It asks the TitleUpperView three owners up to load a new
 * title icon, but only if the current icon completed at least one show (shownCount above zero).
 */
package jp.obdeTia;

import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener
{
    final HideUpperViewRunnable owner;

    HideAnimationListener(HideUpperViewRunnable runnable)
    {
        this.owner = runnable;
    }

    public void onAnimationEnd(Animation animation)
    {

        if (owner.owner.owner.shownCount > 0)
            owner.owner.owner.loadTitleIcon();
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
