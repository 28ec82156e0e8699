/*
 * Asks each banner in the owner's banners map to update its ad, once per run.
 */
package jp.obdeTia;

class ActiveUnitTicker implements Runnable {
	final AdManager owner;
	ActiveUnitTicker(AdManager parent) {
		this.owner = parent;
	}

	@Override
	public void run() {
		for(AdBanner unit : this.owner.banners.values()) {
			unit.updateAd();
		}
	}
}
