/*
 * Starts the ad-data fetch. It posts appName, a platform flag and a locale flag to the ad server,
 * with AdFetchCallback receiving the reply. It also arms a 5-second AdFetchDelayTask so a slow
 * server does not hold back the banners.
 */
package jp.obdeTia;

import android.os.Handler;

import jp.obdeTia.util.HttpPostTask;

class AdServerFetchTask implements Runnable {
	final AdManager owner;
	private final String appName;
	AdServerFetchTask(AdManager parent, String appName) {
		this.owner = parent;
		this.appName = appName;
	}

	@Override
	public void run() {
		AdFetchCallback callback = new AdFetchCallback(this);
		HttpPostTask requestTask = new HttpPostTask(this.owner.adHost.activity, "http://ap.gamestudio.example/php/adServerDataLoad.php", callback, false);
		requestTask.addParam("appName", this.appName);
		requestTask.addParam("platform", "a");
		// The locale flag is j for Japanese and e for anything else.
		String locale = GameManager.isJapanese ? "j" : "e";
		requestTask.addParam("local", locale);
		requestTask.execute();

		// The no-argument Handler needs a Looper on the thread running this task.
		Handler timeoutHandler = new Handler();
		AdFetchDelayTask delayTask = new AdFetchDelayTask(this);
		timeoutHandler.postDelayed(delayTask, 5000L);
	}
}
