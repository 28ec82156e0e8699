/*
 * Shows a short toast on the UI thread, replacing any toast AppHelper still holds by cancelling it
 * first.
 */
package jp.obdeTia;

import android.widget.Toast;

class ShowToastTask implements Runnable {
	final AppHelper owner;
	private final String text;

	ShowToastTask(AppHelper owner, String text) {
		this.owner = owner;
		this.text = text;
	}
	
	public void run() {
		if (this.owner.toast != null) {
			this.owner.toast.cancel();
		}
 
		this.owner.toast = Toast.makeText(this.owner.game.activity.getApplicationContext(), this.text, Toast.LENGTH_SHORT);
		this.owner.toast.show();
	}
}
