package jp.obdeTia;

import java.util.Iterator;

class ShowBannersTask implements Runnable {
    final AdManager owner;

    ShowBannersTask(AdManager adManager) {
        this.owner = adManager;
    }

    public void run() {
        Iterator it = this.owner.banners.values().iterator();
        while (it.hasNext()) {
            AdBanner bannerData = (AdBanner) it.next();
            DebugLog.log("showBanner", Boolean.valueOf(bannerData.hidden));
            bannerData.hidden = false;
            if (bannerData.adView != null) {
                bannerData.adView.setVisibility(0);
            }
        }
    }
}
