package jp.obdeTia;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

class IMobileAdListener extends ImobileSdkAdListener {

    final AdBanner owner;

    IMobileAdListener(final AdBanner bannerInstance) {
        owner = bannerInstance;
    }

    @Override
    public void onAdReadyCompleted() {
    }

    @Override
    public void onFailed(final FailNotificationReason reason) {
        DebugLog.log("iMobile失敗", reason);
        ++owner.failCount;
        owner.reStartAdsense();
    }

    @Override
    public void onAdCliclkCompleted() {
    }

    @Override
    public void onAdShowCompleted() {
        DebugLog.log("iMobile OK");
        owner.showAnimPending = true;
    }

    @Override
    public void onAdCloseCompleted() {
    }
}
