package jp.obdeTia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.brironor.GameProgress;
import jp.brironor.Session;
import jp.maru.mrd.IconCell;
import net.nend.android.NendAdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import server.GameServer;

/** Issue 5's jobs, each through the AdManager that GameManager creates, against the SDK and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
	static final String SAMPLE = "market://details?id=jp.example.sample";

	/**
	 * Starts the program with the server's answers run where they are started (the op-ad panel has its apps and icons
	 * before the intro ends); a non-null text replaces the server's ad-network weights (read at the intro).
	 */
	static Session start(String weights) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Session s = Session.start();
		if (weights != null) Session.serverFile("adServerDataLoad.txt", weights);
		return s;
	}

	/** Plays the intro until the op-ad panel is up. */
	static void opPanel(Session s) {
		assertTrue("op-ad panel", s.framesUntil(300, () -> s.game.opAdPanel.phase > 2));
	}

	/** The op-ad panel's close button, then the title. */
	static void closePanel(Session s) {
		s.tap(GameManager.gameWidth - 40, 40);
		assertTrue("panel closed", s.framesUntil(20, () -> s.game.opAdPanel.phase < 0));
	}

	/** Draws frames (real time passes: the SDK stand-ins and the banner's pause use timers) until the condition holds. */
	static boolean run(Session s, BooleanSupplier condition) {
		return s.await(() -> s.frames(1) != null && condition.getAsBoolean());
	}

	/** One round from the title: start, taps (each scores), the idle end, then the result screen. */
	static void round(Session s, int taps) {
		s.tap(GameManager.gameWidth / 4, GameManager.viewBottom - 75);
		assertEquals(1, GameProgress.gameState);
		for (int i = 0; i < taps; i++) s.tap(GameManager.gameWidth / 2, GameManager.gameHeight / 2);
		assertTrue("result", s.framesUntil(600, () -> GameProgress.gameState == 3));
		s.frames(60);
	}

	/** Draws frames for the given real time. */
	static void runFor(Session s, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) s.frames(1);
	}

	/** The result screen's left button, back to the title. */
	static void backToTitle(Session s) {
		s.tap(GameManager.gameWidth / 4, GameManager.viewBottom - 75);
		assertEquals(0, GameProgress.gameState);
	}

	/** Gives the device an app that opens the link (a store), as a phone has. */
	static void opener(String url) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.vending";
		info.activityInfo.name = "Store";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
	}

	static String opened(Session s) {
		Intent intent = shadowOf(s.activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString() != null ? intent.getDataString() : intent.getComponent().getClassName();
	}

	/** The clicks the server counted (adClickNumSet.php), as "appName adName type". */
	@SuppressWarnings("unchecked")
	static List<String> clicks() {
		try {
			Field field = GameServer.class.getDeclaredField("clicks");
			field.setAccessible(true);
			return new ArrayList<String>((List<String>) field.get(Session.server));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view) && view.isShown()) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	@Test
	public void bannerNetworkIsPickedByWeightAndAFailureMovesOnToTheNext() {
		// AdMob (its unit id left empty, so its stand-in fails) is all but certain to be tried first
		Session s = start("adMob~1000000~nend~1~iMobile~0~adfuri~0~");
		s.game.config.nendApiKey = "nend-key";
		s.game.config.nendAppId = 1;
		s.game.config.imobileSpotId = "spot";
		s.game.config.adfuriKey = "adfuri-key";
		opPanel(s);
		closePanel(s);
		AdBanner banner = s.game.adManager.banners.get(0);
		assertTrue(run(s, () -> banner.adView instanceof NendAdView && banner.adView.isShown()));
		assertEquals("AdMob failed once", 1, banner.failCount);
		assertSame(banner.bannerLayout, banner.adView.getParent());
		assertEquals("nend", ((TextView) ((ViewGroup) banner.adView).getChildAt(0)).getText());
		assertTrue(find(s.game.rootLayout, AdView.class, new ArrayList<AdView>()).isEmpty());
	}

	@Test
	public void houseBannerFromTheCsvShowsAndItsTapOpensTheStoreAndCounts() {
		Session s = start("adfuri~1~jishaAdMode~1~");
		opener(SAMPLE);
		opPanel(s);
		closePanel(s);
		AdBanner banner = s.game.adManager.banners.get(0);
		assertTrue(run(s, () -> banner.adView instanceof ClickableIconView && banner.adView.isShown()));
		assertEquals("sampleApp", banner.bannerView.adId);
		touch(banner.adView);
		assertEquals(SAMPLE, opened(s));
		assertTrue(s.await(() -> clicks().contains("brironor sampleApp banner50")));
	}

	@Test
	public void opAdPanelShowsTheCsvAppsWhoseTapsOpenTheStoreAndPostTheClickAndCloseDismissesIt() {
		Session s = start(null);
		opener(SAMPLE);
		opener("market://details?id=jp.example.partner");
		opPanel(s);
		AdBanner banner = s.game.adManager.banners.get(0);
		float x = GameManager.gameWidth / 2 - 146 + 50, y = GameManager.gameHeight / 2 - 113 + 63 + s.game.opAdPanel.offsetY;
		s.tap(x, y);
		assertEquals(SAMPLE, opened(s));
		s.tap(x, y + 100);
		assertEquals("market://details?id=jp.example.partner", opened(s));
		assertTrue(s.await(() -> clicks().containsAll(List.of("brironor sampleApp opAd", "brironor partnerApp opAd"))));
		assertTrue("banner held back", banner.hidden);
		closePanel(s);
		assertFalse("banner back", banner.hidden);
		s.tap(x, y);
		assertNull(opened(s));
	}

	@Test
	public void titleIconsAndTheUpperBannerOpenTheirLinksAndCount() {
		Session s = start(null);
		opener(SAMPLE);
		Session.serverFile("getTitleAd.txt",
				"ad~ID~AKUNOSOSHIKI~URL~-1~imgName~-1~pow~0~end~ad~ID~sampleApp~URL~" + SAMPLE + "~imgName~sampleApp.jpg~pow~2~end~");
		opPanel(s);
		closePanel(s);
		TitleUpperView upper = s.game.touchOverlay;
		// the upper banner's app (the CSV's iconInterval: shown from the third return to the title)
		for (int i = 0; i < 3; i++) {
			round(s, 0);
			backToTitle(s);
		}
		assertTrue(run(s, () -> upper.isShowing()));
		ClickableIconView icon = null;
		for (ClickableIconView view : find(s.game.rootLayout, ClickableIconView.class, new ArrayList<ClickableIconView>())) {
			if (view.adType.equals("icon")) icon = view;
		}
		assertEquals("sampleApp", icon.adId);
		touch(icon);
		assertEquals(SAMPLE, opened(s));
		touch(upper.iconView);
		s.idle();
		assertEquals(SAMPLE, opened(s));
		assertTrue(s.await(() -> clicks().containsAll(List.of("brironor sampleApp icon", "brironor sampleApp upper"))));
	}

	@Test
	public void iconAdsOnTheOpAndResultScreensShowTheirNetworksStandIn() {
		Session s = start("iconAST~1~");
		s.game.config.astaIconId = "media";
		// the partner's icon is missing: its slot in the op-ad panel gets an icon ad
		new File(Session.serverData, "partnerApp.jpg").delete();
		opPanel(s);
		assertTrue(run(s, () -> find(s.game.rootLayout, IconCell.class, new ArrayList<IconCell>()).size() == 1));
		closePanel(s);
		assertTrue(run(s, () -> find(s.game.rootLayout, IconCell.class, new ArrayList<IconCell>()).isEmpty()));
		// the result screen has four from the third round on, when it is no new record
		round(s, 1);
		backToTitle(s);
		round(s, 0);
		backToTitle(s);
		round(s, 0);
		assertTrue(run(s, () -> find(s.game.rootLayout, IconCell.class, new ArrayList<IconCell>()).size() == 4));
		IconCell cell = find(s.game.rootLayout, IconCell.class, new ArrayList<IconCell>()).get(3);
		assertTrue(run(s, () -> "AD".equals(((TextView) cell.getChildAt(1)).getText().toString())));
	}

	@Test
	public void aCutAdFollowsTheResult() {
		Session s = start("cutADFURI~1~");
		opPanel(s);
		closePanel(s);
		round(s, 1);
		backToTitle(s);
		s.idle();
		assertNull("not after the first game", message());
		round(s, 0);
		backToTitle(s);
		s.idle();
		assertEquals("Adfurikun interstitial", message());
	}

	@Test
	public void backShowsTheExitAdWhoseExitEndsTheGame() {
		Session s = start(null);
		opPanel(s);
		closePanel(s);
		assertTrue(s.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		s.frames(1);
		assertEquals("Adfurikun interstitial", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		s.idle();
		assertTrue(s.activity.isFinishing());
	}

	@Test
	public void wallAdsFromTheRankingsPrButtonAndTheTitlesMoreApps() {
		Session s = start("wallAMOAD~1~");
		opPanel(s);
		closePanel(s);
		round(s, 1);
		backToTitle(s);
		s.frames(30);
		// the title's arrow to the next mode, still locked
		s.tap(GameManager.viewRight - 20, GameManager.gameHeight / 2 - 39);
		assertEquals("com.amoad.amoadsdk.AMoAdSdkWallActivity", opened(s));
		// the ranking (the share row's third icon), then its PR button
		s.tap(GameManager.viewRight - 174 + 106 + 5, 185);
		GameScreen screen = s.game.gameLogic;
		assertTrue(run(s, () -> screen.prButtons[0] != null && screen.prButtons[0].isShown()));
		screen.prButtons[0].getChildAt(0).performClick();
		assertEquals("com.amoad.amoadsdk.AMoAdSdkWallActivity", opened(s));
	}

	@Test
	public void noBannerShowsAfterTheRemoveAdsPurchase() {
		Session s = start(null);
		opPanel(s);
		closePanel(s);
		AdBanner banner = s.game.adManager.banners.get(0);
		assertTrue(run(s, () -> banner.adView != null && banner.adView.isShown()));
		// what the billing client calls when the store reports the purchase
		s.game.billingManager.unlockItem("remove_ads", false);
		assertTrue(run(s, () -> banner.adView == null && banner.bannerLayout.getChildCount() == 0));
		runFor(s, 2000);
		assertNull(banner.adView);
		// and on the next start
		Session again = s.restart();
		opPanel(again);
		closePanel(again);
		runFor(again, 2000);
		assertNull(again.game.adManager.banners.get(0).adView);
	}
}
