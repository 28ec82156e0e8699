/*
 * Receives callbacks as both a DirectTapListener and an OnAdfurikunIntersAdFinishListener. Every
 * callback is a no-op except onShowNotPossible, which returns true, and the custom-close callback,
 * which pauses the game logic and then finishes the activity.
 */
package jp.obdeTia;

import android.app.Activity;

import com.directtap.DirectTapListener;

import jp.tjkapp.adfurikunsdk.OnAdfurikunIntersAdFinishListener;

class InterstitialCloseListener implements DirectTapListener, OnAdfurikunIntersAdFinishListener {

	AdManager owner;
	InterstitialCloseListener(AdManager parent){
		this.owner = parent;
	};

	@Override
	public void onStartWaiting(Activity activity) {
	}

	@Override
	public void onShow(Activity activity) {
	}

	@Override
	public boolean onShowNotPossible(Activity activity, int reason) {
		return true;
	}

	@Override
	public void onDismiss(Activity activity, int reason) {
	}

	@Override
	public void onAdfurikunIntersAdMaxEnd(int index) {
	}

	@Override
	public void onAdfurikunIntersAdError(int index, int error) {
	}

	@Override
	public void onAdfurikunIntersAdSkip(int index) {
	}

	@Override
	public void onAdfurikunIntersAdClose(int index) {
	}

	@Override
	public void onAdfurikunIntersAdCustomClose(int index) {
		// The game logic is paused first, while the activity is still running, and finish() comes
		// after.
		owner.adHost.gameLogic.onPause();
		owner.adHost.activity.finish();
	}
}
