/*
 * Button info whose accept action opens the host's storeUrl with the game logic's text appended,
 * through dataManager.openUrl.
 */
package jp.obdeTia;

class ScoreReportTask extends AbstractButtonInfo {
	final AdRequestController owner;
	ScoreReportTask(AdRequestController parent, String label, String tag, String title, String text, String buttonText) {
		super(label, tag, title, text, buttonText);
		this.owner = parent;
	}

	@Override
	public void onAccept() {
		this.owner.host.dataManager.openUrl(this.owner.host.storeUrl + this.owner.host.gameLogic.text);
	}
}
