/*
 * Applies a banner's hidden flag to its ad view, making it invisible when set and visible
 * otherwise, and cancels any running animation on it. A banner with no ad view is left alone.
 */
package jp.obdeTia;

import android.view.View;

class ViewStateRunnable implements Runnable
{
    private final AdBanner banner;
    final AdManager owner;

    ViewStateRunnable(AdManager manager, AdBanner adBanner)
    {
        this.owner = manager;
        this.banner = adBanner;
    }

    public void run()
    {
        if (banner.adView != null)
        {
            if (banner.hidden)
                banner.adView.setVisibility(View.INVISIBLE);
            else
                banner.adView.setVisibility(View.VISIBLE);

            banner.adView.clearAnimation();
        }
    }
}
