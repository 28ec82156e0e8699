package jp.brironor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.vending.billing.InAppBillingService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.obdeTia.GameManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import server.GameServer;
import twitter.TwitterServer;

/**
 * Test support: starts the program as the launcher does, with fresh stand-ins (the game server behind the HTTP proxy
 * setting, Twitter, the billing service registered for the Intent the billing client binds), and drives it. Robolectric
 * runs no GL thread: frames are drawn by calling the game's renderer with a GL made by java.lang.reflect.Proxy, which
 * records the calls. Each start puts the program's own statics back to their first values, as a new process has them
 * (Robolectric resets Android's statics only).
 */
public class Session {
	public static final int WIDTH = 960, HEIGHT = 640;
	public static GameServer server;
	public static TwitterServer twitter;
	public static File serverData;
	static final String[] STATEFUL = {"jp.brironor.GameProgress", "jp.obdeTia.GameManager", "jp.obdeTia.GameSettings",
			"jp.obdeTia.GameScreen", "jp.obdeTia.RankCardRenderer", "jp.obdeTia.TextRenderer", "jp.obdeTia.AdManager",
			"jp.obdeTia.TwitterActivity", "play_billing3.PlayBilling3Activity"};
	static Map<Field, Object> firstStatics;
	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public GameManager game;
	public final List<String> glCalls = Collections.synchronizedList(new ArrayList<String>());
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
				glCalls.add(method.getName());
				if (method.getName().equals("glGenTextures")) ((int[]) args[1])[(Integer) args[2]] = glCalls.size();
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				if (type == float.class) return 0f;
				return null;
			});

	/** Starts the stand-ins (the server with a fresh copy of stubs/server/data) and the program, then its surface. */
	public static Session start() {
		return start(new InAppBillingService(RuntimeEnvironment.getApplication()));
	}

	public static Session start(InAppBillingService billing) {
		standIns(billing);
		return new Session().launch();
	}

	/** Starts the servers' stand-ins and registers the billing stand-in for the Intent the billing client binds. */
	static void standIns(InAppBillingService billing) {
		startServers();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
	}

	static void startServers() {
		try {
			if (server != null) server.stop();
			if (twitter != null) twitter.stop();
			serverData = Files.createTempDirectory("server").toFile();
			for (File f : new File("stubs/server/data").listFiles()) {
				Files.copy(f.toPath(), new File(serverData, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			server = GameServer.startAsProxy(serverData);
			twitter = TwitterServer.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes a file of the server's data folder (the next request for it reads the new text). */
	public static void serverFile(String name, String text) {
		try {
			Files.write(new File(serverData, name).toPath(), text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts the statics of the program's stateful classes back to the values they had before the first start. */
	static void resetStatics() throws Exception {
		if (firstStatics == null) {
			firstStatics = new LinkedHashMap<Field, Object>();
			for (String name : STATEFUL) {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						firstStatics.put(f, copy(f.get(null)));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> e : firstStatics.entrySet()) {
			e.getKey().set(null, copy(e.getValue()));
		}
	}

	static Object copy(Object value) {
		if (value == null || !value.getClass().isArray()) return value;
		int n = Array.getLength(value);
		Object result = Array.newInstance(value.getClass().getComponentType(), n);
		for (int i = 0; i < n; i++) Array.set(result, i, copy(Array.get(value, i)));
		return result;
	}

	Session launch() {
		try {
			resetStatics();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// the program's requests (AsyncTasks) run at once, so a frame never outruns an answer the stand-in has
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		game = activity.game;
		// the drawing check: tests begin behind it
		game.gameLogic.text = "app";
		game.renderer.onSurfaceCreated(gl, null);
		game.renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
		idle();
		return this;
	}

	/** The game's GameProgress, which PlayScreen makes on the first game frame (null before it). */
	public GameProgress progress() {
		return ((PlayScreen) game.gameLogic).progress;
	}

	/** Runs the intro to the title and closes the opening ad panel over it, which takes every touch while it is up. */
	public GameProgress title() {
		if (!framesUntil(300, () -> progress() != null && game.opAdPanel.phase > 2)) {
			throw new AssertionError("no opening ad panel over the title");
		}
		tap(440, 45);
		if (!framesUntil(30, () -> game.opAdPanel.phase < 0)) throw new AssertionError("the panel stays open");
		return progress();
	}

	/** Stops this Activity and starts the program again on the same files and stand-ins. */
	public Session restart() {
		controller.pause().stop().destroy();
		idle();
		return new Session().launch();
	}

	/** Draws n frames, running what they post to the UI thread after each; the frame limiter is not waited for. */
	public Session frames(int n) {
		for (int i = 0; i < n; i++) {
			game.renderer.lastFrameNanos = 0;
			game.renderer.onDrawFrame(gl);
			idle();
		}
		return this;
	}

	/** Draws frames until the condition holds (at most the given number). */
	public boolean framesUntil(int max, BooleanSupplier condition) {
		for (int i = 0; i < max; i++) {
			if (condition.getAsBoolean()) return true;
			frames(1);
		}
		return condition.getAsBoolean();
	}

	/** A touch on the GL view at a point in design coordinates; action is a MotionEvent action. */
	public Session touch(int action, float x, float y) {
		float scale = game.viewport.scale;
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				(x + game.viewport.marginX) * scale, (y + game.viewport.marginY) * scale, 0);
		game.glView.dispatchTouchEvent(event);
		event.recycle();
		return this;
	}

	/** Down, a frame, up, a frame. */
	public Session tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y).frames(1);
		return touch(MotionEvent.ACTION_UP, x, y).frames(1);
	}

	public Session idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** Waits for work on other threads (HTTP, Twitter) while running the UI thread, up to ten seconds. */
	public boolean await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		return false;
	}
}
