/*
 * Shows a toast at the given gravity and offsets on the UI thread. It first cancels any toast
 * AppHelper still holds, so toasts replace each other instead of queuing.
 */
package jp.obdeTia;

import android.widget.Toast;

class ShowToastAtTask implements Runnable {
	final AppHelper owner;
	private final String text;
	private final int duration;
	private final int gravity;
	private final int xOffset;
	private final int yOffset;

	ShowToastAtTask(AppHelper owner, String text, int duration, int gravity, int xOffset, int yOffset) {
		this.owner = owner;
		this.text = text;
		this.duration = duration;
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}
	
	public void run() {
		if (this.owner.toast != null) {
			this.owner.toast.cancel();
		}
 
		this.owner.toast = Toast.makeText(this.owner.game.activity.getApplicationContext(), this.text, this.duration);
		this.owner.toast.setGravity(this.gravity, this.xOffset, this.yOffset);
		this.owner.toast.show();
	}
}
