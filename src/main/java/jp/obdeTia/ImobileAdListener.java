/*
 * Two listeners for the same ad SDK callbacks. ImobileAdListener serves the AdManager: on close or
 * failure it clears imobileShowing and pendingCut, restarts the banners and resumes ads, and only
 * a normal close also calls tickWallCut. IMobileAdListener serves a single AdBanner: a failure
 * raises its failCount and restarts it, and a shown ad sets showAnimPending.
 */
package jp.obdeTia;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

class ImobileAdListener extends ImobileSdkAdListener {
	final AdManager owner;

	ImobileAdListener(AdManager parent){
		this.owner = parent;
	}

	@Override
	public void onAdShowCompleted() {
	}

	@Override
	public void onAdCloseCompleted() {
		DebugLog.log("onAdCloseCompleted");

		owner.imobileShowing = false;

		// pendingCut is set by WallAdLaunchTask when a wall opens. Clearing it here ends that
		// state.
		this.owner.pendingCut = false;

		this.owner.startBanners();

		this.owner.resumeAds();

		owner.tickWallCut();
	}

	@Override
	public void onAdCliclkCompleted() {
	}

	@Override
	public void onAdReadyCompleted() {
	}

	@Override
	public void onFailed(FailNotificationReason reason) {
		owner.imobileShowing = false;

		this.owner.pendingCut = false;

		this.owner.startBanners();

		this.owner.resumeAds();
	};
}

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
        // failCount keeps growing with each failure until AdDataSuccessTask resets it to 0 after a
        // successful data fetch.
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
