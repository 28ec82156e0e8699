/*
 * Fallback posted 5 seconds after a fetch starts. If no reply has cleared requestInFlight by then,
 * the banners are started without waiting.
 */
package jp.obdeTia;

class AdFetchDelayTask implements Runnable {
	final AdServerFetchTask fetchTask;
	AdFetchDelayTask(AdServerFetchTask parent) {
		this.fetchTask = parent;
	}

	@Override
	public void run() {
		if (this.fetchTask.owner.requestInFlight) {
			this.fetchTask.owner.startBanners();
		}
	}
}
