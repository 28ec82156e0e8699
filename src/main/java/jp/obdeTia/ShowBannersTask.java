/*
 * Makes every banner in the owner's map visible: each is marked not hidden, and its view is shown
 * when one exists, so banners without a view yet are only flagged.
 */
package jp.obdeTia;

import android.view.View;

import java.util.Iterator;

class ShowBannersTask implements Runnable {
    final AdManager owner;

    ShowBannersTask(AdManager adManager) {
        this.owner = adManager;
    }

    public void run() {
        Iterator it = this.owner.banners.values().iterator();
        while (it.hasNext()) {
            AdBanner banner = (AdBanner) it.next();
            DebugLog.log("showBanner", Boolean.valueOf(banner.hidden));
            banner.hidden = false;
            if (banner.adView != null) {
                banner.adView.setVisibility(View.VISIBLE);
            }
        }
    }
}
