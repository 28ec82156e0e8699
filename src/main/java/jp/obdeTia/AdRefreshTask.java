/*
 * Releases the owner's ad layouts through releaseLayouts.
 */
package jp.obdeTia;

class AdRefreshTask implements Runnable {
	final AdManager owner;
	AdRefreshTask(AdManager parent) {
		this.owner = parent;
	};

	@Override
	public void run() {
		this.owner.releaseLayouts();
	}
}
