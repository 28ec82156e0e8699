/*
 * Handles banner load results from both ad SDKs. Nend's callbacks forward to the same two methods.
 * A load only sets showAnimPending on the banner. A failure adds to failCount and asks the banner
 * to restart its ad. setAdName returns this so it can be chained, and it labels the log lines.
 */
package jp.obdeTia;

import com.google.android.gms.ads.AdListener;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

class BannerAdListener extends AdListener implements NendAdListener {

    final AdBanner owner;
    private String adName = "";

    BannerAdListener(final AdBanner bannerInstance) {
        owner = bannerInstance;
    }

    BannerAdListener setAdName(final String name) {
        adName = name;
        return this;
    }

    @Override
    public void onAdLoaded() {
        DebugLog.log(adName + " OK");
        owner.showAnimPending = true;
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        DebugLog.log(adName + "失敗", errorCode);
        ++owner.failCount;
        owner.reStartAdsense();
    }

    @Override
    public void onReceiveAd(final NendAdView view) {
        onAdLoaded();
    }

    @Override
    public void onFailedToReceiveAd(final NendAdView view) {
        onAdFailedToLoad(0);
    }
}
