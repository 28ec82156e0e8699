/*
 * Checks the rules behind the ad manager, under Robolectric. It covers how pickNetwork draws a
 * network by weight from a name~weight~ config, how a banner network with no key falls through to
 * the next, and how a failed config fetch holds back network ads until a retry loads it, with
 * retries ending after three. It also covers how the cut interval and suspension gate full-screen
 * and icon ads, and how the banner view is dropped on stop and rebuilt on start. Each test starts
 * from AdJobsTest.start and lets queued work run by idling the main looper or running frames.
 */
package jp.obdeTia;

import static jp.obdeTia.AdJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.brironor.Session;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths that the ad jobs rest on: the weighted pick, the config's failure and retry, the cut count, ads removed, the banner's pause. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

	@Test
	public void theWeightedPickFollowsTheWeightsAndSkipsExcludedAndZeroWeightedNames() {
		AdManager ads = AdJobsTest.start(null).game.adManager;
		// The config alternates name and weight, so cutEXCHA has weight 0 and must never come out
		// of a draw.
		ads.loadConfig("cutADFURI~1~cutEXCHA~0~cutADMOB~3~");
		String[] names = {"cutADFURI", "cutEXCHA", "cutADMOB"};
		int adfuri = 0;
		// With weights 1 and 3, cutADFURI should win 1/4 of draws, about 1000 of 4000, and the 850
		// to 1150 window leaves room for random spread.
		for (int i = 0; i < 4000; i++) {
			String name = ads.pickNetwork(names, new ArrayList());
			assertTrue(name, "cutADFURI".equals(name) || "cutADMOB".equals(name));
			if (name.equals("cutADFURI")) adfuri++;
		}
		assertTrue("a quarter: " + adfuri, adfuri > 850 && adfuri < 1150);
		// The second argument lists excluded names: with cutADMOB excluded and cutEXCHA at weight
		// 0, cutADFURI is the only one left.
		assertEquals("cutADFURI", ads.pickNetwork(names, new ArrayList(List.of("cutADMOB"))));
		// With both weighted names excluded, nothing can be drawn and null comes back.
		assertNull(ads.pickNetwork(names, new ArrayList(List.of("cutADMOB", "cutADFURI"))));
	}

	@Test
	public void aBannerNetworkWithoutItsKeyGivesWayToTheNextAtOnce() {
		// nend's key stays empty, as in the program's settings
		Session s = AdJobsTest.start("nend~1000000~adfuri~1~");
		// The huge weight makes nend the pick on nearly every draw, so Adfurikun's layout can end
		// up shown only by falling through from nend's empty key.
		s.game.config.adfuriKey = "adfuri-key";
		opPanel(s);
		closePanel(s);
		AdBanner banner = s.game.adManager.banners.get(0);
		assertTrue(run(s, () -> banner.adView instanceof AdfurikunLayout && banner.adView.isShown()));
		assertEquals("Adfurikun", ((AdfurikunLayout) banner.adView).getText());
	}

	@Test
	public void aFailedConfigAnswerMeansNoNetworkAdsUntilTheRetryLoadsIt() {
		Session s = AdJobsTest.start(null);
		// With the config file gone, the config request gets no answer to load.
		new File(Session.serverData, "adServerDataLoad.txt").delete();
		AdManager ads = s.game.adManager;
		opPanel(s);
		closePanel(s);
		// Waiting for requestInFlight to clear makes sure the failed answer was handled before
		// checking that nothing loaded.
		assertTrue(s.await(() -> !ads.requestInFlight));
		assertFalse(ads.isLoaded());
		assertFalse(ads.hasWallAd());
		runFor(s, 1500);
		// Even after running on, the first banner has no view, since no network config is loaded.
		assertNull(ads.banners.get(0).adView);
		// 100 s later the server answers again
		Session.serverFile("adServerDataLoad.txt", "wallADFURI~1~");
		// Advancing the main looper 100 seconds lets the scheduled retry fire and fetch the
		// restored file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertTrue(s.await(() -> ads.isLoaded()));
		assertTrue(ads.hasWallAd());
	}

	@Test
	public void theConfigRetriesEndAfterThree() {
		Session s = AdJobsTest.start(null);
		new File(Session.serverData, "adServerDataLoad.txt").delete();
		AdManager ads = s.game.adManager;
		opPanel(s);
		// Three 100-second steps use up the three retries while the file is still missing.
		for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		Session.serverFile("adServerDataLoad.txt", "wallADFURI~1~");
		// A fourth step after the file returns loads nothing, so no further retry was scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertTrue(s.await(() -> !ads.requestInFlight));
		assertFalse(ads.isLoaded());
	}

	@Test
	public void cutAdsComeEveryCutIntervalGamesAndNoneOfTheFullScreenOrIconAdsOnceAdsAreRemoved() {
		Session s = AdJobsTest.start("cutADFURI~1~cutInterval~2~iconAST~1~");
		s.game.config.astaIconId = "media";
		opPanel(s);
		closePanel(s);
		AdManager ads = s.game.adManager;
		// With cutInterval 2, the first counted game brings no cut ad and the second brings the
		// interstitial.
		ads.countGame();
		ads.continueAfterResult();
		s.idle();
		assertNull(message());
		ads.countGame();
		ads.continueAfterResult();
		s.idle();
		assertEquals("Adfurikun interstitial", message());
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// ads removed: no cut ad, no icon ads, and the back key asks the game's own question
		ads.countGame();
		// Two more games reach the interval again, so only the suspension can account for the
		// missing cut ad.
		ads.countGame();
		ads.setSuspended(true);
		ads.continueAfterResult();
		// Icon rects are handed over while suspended; layouts staying empty shows that no icon
		// view was made.
		ads.setIconRects(new float[][] {{0, 0, 60, 60}}, 1);
		s.idle();
		assertNull(message());
		assertTrue(ads.layouts.isEmpty());
		// onKeyDown returning true means the activity took the back key; a frame later the exit
		// question shows in place of an exit ad.
		assertTrue(s.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		s.frames(1);
		assertEquals("Do you want to close this game?", message());
	}

	@Test
	public void theBannerGoesWithTheActivitysStopAndComesBackOnItsStart() {
		Session s = AdJobsTest.start(null);
		opPanel(s);
		closePanel(s);
		AdBanner banner = s.game.adManager.banners.get(0);
		assertTrue(run(s, () -> banner.adView != null && banner.adView.isShown()));
		// Pausing and stopping through the Robolectric controller drops the banner's view and
		// empties its layout.
		s.controller.pause().stop();
		assertNull(banner.adView);
		assertEquals(0, banner.bannerLayout.getChildCount());
		// Restarting, resuming and making the activity visible brings a shown view back.
		s.controller.restart().resume().visible();
		assertTrue(run(s, () -> banner.adView != null && banner.adView.isShown()));
	}
}
