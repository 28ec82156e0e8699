/*
 * Stores title and message on AppHelper, then removes and reshows managed dialog 0 so the activity
 * rebuilds it with the new text.
 */
package jp.obdeTia;

class ShowDialogTask implements Runnable {
	final AppHelper owner;
	private final String title;
	private final String message;

	ShowDialogTask(AppHelper owner, String title, String message) {
		this.owner = owner;
		this.title = title;
		this.message = message;
	}

	public void run() {
		this.owner.dialogTitle = this.title;
		this.owner.dialogMessage = this.message;
		this.owner.game.activity.removeDialog(0);
		this.owner.game.activity.showDialog(0);
	}
}
