/*
 * Runs when the banner's slide-in ends, unless the banner was hidden or replaced meanwhile. It
 * restarts the tick count, counts the show, and raises countMax by one, saving it before clamping
 * to countCap.
 */
package jp.obdeTia;

import android.view.animation.Animation;

class CountAnimationListener implements Animation.AnimationListener
{
    final TitleUpperView owner;

    CountAnimationListener(TitleUpperView view)
    {
        this.owner = view;
    }

    public void onAnimationEnd(Animation animation)
    {

        if (!owner.pendingRemoval)
        {
            // Example: with interval 5 and countCap 7, countMax grows 5, 6, 7 and then stays at 7,
            // so shows get further apart.
            owner.tickCount = 0;
            ++owner.countMax;
            owner.host.dataManager.putPrefInt("TitleUpperView", "countMax", owner.countMax);
            owner.shownCount++;

            if (owner.countMax > owner.countCap)
                owner.countMax = owner.countCap;
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
