/*
 * Runs after a successful ad-data fetch. It passes the fetched text to loadConfig, resets each
 * banner's failCount to 0 and restarts it, then sets adState to 1 and clears requestInFlight.
 */
package jp.obdeTia;

class AdDataSuccessTask implements Runnable {
	final AdFetchCallback callback;
	private final String data;
	AdDataSuccessTask(AdFetchCallback parent, String data) {
		this.callback = parent;
		this.data = data;
	}

	@Override
	public void run() {
		DebugLog.log("アドデータ取得 成功", this.data);
		this.callback.owner.owner.loadConfig(this.data);
		for(AdBanner unit : this.callback.owner.owner.banners.values()) {
			unit.failCount = 0;
			unit.startAdsense();
		}
		this.callback.owner.owner.adState = 1;
		// requestInFlight is cleared last. Until then, the 5-second AdFetchDelayTask still sees
		// the request as pending and starts the banners itself.
		this.callback.owner.owner.requestInFlight = false;
	}
}
