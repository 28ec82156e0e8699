/*
 * Runs the program's network jobs against the local test server reached through Session.server. It
 * covers rankings with the local bests posted and other players seeded, the name dialog, launch
 * statistics, the tester mark, the move to a new id when only the id file is left, the update
 * dialog and its store link, failure with the server down, and posting a new best. Other players
 * are seeded over HTTP as the game posts its own data. posted reads back what the server holds for
 * this install's uuid.
 */
package jp.obdeTia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.brironor.GameProgress;
import jp.brironor.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The network jobs as the program runs them, against the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

	/** Starts the program and closes the opening ad panel, which takes every touch while it is up. */
	static Session title() {
		Session s = Session.start();
		s.title();
		return s;
	}

	/** Plays a round on the title's start button with the given number of taps, up to the result screen. */
	static void round(Session s, int taps) {
		// Taps the start button, waits for gameState 1, taps the screen's middle, waits for
		// gameState 3, then runs 60 more frames.
		s.tap(120, 250);
		assertTrue(s.framesUntil(30, () -> GameProgress.gameState == 1));
		for (int i = 0; i < taps; i++) s.tap(240, 160);
		assertTrue(s.framesUntil(300, () -> GameProgress.gameState == 3));
		s.frames(60);
	}

	/** Another player's data, posted to the server as the game posts it. */
	static void seed(String uuid, String... pairs) throws Exception {
		// Values are URL-encoded so that characters like a tab arrive intact; keys go as given.
		StringBuilder body = new StringBuilder("appName=brironor&UUID=" + uuid);
		for (int i = 0; i < pairs.length; i += 2) {
			body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://ap.examplegames.example/php/playerDataUPDATE.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Any answer other than 200 fails the test at once.
		assertEquals(200, c.getResponseCode());
	}

	static Map<String, String> posted(Session s) {
		// The server's record is looked up by app name and this install's uuid.
		return Session.server.posted("brironor", s.game.uuid);
	}

	/** Opens the ranking of a board as GameProgress.saveScore does (the local bests, then loadRanking). */
	static void loadRanking(Session s, int stage, long... bests) {
		// Waits for the intro to end before the bests are written into the game's scores.
		assertTrue(s.framesUntil(300, () -> !s.game.gameLogic.introRunning));
		// the game's first frame enters its scene
		s.frames(1);
		// bests fill scores from index 0, one per stage.
		System.arraycopy(bests, 0, s.game.gameLogic.scores, 0, bests.length);
		s.game.dataManager.loadRanking(stage, true, false);
	}

	static List<String> openRanking(Session s, int stage, long... bests) {
		loadRanking(s, stage, bests);
		return waitForBoard(s);
	}

	static List<String> waitForBoard(Session s) {
		GameScreen screen = s.game.gameLogic;
		// Waits for the current stage's load flag to clear, then up to 20 frames for its entries
		// and for pendingAction to return to 0, so the list is built before it is read.
		assertTrue(s.await(() -> !s.game.dataManager.rankingLoading[screen.currentStage]));
		assertTrue(s.framesUntil(20, () -> screen.rankEntries[screen.currentStage] != null && screen.pendingAction == 0));
		return board(screen);
	}

	/** The rows the ranking's list shows: rank|name|score. */
	static List<String> board(GameScreen screen) {
		int stage = screen.currentStage;
		ListView list = (ListView) screen.stageLayouts[stage].getChildAt(0);
		List<String> rows = new ArrayList<String>();
		// Row 0 is skipped, and only entries whose index is -1 become rows, so rows such as a
		// banner are left out.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (screen.rankEntries[stage][i].index == -1) {
				View row = list.getAdapter().getView(i, null, list);
				// View ids 5, 2 and 3 hold rank, name and score, and the name is trimmed.
				rows.add(text(row, 5) + "|" + text(row, 2).trim() + "|" + text(row, 3));
			}
		}
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rankingFromTheResultShowsTheBoardAndBackClosesIt() throws Exception {
		Session s = title();
		// The tab in the seeded name shows as a space on the board, and the unnamed player shows
		// as No Name.
		seed("other1", "score1", "9", "userNameEN", "Hana\tko");
		seed("other2", "score1", "2");
		round(s, 5);
		// the result's third share icon saves the score and opens the ranking
		s.tap(417, 185);
		GameScreen screen = s.game.gameLogic;
		assertEquals(Arrays.asList("1|Hana ko|9", "2|(you)|5", "3|No Name|2"), waitForBoard(s));
		// ranks and rankTotals give this player place 2 of 3 on stage 0.
		assertEquals(2, screen.ranks[0]);
		assertEquals(3, screen.rankTotals[0]);
		// Clicking the overlay's first child closes the ranking.
		screen.overlayLayer.getChildAt(0).performClick();
		s.frames(2);
		assertFalse(screen.inputEnabled);
		assertNull(screen.stageLayouts[0]);
	}

	@Test
	public void rankingPostsTheLocalBestsAndTheArrowsPage() throws Exception {
		Session s = Session.start();
		seed("other1", "score1", "9", "score2", "1", "userNameEN", "Hanako");
		// Bests 5 and 3 go to stages 0 and 1; on stage 0 the 5 ranks under Hanako's 9.
		assertEquals(Arrays.asList("1|Hanako|9", "2|(you)|5"), openRanking(s, 0, 5, 3));
		// The first child of prButtons[1] moves the ranking to stage 1.
		s.game.gameLogic.prButtons[1].getChildAt(0).performClick();
		assertTrue(s.framesUntil(10, () -> s.game.gameLogic.currentStage == 1));
		// On stage 1 the 3 beats Hanako's 1, and the server holds the posted score2.
		assertEquals(Arrays.asList("1|(you)|3", "2|Hanako|1"), waitForBoard(s));
		assertEquals("3", posted(s).get("score2"));
	}

	@Test
	public void theEleventhRowOfTheRankingIsABannerAtTheTopOfItsRow() throws Exception {
		Session s = Session.start();
		// Ten other players scoring 11 to 20, plus this player's 5, make 11 rows.
		for (int i = 1; i <= 10; i++) seed("other" + i, "score1", "" + (10 + i));
		assertEquals(11, openRanking(s, 0, 5).size());
		// The second banner sits at posY 0.
		assertEquals(0.0F, s.game.adManager.banners.get(1).posY, 0.0F);
	}

	@Test
	public void rankingWithoutAScoreTakesTheFailurePath() {
		Session s = Session.start();
		loadRanking(s, 0);
		// the stand-in answers best 0, no players, rank 1: a rank beyond the count
		assertTrue(s.await(() -> !s.game.dataManager.rankingLoading[0]));
		assertTrue(s.game.dataManager.rankingFailed[0]);
		// The failure leaves the count at 0, and no entries are built even after some frames.
		assertEquals(0, s.game.dataManager.rankingCounts[0]);
		s.frames(5);
		assertNull(s.game.gameLogic.rankEntries[0]);
	}

	@Test
	public void nameFromTheRankingHeaderIsStoredPostedAndShown() throws Exception {
		Session s = title();
		openRanking(s, 0, 5);
		// An empty name is accepted and stored as empty.
		name(s, "");
		assertEquals("", s.game.userName);
		name(s, "Taro");
		// The name is posted in the background, hence the wait.
		assertTrue(s.await(() -> "Taro".equals(posted(s).get("userNameEN"))));
		Session next = s.restart();
		assertEquals("Taro", next.game.userName);
		// After a restart the stored name is read back and shown with (you) added.
		assertEquals(Arrays.asList("1|Taro(you)|5"), openRanking(next, 0, 5));
	}

	/** Taps the ranking's header and answers the name dialog. */
	static void name(Session s, String name) {
		s.tap(240, 30);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.idle();
	}

	@Test
	public void launchStatisticsArePostedAndATesterIsMarked() {
		Session s = Session.start();
		// The launch post carries platform and os, and the wait covers it arriving in the
		// background.
		assertTrue(s.await(() -> "android".equals(posted(s).get("platform"))));
		assertEquals("35", posted(s).get("os"));
		assertFalse(s.game.isTestUser);
		// Listing the uuid in testers.txt marks the next start as a tester, and the start after
		// that keeps the mark.
		Session.serverFile("testers.txt", s.game.uuid);
		Session next = s.restart();
		assertTrue(next.await(() -> next.game.isTestUser));
		assertTrue(next.restart().game.isTestUser);
	}

	@Test
	public void anIdFileWithoutThePreferenceMovesThePlayerToANewId() throws Exception {
		Session s = Session.start();
		String old = s.game.uuid;
		seed(old, "score1", "7");
		// Clearing the id preference leaves only the id file, which the next start moves to a new
		// id.
		s.activity.getSharedPreferences(s.game.packageName + ".id", 0).edit().clear().commit();
		Session next = s.restart();
		assertTrue(next.await(() -> !next.game.uuid.equals(old)));
		// the server moved the player's data to the new id
		assertEquals("7", posted(next).get("score1"));
		assertNotNull(next.activity.getSharedPreferences(next.game.packageName + ".id", 0).getString("id", null));
		// The new id is now in the preference, so a further restart keeps it.
		assertEquals(next.game.uuid, next.restart().game.uuid);
	}

	@Test
	public void aHigherVersionShowsTheUpdateDialogWhoseButtonOpensTheStore() {
		Session s = Session.start();
		// Version 99 triggers the dialog, and @n in versionDisc becomes a line break in its
		// message.
		Session.serverFile("otherValueSet.txt", "versionNumber~99~versionDisc~New stages@nUpdate now~");
		Session next = s.restart();
		assertTrue(next.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Updata version available".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + next.game.gameLogic.text));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.android.vending";
		storeApp.activityInfo.name = "Store";
		// The market intent is given an activity to resolve to before the neutral button is
		// pressed.
		shadowOf(next.activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New stages\nUpdate now", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		next.idle();
		// The started activity's data is the market URI built from gameLogic.text.
		assertEquals(store.getData(), shadowOf(next.activity).getNextStartedActivity().getData());
		// once a day: the next start's answer (handled before the ranking's, as the requests run in turn) shows none
		Session third = next.restart();
		openRanking(third, 0, 5);
		int updateDialogs = 0;
		// Every dialog shown during the run is counted, so a second update dialog from the third
		// start would be caught.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && "Updata version available".equals(shadowOf((AlertDialog) shown).getTitle())) updateDialogs++;
		}
		assertEquals(1, updateDialogs);
	}

	@Test
	public void aStoppedServerFailsTheRankingAndKeepsTheOldId() {
		Session s = Session.start();
		String old = s.game.uuid;
		s.activity.getSharedPreferences(s.game.packageName + ".id", 0).edit().clear().commit();
		// With the server stopped, every request fails.
		Session.server.stop();
		Session next = s.restart();
		loadRanking(next, 0, 5);
		assertTrue(next.await(() -> !next.game.dataManager.rankingLoading[0]));
		assertTrue(next.game.dataManager.rankingFailed[0]);
		// the id update failed before the ranking did (the requests run in turn): the old id stays
		assertEquals(old, next.game.uuid);
	}

	@Test
	public void aNewBestPostsItsScorePlayCountAndTime() {
		Session s = title();
		round(s, 4);
		// Four taps give a best of 4, posted with a play count of 1 and a pt1 of at least 3.
		assertTrue(s.await(() -> "4".equals(posted(s).get("score1"))));
		assertEquals("1", posted(s).get("pc1"));
		assertTrue(Integer.parseInt(posted(s).get("pt1")) >= 3);
	}
}
