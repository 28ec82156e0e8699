/*
 * Wraps the GameFeat SDK controller. activate must succeed before showWall does anything: the
 * shared activated flag records the outcome, so after a failed or skipped activation each showWall
 * call only logs an error.
 */
package jp.maru.mrd.wall.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;

public class GamefeatController {
	
	private GameFeatAppController _gfAppController;
	
	private Boolean _isActivated = false;
	
	public boolean activate(Activity activity) {
		
		try {
			// Fails with ClassNotFoundException when the SDK is not on the classpath, and that
			// case is reported separately from other errors.
			Class.forName("jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController");
			_gfAppController = new GameFeatAppController();
			// Looks up the four-argument activateGF signature first, so an SDK build without it
			// fails with NoSuchMethodException before the call is made.
			_gfAppController.getClass().getMethod("activateGF", Context.class
					,boolean.class
					,boolean.class
					,boolean.class
					);
			_gfAppController.activateGF(activity, false, false, false);
			_isActivated = true;
			return true;
		} catch (ClassNotFoundException nfe) {
			Log.e(Config.LOG_TAG_, "Not found gamefeatSDK, please check SDK has been included.");
		} catch (NoSuchMethodException nfe) {
			Log.e(Config.LOG_TAG_, "Error on activating gamefeat, please check the version of GamefeatSDK");
		} catch (Exception e) {
			Log.e(Config.LOG_TAG_,"Cannot be activate the gamefeat." , e);
		}
		_isActivated = false;
		return false;
	}
	
	public void showWall(Activity activity,String adSpaceId) {
		if (!_isActivated) {
			Log.e(Config.LOG_TAG_,"Gamefeat is not activated.");
			return;
		}
		try {
			_gfAppController.show(activity,adSpaceId);
		} catch (Exception e) {
			Log.e(Config.LOG_TAG_,"exception on GameFeatAppController", e);
		}
	}
}
