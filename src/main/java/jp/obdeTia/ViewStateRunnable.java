package jp.obdeTia;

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
                banner.adView.setVisibility(4);
            else
                banner.adView.setVisibility(0);

            banner.adView.clearAnimation();
        }
    }
}
