/*
 * Robolectric tests that drive the game through Session and check its sharing paths: the tweet
 * with its sign-in, rank-card tweets and their reward, the follow prompt, LINE and KakaoTalk
 * links, the studio website and failed sign-ins. started polls the shadow application for the next
 * started Activity and returns it, which removes it from the queue. signIn plays the browser: it
 * requests the sign-in page from Session.twitter over HTTP and hands the redirect target back to
 * TwitterActivity as a new intent. tweetDialog and ok then reach the tweet dialog and confirm it.
 * The order is fixed: a tweet starts TwitterActivity, TwitterActivity starts the sign-in page, and
 * only after the callback does the tweet dialog appear.
 */
package jp.obdeTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.brironor.GameProgress;
import jp.brironor.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import play_billing3.BillingJobsTest;

@RunWith(RobolectricTestRunner.class)
public class TwitterJobsTest {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The cast throws if the latest dialog is not an AlertDialog.
	 */
	static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so tests can wait for a dialog to show or assert that
		// none is open.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The next started Activity's Intent, waiting for the Twitter threads. */
	static Intent started(Session s) {
		// A one-element array lets the lambda keep the intent it polled, because each
		// getNextStartedActivity call removes that intent from the queue.
		Intent[] next = new Intent[1];
		assertTrue(s.await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null));
		return next[0];
	}

	/**
	 * The first tweet's sign-in: TwitterActivity (started by the tweet) gets a request token and opens the sign-in
	 * page; the browser, played here, follows it back to the callback, which the manifest hands to TwitterActivity.
	 */
	static ActivityController<TwitterActivity> signIn(Session s) throws Exception {
		Intent start = started(s);
		assertEquals(TwitterActivity.class.getName(), start.getComponent().getClassName());
		ActivityController<TwitterActivity> twitter = Robolectric.buildActivity(TwitterActivity.class, start).setup();
		Intent page = started(s);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		String path = page.getDataString().replaceFirst("^http://[^/]+/", "");
		assertTrue(page.getDataString(), path.startsWith("oauth/authorize?oauth_token="));
		// twitter4j names the sign-in page from its first configuration in this JVM (ConfigurationContext): an
		// earlier test's stand-in; the browser goes to this one
		HttpURLConnection browser = (HttpURLConnection) new URL(Session.twitter.baseUrl() + path).openConnection();
		// Redirects are not followed, so the Location header with the callback URI can be read
		// from the first answer.
		browser.setInstanceFollowRedirects(false);
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")));
		// The check that the manifest routes the callback to TwitterActivity throws on get(0) if
		// no activity matches at all.
		assertEquals(TwitterActivity.class.getName(),
				app().getPackageManager().queryIntentActivities(callback, 0).get(0).activityInfo.name);
		// The callback reaches the already running TwitterActivity through onNewIntent, the way a
		// return from the browser would.
		twitter.newIntent(callback);
		return twitter;
	}

	/** Waits for the tweet dialog and returns its text box. */
	static EditText tweetDialog(Session s) {
		// getTitle returns a CharSequence, so String.valueOf turns it into text before it is
		// compared.
		assertTrue(s.await(() -> dialog() != null && "tweet".equals(String.valueOf(shadowOf(dialog()).getTitle()))));
		return (EditText) shadowOf(dialog()).getView();
	}

	static void ok(Session s) {
		// The test must not call this unless a dialog is showing, because dialog() returns null
		// otherwise.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs the work the click queued on the main looper.
		s.idle();
	}

	@Test
	public void theFirstTweetSignsInAndPostsTheScoreTextLaterTweetsSkipSignIn() throws Exception {
		Session s = Session.start();
		GameProgress p = s.title();
		// The best score is set before the frame and the tap, so the tweet text is built from 12
		// and starts "NORMAL MODE 12pts".
		p.bestScore0 = 12;
		s.frames(1).tap(318, 190);
		ActivityController<TwitterActivity> twitter = signIn(s);
		EditText text = tweetDialog(s);
		// Once the tweet dialog is up, TwitterActivity has finished, and the token it stored makes
		// isLoggedIn true.
		assertTrue(twitter.get().isFinishing());
		assertTrue(TweetHelper.isLoggedIn(app()));
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("NORMAL MODE 12pts\n\n"));
		ok(s);
		assertTrue(s.await(() -> Session.twitter.posts.size() == 1));
		assertEquals(text.getText().toString(), Session.twitter.posts.get(0).text);
		// This tweet posts text alone, so the recorded post carries no media bytes.
		assertNull("text only", Session.twitter.posts.get(0).media);
		assertTrue(s.await(() -> "tweet success".equals(ShadowToast.getTextOfLatestToast())));
		// The second tweet comes after sign-in, so the dialog opens directly and no Activity is
		// started.
		s.frames(2).tap(318, 190);
		tweetDialog(s);
		assertNull("signed in: no sign-in", shadowOf(app()).getNextStartedActivity());
	}

	/** A rank card for mode 1 (HELL), as GameScreen.endStage hands it on when the ranking closes: 1 of 10 is top 10%. */
	static void showCard(Session s) {
		s.game.rankCard.setCardResult(1, 10, 77, 1, false);
		assertTrue(s.framesUntil(20, () -> s.game.rankCard.phase == 1 && s.game.rankCard.count > 7));
	}

	@Test
	public void aCardWithAScoreBeyondTheIntRangeIsThereAfterARestart() {
		Session s = Session.start();
		s.title();
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so the score comes back equal after
		// the restart only if it is saved and read as a long.
		s.game.rankCard.setCardResult(1, 10, 3000000000L, 1, false);
		assertTrue(s.framesUntil(20, () -> s.game.rankCard.phase == 1));
		Session next = s.restart();
		next.title();
		assertEquals(3000000000L, next.game.rankCard.resultScores[1]);
	}

	@Test
	public void aRankCardTweetPostsItsTextAndImageAndGivesTheRewardAFailedPostSaysSo() throws Exception {
		Session s = Session.start();
		GameProgress p = s.title();
		showCard(s);
		// LINE is not installed in this test.
		s.tap(293, 239);
		assertNull("no LINE: its button does nothing", shadowOf(app()).getNextStartedActivity());
		p.stageTwoUnlock = 51; // the S.HELL offer was shown: a HELL card tweet unlocks it
		s.tap(240, 239);
		signIn(s);
		// The HELL card's tweet goes through the same sign-in as a first score tweet.
		EditText text = tweetDialog(s);
		assertEquals("Brironor\nRank Top 10%CARD!\n\nhttp://studio.example/e\n↑FreeGame!", text.getText().toString());
		ok(s);
		assertTrue(s.await(() -> Session.twitter.posts.size() == 1));
		assertEquals(text.getText().toString(), Session.twitter.posts.get(0).text);
		// The posted image must match, byte for byte, the gkc1.png file that the card wrote to the
		// app's files directory.
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File(app().getFilesDir(), "gkc1.png").toPath()),
				Session.twitter.posts.get(0).media);
		assertEquals(2, p.unlockedModes);
		// The reward shows a thank-you dialog, unlocks a second mode and marks purchased[1].
		assertEquals("Thank you for your tweet!", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(s.game.billingManager.purchased[1]);
		// Stopping the server makes the next post fail. The session is already signed in, so the
		// tap leads straight to the dialog and then to the failure toast.
		Session.twitter.stop();
		s.frames(2).tap(240, 239);
		tweetDialog(s);
		ok(s);
		assertTrue(s.await(() -> "tweet failed.Please try again later".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Installs an app with an Activity for the action on the scheme (a browser, LINE, KakaoTalk). */
	static void install(String pkg, String action, String scheme) {
		// The component is named pkg + ".Main". CATEGORY_DEFAULT is required because implicit
		// intents passed to startActivity resolve only to filters that declare it.
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	static AlertDialog followPrompt(Session s, GameProgress p, int plays) {
		// playCount is set, then two frames run, so the title screen can raise the follow prompt
		// that the assertion checks.
		p.playCount = plays;
		s.frames(2);
		assertEquals("SAMPLE STUDIO Twitter", String.valueOf(shadowOf(dialog()).getTitle()));
		return dialog();
	}

	@Test
	public void theFollowPromptsLaterAsksFiftyPlaysOnFollowOpensTheStudiosPageOrSaysOfflineEachIsSaved() throws Exception {
		Session s = Session.start();
		GameProgress p = s.title();
		// The neutral button defers the prompt: after the restart, followPromptPlays is 100, fifty
		// plays past the 50 that raised it.
		followPrompt(s, p, 50).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		s.idle().frames(2);
		assertNull(dialog());
		s = s.restart();
		p = s.title();
		assertEquals(100, p.followPromptPlays);
		AlertDialog prompt = followPrompt(s, p, 100);
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, the positive button shows the network message and leaves
		// followPromptPlays at 100, so the prompt is offered again.
		shadowOf(network).setActiveNetworkInfo(null);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		s.idle();
		assertEquals("Could not connect to the Network", String.valueOf(shadowOf(dialog()).getMessage()));
		assertEquals(100, p.followPromptPlays);
		// The saved network info is put back so the next restart is online again.
		shadowOf(network).setActiveNetworkInfo(online);
		s = s.restart();
		p = s.title();
		// Without an installed browser, the studio page's http VIEW intent would resolve to
		// nothing.
		install("com.example.browser", Intent.ACTION_VIEW, "http");
		followPrompt(s, p, 100).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		s.idle();
		assertEquals("http://twitter.com/SAMPLE_STUDIO_E", started(s).getDataString());
		s = s.restart();
		p = s.title();
		assertEquals("never again", -1, p.followPromptPlays);
	}

	@Test
	public void lineGetsTheCardImageOrTextOnlyWhenInstalledAndKakaoTalkTheMessage() throws Exception {
		// Both apps are installed before the session starts.
		install("jp.naver.line.android", Intent.ACTION_VIEW, "line");
		install("com.kakao.talk", Intent.ACTION_SEND, "kakaolink");
		Session s = Session.start();
		s.title();
		showCard(s);
		s.tap(293, 239);
		assertEquals("line://msg/image" + app().getFilesDir() + "/gkc1.png", started(s).getDataString());
		assertTrue(new File(app().getFilesDir(), "gkc1.png").length() > 0);
		// With LINE installed, shareText sends a text message link instead of the image.
		s.game.dataManager.shareText("");
		assertTrue(started(s).getDataString().startsWith("line://msg/text/?SAMPLESTUDIO"));
		s.game.dataManager.sendIconPush("");
		Intent kakao = started(s);
		assertEquals(Intent.ACTION_SEND, kakao.getAction());
		assertTrue(kakao.getDataString(), kakao.getDataString().startsWith("kakaolink://sendurl?msg=EXAMPLEGAMES"));
		// The KakaoTalk link ends with the package name and version 1, each in brackets.
		assertTrue(kakao.getDataString(), kakao.getDataString().endsWith("&appid=[" + app().getPackageName() + "]&appver=[1]"));
	}

	@Test
	public void theStudioWebsiteOpensInABrowserAndALinkNothingOpensSaysCannotConnect() throws Exception {
		Session s = Session.start();
		GameProgress p = s.title();
		p.bestScore0 = 1;
		// No browser is installed yet, so the website tap reports that it cannot connect; the
		// title keeps the app's own spelling.
		s.frames(1).tap(25, 121);
		assertEquals("cannot conect web site", String.valueOf(shadowOf(dialog()).getTitle()));
		install("com.example.browser", Intent.ACTION_VIEW, "http");
		s.game.dataManager.openWebsite();
		s.idle();
		assertEquals("http://studio-site.example/ae.html", started(s).getDataString());
	}

	@Test
	public void aSignInThatFailsShowsItsMessageAndKeepsNoToken() throws Exception {
		Session s = Session.start();
		// The callbacks are a denial, a foreign scheme and a wrong verifier. The first two close
		// silently, and only the wrong verifier leaves a message, checked after the loop.
		for (String callback : new String[] {"brironor://twitter?denied=req1", "other://twitter?oauth_verifier=ver2",
				"brironor://twitter?oauth_token=req3&oauth_verifier=wrong"}) {
			// Each pass starts a fresh tweet, so each callback goes to its own TwitterActivity.
			s.game.dataManager.postTweet("");
			ActivityController<TwitterActivity> twitter = Robolectric.buildActivity(TwitterActivity.class, started(s)).setup();
			// The sign-in page intent is taken off the queue so the next pass's started(s) finds
			// the next TwitterActivity.
			started(s);
			twitter.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
			assertTrue(callback, s.await(() -> twitter.get().isFinishing()));
			if (!callback.endsWith("wrong")) assertNull("closes without a word", s.game.dataManager.dialogTitle);
		}
		assertTrue(s.await(() -> "Please  try again".equals(s.game.dataManager.dialogMessage)));
		// With the server stopped, getting a request token fails at once, so the activity reports
		// the network message, finishes and stores no token.
		Session.twitter.stop();
		s.game.dataManager.postTweet("");
		TwitterActivity offline = Robolectric.buildActivity(TwitterActivity.class, started(s)).setup().get();
		assertTrue(s.await(() -> "cannot connect to network,Try again later".equals(s.game.dataManager.dialogMessage)));
		assertTrue(offline.isFinishing());
		assertFalse(TweetHelper.isLoggedIn(app()));
	}
}
