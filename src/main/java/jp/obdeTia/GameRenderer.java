/*
 * GL renderer that drives the game each frame. onSurfaceCreated reloads textures for the new
 * context and derives the frame interval from config.frameRate. onSurfaceChanged stores the GL
 * handle and screen size and re-initialises the viewport. onDrawFrame waits out the interval, then
 * draws the intro, the running game, or a white fill. setGame must be called before any surface
 * callback, since all of them dereference game or its parts.
 */
package jp.obdeTia;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GameRenderer implements GLSurfaceView.Renderer {

	private GameManager game;
	private GameScreen screen;
	private TextRenderer painter;
	private AdManager adManager;
	private RankCardRenderer rankCard;

	/**
	 * Starts at 0, so the first frame's elapsed time is huge and its wait ends at once.
	 */
	public long lastFrameNanos = 0;
	/**
	 * frameIntervalNanos stays 0 until onSurfaceCreated sets it, so earlier frames are not
	 * throttled.
	 */
	public long currentNanos, elapsedNanos, frameIntervalNanos, remainingNanos;

	public void setGame(GameManager game){
		this.game = game;
		painter = this.game.viewport;
		screen = this.game.gameLogic;
		adManager = this.game.adManager;
		rankCard = this.game.rankCard;
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		// Wait in short steps until the frame interval has passed.
		do {
			try {
				TimeUnit.NANOSECONDS.sleep(50);
			} catch(InterruptedException ignored) {}

			currentNanos = System.nanoTime();
			elapsedNanos = currentNanos - lastFrameNanos;
			// At 60 fps the interval is 16,666,666 ns. A frame checked 10 ms after the last one
			// still has 6,666,666 ns left and keeps looping.
			remainingNanos = frameIntervalNanos - elapsedNanos;
		} while(remainingNanos > 0);
		// Taken after the wait and before drawing, so the interval is measured from one frame
		// start to the next and drawing time counts within it.
		lastFrameNanos = System.nanoTime();

		if(adManager != null)
			adManager.showExitAd();

		// The intro wins over everything else. When the game is not active, the screen falls
		// through to a full white fill.
		if (screen.introRunning) {
			screen.drawIntro();
			game.opAdPanel.update();
		} else if (game.isActive) {
			screen.clearPendingTasks();
			if(screen.inputEnabled) {
				screen.drawFrame();
			}else{
				rankCard.update();
				screen.onFrame();
				rankCard.draw();
				game.opAdPanel.update();
				screen.drawFingerHint();
				// Black out the area around the game screen.
				painter.setColor(0,0,0,255);
				// Four 100-unit bars just outside the game area plus its view margins, drawn in
				// order: top, right, bottom, left.
				painter.drawFilledRect(-100-GameManager.viewMarginX, -100-GameManager.viewMarginY, GameManager.viewWidth+200, 100);
				painter.drawFilledRect(GameManager.gameWidth+GameManager.viewMarginX, -100-GameManager.viewMarginY, 100, GameManager.viewHeight+200);
				painter.drawFilledRect(-100-GameManager.viewMarginX, GameManager.gameHeight+GameManager.viewMarginY, GameManager.viewWidth+200, 100);
				painter.drawFilledRect(-100-GameManager.viewMarginX, -100-GameManager.viewMarginY, 100, GameManager.viewHeight+200);
			}
		} else {
			painter.setColor(255, 255, 255, 255);
			// Covers the whole view plus 100 units on every side.
			painter.drawFilledRect(-100-GameManager.viewMarginX, -100-GameManager.viewMarginY, GameManager.viewWidth+200, GameManager.viewHeight+200);
		}
	}

	@Override public void onSurfaceChanged(GL10 gl, int width, int height) {
		DebugLog.log(" onSurfaceChanged ", width, height);

		// Kept statically for other code's GL calls. The cast throws if the context is not a GL11.
		GameManager.gl11 = (GL11) gl;
		GameManager.screenWidth = width;
		GameManager.screenHeight = height;

		GameManager.gl11.glViewport(0, 0, width, height);

		game.viewport.init();
		// Sound resumes here only while the game is active.
		if((game.soundManager != null) && game.isActive) {
			game.soundManager.resume();
		}
	}

	@Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		DebugLog.log(" onSurfaceCreated ");

		// Shows one toast naming whichever of BGM and SE are off. When both are off, a single
		// combined message is shown.
		if(game.soundManager != null) {
			if(!game.soundManager.bgmEnabled && !game.soundManager.seEnabled) {
				game.dataManager.showToast("<< BGM & SE OFF >>");
			} else if(!game.soundManager.bgmEnabled) {
				game.dataManager.showToast("<< BGM OFF >>");
			} else if(!game.soundManager.seEnabled) {
				game.dataManager.showToast("<< SE OFF >>");
			}
		}

		Activity activity = game.activity;
		// A newly created surface comes with a new GL context, so each sprite that exists is
		// reloaded into it. Null sprites are skipped.
		if(screen.opBanner != null)
			screen.opBanner.reload(activity);
		if(screen.bigLogo != null)
			screen.bigLogo.reload(activity);
		if(screen.extraSprite != null)
			screen.extraSprite.reload(activity);
		if(screen.fingerSprite != null)
			screen.fingerSprite.reload(activity);
		if(screen.cardButtonSprite != null)
			screen.cardButtonSprite.reload(activity);
		screen.updateSprites(0, null, -1);

		if(game.viewport.numberGlyph != null)
			game.viewport.refreshNumberGlyph();

		// rankCard.reset runs at most once: break stops at the first non-null texture among the
		// first cardCount slots. A null array skips all of them.
		for(int i = 0; i < game.config.cardCount; ++i) {
			if(game.rankCard.cardTextures != null) {
				if(game.rankCard.cardTextures[i] != null) {
					game.rankCard.reset();
					break;
				}
			}
		}

		if(game.opAdPanel.dialogTexture != null)
			game.opAdPanel.dialogTexture.reload(activity);
		game.opAdPanel.releaseTextures();

		// At frameRate 30, 1,000,000,000 / 30 = 33,333,333.3, which floors to 33,333,333 ns.
		frameIntervalNanos = (long)Math.floor((double)TimeUnit.SECONDS.toNanos(1)/game.config.frameRate);
	}
}
