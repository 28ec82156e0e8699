/*
 * Runs the program once the way a device would launch it and prints what it produced, for a person
 * to read rather than to assert on. It prepares the billing binding and servers through Session,
 * resolves and builds the launcher Activity, pumps its main looper for a set span of real time,
 * then dumps the view tree, the last dialog and toast, and a summary taken from the game's
 * GameManager before it shuts the Activity down. main runs the same code through JUnitCore outside
 * Maven.
 */
package jp.brironor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import jp.obdeTia.GameManager;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the manifest's MAIN Activity under Robolectric with the stand-ins (the game server behind the HTTP
 * proxy setting, Twitter, the billing service), lets it run for -Dlaunch.seconds (default 3) and prints what it shows.
 * Robolectric runs no GL frames, and the start doesn't pass the drawing check, so nothing is drawn. Not one of the tests
 * (its name doesn't end in Test):  mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// The servers and billing binding must exist before the Activity is built, so that its
		// first requests and its bind call find them.
		Session.standIns(new InAppBillingService(RuntimeEnvironment.getApplication()));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The Activity is found the way the system finds it, by querying the manifest for
		// MAIN/LAUNCHER in this package; the first match is used, so a manifest without one fails
		// here.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String name = found.get(0).activityInfo.name;
		System.out.println("launching " + name + " (game server stand-in on port " + Session.server.port() + ", Twitter's on "
				+ Session.twitter.baseUrl() + ")");
		// setup() takes the Activity through create, start and resume and makes it visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(name), main.setClassName(RuntimeEnvironment.getApplication(), name)).setup();
		// The deadline is in real time: each pass runs the main looper's pending work and then
		// sleeps 20 ms, so server replies posted back have time to be handled.
		long end = System.currentTimeMillis() + 1000 * Long.getLong("launch.seconds", 3);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		dump(controller.get().getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog) {
			System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
		}
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("toasts shown " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
		}
		// The game's state is read through MainActivity's GameManager, so the cast fails if the
		// launcher Activity is another class.
		GameManager game = ((MainActivity) controller.get()).game;
		System.out.println("user id " + game.uuid + ", name \"" + game.userName + "\", tester " + game.isTestUser
				+ ", LINE " + game.isLineInstalled + ", KakaoTalk " + game.isKakaoInstalled);
		System.out.println("title: " + game.config.titleEn + ", modes " + String.join(" / ", game.config.modeNames)
				+ ", products " + game.billingManager.itemCount + ", billing supported " + game.billingManager.billingClient.supported
				+ ", op-ad apps " + game.adEntries.size() + ", ad networks loaded " + game.adManager.isLoaded());
		// The Activity is ended through pause, stop and destroy in that order, as the system would
		// end it.
		controller.pause().stop().destroy();
		System.out.println("stopped " + name);
	}

	static void dump(View view, String indent) {
		// Each view prints its class, size, any TextView text and a note when it is not VISIBLE;
		// each level of children is indented two more spaces.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight() + text + shown);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}

	public static void main(String[] args) {
		// The process exit code is 0 when the run succeeds and 1 when it fails, after every
		// failure's trace has been printed.
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
