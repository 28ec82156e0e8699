/*
 * Drives the engine through MainActivity under Robolectric, checking the jobs GameManager wires
 * together. Touches are queued on the GL view and applied in design coordinates on the next frame.
 * It also covers the back key's close-ranking and exit-dialog steps, the sound menu's stored
 * toggles, number and string files with their checksum, and the per-install user id. The rest are
 * texture and text-cache drawing, dialogs, toasts and the loading indicator. touch, back,
 * latestAlert and title are shared helpers that EngineRulesTest imports statically.
 */
package jp.obdeTia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.regex.Pattern;

import jp.brironor.GameProgress;
import jp.brironor.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The engine's jobs (issue 3), each through GameManager as MainActivity creates it. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {

	/** A touch on the GL view at a point in pixels of the surface. */
	static void touch(Session s, int action, float x, float y) {
		// Down and event time are the same uptime and metaState is 0; recycle hands the event back
		// to MotionEvent's pool once dispatched.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		s.game.glView.dispatchTouchEvent(event);
		event.recycle();
	}

	static void back(Session s) {
		// Only ACTION_DOWN is sent; the idle afterwards lets work posted by the key, such as a
		// dialog, run on the main looper.
		s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.idle();
	}

	static AlertDialog latestAlert() {
		// The cast assumes the most recently shown dialog is an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Past the intro to the title, with the opening ad panel (which takes every touch while shown) closed. */
	static Session title() {
		Session s = Session.start();
		s.title();
		return s;
	}

	@Test
	public void touchReachesGameInDesignCoordinates() {
		Session s = title();
		// a wider surface: scale 2 with a 60-unit side margin, so pixel (320, 100) is design (100, 50)
		s.game.renderer.onSurfaceChanged(s.gl, 1200, 640);
		assertEquals(60f, s.game.viewport.marginX, 0f);
		GameProgress game = s.progress();
		touch(s, MotionEvent.ACTION_DOWN, 320, 100);
		// Dispatch only queues the touch in GameManager.pendingTouches; the next frame drains the
		// queue and updates the game.
		assertEquals(1, GameManager.pendingTouches.size());
		assertFalse(game.pointerDown);
		s.frames(1);
		assertTrue(GameManager.pendingTouches.isEmpty());
		assertEquals(100f, game.pressX, 0f);
		assertEquals(50f, game.pressY, 0f);
		touch(s, MotionEvent.ACTION_MOVE, 330, 110);
		s.frames(1);
		// The move to (330, 110) maps to ((330-120)/2, 110/2) = (105, 55).
		assertEquals(105f, game.touchX, 0f);
		assertEquals(55f, game.touchY, 0f);
		touch(s, MotionEvent.ACTION_UP, 330, 110);
		s.frames(1);
		assertFalse(game.pointerDown);
	}

	@Test
	public void backKeyClosesRankingThenExitDialogOkFinishes() {
		Session s = title();
		// A best of 10 is set first, since a ranking loaded with no score takes the failure path
		// and builds no board.
		s.game.gameLogic.scores[0] = 10;
		s.game.dataManager.loadRanking(0, true, false);
		s.frames(5);
		assertTrue(s.game.gameLogic.inputEnabled);
		assertNotNull(s.game.gameLogic.stageLayouts[0]);
		// The first back press closes the ranking: input is disabled and stage layout 0 is
		// cleared, while the activity stays up.
		back(s);
		s.frames(1);
		assertFalse(s.game.gameLogic.inputEnabled);
		assertNull(s.game.gameLogic.stageLayouts[0]);
		assertFalse(s.activity.isFinishing());

		s.game.adManager.setSuspended(true); // ads removed: no exit ad before the dialog
		back(s);
		AlertDialog dialog = latestAlert();
		assertTrue(dialog.isShowing());
		assertEquals("Do you want to close this game?", shadowOf(dialog).getMessage());
		// While the exit dialog is up, the game is inactive.
		assertFalse(s.game.isActive);
		// The positive button finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.idle();
		assertTrue(s.activity.isFinishing());
	}

	@Test
	public void soundMenuTogglesSavesAndNextStartReadsIt() {
		Session s = Session.start();
		RoboMenu menu = new RoboMenu(s.activity);
		// Item 0 toggles BGM and item 1 toggles SE, and each selection reports true.
		s.activity.onCreateOptionsMenu(menu);
		assertTrue(s.activity.onOptionsItemSelected(menu.findItem(0)));
		assertFalse(s.game.soundManager.bgmEnabled);
		assertTrue(s.game.soundManager.seEnabled);
		// The BGM choice is kept in the number file MENU_DATA_SAVE_BGM_ON, which holds 1 while BGM
		// is off.
		assertEquals(1, s.game.dataManager.readNumberFile("MENU_DATA_SAVE_BGM_ON").intValue());
		assertTrue(s.activity.onOptionsItemSelected(menu.findItem(1)));
		assertFalse(s.game.soundManager.seEnabled);

		// restart makes a new session on the same storage, so the new start must read both toggles
		// back and say so in a toast.
		s = s.restart();
		assertFalse(s.game.soundManager.bgmEnabled);
		assertFalse(s.game.soundManager.seEnabled);
		assertEquals("<< BGM & SE OFF >>", ShadowToast.getTextOfLatestToast());
		menu = new RoboMenu(s.activity);
		s.activity.onCreateOptionsMenu(menu);
		s.activity.onOptionsItemSelected(menu.findItem(0));
		assertTrue(s.game.soundManager.bgmEnabled);

		s = s.restart();
		assertTrue(s.game.soundManager.bgmEnabled);
		// Turning BGM back on leaves only SE off, which the next start's toast reports.
		assertEquals("<< SE OFF >>", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storageRoundTripsAndBrokenChecksumIsFlagged() throws Exception {
		AppHelper data = Session.start().game.dataManager;
		// The values cover zero, small numbers, nine digits and negatives close to the int
		// minimum, to check sign and length handling.
		for (int value : new int[] {0, 7, 123456, -4321, 123456789, -2000000001}) {
			data.saveInt("n", value);
			assertEquals(value, data.readNumberFile("n").intValue());
		}
		data.saveString("s", "名前 name");
		assertEquals("名前 name", data.readStringFile("s"));
		assertNull(data.readStringFile("none"));
		assertNull(data.readNumberFile("none"));
		data.putPrefInt("game_count", "k", 12);
		assertEquals(12, data.readPrefInt("game_count", "k", 0));
		// getPrefInt returns -1 for a missing key, while readPrefInt returns the default it is
		// given.
		assertEquals(-1, data.getPrefInt("game_count", "other"));

		data.saveInt("n", 500);
		// No separator is added before the name, matching the path the helper writes to, since
		// openReader below sees the edit.
		String path = data.game.activity.getApplicationContext().getFilesDir() + "n";
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			file.seek(8); // the checksum
			int checksum = file.readInt();
			file.seek(8);
			// Adding one to the stored checksum leaves the data readable but no longer matching
			// its sum.
			file.writeInt(checksum + 1);
		}
		FlaggedDataInputStream reader = data.openReader("n");
		data.readEncodedNumber(reader);
		// A mismatch does not throw; it is flagged on the reader's checksumFailed field.
		assertTrue(reader.checksumFailed);
		data.closeReader(reader);
	}

	@Test
	public void userIdIsMadeOnFirstStartAndReadOnTheNext() {
		Session s = Session.start();
		String id = s.game.uuid;
		String stored = s.activity.getSharedPreferences("jp.brironor.id", 0).getString("id", null);
		// The preference holds a standard hyphenated hex UUID, while game.uuid is a string of at
		// least 32 digits, so the id in use has a different form from the stored one.
		assertTrue(Pattern.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", stored));
		assertTrue(Pattern.matches("[0-9]{32,}", id));
		s = s.restart();
		// The second start reads the stored id instead of making a new one.
		assertEquals(id, s.game.uuid);
	}

	@Test
	public void introAndFramesDrawThroughTexturesAndTheTextCache() {
		Session s = Session.start();
		// glCalls records GL calls by name, so clearing it before a frame isolates that frame's
		// calls.
		s.glCalls.clear();
		s.frames(1);
		assertNotNull(s.game.gameLogic.opBanner);
		assertTrue(s.glCalls.contains("glGenTextures"));
		assertTrue(s.glCalls.contains("glTexCoordPointer"));
		assertTrue(s.glCalls.contains("glDrawArrays"));
		// Runs up to 200 frames until the intro hands over to the game progress.
		assertTrue(s.framesUntil(200, () -> s.progress() != null));
		s.glCalls.clear();
		s.frames(1);
		assertTrue(s.glCalls.contains("glBindTexture"));
		assertTrue(s.glCalls.contains("glDrawArrays"));

		TextRenderer canvas = s.game.viewport;
		s.glCalls.clear();
		float end = canvas.drawText("cached", 10, 20);
		// The first draw of a string makes one texture and issues one draw call.
		assertEquals(1, Collections.frequency(s.glCalls, "glGenTextures"));
		assertEquals(1, Collections.frequency(s.glCalls, "glDrawArrays"));
		// Drawing the same string again reuses the cached texture: no new glGenTextures, one more
		// glDrawArrays, and the same end x.
		assertEquals(end, canvas.drawText("cached", 10, 20), 0f);
		assertEquals(1, Collections.frequency(s.glCalls, "glGenTextures"));
		assertEquals(2, Collections.frequency(s.glCalls, "glDrawArrays"));
		assertTrue(end > 10);
		// drawNumber advances cellHeight per digit, so 123 ends at 10 + 3 * cellHeight. It draws
		// each digit from the existing numberGlyph texture, adding three draw calls (2 + 3 = 5)
		// and no texture.
		assertEquals(10 + 3 * canvas.numberGlyph.cellHeight, canvas.drawNumber(123, 10, 20), 0f);
		assertEquals(1, Collections.frequency(s.glCalls, "glGenTextures"));
		assertEquals(5, Collections.frequency(s.glCalls, "glDrawArrays"));
	}

	@Test
	public void dialogsToastsAndLoadingShow() {
		Session s = Session.start();
		AppHelper data = s.game.dataManager;
		data.showDialogMessage("Title", "Message");
		s.idle();
		assertEquals("Title", shadowOf(latestAlert()).getTitle());
		assertEquals("Message", shadowOf(latestAlert()).getMessage());
		assertTrue(latestAlert().isShowing());
		// A second showDialogMessage puts its own message in the latest dialog.
		data.showDialogMessage("Next", "Other");
		s.idle();
		assertEquals("Other", shadowOf(latestAlert()).getMessage());

		data.showToast("hello");
		s.idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// 48 is Gravity.TOP, as the check below reads back.
		data.showToastAt("there", Toast.LENGTH_LONG, 48, 0, 10);
		s.idle();
		assertEquals("there", ShadowToast.getTextOfLatestToast());
		assertEquals(48, ShadowToast.getLatestToast().getGravity());

		data.showLoading();
		s.idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		assertTrue(loading.isShowing());
		data.hideLoading();
		// hideLoading dismisses the indicator at once, with no idle needed.
		assertFalse(loading.isShowing());
	}
}
