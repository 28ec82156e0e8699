/*
 * Checks the branches and failure paths underneath the engine jobs. These are the opening ad panel
 * swallowing touches, and per-pointer touch paths that shift down a slot when the first finger
 * lifts. They also include each back-key branch (shop, exit ad, exit dialog), dialogs torn down on
 * stop, message-box buttons reaching their callbacks, truncated number files, and the text cache
 * starting over when full or on a new GL surface. The EngineJobsTest helpers and Session drive the
 * activity.
 */
package jp.obdeTia;

import static jp.obdeTia.EngineJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.brironor.GameProgress;
import jp.brironor.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules, branches and error paths the engine's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	/** A touch of one or more pointers at design points (the surface is 960x640 for 480x320: scale 2, no margin). */
	static void touches(Session s, int action, float... xy) {
		// xy holds x,y pairs, one per pointer.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			points[i] = new MotionEvent.PointerCoords();
			// Each pointer's id is its index, and its design coordinates are doubled to surface
			// pixels.
			points[i].x = xy[i * 2] * 2;
			points[i].y = xy[i * 2 + 1] * 2;
		}
		long now = SystemClock.uptimeMillis();
		// x and y precision are 1 and all other fields are zero.
		MotionEvent event = MotionEvent.obtain(now, now, action, n, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
		s.game.glView.dispatchTouchEvent(event);
		event.recycle();
		// One frame is run so that the queued touch is applied before the caller checks.
		s.frames(1);
	}

	static float lastX(Session s, int pointer) {
		TouchPath path = s.game.touchPaths[pointer];
		// -1 marks an empty path; otherwise the x of the newest point is returned.
		return path.isEmpty() ? -1 : ((PointI) path.get(path.size() - 1)).posX;
	}

	@Test
	public void openingAdPanelTakesTouchesAndPointersKeepTheirOwnPaths() {
		Session s = Session.start();
		assertTrue(s.framesUntil(200, () -> s.progress() != null));
		// Waits until the panel's phase passes 2 before touching, so the panel is up.
		assertTrue(s.framesUntil(20, () -> s.game.opAdPanel.phase > 2));
		GameProgress game = s.progress();
		touches(s, MotionEvent.ACTION_DOWN, 100, 50);
		// The touch goes to the panel, so the game never registers a press.
		assertFalse(game.pointerDown);
		touches(s, MotionEvent.ACTION_UP, 100, 50);
		s.tap(440, 40); // the panel's close button
		// A negative phase means the panel has closed.
		assertTrue(s.framesUntil(20, () -> s.game.opAdPanel.phase < 0));

		touches(s, MotionEvent.ACTION_DOWN, 100, 50);
		// The pointer index 1 sits in the action's bits from 8 up, making this the second finger
		// going down.
		touches(s, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 50, 200, 100);
		// pressX keeps the first finger's 100.
		assertEquals(100, game.pressX, 0f);
		assertEquals(100, lastX(s, 0), 0f);
		assertEquals(200, lastX(s, 1), 0f);
		// the first finger lifts: the second one's path moves down to slot 0
		touches(s, MotionEvent.ACTION_POINTER_UP, 100, 50, 200, 100);
		// ACTION_POINTER_UP with no index bits lifts pointer 0, so pointerDown is false though the
		// second finger is still down.
		assertFalse(game.pointerDown);
		assertEquals(200, lastX(s, 0), 0f);
		assertEquals(-1, lastX(s, 1), 0f);
		touches(s, MotionEvent.ACTION_UP, 200, 100);
		// The last finger up empties slot 0 as well.
		assertEquals(-1, lastX(s, 0), 0f);
	}

	@Test
	public void backKeyBranches() {
		Session s = title();
		// shop open: back closes it
		s.game.gameLogic.shopOpen = true;
		back(s);
		assertTrue(s.game.gameLogic.shopCloseRequested);
		s.game.gameLogic.shopOpen = false;
		assertTrue(s.game.isActive);

		// with ads: the exit ad shows on the next frame, and its Exit finishes
		int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		back(s);
		// Right after back, no dialog has been added: the exit ad comes on the next frame, not
		// during the key event.
		assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
		s.frames(1);
		AlertDialog ad = latestAlert();
		assertEquals("Adfurikun interstitial", shadowOf(ad).getMessage());
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Close: the game goes on
		s.idle();
		assertFalse(s.activity.isFinishing());

		// ads removed: the exit dialog; No goes back to the game, whose frames run again
		s.game.adManager.setSuspended(true);
		back(s);
		AlertDialog exit = latestAlert();
		// While the exit dialog is up, frames leave frameCount unchanged.
		int frame = GameProgress.frameCount;
		s.frames(2);
		assertEquals(frame, GameProgress.frameCount);
		// BUTTON_NEUTRAL is the No answer; afterwards the game is active and two frames add
		// exactly 2 to frameCount.
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		s.idle();
		assertTrue(s.game.isActive);
		s.frames(2);
		assertEquals(frame + 2, GameProgress.frameCount);
		assertFalse(s.activity.isFinishing());
	}

	@Test
	public void stopDismissesTheExitDialogAndTheLoadingIndicator() {
		Session s = Session.start();
		s.game.adManager.setSuspended(true);
		s.game.dataManager.showLoading();
		s.idle();
		back(s);
		AlertDialog exit = latestAlert();
		assertTrue(exit.isShowing());
		// Stopping the activity dismisses the exit dialog, drops loadingDialog and clears
		// loadingShown.
		s.controller.pause().stop();
		s.idle();
		assertFalse(exit.isShowing());
		assertNull(s.game.dataManager.loadingDialog);
		assertFalse(s.game.dataManager.loadingShown);
	}

	@Test
	public void messageBoxButtonsRunTheirActions() {
		Session s = Session.start();
		final List<String> ran = new ArrayList<String>();
		int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
		// Each pass shows a new box and presses one button: positive, then neutral, then negative.
		for (int button : buttons) {
			s.game.dataManager.showMessageBox(new AbstractButtonInfo("Title", "Message", "Yes", "Later", "No") {
				@Override public void onCancel() { ran.add("cancel"); }
				@Override public void onAccept() { ran.add("accept"); }
				@Override public void onNeutral() { ran.add("neutral"); }
			});
			s.idle();
			// messageShown stays true while the box is up and is cleared once a button is pressed.
			assertTrue(s.game.dataManager.messageShown);
			assertEquals("Title", shadowOf(latestAlert()).getTitle());
			assertEquals("Message", shadowOf(latestAlert()).getMessage());
			latestAlert().getButton(button).performClick();
			s.idle();
			assertFalse(s.game.dataManager.messageShown);
		}
		// Positive, neutral and negative ran onCancel, onAccept and onNeutral, in that order.
		assertEquals(Arrays.asList("cancel", "accept", "neutral"), ran);
	}

	@Test
	public void storedNumberCutShortReadsAsMissing() throws Exception {
		AppHelper data = Session.start().game.dataManager;
		data.saveInt("n", 123456789); // two records: 123 then 456789
		String path = data.game.activity.getApplicationContext().getFilesDir() + "n";
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			// Two records take 56 bytes, 28 each, so cutting the file to 28 keeps only the first.
			assertEquals(56, file.length());
			file.setLength(28);
		}
		// A number missing a record reads as null, the same as a missing file.
		assertNull(data.readNumberFile("n"));
		data.saveSums(new ArrayList<Object>(Arrays.asList(5, 10, 20, 40, 80, 160, 320)), "sums");
		// 5+10+20+40+80+160+320 = 635: the sum covers every value saveSums stored.
		assertEquals(635, data.sumNumbersInFile("sums"));
	}

	@Test
	public void textCacheFullStartsOverAndNewSurfaceRemakesTextures() {
		Session s = Session.start();
		assertTrue(s.framesUntil(200, () -> s.progress() != null));
		TextRenderer canvas = s.game.viewport;
		canvas.clearCache();
		// After clearCache, maxSlots distinct strings fill the slots in order; the last, t39, in
		// slot maxSlots - 1, shows maxSlots is 40.
		for (int i = 0; i < TextRenderer.maxSlots; i++) canvas.drawText("t" + i, 0, 0);
		assertEquals(TextRenderer.maxSlots - 1, canvas.findSlot("t39"));
		s.glCalls.clear();
		// One more string with the cache full deletes all maxSlots textures and starts over: the
		// new string takes slot 0 and slot 1 is empty.
		canvas.drawText("one more", 0, 0);
		assertEquals(TextRenderer.maxSlots, Collections.frequency(s.glCalls, "glDeleteTextures"));
		assertEquals("one more", canvas.keys[0]);
		assertNull(canvas.keys[1]);

		Texture digits = canvas.numberGlyph;
		s.glCalls.clear();
		// A new surface remakes the textures: numberGlyph is replaced, at least two textures are
		// generated and the text cache is empty again.
		s.game.renderer.onSurfaceCreated(s.gl, null);
		s.game.renderer.onSurfaceChanged(s.gl, Session.WIDTH, Session.HEIGHT);
		assertNotSame(digits, canvas.numberGlyph);
		assertTrue(Collections.frequency(s.glCalls, "glGenTextures") >= 2);
		assertNull(canvas.keys[0]);
	}
}
