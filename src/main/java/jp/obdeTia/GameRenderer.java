package jp.obdeTia;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GameRenderer implements GLSurfaceView.Renderer {

	private GameManager game;
	private GameScreen renderState;
	private TextRenderer painter;
	private AdManager scene;
	private RankCardRenderer spriteSet;

	public long lastFrameNanos = 0;
	public long currentNanos, elapsedNanos, frameIntervalNanos, remainingNanos;

	public void setGame(GameManager game){
		this.game = game;
		painter = this.game.viewport;
		renderState = this.game.gameLogic;
		scene = this.game.adManager;
		spriteSet = this.game.gestureHandler;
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
			remainingNanos = frameIntervalNanos - elapsedNanos;
		} while(remainingNanos > 0);
		lastFrameNanos = System.nanoTime();

		if(scene != null)
			scene.showExitAd();

		if (renderState.introRunning) {
			renderState.drawIntro();
			game.multiTouchHandler.update();
		} else if (game.isActive) {
			renderState.clearPendingTasks();
			if(renderState.inputEnabled) {
				renderState.drawFrame();
			}else{
				spriteSet.update();
				renderState.onPauseGame();
				spriteSet.draw();
				game.multiTouchHandler.update();
				renderState.drawFingerHint();
				// Black out the area around the game screen.
				painter.setColor(0,0,0,255);
				painter.drawFilledRect(-100-GameManager.viewMarginX, -100-GameManager.viewMarginY, GameManager.viewWidth+200, 100);
				painter.drawFilledRect(GameManager.gameWidth+GameManager.viewMarginX, -100-GameManager.viewMarginY, 100, GameManager.viewHeight+200);
				painter.drawFilledRect(-100-GameManager.viewMarginX, GameManager.gameHeight+GameManager.viewMarginY, GameManager.viewWidth+200, 100);
				painter.drawFilledRect(-100-GameManager.viewMarginX, -100-GameManager.viewMarginY, 100, GameManager.viewHeight+200);
			}
		} else {
			painter.setColor(255, 255, 255, 255);
			painter.drawFilledRect(-100-GameManager.viewMarginX, -100-GameManager.viewMarginY, GameManager.viewWidth+200, GameManager.viewHeight+200);
		}
	}

	@Override public void onSurfaceChanged(GL10 gl, int width, int height) {
		DebugLog.log(" onSurfaceChanged ", width, height);

		GameManager.gl11 = (GL11) gl;
		GameManager.screenWidth = width;
		GameManager.screenHeight = height;

		GameManager.gl11.glViewport(0, 0, width, height);

		game.viewport.init();
		if((game.soundManager != null) && game.isActive) {
			game.soundManager.resume();
		}
	}

	@Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		DebugLog.log(" onSurfaceCreated ");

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
		if(renderState.opBanner != null)
			renderState.opBanner.reload(activity);
		if(renderState.bigLogo != null)
			renderState.bigLogo.reload(activity);
		if(renderState.extraSprite != null)
			renderState.extraSprite.reload(activity);
		if(renderState.fingerSprite != null)
			renderState.fingerSprite.reload(activity);
		if(renderState.cardButtonSprite != null)
			renderState.cardButtonSprite.reload(activity);
		renderState.updateSprites(0, null, -1);

		if(game.viewport.numberGlyph != null)
			game.viewport.refreshDebugGlyph();

		for(int i = 0; i < game.config.cardCount; ++i) {
			if(game.gestureHandler.cardTextures != null) {
				if(game.gestureHandler.cardTextures[i] != null) {
					game.gestureHandler.reset();
					break;
				}
			}
		}

		if(game.multiTouchHandler.dialogTexture != null)
			game.multiTouchHandler.dialogTexture.reload(activity);
		game.multiTouchHandler.releaseTextures();

		frameIntervalNanos = (long)Math.floor((double)TimeUnit.SECONDS.toNanos(1)/game.config.frameRate);
	}
}
