/*
 * Closes TwitterActivity when it has no app attached, and otherwise starts its OAuth login.
 */
package jp.obdeTia;

class DialogCheckTask implements Runnable {
	final TwitterActivity activity;

	DialogCheckTask(TwitterActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (this.activity.app == null) {
			this.activity.finish();
		} else {
			this.activity.startOAuth();
		}
	}
}
