/*
 * Restarts each icon loader that exists and makes every stored ad wrapper visible, reversing
 * AdHideTask. Each loader is null-checked because it may not have been created yet.
 */
package jp.obdeTia;

import android.view.View;

class AdShowTask implements Runnable {
	final AdManager owner;
	AdShowTask(AdManager parent) {
		this.owner = parent;
	};

	@Override
	public void run() {
		if (this.owner.iconLoader != null) {
			this.owner.iconLoader.startLoading();
		}
		if (this.owner.gameFeatController != null) {
			this.owner.gameFeatController.startIconAd();
		}
		if (this.owner.nendIconLoader != null) {
			this.owner.nendIconLoader.a();
		}
		for(Integer key : this.owner.layouts.keySet()) {
			this.owner.layouts.get(key).setVisibility(View.VISIBLE);
		}
	}
}
