/*
 * Slides the title banner up out of view and then hides it, starting from the close label that was
 * touched. It climbs from the label to its RelativeLayout and then to the banner's FrameLayout.
 * Its end listener may load the next title icon.
 */
package jp.obdeTia;

import android.view.View;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

class HideUpperViewRunnable implements Runnable
{
    private final View closeButton;
    final CloseTouchListener owner;

    HideUpperViewRunnable(CloseTouchListener listener, View view)
    {
        this.owner = listener;
        this.closeButton = view;
    }

    public void run()
    {
        // The shared clicked flag makes the hide run once per show. It also blocks
        // UpperIconTouchListener until tick clears the flag when the banner slides in again.
        if (!owner.owner.clicked)
        {
            owner.owner.clicked = true;
            // Moves up by 100 units in landscape or 150 in portrait, times the viewport scale.
            // This is the same distance the banner slides in from in tick.
            TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (owner.owner.host.isLandscape ? -100 : -150) * owner.owner.host.viewport.scale);
            animation.setDuration(500L);
            animation.setAnimationListener(new HideAnimationListener(this));
            ViewParent parent = closeButton.getParent();

            if (parent != null)
            {
                ViewParent container = ((RelativeLayout) parent).getParent();

                if (container != null)
                {
                    ((FrameLayout) container).startAnimation(animation);
                    ((FrameLayout) container).setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
