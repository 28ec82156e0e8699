/*
 * Hands the data URI of a received intent to TwitterActivity.handleCallback as a runnable task.
 */
package jp.obdeTia;

import android.content.Intent;

class HandleIntentTask implements Runnable {
	final TwitterActivity activity;
	private final Intent intent;

	HandleIntentTask(TwitterActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public void run() {
		this.activity.handleCallback(this.intent.getData());
	}
}
