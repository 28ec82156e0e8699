/*
 * Builds a native alert from an AbstractButtonInfo on the UI thread. It adds positive, neutral and
 * negative buttons only for non-null labels 0, 1 and 2, each with its own click listener holding
 * the message box.
 */
package jp.obdeTia;

import android.app.AlertDialog;

class ShowMessageBoxTask implements Runnable {
	final AppHelper owner;
	private final AbstractButtonInfo messageBox;

	ShowMessageBoxTask(AppHelper owner, AbstractButtonInfo messageBox) {
		this.owner = owner;
		this.messageBox = messageBox;
	}

	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.game.activity);
		
		if (this.messageBox.labels[0] != null) {
			builder.setPositiveButton(this.messageBox.labels[0], new ButtonOneClickListener(this, this.messageBox));
		}

		if (this.messageBox.labels[1] != null) {
			builder.setNeutralButton(this.messageBox.labels[1], new ButtonZeroClickListener(this, this.messageBox));
		}

		if (this.messageBox.labels[2] != null) {
			builder.setNegativeButton(this.messageBox.labels[2], new ButtonTwoClickListener(this, this.messageBox));
		}

		// Not cancelable, so back or an outside tap cannot close it; only a button can.
		builder.setTitle(this.messageBox.title)
				.setMessage(this.messageBox.message)
				.setCancelable(false)
				.create()
				.show();
	}
}
