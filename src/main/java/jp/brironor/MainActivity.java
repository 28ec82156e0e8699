/*
 * Builds the engine in onCreate in a fixed order: settings, game screen, init with this activity,
 * then a billing manager sized to the product list. After that it forwards every lifecycle, focus,
 * key and menu event to the engine. On start, resume and focus changes the platform runs first and
 * the engine second. On pause, stop and destroy the engine runs first. Every dialog is the same
 * alert, built from the data manager's current title and message.
 */
package jp.brironor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import jp.obdeTia.GameManager;
import jp.obdeTia.GameSettings;
import play_billing.purchase.AchievementFlags;

/**
 * The start: creates the engine with this game's settings and screen, then the billing manager,
 * and hands the Activity's events on to the engine.
 */
public class MainActivity extends Activity {
	public GameManager game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		game = new GameManager();
		game.config = settings();
		game.gameLogic = new PlayScreen();
		game.init(MainActivity.class, this);
		// The billing manager is created only after init. It gets the product count, which is 16
		// for the ids listed in PlayScreen.products.
		game.billingManager = new AchievementFlags(game, PlayScreen.products().length);
	}

	/** This game's settings. The keys for ads, billing and Twitter stay empty. */
	static GameSettings settings() {
		GameSettings config = new GameSettings();
		// The design size and the real size are set to the same 480x320.
		config.designWidth = 480;
		config.designHeight = 320;
		config.width = 480;
		config.height = 320;
		config.allowX = true;
		config.allowY = true;
		config.maxTouches = 2;
		config.frameRate = 30;
		config.appName = "brironor";
		config.digitOffset = 3;
		config.xorKey = 7;
		config.stageCount = 3;
		// Each stage maps to its own board position. The ranking's arrows add -1 or +1 to this
		// value, so from stage 1 the right arrow reaches position 2.
		config.stageLinks = new int[] {0, 1, 2};
		config.stageNames = new String[] {"NORMAL", "HELL", "S.HELL"};
		config.japaneseLabel = "点";
		config.englishLabel = "pts";
		config.cardCount = 3;
		config.titleJp = "ブリロノール";
		config.titleEn = "Brironor";
		config.modeNames = new String[] {"NORMAL", "HELL", "S.HELL"};
		config.callbackUrl = "brironor://twitter";
		return config;
	}

	@Override
	protected void onStart() {
		super.onStart();
		game.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		game.onResume();
	}

	@Override
	protected void onPause() {
		// When stopping, the engine pauses before the platform does, which is the reverse of
		// onResume.
		game.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		game.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		game.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		game.onFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The engine sees the key first. The platform's default handling runs only when
		// handleBackKey returns false.
		return game.handleBackKey(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		game.addVolumeMenu(menu);
		// Returning true lets the menu show with the engine's volume items.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		game.prepareMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The engine's volume items are checked first. Any other item falls through to the
		// platform.
		return game.onVolumeMenuSelected(item) || super.onOptionsItemSelected(item);
	}

	/** AppHelper.showDialogMessage shows dialog 0 with its title and message; closing it lets the next message show. */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The OK button and cancelling share one listener, so either way of closing clears
		// messageShown and lets the next message show.
		MessageClosed closed = new MessageClosed();
		return new AlertDialog.Builder(this).setTitle(game.dataManager.dialogTitle)
				.setMessage(game.dataManager.dialogMessage).setPositiveButton("OK", closed).setOnCancelListener(closed).create();
	}

	class MessageClosed implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			game.dataManager.messageShown = false;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			game.dataManager.messageShown = false;
		}
	}
}
