/*
 * Shows one interstitial chosen by adType. cutADFURI and cutADMOB show only when already loaded,
 * cutGFEAT only when its controller exists, and any other name does nothing.
 */
package jp.obdeTia;

import com.metaps.Exchanger;

import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;

class InterstitialAdLaunchTask implements Runnable {
	final AdManager owner;
	private final String adType;
	InterstitialAdLaunchTask(AdManager parent, String type) {
		this.owner = parent;
		this.adType = type;
	}

	@Override
	public void run() {
		if(adType.equals("cutADFURI")) {
			// Only slot 0 is used, and it is shown only after it has finished loading.
			if(AdfurikunIntersAd.isLoadFinished(0)) {
				AdfurikunIntersAd.showIntersAd(this.owner.adHost.activity, 0, null);
			}
		} else if(adType.equals("cutEXCHA")) {
			Exchanger.showFullScreen(this.owner.adHost.activity, null, true);
		} else if(adType.equals("cutGFEAT")) {
			if(this.owner.gameFeatController != null) {
				this.owner.gameFeatController.showPopupAdDialog(owner.adHost.activity);
			}
		} else if(adType.equals("cutADMOB")) {
			if ((this.owner.interstitialAd != null) && this.owner.interstitialAd.isLoaded()) {
				this.owner.interstitialAd.show();
				// loadInterstitial is called right after show, so a later launch can find the ad
				// loaded again.
				this.owner.loadInterstitial();
			}
		}  else if(adType.equals("cutDTAP")) {
			com.directtap.DirectTap.FullScreen fullScreen = new com.directtap.DirectTap.FullScreen(this.owner.adHost.activity);
			fullScreen.show();
		}
	}
}
