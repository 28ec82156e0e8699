/*
 * Runs two overlays that update draws each frame: a modal message dialog taken from the data
 * manager's pendingMessage, and a full-screen panel that shows up to two apps picked from two
 * downloaded ad lists. The list, icon and init callbacks move a per-source loadStatus forward.
 * Once both sources have settled, one ad per source is picked and its icon is fetched, and the
 * panel then animates in with a close button that plays an exit slide. onTouchEvent records
 * presses into touchPos and dragPos, which both draw methods read and update clears after each
 * frame. attachHost must run first, since it wires the helpers and starts the first list request.
 */
package jp.obdeTia;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class OpAdPanel {
	/**
	 * These helpers are copied from the host in attachHost, and every drawing or settings access
	 * goes through them, so they are null until then.
	 */
	private GameManager host;
	private TextRenderer canvas;
	private AppHelper prefs;
	private Collision hitTester;
	private GameScreen screen;
	/**
	 * Rows of {x, y, width, height, padding} into dialogTexture, which this class only reads. Row
	 * 0 is the dialog panel half and the other rows are button sprites chosen through
	 * buttonSprites. The fifth value is subtracted from the text width allowed on that sprite.
	 */
	public int spriteRects[][] = new int[10][5];
	public Texture dialogTexture = null;
	/**
	 * Regions {x, y, width, height} of bannerTexture. Row 0 is drawn as the panel's mirrored
	 * quarters and row 1 as the outer frame quarter. Rows 2 and 7 are the close button for each
	 * language, rows 3 and 4 are labels on the panel's top and bottom edges, rows 5 and 6 are the
	 * isNew marks, and row 8 is an edge strip. Most rows are drawn at half their pixel size.
	 */
	private int atlasRects[][] = {
			{1, 1, 292, 226},
			{294, 76, 165, 136},
			{294, 1, 193, 74},
			{1, 228, 198, 57},
			{1, 286, 198, 57},
			{1, 344, 122, 37},
			{124, 344, 96, 37},
			{1, 382, 193, 74},
			{201, 229, 98, 98}
	};
	/**
	 * Vertical shift applied to the panel body, its icons and the icon hit rectangles; it is only
	 * read here.
	 */
	public int offsetY;
	/**
	 * Draws one atlasRects region of bannerTexture into the given box; callers pass negative sizes
	 * to draw mirrored halves and quarters.
	 */
	private void drawAtlasSprite(int index, float posX, float posY, float sizeW, float sizeH) {
		canvas.drawGlyphRaw(bannerTexture, posX, posY, sizeW, sizeH, atlasRects[index][0], atlasRects[index][1], atlasRects[index][2], atlasRects[index][3]);
	}
	/**
	 * posX and posY give the top-left corner, and the region is drawn at half its pixel size. For
	 * example, row 2 (193 by 74) becomes 96 by 37 after integer division.
	 */
	private void drawAtlasCentered(int index, float posX, float posY) {
	  drawAtlasSprite(index, posX, posY, atlasRects[index][2] / 2, atlasRects[index][3] / 2);
	}
	/**
	 * Same as drawAtlasSprite but reads spriteRects and dialogTexture, so dialogTexture must be
	 * loaded first.
	 */
	private void drawSprite(int index, float posX, float posY, float sizeW, float sizeH) {
		canvas.drawGlyphRaw(dialogTexture, posX, posY, sizeW, sizeH, spriteRects[index][0], spriteRects[index][1], spriteRects[index][2], spriteRects[index][3]);
	}
	/**
	 * Banner state. 0 means waiting for both lists and 1 means an ad has been picked; after that
	 * it is incremented once per frame while the panel shows, and -1 stops all banner work.
	 * Touches are taken only once it passes 2.
	 */
	public int phase = 0;
	/**
	 * -1 while the panel is open. A close tap sets it to 4 in landscape or 1 in portrait, and it
	 * then counts up each frame until the panel closes.
	 */
	public int exitStage = -1;
	/**
	 * Downloaded icons handed over by onIconLoaded and turned into textures on a later banner
	 * frame.
	 */
	private Drawable iconDrawables[] = new Drawable[2];
	/**
	 * Lays out, animates, hit-tests and draws prefs.pendingMessage, if any. A dialog passes
	 * through opening frames counted by shownFrames, then an idle state with closeFrames -1 in
	 * which a press and release on a button runs its callback. Six closing frames follow, after
	 * which the message and its texture are released.
	 */
	private void drawDialog() {
		if (prefs.pendingMessage == null) {
			return;
		}
		if (dialogTexture == null) {
			// Loaded lazily for each dialog, choosing the image set by language, and deleted again
			// when the dialog finishes closing.
			dialogTexture = new Texture(canvas, host.activity.getApplicationContext(), "dialogimage_" + (GameManager.isJapanese ? "j" : "e"));
		}
		AbstractButtonInfo dialog = prefs.pendingMessage;
		canvas.setDesignSize(0, 0, 100, 100);
		canvas.setOffset(0, 0);
		canvas.textSize = 16;
		// The backdrop ramps in over ten frames: with shownFrames 4 and backdropAlpha 150, the
		// alpha is 4 * 150 / 10 = 60.
		float alpha = dialog.shownFrames > 10 ? 10 : dialog.shownFrames;
		if (dialog.skipBackdropFade) {
			alpha = 10;
		}
		canvas.setColor(0, 0, 0, alpha * dialog.backdropAlpha / 10.0F);
		canvas.drawFilledRect(-GameManager.viewMarginX, -GameManager.viewMarginY, GameManager.viewWidth, GameManager.viewHeight);
		canvas.setColor(255, 255, 255, 255);
		// On the first frame only, buttons with a non-null label are laid out in a row centred on
		// the screen, each taking half its sprite width. For example, sprites 200 and 160 wide
		// give a row 180 wide that starts at gameWidth / 2 - 90.
		if (dialog.closeFrames < 0 && dialog.shownFrames == 0) {
			dialog.touchedButton = -1;
			touchPos = GameManager.createVector(0, 0);
			float rowWidth = 0;
			for (int i = 0; i < 3; ++i) {
				if (dialog.labels[i] == null) {
					continue;
				}
				rowWidth += spriteRects[dialog.buttonSprites[i]][2] / 2;
			}
			float buttonX = GameManager.gameWidth / 2 - rowWidth / 2;
			for (int i = 0; i < 3; ++i) {
				if (dialog.labels[i] == null) {
					continue;
				}
				dialog.buttonLefts[i] = buttonX;
				buttonX += spriteRects[dialog.buttonSprites[i]][2] / 2;
			}
		}
		if (dialog.closeFrames < 0) {
			// touchFrames counts frames since a button was pressed and stays at -1 while none is
			// pressed.
			if (dialog.touchFrames >= 0) {
				dialog.touchFrames++;
			}
			if (dialog.touchedButton < 0) {
				if (touchActive) {
					for (int i = 0; i < 3; ++i) {
						if (dialog.labels[i] == null) {
							continue;
						}
						// The button row sits a quarter of the panel sprite's height below the
						// dialog centre, plus panelY and buttonRowY. The drawing below uses this
						// same origin, so hits match what is shown.
						if (hitTester.pointInRect(
								touchPos.posX, touchPos.posY,
								dialog.buttonLefts[i],
								dialog.panelY + dialog.buttonRowY + GameManager.gameHeight / 2 + spriteRects[0][3] / 2 / 2,
								spriteRects[dialog.buttonSprites[i]][2] / 2, spriteRects[dialog.buttonSprites[i]][3] / 2)) {
							dialog.touchedButton = i;
							dialog.touchFrames = 0;
						}
					}
				}
			}
			// Dragging more than 50 units outside the pressed button's rectangle on any side
			// cancels the press. dragPos is (0, 0) only after a release, so that case is excluded
			// here.
			if (dialog.touchedButton >= 0 && dragPos.posX > 0 && dragPos.posY > 0) {
				if (!hitTester.pointInRect(
						dragPos.posX, dragPos.posY,
						dialog.buttonLefts[dialog.touchedButton] - 50,
						dialog.panelY + dialog.buttonRowY + GameManager.gameHeight / 2 + spriteRects[0][3] / 2 / 2 - 50,
						spriteRects[dialog.buttonSprites[dialog.touchedButton]][2] / 2 + 100, spriteRects[dialog.buttonSprites[dialog.touchedButton]][3] / 2 + 100)) {
					dialog.touchedButton = -1;
					dialog.touchFrames = -1;
				}
			}
			// dragPos reset to (0, 0) by onTouchEvent marks the release, so a press held within
			// range fires its button: 0 cancel, 1 accept, 2 neutral.
			if (dialog.touchedButton >= 0 && dragPos.posX == 0 && dragPos.posY == 0) {
				host.soundManager.play(screen.clickSoundId);
				if (dialog.touchedButton == 0) {
					dialog.onCancel();
				}
				if (dialog.touchedButton == 1) {
					dialog.onAccept();
				}
				if (dialog.touchedButton == 2) {
					dialog.onNeutral();
				}
				if (!dialog.staysShown) {
					prefs.messageShown = false;
				}
				// A callback may replace pendingMessage with a new dialog; in that case this one
				// is abandoned without starting the new one's closing animation.
				if (dialog != prefs.pendingMessage) {
					return;
				}
				dialog.closeFrames = 0;
			}
		}
		// Everything from here is drawn each frame, including during the close animation, with
		// alpha and scale from getDialogAlpha and getDialogScale pivoting at the screen centre.
		canvas.setColor(255, 255, 255, getDialogAlpha());
		float scale = getDialogScale();
		canvas.setDesignSize(GameManager.gameWidth / 2, GameManager.gameHeight / 2, scale, scale);
		canvas.setOffset(0, dialog.panelY + GameManager.gameHeight / 2 - spriteRects[0][3] / 2 / 2);
		// The panel is the left-half sprite drawn once as is and once mirrored to its right, so
		// the whole panel is as wide as the sprite's pixel width.
		drawSprite(0, GameManager.gameWidth / 2 - spriteRects[0][2] / 2, 0, spriteRects[0][2] / 2, spriteRects[0][3] / 2);
		drawSprite(0, GameManager.gameWidth / 2 + spriteRects[0][2] / 2, 0, -spriteRects[0][2] / 2, spriteRects[0][3] / 2);
		{
			// Lines are split keeping empty ones, so a blank line still advances the 20-unit line
			// spacing. Lines wider than the panel minus its padding are squeezed horizontally; a
			// 300-wide line under a 250 limit gets scale 250 / 300.
			String lines[] = dialog.message.split("\n", -1);
			for (int i = 0; i < lines.length; ++i) {
				if (lines[i].equals("")) {
					continue;
				}
				float sizeW = canvas.getTextWidth(lines[i]);
				float lineScale;
				if (sizeW > spriteRects[0][2] / 2 * 2 - spriteRects[0][4]) {
					lineScale = (spriteRects[0][2] / 2 * 2 - spriteRects[0][4]) / sizeW;
				} else {
					lineScale = 1;
				}
				// The text texture comes from the renderer's glyph cache through findSlot and is
				// drawn at its own pixel size, with only its width scaled.
				Texture textTexture = canvas.glyphs[canvas.findSlot(lines[i])];
				canvas.drawGlyphRaw(
						textTexture,
						GameManager.gameWidth / 2 - sizeW * lineScale / 2, dialog.messageY + i * 20,
						lineScale * textTexture.getWidth(), textTexture.getHeight(),
						0, 0, textTexture.getWidth(), textTexture.getHeight());
			}
		}
		canvas.setOffset(0, dialog.panelY + dialog.buttonRowY + GameManager.gameHeight / 2 + spriteRects[0][3] / 2 / 2);
		// Buttons breathe between 0.98 and 1.02 of their size over a 72-frame cycle, at 5 degrees
		// per frame.
		float pulse = (100 + FloatMath.sin(dialog.shownFrames * 5 * 3.1415927F / 180) * 2) / 100;
		for (int i = 0; i < 3; ++i) {
			if (dialog.labels[i] == null) {
				continue;
			}
			int button = dialog.buttonSprites[i];
			// During opening the buttons keep the fading panel colour. After 15 idle frames the
			// pressed button is dimmed to alpha 100 and the others are drawn opaque.
			if (dialog.closeFrames == -1 && dialog.shownFrames > 15) {
				if (dialog.touchedButton >= 0 && dialog.touchedButton == i) {
					canvas.setColor(255, 255, 255, 100);
				} else {
					canvas.setColor(255, 255, 255, 255);
				}
			}
			// A fresh press stays dimmed for its first ten frames, whatever the opening state.
			if (dialog.touchFrames < 10 && dialog.touchedButton == i) {
				canvas.setColor(255, 255, 255, 100);
			}
			// Shifting by a quarter of the sprite width times (1 - pulse) keeps the button centred
			// while it scales: a 200-wide sprite at pulse 1.02 draws 102 wide and moves left by 1.
			float buttonX = dialog.buttonLefts[i] + spriteRects[button][2] / 4 * (1 - pulse);
			float buttonY = 0 + spriteRects[button][3] / 4 * (1 - pulse);
			drawSprite(button, buttonX, buttonY, spriteRects[button][2] / 2 * pulse, spriteRects[button][3] / 2 * pulse);
			// An empty label draws the bare button. Other labels are fitted to the button's drawn
			// width minus its padding and centred on it.
			if (dialog.labels[i].equals("")) {
				continue;
			}
			float sizeW = canvas.getTextWidth(dialog.labels[i]);
			float labelScale;
			if (sizeW > spriteRects[button][2] / 2 - spriteRects[button][4]) {
				labelScale = (spriteRects[button][2] / 2 - spriteRects[button][4]) / sizeW;
			} else {
				labelScale = 1;
			}
			float sizeH = canvas.getTextHeight(dialog.labels[i]);
			Texture textTexture = canvas.glyphs[canvas.findSlot(dialog.labels[i])];
			canvas.drawGlyphRaw(
					textTexture,
					buttonX + spriteRects[button][2] / 2 * pulse / 2 - sizeW * pulse * labelScale / 2,
					buttonY + spriteRects[button][3] / 2 * pulse / 2 - sizeH * pulse / 2,
					labelScale * textTexture.getWidth(), textTexture.getHeight(),
					0, 0, textTexture.getWidth(), textTexture.getHeight());
		}
		// shownFrames advances every frame, also while closing, so the pulse keeps running;
		// renderer settings are then restored for the rest of the frame.
		dialog.shownFrames++;
		canvas.setDesignSize(0, 0, 100, 100);
		canvas.setOffset(0, 0);
		canvas.textSize = 20;
		// closeFrames runs from 0 to 6. On the frame it reaches 6 the dialog is dropped and its
		// texture deleted, so the last alpha drawn, for closeFrames 6, is 0.
		if (dialog.closeFrames >= 0) {
			if (dialog.closeFrames++ == 6) {
				prefs.pendingMessage = null;
				dialogTexture.delete();
				dialogTexture = null;
			}
		}
	}
	/**
	 * Source tag passed with every request for the first list and its icons.
	 */
	private static final String houseSource = "akunososhiki";
	/**
	 * One picked ad per source: index 0 comes from host.adEntries and index 1 from
	 * host.opAdEntries, and adIcons holds the matching icon textures.
	 */
	private AdEntry opAds[] = new AdEntry[2];
	private Texture adIcons[] = new Texture[2];
	/**
	 * Atlas texture for the whole panel, loaded on the first panel frame from the opadimage
	 * resource.
	 */
	private Texture bannerTexture;
	/**
	 * Picks one ad per source, rotating through each list across runs. The stored cycle index is
	 * passed to pickAd and saved plus one, and it restarts at 0 when the list size differs from
	 * the saved count. For example, a saved cycle of 3 with an unchanged size picks with 3 and
	 * stores 4. Sources whose pick is null are marked failed. If both fail the banner is disabled;
	 * otherwise icons are requested for the sources still at 1.
	 */
	private void loadOpAdIcons() {
		DebugLog.log("loadOpAdIconImage()", loadStatus[0], loadStatus[1]);
		for (int i = 0; i < 2; ++i) {
			ArrayList entries = i == 0 ? host.adEntries : host.opAdEntries;
			int cycle = 0;
			Number storedCycle = prefs.readNumberFile("opAdSycle" + i);
			if (storedCycle != null) {
				cycle = storedCycle.intValue();
			}
			Number storedCount = prefs.readNumberFile("opAdAllAppNum" + i);
			if (storedCount != null) {
				if (storedCount.intValue() != entries.size()) {
					cycle = 0;
				}
			}
			opAds[i] = AdRequestController.pickAd(entries, cycle, 1, "opAd");
			DebugLog.log("opAdData", i, opAds[i], entries.size());
			if (opAds[i] == null) {
				loadStatus[i] = -1;
			}
			prefs.saveInt("opAdSycle" + i, ++cycle);
			prefs.saveInt("opAdAllAppNum" + i, entries.size());
		}
		if (loadStatus[0] == -1 && loadStatus[1] == -1) {
			phase = -1;
		} else {
			DebugLog.log("loadOpAdIconImageloadOpAdIconImageloadOpAdIconImage", loadStatus[0], loadStatus[1]);
			if (loadStatus[0] == 1) {
			  new AdRequestController(host).fetchOpAdIcon(houseSource, opAds[0].key, false);
			}
			if (loadStatus[1] == 1) {
			  new AdRequestController(host).fetchOpAdIcon("goodia", opAds[1].key, false);
			}
			phase = 1;
		}
	}
	/**
	 * Frees the atlas and icon textures and forgets the picked ads; phase -1 makes
	 * updateAndDrawBanner return immediately from then on.
	 */
	private void resetAds() {
		if (bannerTexture != null) {
			bannerTexture.delete();
		}
		bannerTexture = null;
		for (int i = 0; i < 2; ++i) {
			opAds[i] = null;
			if (adIcons[i] != null) {
				adIcons[i].delete();
			}
			adIcons[i] = null;
			iconDrawables[i] = null;
		}
		phase = -1;
	}
	/**
	 * Drives the banner each frame. While phase is 0 it waits for both sources to settle before
	 * picking ads. Whenever screen.opBanner is null, it builds textures from delivered icons and
	 * settles each source to 2 (icon ready) or -1 (row dropped). It gives up if both rows are
	 * dropped; otherwise it advances phase and handles taps and drawing.
	 */
	private void updateAndDrawBanner() {
		if (phase < 0) return;
		if (phase == 0) {
			// Zero means a source is still loading, so both must be nonzero; loadOpAdIcons moves
			// phase to 1 or -1, so it runs once.
			if (loadStatus[0] != 0 && loadStatus[1] != 0) {
				loadOpAdIcons();
			}
		}
		if (screen.opBanner == null) {
			for (int i = 0; i < 2; ++i) {
				// Each icon is copied to a mutable ARGB_8888 bitmap before becoming a texture. A
				// failed texture marks the source -2, which the next step turns into a dropped
				// row.
				if (adIcons[i] == null && iconDrawables[i] != null) {
					Bitmap bitmap = ((BitmapDrawable)iconDrawables[i]).getBitmap();
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
					adIcons[i] = new Texture(host.viewport, bitmap);
					if (adIcons[i].failed) {
						adIcons[i] = null;
						iconDrawables[i] = null;
						loadStatus[i] = -2;
					} else {
						loadStatus[i] = 2;
					}
				}
			}
			// Any source without a ready icon at this point, including one whose icon has not
			// arrived yet, loses its row.
			if (loadStatus[0] != 2) {
				loadStatus[0] = -1;
				opAds[0] = null;
			}
			if (loadStatus[1] != 2) {
				loadStatus[1] = -1;
				opAds[1] = null;
			}
			if (loadStatus[0] < 0 && loadStatus[1] < 0) {
				resetAds();
				return;
			}
			phase++;
			// First panel frame: load the atlas, and abandon the whole banner if that fails.
			if (bannerTexture == null) {
				bannerTexture = new Texture(canvas, host.activity.getApplicationContext(), "opadimage");
				if (bannerTexture.failed) {
					resetAds();
					return;
				}
				// When exactly one row is empty, the ad manager gets a single 60 by 60 rectangle
				// over that row, with the renderer margins and offsetY added. It sits on row 0 by
				// default and moves 100 down to row 1 when opAds[1] is missing.
				if (loadStatus[0] < 0 || loadStatus[1] < 0) {
					float iconRects[][] = {
							{GameManager.gameWidth / 2 - atlasRects[0][2] / 2 + 20 + canvas.marginX,
							GameManager.gameHeight / 2 - atlasRects[0][3] / 2 + 33 + offsetY + canvas.marginY,
									60, 60
							}
					};
					if (opAds[1] == null) {
						iconRects[0][1] += 100;
					}
					host.adManager.setIconRects(iconRects, 1);
				}
				DebugLog.log("setBannerHidden");
				// The ad manager's banner 0 is hidden while the panel is up, and the call is
				// repeated every 60 frames of phase.
				host.adManager.setBannerHidden(0, true);
			}
			if ((phase % 60) == 0) {
				host.adManager.setBannerHidden(0, true);
			}
			{
				// offsetX is the height of the bars along the top and bottom of the screen: 20 in
				// landscape, and viewMarginY + 50 in portrait.
				float offsetX = 20;
				if (host.isPortrait) {
					offsetX = GameManager.viewMarginY + 50;
				}
				if (touchActive) {
					// The close hit box is the close sprite's drawn size plus 20, reaching the
					// right edge just below the top bar.
					if (hitTester.pointInRect(
							touchPos.posX, touchPos.posY,
							GameManager.gameWidth + GameManager.viewMarginX - atlasRects[2][2] / 2 - 20,
							-GameManager.viewMarginY + offsetX,
							atlasRects[2][2] / 2 + 20, atlasRects[2][3] / 2 + 20)) {
						// Landscape starts the countdown at 4, so the panel closes on the next
						// frame. Portrait starts at 1 and plays four frames of the slide-out
						// first.
						if (!host.isPortrait) {
							exitStage = 4;
						} else {
							exitStage = 1;
						}
						host.soundManager.play(screen.clickSoundId);
						host.adManager.dismiss();
					}
					for (int i = 0; i < 2; ++i) {
						// Icon taps use the same 60 by 60 slots as the drawn icons, one row per
						// source 100 units apart; a tap on an empty row does nothing.
						if (hitTester.pointInRect(touchPos.posX, touchPos.posY,
										GameManager.gameWidth / 2 - atlasRects[0][2] / 2 + 20,
										GameManager.gameHeight / 2 - atlasRects[0][3] / 2 + 33 + i * 100 + offsetY,
										60, 60)) {
									if (opAds[i] != null) {
										prefs.openUrl(host.storeUrl + opAds[i].packageId);
										new AdRequestController(host).sendAdClick(opAds[i].key, "opAd");
									}
								}
					}
				}
				// Post-increment: exitStage 5 or more on entry closes the panel, shows banner 0
				// again and skips drawing.
				if (exitStage >= 0) {
					if (exitStage++ > 4) {
						phase = -1;
						resetAds();
						host.adManager.setBannerHidden(0, false);
						return;
					}
				}
				canvas.setDesignSize(0, 0, 100, 100);
				canvas.setOffset(0, 0);
				canvas.textSize = 12;
				// The grey backdrop fades with exitStage, using integer division: alpha 180 while
				// idle (exitStage -1), 90 at exitStage 2 and 0 at 5.
				canvas.setColor(90, 90, 90, 180 - (exitStage + 1) * 180 / 6);
				canvas.drawFilledRect(-GameManager.viewMarginX, -GameManager.viewMarginY, GameManager.viewWidth, GameManager.viewHeight);
				if (host.isPortrait) {
					canvas.setOffset(0, offsetY);
				}
				if (exitStage >= 0) {
					// The bars shrink quadratically during the exit: exitStage 3 takes 90 off
					// their height, and exitStage 5 takes 250.
					offsetX -= exitStage * exitStage * 10;
				}
				canvas.setColor(0, 0, 0, 255);
				// black bars above and below the panel
				canvas.drawFilledRect(-GameManager.viewMarginX, -GameManager.viewMarginY - 200, GameManager.viewWidth, 200 + offsetX);
				canvas.drawFilledRect(-GameManager.viewMarginX, GameManager.gameHeight + GameManager.viewMarginY - offsetX, GameManager.viewWidth, 200 + offsetX);
				canvas.setColor(255, 255, 255, 255);
				// Blend mode 5 draws the edge strip along the inner edge of each bar, with the
				// lower one mirrored by its negative height.
				canvas.setBlendMode(5);
				drawAtlasSprite(8, -GameManager.viewMarginX, -GameManager.viewMarginY + offsetX, GameManager.viewWidth, 10);
				drawAtlasSprite(8, -GameManager.viewMarginX, GameManager.gameHeight + GameManager.viewMarginY - offsetX, GameManager.viewWidth, -10);
				canvas.setBlendMode(0);
				// The close sprite pulses between 98 and 102 around the top-right corner over 30
				// frames, and which sprite is used depends on the language.
				canvas.setDesignSize(GameManager.gameWidth + GameManager.viewMarginX, -GameManager.viewMarginY + offsetX,
						100 + FloatMath.sin(phase * 3.1415927F / 15) * 2,
						100 + FloatMath.sin(phase * 3.1415927F / 15) * 2);
				{
						drawAtlasCentered(GameManager.isJapanese ? 2 : 7,
											GameManager.gameWidth + GameManager.viewMarginX - atlasRects[2][2] / 2, -GameManager.viewMarginY + offsetX);
				}
				canvas.setDesignSize(0, 0, 100, 100);
				// While exiting, only the backdrop, the bars and the close button are drawn, and
				// the renderer state is restored before returning.
				if (exitStage >= 0) {
					canvas.textSize = 20;
					canvas.setOffset(0, 0);
					return;
				}
				canvas.setOffset(0, offsetY);
				canvas.setBlendMode(3);
				// panel frame corners, mirrored into all four quadrants
				drawAtlasSprite(1, GameManager.gameWidth / 2 + atlasRects[1][2], GameManager.gameHeight / 2 - atlasRects[1][3], -atlasRects[1][2], atlasRects[1][3]);
				drawAtlasSprite(1, GameManager.gameWidth / 2 - atlasRects[1][2], GameManager.gameHeight / 2 - atlasRects[1][3], atlasRects[1][2], atlasRects[1][3]);
				drawAtlasSprite(1, GameManager.gameWidth / 2 + atlasRects[1][2], GameManager.gameHeight / 2 + atlasRects[1][3], -atlasRects[1][2], -atlasRects[1][3]);
				drawAtlasSprite(1, GameManager.gameWidth / 2 - atlasRects[1][2], GameManager.gameHeight / 2 + atlasRects[1][3], atlasRects[1][2], -atlasRects[1][3]);
				canvas.setBlendMode(0);
				// The panel body is four half-size quarters of atlas row 0 mirrored around the
				// centre, making a 292 by 226 panel; the left and lower quarters are shifted by
				// one unit.
				drawAtlasSprite(0, GameManager.gameWidth / 2 + atlasRects[0][2] / 2, GameManager.gameHeight / 2 - atlasRects[0][3] / 2,
						-atlasRects[0][2] / 2, atlasRects[0][3] / 2);
				drawAtlasCentered(0, GameManager.gameWidth / 2 - atlasRects[0][2] / 2 + 1, GameManager.gameHeight / 2 - atlasRects[0][3] / 2);
				drawAtlasSprite(0, GameManager.gameWidth / 2 + atlasRects[0][2] / 2, GameManager.gameHeight / 2 + atlasRects[0][3] / 2 + 1,
						-atlasRects[0][2] / 2, -atlasRects[0][3] / 2);
				drawAtlasSprite(0, GameManager.gameWidth / 2 - atlasRects[0][2] / 2 + 1, GameManager.gameHeight / 2 + atlasRects[0][3] / 2 + 1,
						atlasRects[0][2] / 2, -atlasRects[0][3] / 2);
				canvas.typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
				// Each row shows up to three description lines from the picked ad in the current
				// language. They are 20 units apart, start 35 below the panel top, and sit 100
				// further down for row 1.
				for (int i = 0; i < 2; ++i) {
					canvas.setColor(255, 255, 0, 255);
					for (int t = 0; t < 3; ++t) {
						String title;
						if (opAds[i] == null) {
							if (t == 1) {
								// A row with no ad shows only this fixed middle line.
								title = "ほしぞらスタジオオススメ!!";
							} else {
								title = null;
							}
						} else {
							title = opAds[i].descriptions[GameManager.isJapanese ? 0 : 1][t];
						}
						if (title == null || title.equals("")) {
							continue;
						}
						float sizeW = canvas.getTextWidth(title);
						float scale = 1.0f;
						// Titles wider than 190 are squeezed horizontally; a 250-wide title gets
						// scale 0.76.
						if (sizeW > 190) {
							scale = 190 / sizeW;
						}
						Texture textTexture = canvas.glyphs[canvas.findSlot(title)];
						canvas.drawGlyphRaw(
								textTexture,
								GameManager.gameWidth / 2 - 60, GameManager.gameHeight / 2 - atlasRects[0][3] / 2 + 35 + t * 20 + i * 100,
								scale * textTexture.getWidth(), textTexture.getHeight(),
								0, 0, textTexture.getWidth(), textTexture.getHeight());
					}
					canvas.setColor(255, 255, 255, 255);
					// Icons pulse around their own centre, 30 units into the 60 by 60 slot, over a
					// 40-frame cycle.
					canvas.setDesignSize(GameManager.gameWidth / 2 - atlasRects[0][2] / 2 + 20 + 30,
							GameManager.gameHeight / 2 - atlasRects[0][3] / 2 + 33 + i * 100 + 30,
							100 + FloatMath.sin(phase * 3.1415927F / 20) * 2,
							100 + FloatMath.sin(phase * 3.1415927F / 20) * 2);
					if (adIcons[i] != null) {
						canvas.drawGlyphRaw(adIcons[i],
								GameManager.gameWidth / 2 - atlasRects[0][2] / 2 + 20,
								GameManager.gameHeight / 2 - atlasRects[0][3] / 2 + 33 + i * 100,
								60, 60, 0, 0, adIcons[i].size.width, adIcons[i].size.height);
					}
					canvas.setDesignSize(0, 0, 100, 100);
				}
				canvas.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
				drawAtlasCentered(3, GameManager.gameWidth / 2 - atlasRects[3][2] / 4,
						GameManager.gameHeight / 2 - atlasRects[0][3] / 2 - 5);
				// The lower label falls back to atlas row 3 when the second row has no ad.
				drawAtlasCentered(opAds[1] != null ? 4 : 3, GameManager.gameWidth / 2 - atlasRects[4][2] / 4,
						GameManager.gameHeight / 2 + atlasRects[0][3] / 2 - atlasRects[4][3] / 2);
				// In portrait the isNew marks are shifted 20 units to the right.
				if (host.isPortrait) {
					canvas.setOffset(20, offsetY);
				}
				if (opAds[0] != null && opAds[0].isNew) {
						drawAtlasCentered(GameManager.isJapanese ? 5 : 6,
								GameManager.gameWidth / 2 - atlasRects[0][2] / 2 - 20, GameManager.gameHeight / 2 - atlasRects[0][3] / 2 + 7);
				}
				if (opAds[1] != null && opAds[1].isNew) {
					drawAtlasCentered(GameManager.isJapanese ? 5 : 6,
							GameManager.gameWidth / 2 - atlasRects[0][2] / 2 - 20, GameManager.gameHeight / 2 + atlasRects[0][3] / 2 - 22);
				}
				canvas.textSize = 20;
			}
			canvas.setOffset(0, 0);
		}
	}
	/**
	 * Runs one frame: the dialog first, then the banner. The pending press is then cleared, so
	 * each press is seen for a single frame by both.
	 */
	public void update() {
		drawDialog();
		updateAndDrawBanner();
		touchActive = false;
	}
	/**
	 * Per source: 0 loading, 1 list ready, 2 icon texture ready, -1 no ad or list failed, -2 icon
	 * failed.
	 */
	private int loadStatus[] = new int[2];
	/**
	 * Keeps the icon only while the source is still waiting at 1, so an icon that arrives after
	 * the source was dropped is ignored.
	 */
	public void onIconLoaded(Drawable icon, int source, boolean usePlainServer) {
		DebugLog.log("onPostExecuteDrawable");
		if (loadStatus[source] == 1) {
			iconDrawables[source] = icon;
		}
	}
	/**
	 * Handles request failures, told apart by tag. A failed request for source 0 with
	 * usePlainServer false is repeated with the flag true. A second failure, or any failure for
	 * source 1, marks the source failed, and a failed list for source 0 also disables the banner.
	 */
	public void onInitCallback(String tag, int source, boolean usePlainServer) {
		if (tag.equals("initWithGetOpAd")) {
			if (source == 0) {
				if (!usePlainServer) {
				  new AdRequestController(host).fetchOpAdCsv(OpAdPanel.houseSource, true);
				} else {
					loadStatus[source] = -1;
					phase = -1;
				}
			} else {
				loadStatus[source] = -1;
			}
		} else if (tag.equals("initWithGetOpAdIconImage")) {
			if (source == 0) {
				if (!usePlainServer && opAds[0] != null) {
				  new AdRequestController(host).fetchOpAdIcon(OpAdPanel.houseSource, opAds[0].key, true);
				} else {
					loadStatus[source] = -2;
				}
			} else {
				loadStatus[source] = -2;
			}
		}
	}
	/**
	 * Parses a ';'-separated list whose first row names the columns; each later row becomes a map
	 * from column name to value. For example, header appName;packageName;isNew with row A;p.q;1
	 * gives an entry flagged new. Rows longer than the header are skipped, and null values become
	 * empty strings.
	 */
	public void onAdListLoaded(ArrayList<String> lines, int source, boolean usePlainServer) {
		ArrayList<String[]> rows = host.dataManager.splitList(lines, ";");
		for (int j = 1; rows != null && j < rows.size(); ++j) {
			String[] row = rows.get(j);
			if (row == null || row.length == 0 || rows.get(0) == null || rows.get(0).length < row.length) {
				continue;
			}
			HashMap fields = new HashMap();
			for (int k = 0; k < row.length; ++k) {
				String value = row[k];
				if (value == null) {
					value = "";
				}
				if (rows.get(0)[k] != null) {
					fields.put(rows.get(0)[k], value);
				}
			}
			if (fields.size() > 0) {
				// Entries from source 1 are forced to count as op ads and never as banners.
				if (source == 1) {
					fields.put("isOpAd", "1");
					fields.put("isBanner50", "0");
					fields.put("isBanner250", "0");
				}
				AdEntry item = new AdEntry((String)fields.get("appName"), (String)fields.get("packageName"),
						(String)fields.get("descriptionJP0"), (String)fields.get("descriptionJP1"), (String)fields.get("descriptionJP2"),
						(String)fields.get("descriptionEN0"), (String)fields.get("descriptionEN1"), (String)fields.get("descriptionEN2"),
						(String)fields.get("viewNum"),
						hasFlag(fields, "isNew", "1"), hasFlag(fields, "isForce", "1"),
						hasFlag(fields, "isOpAd", "1"), hasFlag(fields, "isBanner50", "1"), hasFlag(fields, "isBanner250", "1"),
						(String)fields.get("iconInterval"),
						(String)fields.get("descriptionIconJP0"), (String)fields.get("descriptionIconJP1"), (String)fields.get("descriptionIconJP2"),
						(String)fields.get("descriptionIconEN0"), (String)fields.get("descriptionIconEN1"), (String)fields.get("descriptionIconEN2")
				);
				// installed is set when the package is found on the device, and it is always
				// cleared in dev mode.
				if (host.dataManager.findInstalledPackages((String)fields.get("packageName"), true).size() > 0) {
					item.installed = true;
				}
				if (GameSettings.devMode) {
					item.installed = false;
				}
				if (source == 0) {
					host.adEntries.add(item);
				} else {
					host.opAdEntries.add(item);
				}
			}
		}
		// A non-empty list marks the source ready, and success of the first list is what requests
		// the second one. An empty first list is requested again with the flag true before the
		// banner is disabled; an empty second list only marks source 1 failed.
		if ((source == 0 && host.adEntries.size() > 0) || (source == 1 && host.opAdEntries.size() > 0)) {
			loadStatus[source] = 1;
			if (source == 0) {
			  new AdRequestController(host).fetchOpAdCsv("goodia", false);
			}
		} else {
			if (source == 0 && !usePlainServer) {
			  new AdRequestController(host).fetchOpAdCsv(OpAdPanel.houseSource, true);
			} else {
				if (source == 0 && usePlainServer) {
					loadStatus[source] = -1;
					phase = -1;
				} else {
					loadStatus[source] = -1;
				}
			}
		}
	}
	/**
	 * A flag counts as set only on an exact string match; a missing key or a null map reads as
	 * false.
	 */
	private boolean hasFlag(HashMap fields, String key, String flagValue) {
		if (fields == null) {
			return false;
		}
		String value = (String)fields.get(key);
		if (value == null) {
			return false;
		}
		return value.equals(flagValue);
	}
	boolean touchActive = false;
	/**
	 * Must run before update or any callback, since every other method goes through these helpers;
	 * it also starts the first list request.
	 */
	public void attachHost(GameManager host) {
		this.host = host;
		this.screen = host.gameLogic;
		this.prefs = host.dataManager;
		this.canvas = host.viewport;
		this.hitTester = host.collision;
		fetchOpAdList();
	}
	private void fetchOpAdList() {
	  new AdRequestController(host).fetchOpAdCsv(houseSource, false);
	}
	/**
	 * touchPos holds where the latest accepted press began. dragPos follows the pointer and is
	 * reset to (0, 0) on release, which drawDialog reads as the button release.
	 */
	PointF touchPos = new PointF(0.0F, 0.0F), dragPos = new PointF(0.0F, 0.0F);
	boolean pointerDown = false;
	public void onTouchEvent(TouchEvent event) {
		final int action = event.action;
		final int count = event.pointerCount;
		// The pointer index comes from the action's index bits, and indices at or beyond the
		// configured maximum are ignored.
		final int targetPointer = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		if (targetPointer >= host.config.maxTouches) {
			return;
		}
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			// Presses are taken only while the panel has shown for more than its first frames or a
			// dialog is pending, so touches made during loading are not kept.
			if (phase > 2 || prefs.pendingMessage != null) {
				PointF point = (PointF)event.points.get(targetPointer);
				dragPos.posX = touchPos.posX = point.posX;
				dragPos.posY = touchPos.posY = point.posY;
				pointerDown = true;
				touchActive = true;
			}
		} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			if (pointerDown) {
				dragPos.posX = 0;
				dragPos.posY = 0;
			}
			PointF point = (PointF)event.points.get(targetPointer);
		} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			if (pointerDown) {
				PointF point = (PointF)event.points.get(targetPointer);
				dragPos.posX = point.posX;
				dragPos.posY = point.posY;
			}
		}
	}
	/**
	 * Opening alpha climbs from about 204 at shownFrames 0 to 255 from shownFrames 14. Closing
	 * drops it linearly with integer maths; closeFrames 3 gives 765 / 6 = 127.
	 */
	public float getDialogAlpha() {
		 if (prefs.pendingMessage == null) {
			 return 0;
		 }
		 float alpha = prefs.pendingMessage == null ? 0 : (prefs.pendingMessage.shownFrames + 1 > 15 ? 15 : prefs.pendingMessage.shownFrames + 1);
		 if (prefs.pendingMessage != null && prefs.pendingMessage.closeFrames >= 0) {
			 return (6 - prefs.pendingMessage.closeFrames) * 255 / 6;
		 }
		 return 200 + alpha * 55 / 15;
	}
	/**
	 * Returns the dialog zoom on the scale where 100 is the neutral setting. Frames 0, 1 and 2 are
	 * fixed at 50, 60 and 90, then a damped wobble settles at 100 once shownFrames reaches 14,
	 * where both sine terms are multiplied by zero. Closing shrinks it by cos(closeFrames * pi /
	 * 15), about 0.31 at closeFrames 6.
	 */
	public float getDialogScale() {
		if (prefs.pendingMessage == null) {
			return 0;
		}
		float scale = prefs.pendingMessage == null ? 0 : (prefs.pendingMessage.shownFrames + 1 > 15 ? 15 : prefs.pendingMessage.shownFrames + 1);
		scale = 50 + FloatMath.sin((scale * 5 * 3.1415927F - 7 - 20) / 20) * (15 - scale) * (15 - scale) / 10 / 3
				+ (15 - scale) * (FloatMath.sin((scale * 5 * 3.1415927F - 7 - 20) / 20) * (15 - scale)) / 20;
		scale *= 2;
		if (prefs.pendingMessage != null && prefs.pendingMessage.shownFrames == 0) {
			scale = 50;
		}
		if (prefs.pendingMessage != null && prefs.pendingMessage.shownFrames == 1) {
			scale = 60;
		}
		if (prefs.pendingMessage != null && prefs.pendingMessage.shownFrames == 2) {
			scale = 90;
		}
		if (prefs.pendingMessage != null && prefs.pendingMessage.closeFrames >= 0) {
			scale *= FloatMath.cos(prefs.pendingMessage.closeFrames * 3.1415927F / 15);
		}
		return scale;
	}
	/**
	 * Only drops the references. On the next panel frame the null atlas is reloaded, which also
	 * re-sends the icon rectangle and banner hiding, and icons are rebuilt from iconDrawables
	 * where those are still held.
	 */
	public void releaseTextures() {
		adIcons[0] = adIcons[1] = null;
		bannerTexture = null;
	}
}
