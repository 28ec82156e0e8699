/*
 * Stops each icon loader that exists and makes every stored ad wrapper invisible, undoing
 * AdShowTask. Every loader is null-checked because IconAdLoadTask creates iconLoader and
 * nendIconLoader only when their network is picked.
 */
package jp.obdeTia;

import android.view.View;

class AdHideTask implements Runnable {
	final AdManager owner;
	AdHideTask(AdManager parent) {
		this.owner = parent;
	};

	@Override
	public void run() {
		if (this.owner.iconLoader != null) {
			this.owner.iconLoader.stopLoading();
		}
		if (this.owner.gameFeatController != null) {
			this.owner.gameFeatController.stopIconAd();
		}
		if (this.owner.nendIconLoader != null) {
			this.owner.nendIconLoader.c();
		}
		for(Integer key : this.owner.layouts.keySet()) {
			this.owner.layouts.get(key).setVisibility(View.INVISIBLE);
		}
	}
}
