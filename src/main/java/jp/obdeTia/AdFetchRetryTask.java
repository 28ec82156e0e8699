/*
 * Retry step after a failed fetch. While the host is active, it decrements adState and fetches
 * from configUrl again only if adState is still non-negative.
 */
package jp.obdeTia;

class AdFetchRetryTask implements Runnable {
	final AdFetchCallback callback;
	AdFetchRetryTask(AdFetchCallback parent) {
		this.callback = parent;
	}

	@Override
	public void run() {
		if(callback.owner.owner.adHost.isActive) {
			callback.owner.owner.adState--;

			// For example, adState 1 becomes 0 and a fetch follows, while 0 becomes -1 and retries
			// stop.
			if(callback.owner.owner.adState >= 0) {
				callback.owner.owner.requestAdData(callback.owner.owner.adConfig.configUrl);
			}
		}
	}
}
