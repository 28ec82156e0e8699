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
	public void onStartWaiting(Activity arg0) {
	}

	@Override
	public void onShow(Activity arg0) {
	}

	@Override
	public boolean onShowNotPossible(Activity arg0, int arg1) {
		return true;
	}

	@Override
	public void onDismiss(Activity arg0, int arg1) {
	}

	@Override
	public void onAdfurikunIntersAdMaxEnd(int arg0) {
	}

	@Override
	public void onAdfurikunIntersAdError(int arg0, int arg1) {
	}

	@Override
	public void onAdfurikunIntersAdSkip(int arg0) {
	}

	@Override
	public void onAdfurikunIntersAdClose(int arg0) {
	}

	@Override
	public void onAdfurikunIntersAdCustomClose(int arg0) {
		owner.adHost.gameLogic.onPause();
		owner.adHost.activity.finish();
	}
}
