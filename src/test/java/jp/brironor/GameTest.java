/*
 * Plays the game's features end to end from a fresh Session. Each test reaches the title, then
 * drives it with taps, drags and frames given in design coordinates, and checks the resulting
 * GameProgress fields, static state, dialogs, GL calls or server replies. The static helpers share
 * the button positions: round plays from the title to the result screen, toTitle returns to the
 * title, shown searches the dialogs and post queries the game server directly. gameState reads 0
 * at the title, 1 in play, 2 at the idle end and 3 on the result screen.
 */
package jp.brironor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.obdeTia.GameManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The game's jobs (issue 9), each played from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * These are the design-space heights of the bottom button bar and the title's mode arrows; x
	 * values such as 100, 360 and 470 pick buttons along them.
	 */
	static final float BAR_Y = 245, ARROW_Y = 121;

	/** Starts a round from the title, taps n times, waits for the idle end and skips the explosion to the result. */
	static void round(Session s, int taps) {
		// The bar's left button starts play, and one frame is enough for the state to reach 1.
		s.tap(100, BAR_Y).frames(1);
		assertEquals(1, GameProgress.gameState);
		for (int i = 0; i < taps; i++) {
			s.tap(240, 100);
		}
		// Up to 100 frames are allowed for the idle end. After 25 more frames a tap skips the
		// explosion, so the result screen follows within 5 frames.
		assertTrue(s.framesUntil(100, () -> GameProgress.gameState == 2));
		s.frames(25).tap(240, 100);
		assertTrue(s.framesUntil(5, () -> GameProgress.gameState == 3));
	}

	static void toTitle(Session s) {
		// Ten frames let the result screen settle before the same left bar button leads back to
		// the title.
		s.frames(10).tap(100, BAR_Y).frames(2);
		assertEquals(0, GameProgress.gameState);
	}

	static boolean shown(String message) {
		// This scans every dialog shown so far, not just the latest, so a match may already have
		// been dismissed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return true;
		}
		return false;
	}

	static String post(String php, String form) throws Exception {
		// The request goes to the host name that Session's HTTP proxy setting routes to the test's
		// game server. The form is written as the body and the whole reply comes back as UTF-8
		// text.
		HttpURLConnection c = (HttpURLConnection) new URL("http://ap.examplegames.example/php/" + php).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void startShowsTheIntroThenTheTitle() {
		Session s = Session.start();
		PlayScreen screen = (PlayScreen) s.game.gameLogic;
		// Intro frames alone leave progress null; title() must run further before a GameProgress
		// exists.
		s.frames(30);
		assertNull(screen.progress);
		GameProgress p = s.title();
		assertEquals(0, GameProgress.gameState);
		assertEquals(0, GameProgress.currentMode);
		assertEquals(0, p.bestScore0);
		assertNotNull(p.textures[0]);
		assertEquals("HELL MODE ", s.game.billingManager.items.get("hell_mode").names[2]);
		// Comparing the recorded GL calls before and after one frame shows that the title really
		// issues a draw call.
		int calls = s.glCalls.size();
		s.frames(1);
		assertTrue(s.glCalls.subList(calls, s.glCalls.size()).contains("glDrawArrays"));
	}

	@Test
	public void carouselMovesBetweenOpenModesAndATrialCountsDown() {
		Session s = Session.start();
		GameProgress p = s.title();
		// While the next mode is locked the arrow changes nothing. A one-play trial opened through
		// updateUnlocks then lets the same arrow scroll a full view width.
		s.tap(470, ARROW_Y).frames(10);
		assertEquals("the next mode is locked", 0, GameProgress.currentMode);
		p.stageOneTrial = 1;
		p.updateUnlocks();
		s.tap(470, ARROW_Y).frames(10);
		assertEquals(1, GameProgress.currentMode);
		assertEquals(GameManager.viewWidth, GameProgress.scrollX);
		// A 60-unit drag to the right, released, moves the carousel back to mode 0.
		s.touch(MotionEvent.ACTION_DOWN, 200, 100).frames(1).touch(MotionEvent.ACTION_MOVE, 260, 100).frames(1);
		s.touch(MotionEvent.ACTION_UP, 260, 100).frames(10);
		assertEquals("a swipe to the right goes back", 0, GameProgress.currentMode);
		s.tap(470, ARROW_Y).frames(10);
		// One round in the trial mode uses the trial up. Back at the title the expiry notice
		// shows, the mode closes and mode 0 is selected.
		round(s, 1);
		assertEquals(-1, p.stageOneTrial);
		toTitle(s);
		s.frames(10);
		assertTrue(shown("[HELL MODE] trial is expired."));
		assertEquals(0, p.unlockedModes);
		assertEquals(0, GameProgress.currentMode);
	}

	@Test
	public void aRoundScoresTapsEndsAfterThreeIdleSecondsAndKeepsANewBest() throws Exception {
		Session s = Session.start();
		GameProgress p = s.title();
		round(s, 3);
		assertEquals(3, p.score);
		assertTrue(p.newRecord);
		assertEquals(3, p.bestScore0);
		s.frames(40);
		assertEquals(GameProgress.trophyScale.length - 1, p.trophyFrame);
		assertTrue("the stars are shown", p.starAnims[4][0] > 0);
		// The new best should reach the ranking server: the reply to this query is polled for up
		// to ten seconds until it starts with "3~".
		String form = "appName=brironor&UUID=" + s.game.uuid + "&scoreNo=score1&stat=1&rankingNum=0";
		assertTrue(s.await(() -> {
			try {
				return post("ranking2.php", form).startsWith("3~");
			} catch (Exception e) {
				return false;
			}
		}));
		toTitle(s);
		// A restart on the same files shows that the best of 3 was saved.
		Session again = s.restart();
		assertEquals(3, again.title().bestScore0);
	}

	@Test
	public void aHeartContinuesTheRound() {
		Session s = Session.start();
		// bonusUnlocked gives one heart slot. A tap in the middle of the result spends it and
		// resumes play, so one more tap adds to the kept 2 for a score of 3 that still passes the
		// sum check.
		s.game.config.bonusUnlocked = true;
		GameProgress p = s.title();
		assertEquals(1, p.heartSlots);
		round(s, 2);
		s.frames(10).tap(GameManager.gameWidth / 2, GameManager.gameHeight / 2 - 30);
		assertTrue(GameProgress.continuing);
		assertEquals(0, p.continueHearts);
		assertTrue(s.framesUntil(60, () -> GameProgress.gameState == 1));
		s.tap(240, 100);
		assertTrue(s.framesUntil(100, () -> GameProgress.gameState == 2));
		assertEquals(3, p.score);
		assertTrue(p.verifyScoreSum());
		assertEquals(3, p.bestScore0);
	}

	@Test
	public void aScoreGoalUnlocksTheNextModeWithItsNotice() {
		Session s = Session.start();
		GameProgress p = s.title();
		// Lowering the goal to 2 lets two taps reach it, and stageOneUnlock becomes 20. At the
		// title the notice shows, product 0 counts as owned and the carousel moves to the new
		// mode.
		p.stageOneGoal = 2;
		round(s, 2);
		assertEquals(20, p.stageOneUnlock);
		toTitle(s);
		s.frames(3);
		assertTrue(shown("[HELL MODE] available now."));
		assertEquals("[HELL MODE] available now.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(1, p.unlockedModes);
		assertTrue(p.billing.purchased[0]);
		assertTrue(s.framesUntil(30, () -> GameProgress.currentMode == 1));
	}

	@Test
	public void theReviewPromptAppearsForAStoredScoreAfterTheUpdate() {
		Session s = Session.start();
		GameProgress p = s.title();
		// A stored best equal to the review score, together with versionUpAlert cleared, makes the
		// next start show the prompt, which sets stageOneUnlock to 11.
		p.bestScore0 = p.stageOneReviewScore;
		p.saveAll();
		s.game.dataManager.putPrefInt("data", "versionUpAlert", 0);
		Session again = s.restart();
		GameProgress q = again.title();
		assertEquals("the prompt was shown", 11, q.stageOneUnlock);
		assertEquals("[HELL MODE]", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void theTweetPromptGivesAHeartAndTheFollowPromptCanBeTurnedOff() {
		Session s = Session.start();
		GameProgress p = s.title();
		// At 20 plays the tweet prompt appears; its neutral button opens the reward image, marks
		// product 3 owned and sets tweetPromptState to 10. Clearing messageShown lets the follow
		// prompt appear at 50 plays, and its negative button sets followPromptPlays to -1.
		p.playCount = 20;
		s.frames(3);
		AlertDialog tweet = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(tweet).getMessage()).startsWith("Let's tweet this app!"));
		tweet.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		s.idle();
		assertEquals(10, p.tweetPromptState);
		assertTrue("a tweet's reward", s.game.gameLogic.canOpen("twitterImage", 0));
		assertTrue(p.billing.purchased[3]);
		s.game.dataManager.messageShown = false;
		p.playCount = 50;
		s.frames(3);
		AlertDialog follow = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(follow.isShowing());
		follow.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		s.idle();
		assertEquals(-1, p.followPromptPlays);
	}

	@Test
	public void aSaleTheServerAnnouncesShowsItsNoticeWhoseButtonOpensTheShopAndEnds() {
		Session s = Session.start();
		// The sale entry is written before the restart so that the new start reads it. The
		// notice's button opens the shop, and closing the shop leads to the end-of-sale notice
		// with saleActive back at 0.
		Session.serverFile("otherValueSet.txt", "versionNumber~1~saleSeconds~2~");
		s = s.restart();
		GameProgress p = s.title();
		s.frames(3);
		AlertDialog sale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("FOR SALE!!", String.valueOf(shadowOf(sale).getTitle()));
		sale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(s.framesUntil(30, () -> p.shopState == 3));
		s.tap(470, 10);
		assertTrue(s.framesUntil(90, () -> shown("SALE is over.")));
		assertEquals(0, p.saleActive);
	}

	@Test
	public void theShopShowsPricesBrowsesAndClosesBackToTheTitle() {
		Session s = Session.start();
		GameProgress p = s.title();
		// The bar's button at 360 opens the shop on the first product's price. A 50-unit drag to
		// the left selects the next product, and the top-right button closes the shop back to the
		// title.
		s.tap(360, BAR_Y);
		assertTrue(s.framesUntil(30, () -> p.shopState == 3));
		assertEquals("HELL MODE ¥100", p.messageLines[0].text);
		s.touch(MotionEvent.ACTION_DOWN, 300, 150).frames(3).touch(MotionEvent.ACTION_MOVE, 250, 150).frames(1);
		s.touch(MotionEvent.ACTION_UP, 250, 150);
		assertTrue(s.framesUntil(20, () -> p.shopState == 3 && p.selectedIndex == 1));
		assertEquals("NO ADS ¥100", p.messageLines[0].text);
		s.tap(470, 10).frames(2);
		assertEquals(1, p.shopState);
		assertEquals(0, GameProgress.gameState);
	}

	@Test
	public void resultAdsMoreAppsAndTheRankingReachTheirScreens() {
		Session s = Session.start();
		GameProgress p = s.title();
		// With a play count of 2 and a best of 10 the round ends with no new record, a result that
		// shows four ad icons; the bar's button at 360 then opens the wall ad.
		p.playCount = 2;
		p.bestScore0 = 10;
		round(s, 1);
		s.frames(10);
		assertEquals("the result's ad icons", 4, p.adSlots);
		s.tap(360, BAR_Y);
		assertTrue("more apps: the wall ad's stand-in", shown("Adfurikun wall"));
		toTitle(s);
		// The icon at (420, 190) opens the ranking, which counts as open once the game screen
		// accepts input again.
		s.frames(20).tap(420, 190);
		assertTrue("the ranking opens", s.await(() -> s.frames(1).game.gameLogic.inputEnabled));
	}
}
