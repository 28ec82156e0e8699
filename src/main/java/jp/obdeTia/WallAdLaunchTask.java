/*
 * Opens one offer wall chosen by adType. pendingCut is set first, even for a name that matches no
 * branch, and ImobileAdListener clears it on close or failure.
 */
package jp.obdeTia;

import android.content.Intent;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import jp.maru.mrd.astawall.MrdAstaWallActivity;
import jp.tjkapp.adfurikunsdk.AdfurikunWallAd;

class WallAdLaunchTask implements Runnable {
	final AdManager owner;
	private final String adType;
	WallAdLaunchTask(AdManager parent, String type) {
		this.owner = parent;
		this.adType = type;
	}

	@Override
	public void run() {
		this.owner.pendingCut = true;

		// wallGFEAT without a controller falls through the remaining checks and opens nothing.
		if(adType.equals("wallGFEAT") && owner.gameFeatController != null) {
			owner.gameFeatController.show(owner.adHost.activity);
		} else if(adType.equals("wallAMOAD")) {
			Intent intent = new Intent(owner.adHost.activity, AMoAdSdkWallActivity.class);
			owner.adHost.activity.startActivity(intent);
		} else if(adType.equals("wallADFURI")) {
			AdfurikunWallAd.showWallAd(owner.adHost.activity, null);
		} else if(adType.equals("wallIMOBILE")) {
			owner.showImobileFullScreen();
		} else if(adType.equals("wallAST")) {
			Intent astaIntent = new Intent(owner.adHost.activity, MrdAstaWallActivity.class);
			// The wall id from adConfig is passed to the activity as the id extra.
			astaIntent.putExtra("id", owner.adConfig.astaWallId);
			owner.adHost.activity.startActivity(astaIntent);
		}
	}
}
