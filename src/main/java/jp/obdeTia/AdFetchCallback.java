/*
 * Handles the reply to the ad-data POST. On success it hands the body to AdDataSuccessTask on a
 * new thread. On failure it calls loadConfig with null, starts the banners anyway, clears
 * requestInFlight and schedules AdFetchRetryTask.
 */
package jp.obdeTia;

import android.os.Handler;

import jp.obdeTia.util.ResponseHandler;

class AdFetchCallback extends ResponseHandler {
	final AdServerFetchTask owner;
	AdFetchCallback(AdServerFetchTask parent) {
		this.owner = parent;
	}

	@Override
	public void onSuccess(String body) {
		Thread worker = new Thread(new AdDataSuccessTask(this, body));
		worker.start();
	}

	@Override
	public void onFailure(String reason) {
		DebugLog.log("アドデータ取得 失敗!", reason);
		this.owner.owner.loadConfig(null);
		this.owner.owner.startBanners();

		this.owner.owner.requestInFlight = false;

		// The no-argument Handler binds to the calling thread's Looper, so onFailure must run on a
		// thread that has one.
		Handler timeoutHandler = new Handler();
		AdFetchRetryTask retryTask = new AdFetchRetryTask(this);
		// The retry fires after 100 seconds. AdFetchRetryTask decides whether to fetch again.
		timeoutHandler.postDelayed(retryTask, 100000L);
	}
}
