/*
 * Runs one frame of the game's outer shell: unlock, trial, sale and promotion notices, the
 * three-page mode carousel, the shop with its item carousel, end-of-round scoring and unlocks, and
 * the explosion, result, continue-curtain and fade animations. updateFrame takes these steps in a
 * fixed order: deferred requests, title logic, shop logic, bottom-bar taps, screen.update,
 * round-end and animation steps, touch reset, then drawing. gameState 0 is the title, 1 a running
 * round, 2 the explosion that follows resultType 1, and 3 the result screen. While shopState is 2
 * to 4, the shop takes over input and drawing. closeShop is the shared path from the shop back to
 * the title.
 */
package jp.brironor;

import android.util.FloatMath;

import jp.obdeTia.AdManager;
import jp.obdeTia.AdOverlay;
import jp.obdeTia.AppHelper;
import jp.obdeTia.DebugLog;
import jp.obdeTia.GameManager;
import jp.obdeTia.GameScreen;
import jp.obdeTia.Renderer;
import jp.obdeTia.SoundManager;
import jp.obdeTia.SpriteSheet;
import jp.obdeTia.Texture;
import play_billing.purchase.BillingHelper;
import play_billing.purchase.SkuInfo;

public class GameProgress {
    /**
     * Frames since the last reset. Many branches set it back to 0 on a state change, and the
     * timelines below read absolute values of it: the shop times out at 600, and the explosion
     * ends at 123. It wraps to 0 at 2,100,000,000 so it never overflows.
     */
    public static int frameCount;
    /**
     * Set elsewhere. Cleared here on the exact frame the explosion flash begins, that is, when
     * frameCount equals explosionStart in gameState 2.
     */
    public static boolean explosionPending;
    /**
     * Toggled every frame from frameCount 10 to 20 of the explosion state: false on even frames,
     * true on odd frames. It keeps its last value (true at frame 19) outside that window.
     */
    public static boolean blinkOn;
    /**
     * Written elsewhere while a round runs. Any value above 0 in gameState 1 ends the round. Value
     * 1 goes through the explosion (state 2) and enables the trophy and continue heart on the
     * result screen; any other positive value jumps straight to state 3.
     */
    public static int resultType;
    /**
     * Shared anchor point for the explosion flares and sparks and for the trophy. Also the centre
     * of the tap box (x within 25, y from 50 above to 10 below) that retriggers the trophy flash.
     */
    public static float centerX;
    public static float centerY;
    /**
     * Animation frame of the background glow sprite. It advances once per drawn frame and wraps
     * from 15 to 0, so sprites 0 to 14 of sheet 1 play in a loop.
     */
    public static int glowPhase;
    /**
     * Offsets many sprite indices so each character has its own art. For example, the start button
     * sprite is 9 - characterIndex * 8, which gives 9 for index 0 and 1 for index 1.
     */
    public static int characterIndex;
    /**
     * True while the continue curtain runs. It blocks the bottom bar, the star animation and
     * further heart taps, and it keeps continueFrame counting.
     */
    public static boolean continuing;
    /**
     * Mode page the carousel rests on. When scrollLock reaches 0, scrollX snaps to currentMode *
     * screenWidth, and star thresholds and totals are picked by it.
     */
    public static int currentMode;
    /**
     * Horizontal carousel position in pixels. Page p is drawn shifted by p * screenWidth -
     * scrollX, and the background colours are blended from how far scrollX lies between pages.
     */
    public static int scrollX;
    /**
     * Reassigned to 23 every explosion frame. Every explosion timing below is expressed relative
     * to it.
     */
    public static int explosionStart;
    /**
     * Set by closeShop so the finger that tapped the close button cannot also swipe the carousel.
     * It is cleared only on a title frame with no active touch.
     */
    public static boolean shopClosedTouch;
    /**
     * Twelve horizontal offsets. They shake the retry button during the first 12 frames of every
     * 90-frame cycle, indexed by frameCount % 90.
     */
    static final float[] shakeOffsets = {2.8F, 3.0F, 1.5F, 0.0F, -2.8F, -3.0F, -1.5F, 0.0F, 2.8F, 3.0F, 1.5F, 0.0F};
    /**
     * Five RGB tints for the retry button, picked by paletteIndex when retryStreak is a multiple
     * of 3 above 3.
     */
    static final int[][] colorPalette = {{140, 255, 140}, {140, 140, 255}, {255, 255, 140}, {255, 140, 255}, {140, 255, 255}};
    public static int gameState = 0;
    /**
     * True on the first frame of a touch. Each handler clears it after acting, so one tap triggers
     * at most one button. The release block at the end of updateFrame sets it back to true.
     */
    public static boolean touchBegan = true;
    /**
     * Number of times the four-quadrant glow is drawn on top of itself each frame.
     */
    public static int glowLayerCount = 1;
    /**
     * Eighteen horizontal screen offsets for the curtain, indexed by continueFrame - 22. The
     * curtain must finish within 18 frames of starting so the index stays inside the table.
     */
    public static final int[] curtainShake = {-1, -3, -6, -10, -15, -21, -28, -36, -45, 45, 36, 28, 21, 15, 10, 6, 3, 1};
    /**
     * Per-spark rows. Column 0 is a rotation in degrees, column 1 a size percentage of the base
     * spark sprite, columns 2 and 3 the start offset from the centre, and columns 4 and 5 the
     * target offset. Offsets are halved when used.
     */
    public static final int[][] sparkTable;
    /**
     * Per-frame screen offsets (x, y) for the explosion, halved when applied. Frames past the end
     * of the table reuse the last row.
     */
    public static final int[][] explosionShake;
    /**
     * Background bubbles shown outside the title. Each row holds [0] alpha percentage, [1] x, [2]
     * y, [3] scale percentage and [4] flip variant 0 to 3.
     */
    public static float[][] bubbles;
    /**
     * Overall bubble opacity. A bubble's alpha is bubbleAlpha * its own percentage / 100, and none
     * are drawn while this is 0.
     */
    public static int bubbleAlpha;
    /**
     * Vertical scale for each trophyFrame. The trophy grows one step per result frame until the
     * last entry.
     */
    public static final float[] trophyScale;
    /**
     * fadeRed, fadeGreen, fadeBlue and fadeAlpha colour one full-screen rectangle drawn over
     * everything except the wipe. fadeAlpha is set to 0 whenever the result screen returns to the
     * title.
     */
    public static int fadeRed;
    public static int fadeGreen;
    public static int fadeBlue;
    public static int fadeAlpha;
    /**
     * Star score limits per mode: starThresholds[mode][star] for five stars. The result screen
     * lights a star when score reaches its limit; the title lights it only when the best score
     * exceeds it.
     */
    public static int[][] starThresholds;
    /**
     * Star pop-in curve: row 0 is alpha and row 1 is size, both indexed by a star's animation
     * frame. Its length bounds how far starAnims advances.
     */
    public static final float[][] starCurve;
    /**
     * Number of looping sound channels (ids 1000 upward) whose volumes are saved and reapplied.
     */
    public static int soundCount;
    /**
     * Per-mode background colour, one entry per page. glowRed to glowAlpha hold the same for the
     * glow overlay.
     */
    public static int[] colorRed;
    public static int[] colorGreen;
    public static int[] colorBlue;
    public static int[] colorAlpha;
    public static int[] glowRed;
    public static int[] glowGreen;
    public static int[] glowBlue;
    public static int[] glowAlpha;
    /**
     * Best score in mode 0 that unlocks the next mode outright (code 20). stageOneReviewScore is
     * the lower score that only asks for a review (code 10).
     */
    public int stageOneGoal;
    public int stageOneReviewScore;
    public int stageTwoGoal;
    public int stageTwoReviewScore;
    /**
     * Total-score target shown in the code-30 message. The Japanese and Korean titles show it
     * divided by 10000, the English title shows it in full.
     */
    public int totalScoreGoal;
    /**
     * Current touch position, written elsewhere. The previous-frame copies feed swipe detection.
     * All four are -1 while no pointer is down.
     */
    public float touchX;
    public float touchY;
    public float prevTouchX;
    public float prevTouchY;
    /**
     * Sale flags, each 0 or 1: saleActive runs the countdown and discounts, saleStarted and
     * saleEnded queue one notice each and are cleared after it shows. The day, hour, minute and
     * second fields hold the remaining time shown in the shop.
     */
    public int saleActive;
    public int saleStarted;
    public int saleEnded;
    public int saleDays;
    public int saleHours;
    public int saleMinutes;
    public int saleSeconds;
    /**
     * Scroll offset of the shop's checkerboard background: x decreases and y increases by one
     * pixel per shop frame.
     */
    float tileX;
    float tileY;
    /**
     * Price of the product being waited on in shopState 2. A value other than -1, or a non-empty
     * price text, means the store has answered.
     */
    public int productPrice;
    public int shopWait;
    public int playCount;
    public int stageOnePlays;
    public int stageTwoPlays;
    public int stageThreePlays;
    /**
     * Frames spent in the current round. A new best stores it as playFrames / fps seconds; for
     * example 1800 frames at 30 fps gives 60.
     */
    public int playFrames;
    public int stageOneTime;
    public int stageTwoTime;
    public int stageThreeTime;
    public boolean pointerDown;
    public boolean touched;
    public boolean releasePending;
    public boolean released;
    public boolean touchReady;
    /**
     * Shop-open notice: 1 when a round unlocks the shop, -1 once the notice has been handled and
     * saved.
     */
    public int shopOpenNotice;
    /**
     * Shop stage: 0 locked, 1 unlocked but closed, 2 waiting for prices, 3 browsing, 4 sliding
     * between items. Values of 2 and above pause screen.update and the carousel.
     */
    public int shopState;
    public int shopNotice;
    /**
     * Index into availableItems of the item in focus, kept between 0 and availableCount - 1 by the
     * swipe checks.
     */
    public int selectedIndex;
    /**
     * Item that was in focus before the last swipe, recorded before selectedIndex changes.
     */
    public int previousItem;
    public int[] availableItems;
    public int availableCount;
    /**
     * Current horizontal offset of the item strip. It rests at -selectedIndex * columnSpacing and
     * moves by scrollSpeed per frame in scrollDirection while shopState is 4.
     */
    public int scrollOffset;
    public int scrollSpeed;
    public int scrollDirection;
    public int columnSpacing;
    public int saleLabelY;
    public int itemOffsetY;
    public int buyButtonY;
    /**
     * Fade-in of the focused item's text, 0 to 1 in steps of 0.1, so about 10 frames after each
     * slide. Used as a multiplier on text alpha.
     */
    public float shopAlpha;
    /**
     * True when the focused item is already owned. It greys out the buy button and disables its
     * tap box.
     */
    public boolean itemOwned;
    /**
     * Item id sent to billing with the last purchase request, kept so the purchase result can be
     * tied back to an item.
     */
    public int purchasingItem;
    public int freeFlag;
    /**
     * Play count at which the follow prompt appears; 0 turns the prompt off.
     */
    public int followPromptPlays;
    /**
     * Trophy shine animation. Values 4 to 12 are sprite indices of sheet 5 drawn over the trophy;
     * outside that range no shine is shown.
     */
    public int trophyFlash;
    public int trophyFlashDelay;
    /**
     * Hearts the player can spend to continue after resultType 1. heartSlots is how many heart
     * outlines are drawn.
     */
    public int continueHearts;
    public int heartSlots;
    /**
     * Frames since the continue tap. The curtain starts at 22, and the shrinking heart reads
     * continueScale for the first 12 frames.
     */
    public int continueFrame;
    /**
     * Left x of the curtain. Any value below screenWidth makes the drawing pass paint it.
     */
    public int curtainX;
    /**
     * Title fade-in counter. The overlay alpha is logoFade / 15 * 255, and the counter drops by 1
     * per frame to 0.
     */
    public float logoFade;
    /**
     * Set when a round beats its mode's best. It shows the new-record sprite and keeps the share
     * icons on screen after the round.
     */
    public boolean newRecord;
    public int lastBestScore;
    /**
     * Slide-in distance for the share icons and record label. Halving it each frame from 100
     * reaches the 0.001 snap-to-zero limit after 17 frames.
     */
    public float shareSlide;
    /**
     * Highest mode index the player owns outright. The carousel and the offer and trial logic
     * compare currentMode against it.
     */
    public int unlockedModes;
    /**
     * Carousel scroll speed in pixels per frame. The arrows, swipes and share icons ignore input
     * unless it is 0.
     */
    public float scrollVelocity;
    /**
     * Frames left before the carousel snaps to currentMode's page. The snap happens at 0, and the
     * countdown runs near the end of updateFrame.
     */
    int scrollLock;
    /**
     * Unlock codes. 10 asks for a review, 20 means the score goal was reached, 30 (stage two only)
     * means the total goal was reached, 50 (stage two) shows an offer, 100 means a review was
     * done, and -1 means finished. Codes 11 and 51 stop 10 and 50 from being set again.
     */
    public int stageOneUnlock;
    public int stageTwoUnlock;
    /**
     * 1 after a mode is newly unlocked, which triggers an automatic slide. It becomes 2 once the
     * carousel rests on that mode, which makes the mode's start button blink.
     */
    public int stageOneNew;
    public int stageTwoNew;
    /**
     * Index into trophyScale for the trophy's growth animation.
     */
    public int trophyFrame;
    /**
     * Sprite index of the share icon being drawn or hit-tested: 27 and 28 for the first two icons,
     * 25 + characterIndex for the third.
     */
    public int iconIndex;
    /**
     * Master volume step, moved each frame toward 22 while ducked and toward 100 otherwise.
     */
    int volumeLevel;
    boolean volumeDucked;
    public int[][] partTable;
    public int[][] itemTable;
    public ItemCard[] itemCards;
    int badge;
    int paletteIndex;
    public boolean billingRefresh = false;
    /**
     * Per-mode status. Only modeStatus[1] >= 0 is read, as a condition for repeating the stage-two
     * offer.
     */
    int[] modeStatus = new int[3];
    public boolean simpleMode = false;
    /**
     * Number of result-screen ad slots shown. A black 70x70 placeholder is drawn under each one,
     * and 20 pixels are reserved on tall layouts.
     */
    int adSlots = 0;
    public boolean active = true;
    /**
     * Retries in a row. Multiples of 3 shake the retry button, and multiples of 3 above 3 also
     * tint it. Opening more apps sets it back to 0.
     */
    int retryStreak = 0;
    /**
     * Mode display names. Index 1 and 2 are put into the unlock and trial messages for the second
     * and third modes.
     */
    public String[] labels = new String[3];
    public Texture[] textures = new Texture[8];
    Texture[] extraTextures = new Texture[1];
    /**
     * Up to four shop description lines, each with text, y, blue channel and a highlight flag.
     * Null entries are skipped when drawing.
     */
    public Label[] messageLines = new Label[4];
    /**
     * Release variant. It limits which modes may be unlocked by score, and values of 4 and above
     * turn off the shop notice and shop unlock.
     */
    public int releaseType = 0;
    /**
     * Best mode-0 score that unlocks the shop. Reaching 100 plays unlocks it as well.
     */
    public int shopUnlockScore = 0;
    public int cardTypeCount = 0;
    public int tapCount = 0;
    public int dragFrames = 0;
    public int extraPointers = 0;
    /**
     * Frames the pointer has been down. The shop swipe waits for 2 so the first contact frame is
     * not read as a drag.
     */
    public int pressFrames = 0;
    /**
     * Set by the start buttons and run at the top of the next frame. While it is set, the drawing
     * pass is replaced by a plain black screen.
     */
    boolean startRequested = false;
    /**
     * Queues saveScore(1) for the start of the next frame.
     */
    boolean saveRequested = false;
    /**
     * Rounds that reached the result screen. The Facebook and Kakao buttons appear from the second
     * one onward.
     */
    public int resultCount = 0;
    /**
     * Trial state per mode: above 0 is a running trial, -1 means it just expired and the notice is
     * queued, -2 means the notice was shown.
     */
    public int stageOneTrial = 0;
    public int stageTwoTrial = 0;
    public int score = 0;
    public int bestScore0 = 0;
    public int bestScore1 = 0;
    public int bestScore2 = 0;
    public int totalScore0 = 0;
    public int totalScore1 = 0;
    public int totalScore2 = 0;
    /**
     * True while all three best scores are 0. It hides the left more-apps arrow and the wall-ad
     * button and blocks their taps.
     */
    public boolean noScores = true;
    /**
     * Allows the locked-mode wall ad to be offered on the right arrow.
     */
    boolean wallAdEnabled = true;
    /**
     * Frames left before unlock messages and automatic slides may run. It counts down on the
     * title.
     */
    public int unlockDelay = 0;
    /**
     * Tweet prompt state. 0 and 2 show the tweet dialog, 3 shows the variant with an opt-out, -1
     * stops prompts.
     */
    public int tweetPromptState = 0;
    /**
     * Pushed to the ad overlay every frame. Hidden while continuing, shown again on return to the
     * title and in closeShop.
     */
    public boolean bannerVisible = true;
    public boolean restoreEnabled = true;
    /**
     * Cleared when a tap has already acted, so the same touch cannot also swipe. Restored when the
     * pointer lifts.
     */
    boolean swipeEnabled = true;
    /**
     * Three explosion flares. Each row is [0] alpha, [1] x, [2] y, [3] drawn size. Flare 0 is the
     * sprite burst, and flares 1 and 2 are the rings drawn from texture 2.
     */
    public float[][] flares;
    /**
     * Explosion sparks: [0] alpha, [1] and [2] position, [3] and [4] target, [5] size, [6] sprite
     * variant added to 39, [7] and [8] velocity.
     */
    public float[][] sparks;
    /**
     * Rotating offsets into the five hit sounds (1300 to 1304) and five miss sounds (1305 to 1309)
     * played as result stars land.
     */
    public int starSound;
    public int missSound;
    /**
     * Per-star animation frame in starAnims[star][0], used to index starCurve. 0 means the star
     * has not started.
     */
    public float[][] starAnims;
    /**
     * Channel volumes saved when the explosion starts and reapplied each frame during the
     * explosion, result and continue states.
     */
    int[] savedVolumes;
    GameManager game;
    GameScreen screen;
    Renderer canvas;
    SoundManager sound;
    AdOverlay overlay;
    AppHelper platform;
    BillingHelper billing;
    AdManager adManager;
    SpriteSheet[] sheets;

    /**
     * Advances and draws one frame. The logic half runs before the drawing half, so the touch
     * flags it clears and the states it changes take effect in this frame's picture. The method
     * leaves through one of the two returns inside the drawing block, or through the black fill
     * when startRequested is set.
     */
    public void updateFrame() {
        // Reload textures after the GL surface was recreated
        if (screen.surfaceReady && screen.reloadPending) {
            // reloadPending is cleared before the reload so the reload runs once per surface loss.
            // surfaceReady is cleared afterwards so a later loss has to set it again.
            screen.reloadPending = false;
            this.canvas.clearTextures();
            screen.reloadTextures();
            screen.surfaceReady = false;
        }
        // A one-shot billing inventory query, requested elsewhere and run here on the frame loop.
        if (billingRefresh) {
            billing.queryInventory();
            billingRefresh = false;
        }
        // Billing setup is retried every title frame for as long as the helper reports needsSetup.
        if (billing.needsSetup && gameState == 0) {
            billing.setup();
        }
        // Start requests come from the bottom-bar taps below, so the round starts at the top of
        // the frame after the tap. In between, the drawing pass draws black.
        if (startRequested) {
            startStage();
            startRequested = false;
        }
        if (saveRequested) {
            saveRequested = false;
            saveScore(1);
        }
        // Wrapping well below Integer.MAX_VALUE (2,147,483,647) keeps the counter from ever
        // turning negative.
        frameCount++;
        if (frameCount >= 2100000000) {
            frameCount = 0;
        }
        if (bestScore0 == 0 && bestScore1 == 0 && this.bestScore2 == 0) {
            noScores = true;
        } else {
            noScores = false;
        }
        // Counts down one step per frame. The title overlay later draws black at logoFade / 15 of
        // full alpha.
        if (logoFade > 0.0F) {
            logoFade -= 1.0F;
        }
        // Title-screen notices. Each block first checks dialogShowing, so a dialog that set the
        // flag earlier in this frame holds back the later ones until it closes. None of this runs
        // in simpleMode.
        if (gameState == 0 && !simpleMode) {
            if (!this.platform.dialogShowing && shopOpenNotice == 1) {
                // The message is skipped when freeUnlock is on or releaseType is 4 or more.
                // shopOpenNotice still becomes -1 and is saved, so the notice is consumed either
                // way.
                if (!game.config.freeUnlock && releaseType < 4) {
                    this.platform.dialogShowing = true;
                    // Every message in this method picks its text from the isJapanese and isKorean
                    // flags and falls back to English. The texts are built with formatText from
                    // literal parts, and the mode names come from labels.
                    if (GameManager.isJapanese) {
                        this.platform.showMessage("\u304a\u77e5\u3089\u305b",
                                "[\u30aa\u30df\u30bb]\u304c\u30aa\u30fc\u30d7\u30f3\u3057\u307e\u3057\u305f!!");
                    } else if (GameManager.isKorean) {
                        this.platform.showMessage("\uc54c\ub9bc", "[SHOP]\uc774 \uc624\ud508 \ud588\uc2b5\ub2c8\ub2e4!!");
                    } else {
                        this.platform.showMessage("information", "[SHOP] is Open!!");
                    }
                }
                shopOpenNotice = -1;
                saveAll();
            }
            if (!this.platform.dialogShowing) {
                // Code 10 calls the review prompt and a slide on every title frame while the code
                // stays 10, so the prompt must change the code or raise dialogShowing.
                if (stageOneUnlock == 10) {
                    showReviewPrompt();
                    slideNext(0);
                }
                // Code 20 means bestScore0 reached stageOneGoal. The message names labels[1], and
                // unlockStageOne is called right after it is queued.
                if (stageOneUnlock == 20) {
                    String title;
                    String message;
                    if (GameManager.isJapanese) {
                        title = formatText("\u30b9\u30b3\u30a2", Integer.valueOf(stageOneGoal), "p\u9054\u6210!!");
                        message = formatText("\u3010", labels[1], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                    } else if (GameManager.isKorean) {
                        title = formatText("\uc2a4\ucf54\uc5b4 ", Integer.valueOf(stageOneGoal), "\ub2ec\uc131!!");
                        message = formatText("\u3010", labels[1], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                    } else {
                        title = formatText("Achieved", Integer.valueOf(stageOneGoal), "pts!!");
                        message = formatText("[", labels[1], "] available now.");
                    }
                    this.platform.showMessage(title, message);
                    unlockStageOne();
                }
                if (stageTwoUnlock == 10) {
                    showStageTwoReviewPrompt();
                    slideNext(0);
                }
                // Codes 20 and 30 share one message and the same unlockStageTwo call. Code 30
                // shows the total-score goal, divided by 10000 in Japanese and Korean; for example
                // a goal of 3,000,000 is shown as 300.
                if (stageTwoUnlock == 20 || stageTwoUnlock == 30) {
                    String title = "";
                    String message = "";
                    if (stageTwoUnlock == 20) {
                        if (GameManager.isJapanese) {
                            title = formatText("\u30b9\u30b3\u30a2", Integer.valueOf(stageTwoGoal), "p\u9054\u6210!!");
                            message = formatText("\u3010", labels[2], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                        } else if (GameManager.isKorean) {
                            title = formatText("\uc2a4\ucf54\uc5b4 ", Integer.valueOf(stageTwoGoal), "\ub2ec\uc131!!");
                            message = formatText("\u3010", labels[2], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                        } else {
                            title = formatText("Achieved", Integer.valueOf(stageTwoGoal), "pts!!");
                            message = formatText("[", labels[2], "] available now.");
                        }
                    }
                    if (stageTwoUnlock == 30) {
                        if (GameManager.isJapanese) {
                            title = formatText("\u30c8\u30fc\u30bf\u30eb\u30b9\u30b3\u30a2", Integer.valueOf(totalScoreGoal / 10000),
                                    "\u4e07\u9054\u6210!!");
                            message = formatText("\u3010", labels[2], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                        } else if (GameManager.isKorean) {
                            title = formatText("\ud1a0\ud0c8 \uc2a4\ucf54\uc5b4 ", Integer.valueOf(totalScoreGoal / 10000), "\ub2ec\uc131!!");
                            message = formatText("\u3010", labels[2], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                        } else {
                            title = formatText("Total score is achieved\n", Integer.valueOf(totalScoreGoal), "pts!!");
                            message = formatText("[", labels[2], "] available now.");
                        }
                    }
                    this.platform.showMessage(title, message);
                    unlockStageTwo();
                }
                // Code 50 comes from the stage-two branch after a round when freeUnlock is off. It
                // shows the offer and slides toward the next mode.
                if (stageTwoUnlock == 50) {
                    showStageTwoOffer();
                    slideNext(0);
                }
            }
            if (!this.platform.dialogShowing) {
                // Review-completion unlocks wait for unlockDelay to reach 0. The code is set to -1
                // before the unlock so the message cannot repeat on the next frame.
                if (unlockDelay == 0 && stageOneUnlock == 100) {
                    String title;
                    String message;
                    if (GameManager.isJapanese) {
                        title = "\u30ec\u30d3\u30e5\u30fc\u3042\u308a\u304c\u3068\u3046\n\u3054\u3056\u3044\u307e\u3059!!";
                        message = formatText("\u3010", labels[1], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                    } else if (GameManager.isKorean) {
                        title = "\ub9ac\ubdf0 \uac10\uc0ac\ud569\ub2c8\ub2e4!!";
                        message = formatText("\u3010", labels[1], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                    } else {
                        title = "Thank you for\nwriting a review!!";
                        message = formatText("[", labels[1], "] available now.");
                    }
                    this.platform.showMessage(title, message);
                    stageOneUnlock = -1;
                    unlockStageOne();
                }
                if (unlockDelay == 0 && stageTwoUnlock == 100) {
                    String title;
                    String message;
                    if (GameManager.isJapanese) {
                        title = "\u30ec\u30d3\u30e5\u30fc\u3042\u308a\u304c\u3068\u3046\n\u3054\u3056\u3044\u307e\u3059!!";
                        message = formatText("\u3010", labels[2], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                    } else if (GameManager.isKorean) {
                        title = "\ub9ac\ubdf0 \uac10\uc0ac\ud569\ub2c8\ub2e4!!";
                        message = formatText("\u3010", labels[2], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                    } else {
                        title = "Thank you for\nwriting a review!!";
                        message = formatText("[", labels[2], "] available now.");
                    }
                    this.platform.showMessage(title, message);
                    stageTwoUnlock = -1;
                    unlockStageTwo();
                }
            }
            // A trial marked -1 shows its expiry notice once and becomes -2. If the mode was never
            // unlocked another way (code 0), the carousel drops back one page and unlockedModes is
            // lowered to match. The state is saved either way.
            if (!this.platform.dialogShowing && stageOneTrial == -1) {
                if (GameManager.isJapanese) {
                    this.platform.showMessage("\u304a\u77e5\u3089\u305b",
                            formatText("[", labels[1], "] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
                } else if (GameManager.isKorean) {
                    this.platform.showMessage("\uc54c\ub9bc",
                            formatText("[", labels[1], "] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
                } else {
                    this.platform.showMessage("information", formatText("[", labels[1], "] trial is expired."));
                }
                stageOneTrial = -2;
                if (stageOneUnlock == 0) {
                    unlockedModes = 0;
                    currentMode = 0;
                    slidePrevious(0);
                }
                saveAll();
            }
            if (!this.platform.dialogShowing && stageTwoTrial == -1) {
                if (GameManager.isJapanese) {
                    this.platform.showMessage("\u304a\u77e5\u3089\u305b",
                            formatText("[", labels[2], "] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
                } else if (GameManager.isKorean) {
                    this.platform.showMessage("\uc54c\ub9bc",
                            formatText("[", labels[2], "] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
                } else {
                    this.platform.showMessage("information", formatText("[", labels[2], "] trial is expired."));
                }
                stageTwoTrial = -2;
                if (stageTwoUnlock == 0) {
                    unlockedModes = 1;
                    currentMode = 1;
                    slidePrevious(0);
                }
                saveAll();
            }
            // The follow prompt appears once playCount reaches followPromptPlays. A value of 0
            // never triggers it, and dialogShowing stops it from stacking.
            if (!this.platform.dialogShowing && playCount >= followPromptPlays && followPromptPlays > 0) {
                String title;
                String message;
                String followText;
                String laterText;
                String neverText;
                if (GameManager.isJapanese) {
                    title = "\uff5e\u65b0\u4f5c\u304a\u77e5\u3089\u305b\u30c4\u30a4\u30fc\u30c8\uff5e";
                    message = "\u65b0\u4f5c\u30a2\u30d7\u30ea\u304c\u51fa\u305f\u3068\u304d\u306e\u307f\n\u30b7\u30f3\u30d7\u30eb\u306b\u304a\u77e5\u3089\u305b\uff01";
                    followText = "\u77e5\u3089\u305b\u308b";
                    laterText = "\u307e\u305f\u3042\u3068\u3067";
                    neverText = "\u4eca\u5f8c\u306f\u8868\u793a\u3057\u306a\u3044";
                } else if (GameManager.isKorean) {
                    title = "~\uc2e0\uc791 \uacf5\uc9c0\uc0ac\ud56d \ud2b8\uc717~";
                    message = "\uc2e0\uc791 \uc5b4\ud50c\uc774 \ub098\uc62c\ub54c\ub9cc \uc2ec\ud50c\ud558\uac8c \uacf5\uc9c0!";
                    followText = "\uc54c\ub9bc";
                    laterText = "\ub098\uc911\uc5d0 \uc54c\ub9bc";
                    neverText = "\uc55e\uc73c\ub85c \ud45c\uc2dc \uc548\ud568";
                } else {
                    title = "SAMPLE STUDIO Twitter";
                    message = "Get information about the new app!";
                    followText = "Go Twitter";
                    laterText = "Tell me, later";
                    neverText = "Never show again";
                }
                // The dialog is built on the UI thread through runOnUiThread. dialogShowing is set
                // here at once because the runnable may only run after this frame has finished.
                game.activity.runOnUiThread(new FollowDialog(this, title, message, neverText, laterText, followText));
                this.platform.dialogShowing = true;
            }
            // Sale handling runs only after the shop has been unlocked (shopState 1 or more).
            if (shopState > 0) {
                if (!this.platform.dialogShowing && saleStarted == 1) {
                    String title;
                    String message;
                    String closeText;
                    String shopText;
                    if (GameManager.isJapanese) {
                        title = "\u30bb\u30fc\u30eb\u30b9\u30bf\u30fc\u30c8\uff01";
                        message = "\u534a\u984d\u30d1\u30c3\u30af\u304c\u3055\u3089\u306b\u534a\u984d\u30bb\u30fc\u30eb\u4e2d\uff01";
                        closeText = "\u9589\u3058\u308b";
                        shopText = "\u30aa\u30df\u30bb\u3078";
                    } else if (GameManager.isKorean) {
                        title = "\uc138\uc77c \uc2dc\uc791!";
                        message = "\uc624\ub298\ub9cc! \ubc18\uac00\uaca9 \ud328\ud0a4\uc9c0\uc5d0\uc11c \ub610 \ubc18\uac00\uaca9 \uc138\uc77c\uc911!";
                        closeText = "\ub2eb\uae30";
                        shopText = "SHOP";
                    } else {
                        title = "FOR SALE!!";
                        message = "Premium package is 50% off now!!";
                        closeText = "close";
                        shopText = "SHOP";
                    }
                    // saleStarted is cleared and saved in the same frame the dialog is posted, so
                    // the sale-start dialog appears once per sale.
                    game.activity.runOnUiThread(new SaleDialog(this, title, message, closeText, shopText));
                    this.platform.dialogShowing = true;
                    saleStarted = 0;
                    saveAll();
                }
                // While a sale runs, updateSale is called every title frame to advance the
                // countdown fields shown in the shop.
                if (saleActive == 1) {
                    updateSale();
                }
                if (!this.platform.dialogShowing && saleEnded == 1) {
                    if (GameManager.isJapanese) {
                        this.platform.showMessage("\u304a\u77e5\u3089\u305b",
                                "\u30bb\u30fc\u30eb\u671f\u9593\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f");
                    } else if (GameManager.isKorean) {
                        this.platform.showMessage("\uc54c\ub9bc",
                                "\uc138\uc77c \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4");
                    } else {
                        this.platform.showMessage("information", "SALE is over.");
                    }
                    saleEnded = 0;
                    saveAll();
                }
            }
            // shopNotice goes from 1 to 3 and then to -1 in the same frame, and the result is
            // saved, so the shop notice is marked done once the shop is unlocked and no dialog is
            // up.
            if (!this.platform.dialogShowing && shopState == 1 && shopNotice == 1) {
                shopNotice = 3;
            }
            if (shopNotice == 3) {
                shopNotice = -1;
                saveAll();
            }
            // The stage-two offer is shown again while mode 1 is reachable, the mode-0 trial is
            // over, mode 2 is not owned (or is only on trial), modeStatus[1] >= 0 and freeFlag is
            // 1. Codes 51 and 11 stop it.
            if (!game.config.freeUnlock && (releaseType == 0 || releaseType == 2) && stageOneTrial < 0
                    && (unlockedModes == 1 || unlockedModes == 2 && stageTwoTrial > 0) && modeStatus[1] >= 0
                    && stageTwoUnlock != 51 && stageTwoUnlock != 11 && freeFlag == 1) {
                showStageTwoOffer();
                slideNext(0);
            }
            // Tweet prompt every 20 plays
            if (!this.platform.dialogShowing && playCount > 0 && playCount % 20 == 0
                    && (tweetPromptState == 0 || tweetPromptState == 2 || tweetPromptState == 3)) {
                // The prompt offers a heart only while fewer than 5 slots exist. At 5 slots the
                // prompt is turned off for good (state -1) and saved.
                if (heartSlots < 5) {
                    String title = "infomation";
                    String message = "Let's tweet this app!\nYou will get\n<<CONTINUE HEART>>\nby tweeting now!";
                    String tweetText = "tweet";
                    String cancelText = "cancel";
                    String neverText = "no more show";
                    if (GameManager.isJapanese) {
                        title = "\u304a\u77e5\u3089\u305b";
                        message = "Twitter\u3067\u3053\u306e\u30b2\u30fc\u30e0\u3092\n\u30c4\u30a4\u30fc\u30c8\u3057\u3066\u307f\u307e\u305b\u3093\u304b\uff1f\n\u4eca\u306a\u3089\n\u300a\u30b3\u30f3\u30c6\u30a3\u30cb\u30e5\u30fc\u30cf\u30fc\u30c8\u300b\n\u3092\uff11\u3064\u30d7\u30ec\u30bc\u30f3\u30c8\uff01";
                        tweetText = "\u30c4\u30a4\u30fc\u30c8\u3059\u308b";
                        cancelText = "\u9589\u3058\u308b";
                        neverText = "\u4eca\u5f8c\u306f\u8868\u793a\u3057\u306a\u3044";
                    }
                    String dialogTitle;
                    String dialogTweet;
                    String dialogCancel;
                    String dialogNever;
                    // The Korean flag replaces the title, message and button texts. Otherwise the
                    // English or Japanese values chosen above are used as they are.
                    if (GameManager.isKorean) {
                        dialogTitle = "\uc54c\ub9bc";
                        message = "\ud2b8\uc704\ud130\uc5d0\uc11c \uc774 \uac8c\uc784\uc744\n\ud2b8\uc717\ud558\uc9c0 \uc54a\uaca0\uc2b5\ub2c8\uae4c?\n\uc9c0\uae08\uc774\uba74\n\u300aCONTINUE HEART\u300b\n\ub97c \ud558\ub098 \uc99d\uc815";
                        dialogTweet = "\ud2b8\uc717\ud55c\ub2e4";
                        dialogCancel = "\ub2eb\ub294\ub2e4";
                        dialogNever = "\uc55e\uc73c\ub85c \ud45c\uc2dc \uc548\ud568";
                    } else {
                        dialogNever = neverText;
                        dialogTweet = tweetText;
                        dialogTitle = title;
                        dialogCancel = cancelText;
                    }
                    // States 0 and 2 get the plain tweet dialog, and state 3 gets the one with a
                    // never-show-again button.
                    if (tweetPromptState == 0 || tweetPromptState == 2) {
                        this.platform.showDialog(new TweetDialog(this, dialogTitle, message, dialogCancel, dialogTweet, null));
                    }
                    if (tweetPromptState == 3) {
                        this.platform.showDialog(new TweetOptOutDialog(this, dialogTitle, message, dialogCancel, dialogNever, null));
                    }
                } else {
                    tweetPromptState = -1;
                    saveAll();
                }
            }
        }
        // Carousel input runs only on the title and only while the shop is not open.
        if (gameState == 0 && shopState < 2) {
            if (touched && !simpleMode) {
                if (swipeEnabled && !shopClosedTouch) {
                    int x = (int) touchX;
                    int y = (int) prevTouchY;
                    // On the first frame of a touch, prevTouchX is set to the touch x. The swipe
                    // delta is then 0, so a fresh tap is never read as a swipe.
                    if (touchBegan) {
                        prevTouchX = x;
                    }
                    // direction is +1 for the next page and -1 for the previous page. It is 0 when
                    // neither arrow nor swipe matched.
                    int direction = 0;
                    // Arrow buttons at the screen edges
                    if (touchBegan && scrollVelocity == 0.0F) {
                        if (x >= GameManager.right - 50.0F && x <= GameManager.right
                                && y >= GameManager.viewHeight / 2 - 39 - 25 && y <= GameManager.viewHeight / 2 - 39 + 25) {
                            direction = 1;
                        }
                        if (x >= GameManager.left && x <= GameManager.left + 50.0F
                                && y >= GameManager.viewHeight / 2 - 39 - 25 && y <= GameManager.viewHeight / 2 - 39 + 25) {
                            direction = -1;
                        }
                    }
                    // Horizontal swipe
                    if (y >= 0 && y < GameManager.viewHeight - 87 - 15 && scrollVelocity == 0.0F) {
                        if (x - prevTouchX < -10.0F) {
                            direction = 1;
                        }
                        if (x - prevTouchX > 10.0F) {
                            direction = -1;
                        }
                    }
                    // Moving forward from a page whose next mode is locked, with no unlock code
                    // and no running trial, offers the wall ad instead of scrolling. The ad needs
                    // an online connection, at least one score, and a touch that was released
                    // since the last such action.
                    if (direction == 1) {
                        if (currentMode >= unlockedModes && (currentMode != 0 || stageOneUnlock == 0 && stageOneTrial <= 0)
                                && (currentMode != 1 || stageTwoUnlock == 0 && stageTwoTrial <= 0)) {
                            if (adManager.hasWallAd() && wallAdEnabled && !noScores && game.touchReleased) {
                                if (this.platform.isOnline()) {
                                    adManager.showWall();
                                    game.touchReleased = false;
                                    swipeEnabled = false;
                                } else {
                                    this.platform.showOfflineNotice();
                                }
                                sound.play(1100);
                            }
                        } else {
                            slideNext(1);
                        }
                    }
                    // Moving back from page 0 opens the more-apps screen instead.
                    // game.touchReleased is only cleared when online, so an offline tap can retry
                    // after the notice.
                    if (direction == -1) {
                        if (currentMode > 0) {
                            slidePrevious(1);
                        } else if (game.touchReleased && !noScores && !this.platform.dialogShowing) {
                            this.platform.showMoreApps();
                            if (this.platform.isOnline()) {
                                game.touchReleased = false;
                            }
                            sound.play(1100);
                        }
                    }
                    if (!this.platform.dialogShowing) {}
                }
            } else {
                // shopClosedTouch is cleared only on a title frame without a touch, so the finger
                // that closed the shop has to lift before swipes work again.
                shopClosedTouch = false;
            }
            if (unlockDelay > 0) {
                unlockDelay--;
            }
            // A newly unlocked mode (New == 1) pulls the carousel forward one page per frame until
            // currentMode has reached it, once unlockDelay is 0. Each step is saved.
            if (unlockDelay == 0 && stageOneNew == 1 && currentMode < 1 || unlockDelay == 0 && stageTwoNew == 1 && currentMode < 2) {
                slideNext(0);
                saveAll();
            }
            // scrollX moves by scrollVelocity every frame. When scrollLock is 0 it snaps to the
            // resting page; for example mode 2 with screenWidth 480 gives 960. Reaching the page
            // of a newly unlocked mode moves its New flag from 1 to 2, which makes its button
            // blink.
            scrollX = (int) (scrollX + scrollVelocity);
            if (scrollLock == 0) {
                scrollX = currentMode * GameManager.screenWidth;
                scrollVelocity = 0.0F;
                if (unlockDelay == 0 && currentMode >= 1 && stageOneNew == 1) {
                    stageOneNew = 2;
                }
                if (unlockDelay == 0 && currentMode == 2 && stageTwoNew == 1) {
                    stageTwoNew = 2;
                }
            }
        }
        // Shop screen
        if (shopState >= 2) {
            // In shopState 2 the shop waits for the store's price of the selected product. It
            // opens (state 3) once a price or price text arrives, and reports an error on a
            // billing failure, when offline, or once frameCount reaches 600.
            if (shopState == 2) {
                productPrice = ((SkuInfo) game.billingStore.products.get(game.billingStore.productIndices[selectedIndex])).priceValue;
                String priceText = ((SkuInfo) game.billingStore.products.get(game.billingStore.productIndices[selectedIndex])).priceText;
                if (billing.failed) {
                    billing.failed = false;
                    handleShopError();
                } else if (this.platform.isOnline()) {
                    if (productPrice != -1 || priceText.length() != 0) {
                        shopWait = 0;
                        this.platform.hideProgress();
                        // The available items and the focused item's labels are filled in before
                        // the state switches to 3, so the first browsing frame has data to draw.
                        listAvailableItems();
                        updateProductLabels();
                        shopState = 3;
                    }
                    if (frameCount >= 600) {
                        handleShopError();
                    }
                } else {
                    handleShopError();
                }
            }
            if (touched) {
                if (touchBegan) {
                    int x = (int) touchX;
                    int y = (int) touchY;
                    // The close button is the 40x40 corner at the top right and works in every
                    // shop state.
                    if (x >= GameManager.right - 40.0F && x <= GameManager.right && y >= GameManager.top && y <= GameManager.top + 40.0F) {
                        scrollVelocity = 0.0F;
                        closeShop();
                    }
                    // The buy button's box is centred horizontally and uses half the buy sprite's
                    // half-size width and height as its extents. For a sprite 200 wide, x must be
                    // within 50 of the centre. It reacts only while browsing at rest and when the
                    // item is not owned.
                    if (shopState == 3 && scrollDirection == 0 && !itemOwned
                            && x >= GameManager.viewWidth / 2 - spriteRectsAlt[0][8 - characterIndex][2] / 2 / 2
                            && x <= GameManager.viewWidth / 2 + spriteRectsAlt[0][8 - characterIndex][2] / 2 / 2
                            && y >= spriteRectsAlt[0][8 - characterIndex][3] / 2 / 2 + 250 - 25 + buyButtonY + GameManager.topMargin
                            && y <= spriteRectsAlt[0][8 - characterIndex][3] / 2 / 2 + 250 + 25 + buyButtonY + GameManager.topMargin) {
                        if (this.platform.isOnline()) {
                            // The SKU is looked up through productIndices by the focused item id,
                            // and that id is kept in purchasingItem. Offline taps go to the error
                            // handler instead.
                            billing.purchase(((SkuInfo) game.billingStore.products
                                    .get(game.billingStore.productIndices[availableItems[selectedIndex]])).sku);
                            purchasingItem = availableItems[selectedIndex];
                        } else {
                            handleShopError();
                        }
                        // swipeEnabled is cleared so that a drag continuing from the buy tap
                        // cannot also change the focused item.
                        swipeEnabled = false;
                        sound.play(1100);
                    }
                    // The restore button sits in the top-left corner. Its box is sprite 29's
                    // half-size extent plus 15 pixels.
                    if (x >= GameManager.left && x < GameManager.left + spriteRectsAlt[0][29][2] / 2 + 15.0F && y >= GameManager.top
                            && y < GameManager.top + spriteRectsAlt[0][29][3] / 2 + 15.0F) {
                        if (this.platform.isOnline()) {
                            String title;
                            String message;
                            if (GameManager.isJapanese) {
                                title = "\u30ea\u30b9\u30c8\u30a2";
                                message = "\u8cfc\u5165\u60c5\u5831\u3092\u5fa9\u5143\u3057\u307e\u3059\u304b\uff1f";
                            } else if (GameManager.isKorean) {
                                title = "\ub9ac\uc2a4\ud1a0\uc5b4";
                                message = "\uad6c\uc785 \uc815\ubcf4\ub97c \ubcf5\uc6d0\ud569\ub2c8\uae4c?";
                            } else {
                                title = "RESTORE";
                                message = "Do you want to RESTORE?";
                            }
                            game.activity.runOnUiThread(new RestoreDialog(this, title, message));
                            this.platform.dialogShowing = true;
                        } else {
                            handleShopError();
                        }
                        sound.play(1100);
                        // restoreEnabled stays false until the pointer lifts, which also holds
                        // back the item swipe below.
                        restoreEnabled = false;
                    }
                }
                // Swipe between items
                if (shopState == 3 && scrollDirection == 0 && restoreEnabled && pressFrames >= 2 && swipeEnabled) {
                    int x = (int) touchX;
                    int lastX = (int) prevTouchX;
                    if (Math.abs(x - lastX) > 10) {
                        if (x < lastX && selectedIndex < availableCount - 1) {
                            scrollDirection = -1;
                            shopAlpha = 0.0F;
                            previousItem = availableItems[selectedIndex];
                            selectedIndex++;
                            shopState = 4;
                        }
                        if (x > lastX && selectedIndex > 0) {
                            scrollDirection = 1;
                            shopAlpha = 0.0F;
                            previousItem = availableItems[selectedIndex];
                            selectedIndex--;
                            shopState = 4;
                        }
                    }
                }
                // Every touched shop frame consumes touchBegan, so each button above fires only on
                // the first frame of a press.
                touchBegan = false;
            }
            // Slides the strip until it reaches the new item's resting offset. For example, with
            // columnSpacing 300 and a move from item 0 to 1, the offset falls by scrollSpeed each
            // frame until it passes -300, then snaps to exactly -300. If still online, the labels
            // are refreshed and the state returns to 3.
            scrollOffset += scrollSpeed * scrollDirection;
            if ((scrollDirection < 0 && Math.abs(scrollOffset) >= Math.abs(selectedIndex * columnSpacing * scrollDirection)
                    || scrollDirection > 0 && Math.abs(scrollOffset) <= Math.abs(selectedIndex * columnSpacing * scrollDirection)
                    || scrollOffset >= 0) && shopState == 4) {
                scrollOffset = -selectedIndex * columnSpacing;
                scrollDirection = 0;
                if (this.platform.isOnline()) {
                    updateProductLabels();
                    shopState = 3;
                } else {
                    handleShopError();
                }
            }
            // Text for the focused item fades back in over 10 frames once the strip stops.
            if (scrollDirection == 0 && shopAlpha < 1.0F) {
                shopAlpha += 0.1F;
            }
            // For sale items (id 8 and up), each non-null line has its blue channel set to 0. The
            // text colour is (255, 255, blue), so these lines turn yellow.
            for (int line = 0; line < messageLines.length; line++) {
                if (availableItems[selectedIndex] >= 8 && saleActive == 1 && !itemOwned) {
                    if (messageLines[line] != null) {
                        messageLines[line].blue = 0.0F;
                        messageLines[line].highlighted = true;
                    } else if (messageLines[line] != null) {
                        messageLines[line].blue = 255.0F;
                    }
                }
            }
            // The checkerboard drifts one pixel per frame diagonally. After 120 frames it jumps
            // back; 120 pixels is two 60-pixel tiles, so the alternating pattern lines up again.
            tileX -= 1.0F;
            tileY += 1.0F;
            if (tileX == GameManager.left - 120.0F) {
                tileX = GameManager.left;
                tileY = GameManager.top - 120.0F;
            }
        }
        // Bottom bar buttons on title and result screens
        if ((gameState == 0 || gameState == 3) && shopState < 2 && touched && touchBegan && !continuing && scrollLock == 0) {
            int x = (int) touchX;
            int y = (int) touchY;
            // In simpleMode the whole bottom strip, from bottom - 102 to bottom - 50, is a single
            // button: start on the title, back to the title on the result screen.
            if (simpleMode) {
                if (x >= GameManager.left && x <= GameManager.right && y >= GameManager.bottom - 87.0F - 15.0F
                        && y <= GameManager.bottom - 50.0F && active) {
                    touchBegan = false;
                    if (gameState == 0) {
                        startStage();
                    }
                    if (gameState == 3) {
                        // Returning to the title resets the stage, restarts the looping sound
                        // 1105, sets the master volume back to 100 and reapplies every saved
                        // channel volume before the ad counters are updated.
                        resetStage();
                        gameState = 0;
                        frameCount = 0;
                        scrollX = currentMode * GameManager.screenWidth;
                        fadeAlpha = 0;
                        sound.play(1105);
                        sound.loop(1105);
                        volumeLevel = 100;
                        for (int soundIndex = 0; soundIndex < soundCount; soundIndex++) {
                            applyVolume(savedVolumes[soundIndex], soundIndex + 1000);
                        }
                        adManager.resetAds();
                        adManager.countGame();
                    }
                } else if (x >= centerX - 25.0F && x <= centerX + 25.0F && y >= centerY - 50.0F && y <= centerY + 10.0F) {
                    if (trophyFrame == screen.count(trophyScale) - 1) {
                        trophyFlash = 4;
                    }
                    trophyFlashDelay = (this.platform.randomInt(4) + 1) * 15;
                }
            } else if (!screen.config.freeUnlock) {
                if (shopState == 0 && gameState == 0) {
                    if (x >= GameManager.left && x <= GameManager.right && y >= GameManager.bottom - 87.0F - 15.0F
                            && y <= GameManager.bottom - 50.0F && active) {
                        startRequested = true;
                        touchBegan = false;
                    }
                } else if (x >= GameManager.left && x < GameManager.viewWidth / 2 && y >= GameManager.bottom - 87.0F - 15.0F
                        && y <= GameManager.bottom - 50.0F && active) {
                    // On the result screen the left half goes back to the title. This path also
                    // shows the banner again, unless billing.purchased[2] is set, and hides the
                    // result ads.
                    if (gameState != 0) {
                        resetStage();
                        gameState = 0;
                        frameCount = 0;
                        scrollX = currentMode * GameManager.screenWidth;
                        fadeAlpha = 0;
                        bannerVisible = true;
                        this.platform.refreshBanner();
                        sound.play(1105);
                        sound.loop(1105);
                        volumeLevel = 100;
                        for (int soundIndex = 0; soundIndex < soundCount; soundIndex++) {
                            applyVolume(savedVolumes[soundIndex], soundIndex + 1000);
                        }
                        if (!adManager.isBannerVisible() && !billing.purchased[2]) {
                            adManager.showBanner();
                        }
                        game.onReturnToTitle();
                        adManager.hideResultAds();
                        adManager.countGame();
                    } else {
                        startRequested = true;
                    }
                    touchBegan = false;
                } else if (x >= GameManager.viewWidth / 2 && x <= GameManager.right && y >= GameManager.bottom - 87.0F - 15.0F
                        && y <= GameManager.bottom - 50.0F && active) {
                    // The right half opens the shop on the title. On the result screen it opens
                    // more apps, using game.moreApps when ready, and resets retryStreak.
                    if (gameState == 0) {
                        openShop();
                    }
                    if (gameState == 3) {
                        if (this.platform.isOnline()) {
                            if (game.moreApps.isReady()) {
                                game.moreApps.show();
                            } else {
                                this.platform.showMoreApps();
                            }
                        } else {
                            this.platform.showOfflineNotice();
                        }
                        retryStreak = 0;
                    }
                    touchBegan = false;
                    sound.play(1100);
                } else if (x >= centerX - 25.0F && x <= centerX + 25.0F && y >= centerY - 50.0F && y <= centerY + 10.0F) {
                    if (trophyFrame == trophyScale.length - 1) {
                        trophyFlash = 4;
                    }
                    trophyFlashDelay = (this.platform.randomInt(4) + 1) * 15;
                }
            } else if (bestScore0 == 0 && gameState == 0) {
                if (x >= GameManager.left && x <= GameManager.right && y >= GameManager.bottom - 87.0F - 15.0F
                        && y <= GameManager.bottom - 50.0F && active) {
                    startRequested = true;
                    touchBegan = false;
                }
            } else if (x >= GameManager.left && x < GameManager.viewWidth / 2 && y >= GameManager.bottom - 87.0F - 15.0F
                    && y <= GameManager.bottom - 50.0F && active) {
                if (gameState != 0) {
                    resetStage();
                    // Going back to the title on a play count that is a multiple of 20 may queue
                    // the tweet dialog first, while tweetPromptState is still 0.
                    if (playCount % 20 == 0 && tweetPromptState == 0) {
                        String title = "infomation";
                        String message = "";
                        String tweetText = "tweet";
                        String cancelText = "cancel";
                        String neverText = "no more show";
                        if (GameManager.isJapanese) {
                            title = "\u304a\u77e5\u3089\u305b";
                            message = "twitter\u3067\u3053\u306e\u30b2\u30fc\u30e0\u3092\u3064\u3076\u3084\u3044\u3066\u307f\u307e\u305b\u3093\u304b\uff1f\n\u4eca\u306a\u3089\u3064\u3076\u3084\u304f\u3068\n\u300a\u30b3\u30f3\u30c6\u30a3\u30cb\u30e5\u30fc\u30cf\u30fc\u30c8\u300b\n\u3092\u3072\u3068\u3064\u30d7\u30ec\u30bc\u30f3\u30c8\uff01";
                            tweetText = "\u30c4\u30a4\u30fc\u30c8\u3059\u308b";
                            cancelText = "\u3057\u306a\u3044";
                            neverText = "\u3082\u3046\u8868\u793a\u3057\u306a\u3044";
                        }
                        this.platform.showDialog(new TweetPromptDialog(this, title, message, tweetText, cancelText, neverText));
                    }
                    gameState = 0;
                    frameCount = 0;
                    scrollX = currentMode * GameManager.screenWidth;
                    fadeAlpha = 0;
                    bannerVisible = true;
                    this.platform.refreshBanner();
                    sound.play(1105);
                    sound.loop(1105);
                    volumeLevel = 100;
                    for (int soundIndex = 0; soundIndex < soundCount; soundIndex++) {
                        applyVolume(savedVolumes[soundIndex], soundIndex + 1000);
                    }
                    if (!adManager.isBannerVisible() && !billing.purchased[2]) {
                        adManager.showBanner();
                    }
                    game.onReturnToTitle();
                    adManager.hideResultAds();
                    adManager.countGame();
                } else if (!this.platform.dialogShowing) {
                    startRequested = true;
                }
                touchBegan = false;
            } else if (x >= GameManager.viewWidth / 2 && x <= GameManager.right && y >= GameManager.bottom - 87.0F - 15.0F
                    && y <= GameManager.bottom - 50.0F && active) {
                if (this.platform.isOnline()) {
                    if (game.moreApps.isReady()) {
                        game.moreApps.show();
                    } else {
                        this.platform.showMoreApps();
                    }
                } else {
                    this.platform.showOfflineNotice();
                }
                retryStreak = 0;
                touchBegan = false;
                sound.play(1100);
            } else if (x >= centerX - 25.0F && x <= centerX + 25.0F && y >= centerY - 50.0F && y <= centerY + 10.0F) {
                if (trophyFrame == screen.count(trophyScale) - 1) {
                    trophyFlash = 4;
                }
                trophyFlashDelay = (this.platform.randomInt(4) + 1) * 15;
            }
            // Share icons next to a mode's best score react only when that mode has a score, the
            // carousel is still, and the slide-in has finished.
            if (!simpleMode) {
                // Share icons next to the best score
                if (scrollVelocity == 0.0F && (currentMode == 0 && bestScore0 > 0 || currentMode == 1 && bestScore1 > 0
                        || currentMode == 2 && this.bestScore2 > 0) && shareSlide == 0.0F) {
                    int iconY;
                    // The icons sit at y 180 in landscape and 313 in portrait, plus topMargin.
                    if (GameManager.viewWidth > GameManager.viewHeight) {
                        iconY = 180;
                    } else {
                        iconY = 313;
                    }
                    // When a result did not set a new record, the icon row is moved a full screen
                    // height above the top. No tap can reach it there, but the loop still runs.
                    if (gameState == 3 && (score == 0 || !newRecord)) {
                        iconY = -GameManager.viewHeight;
                    }
                    // Three icons spaced 53 pixels apart, starting 174 pixels left of the right
                    // edge. Each box is padded by 10 pixels. The third icon's sprite depends on
                    // the character.
                    for (int icon = 0; icon < 3; icon++) {
                        this.iconIndex = icon + 27;
                        if (icon == 2) {
                            this.iconIndex = characterIndex + 25;
                        }
                        if (x >= GameManager.right - 134.0F - 40.0F + icon * 53 - 10.0F
                                && x <= GameManager.right - 134.0F - 40.0F + icon * 53 + spriteRects[0][this.iconIndex][2] / 2 + 10.0F
                                && y >= iconY - 10 + GameManager.topMargin
                                && y <= spriteRects[0][icon + 27][3] / 2 + iconY + 10 + GameManager.topMargin) {
                            if (this.platform.isOnline()) {
                                swipeEnabled = false;
                                if (icon == 0) {
                                    screen.tweetScore();
                                    this.platform.openTwitter();
                                    // The first two icons leave the loop with break right after
                                    // acting. That skips the touchBegan reset and the click sound
                                    // that follow; the third icon saves the score and then falls
                                    // through to them.
                                    break;
                                }
                                if (icon == 1) {
                                    this.platform.openUrl("http://ja-jp.facebook.com/");
                                    break;
                                }
                                if (icon == 2) {
                                    saveScore(currentMode);
                                }
                            } else {
                                this.platform.showOfflineNotice();
                            }
                            touchBegan = false;
                            sound.play(1100);
                        }
                    }
                }
                // Facebook and Kakao share buttons appear only from the second result onward and
                // only on the result screen. recordOffset moves them down by the record label's
                // height when a new record is shown.
                if (resultCount >= 2) {
                    if (game.facebookEnabled && gameState == 3) {
                        int recordOffset = 0;
                        if (newRecord) {
                            recordOffset = spriteRects[5][16][3] / 2 - 4;
                        }
                        if (x >= GameManager.right - 10.0F - GameScreen.uiRects[6][2] / 2 && x <= GameManager.right
                                && y <= GameManager.top + 30.0F + GameScreen.uiRects[6][3] / 2 + recordOffset + 10.0F
                                && y >= recordOffset + (GameManager.top + 30.0F + 4.0F) - 10.0F) {
                            this.platform.shareFacebook("");
                            sound.play(1100);
                        }
                    }
                    if (game.kakaoEnabled && gameState == 3) {
                        int recordOffset = 0;
                        if (newRecord) {
                            recordOffset = spriteRects[5][16][3] / 2 - 4;
                        }
                        float buttonLeft;
                        float buttonRight;
                        // Kakao takes Facebook's place at the right edge when Facebook is off.
                        // Otherwise it sits to its left, one button width plus 17 pixels further
                        // in.
                        if (!game.facebookEnabled) {
                            buttonLeft = GameManager.right - 10.0F - GameScreen.uiRects[6][2] / 2;
                            buttonRight = GameManager.right;
                        } else {
                            buttonLeft = GameManager.right - 10.0F - GameScreen.uiRects[6][2] / 2 - GameScreen.uiRects[6][2] / 2 - 17.0F;
                            buttonRight = GameManager.right - 10.0F - GameScreen.uiRects[6][2] / 2;
                        }
                        if (x >= buttonLeft && x <= buttonRight && y <= GameManager.top + 30.0F + GameScreen.uiRects[6][3] / 2 + recordOffset + 10.0F
                                && y >= recordOffset + (GameManager.top + 30.0F + 4.0F) - 10.0F) {
                            this.platform.shareKakao("");
                            sound.play(1100);
                            DebugLog.log("kakao");
                        }
                    }
                }
            }
        }
        // The gameplay screen is updated only while the shop is closed, so a round does not
        // advance behind the shop.
        if (shopState < 2) {
            screen.update();
        }
        // Playing: check for the end of a round
        if (gameState == 1) {
            playFrames++;
            // A positive resultType ends the round. frameCount restarts at 0 so the explosion or
            // result timeline counts from this frame.
            if (resultType > 0) {
                frameCount = 0;
                recordResult();
                // Only resultType 1 goes through the explosion. It snapshots each channel's volume
                // first, so the ducking during the explosion and result can scale from these
                // levels.
                if (resultType == 1) {
                    gameState = 2;
                    for (int soundIndex = 0; soundIndex < soundCount; soundIndex++) {
                        savedVolumes[soundIndex] = (int) sound.getVolume(soundIndex + 1000);
                    }
                } else {
                    gameState = 3;
                    resultCount++;
                }
                if (lastBestScore != 0) {
                    lastBestScore = bestScore0;
                }
                // The round's score is added to the running total of the mode it was played in.
                if (currentMode == 0) {
                    totalScore0 += score;
                }
                if (currentMode == 1) {
                    totalScore1 += score;
                }
                if (currentMode == 2) {
                    totalScore2 += score;
                }
                // Each total is capped at 2,140,000,000, just under Integer.MAX_VALUE.
                if (totalScore0 > 2140000000) {
                    totalScore0 = 2140000000;
                }
                if (totalScore1 > 2140000000) {
                    totalScore1 = 2140000000;
                }
                if (totalScore2 > 2140000000) {
                    totalScore2 = 2140000000;
                }
                // Best scores and unlock checks are skipped in simpleMode and whenever
                // verifyScoreSum reports false. A new best stores the time in seconds, the ranking
                // under key global_sc plus the mode, and the score, play count and time under that
                // mode's keys.
                if (verifyScoreSum() && !simpleMode) {
                    if (currentMode == 0 && bestScore0 < score) {
                        bestScore0 = score;
                        stageOneTime = playFrames / game.config.fps;
                        newRecord = true;
                        this.platform.saveRanking(screen.rankingData, "global_sc" + currentMode);
                        this.platform.saveValues("score1", "" + bestScore0, "pc1", "" + stageOnePlays, "pt1", "" + stageOneTime);
                    }
                    if (currentMode == 1 && bestScore1 < score) {
                        bestScore1 = score;
                        stageTwoTime = playFrames / game.config.fps;
                        newRecord = true;
                        this.platform.saveRanking(screen.rankingData, "global_sc" + currentMode);
                        this.platform.saveValues("score2", "" + bestScore1, "pc2", "" + stageTwoPlays, "pt2", "" + stageTwoTime);
                    }
                    if (currentMode == 2 && this.bestScore2 < score) {
                        this.bestScore2 = score;
                        stageThreeTime = playFrames / game.config.fps;
                        newRecord = true;
                        this.platform.saveRanking(screen.rankingData, "global_sc" + currentMode);
                        this.platform.saveValues("score3", "" + this.bestScore2, "pc3", "" + stageThreePlays, "pt3", "" + stageThreeTime);
                    }
                }
                if (!simpleMode) {
                    // Mode-0 unlocks apply only to release types 0 and 1, while mode 1 is locked
                    // or on trial, and before the unlock is finished (-1). Reaching the goal gives
                    // code 20 and takes precedence; reaching only the review score gives 10,
                    // unless 11 is already set.
                    if (currentMode == 0 && (releaseType == 0 || releaseType == 1) && (unlockedModes == 0 || unlockedModes == 1 && stageOneTrial > 0)
                            && stageOneUnlock != -1) {
                        if (bestScore0 >= stageOneGoal && stageOneGoal > 0) {
                            stageOneUnlock = 20;
                        } else if (bestScore0 >= stageOneReviewScore && stageOneReviewScore > 0 && stageOneUnlock != 11) {
                            stageOneUnlock = 10;
                        }
                    }
                    // Mode-1 unlocks apply to release types 0 and 2 after the mode-0 trial has
                    // ended. With freeFlag 0 and freeUnlock off, the goal gives 20 and the review
                    // score gives 10. Otherwise freeUnlock allows 20 at the goal, and the review
                    // score gives 50 (an offer) without freeUnlock or 10 with it.
                    if (currentMode == 1 && (releaseType == 0 || releaseType == 2) && stageOneTrial < 0
                            && (unlockedModes == 1 || unlockedModes == 2 && stageTwoTrial > 0) && stageTwoUnlock != -1) {
                        if (freeFlag == 0 && !game.config.freeUnlock) {
                            if (bestScore1 >= stageTwoGoal && stageTwoGoal > 0) {
                                stageTwoUnlock = 20;
                            } else if (bestScore1 >= stageTwoReviewScore && stageTwoReviewScore > 0 && stageTwoUnlock != 11) {
                                stageTwoUnlock = 10;
                            }
                        } else if (bestScore1 >= stageTwoGoal && stageTwoGoal > 0 && game.config.freeUnlock) {
                            stageTwoUnlock = 20;
                        } else if (bestScore1 >= stageTwoReviewScore && stageTwoReviewScore > 0 && stageTwoUnlock != 11 && stageTwoUnlock != 51) {
                            if (!game.config.freeUnlock) {
                                stageTwoUnlock = 50;
                            } else {
                                stageTwoUnlock = 10;
                            }
                        }
                    }
                    // The shop unlocks the first time mode-0's best reaches shopUnlockScore or 100
                    // rounds have been played, unless releaseType is 4 or more.
                    if (shopState == 0 && releaseType < 4 && (bestScore0 >= shopUnlockScore || playCount >= 100)) {
                        shopOpenNotice = 1;
                        shopState = 1;
                    }
                }
                // All progress is saved after every round, before the explosion is set up.
                saveAll();
                // Explosion setup: every flare starts fully opaque at the centre, but flare 2
                // starts invisible because it only fades in later. Sparks start at their table
                // offsets and head toward their targets. Sparks 0 to 5 use sprite 39 and the rest
                // use sprite 40.
                if (resultType == 1) {
                    for (int flare = 0; flare < screen.count(flares); flare++) {
                        flares[flare][0] = 255.0F;
                        flares[flare][1] = centerX;
                        flares[flare][2] = centerY;
                    }
                    flares[2][0] = 0.0F;
                    float sparkSize = spriteRects[6][39][2] / 2;
                    for (int spark = 0; spark < screen.count(sparks); spark++) {
                        sparks[spark][0] = 255.0F;
                        sparks[spark][1] = centerX + sparkTable[spark][2] / 2;
                        sparks[spark][2] = centerY + sparkTable[spark][3] / 2;
                        sparks[spark][3] = centerX + sparkTable[spark][4] / 2;
                        sparks[spark][4] = centerY + sparkTable[spark][5] / 2;
                        sparks[spark][5] = sparkTable[spark][1] / 100 * sparkSize;
                        if (spark < 6) {
                            sparks[spark][6] = 0.0F;
                        } else {
                            sparks[spark][6] = 1.0F;
                        }
                    }
                    sound.play(1102);
                    // Sound 1102 loops only when no continue heart is left.
                    if (continueHearts == 0) {
                        sound.loop(1102);
                    }
                }
            }
        }
        // Explosion animation
        if (gameState == 2) {
            if (frameCount >= 10 && frameCount <= 20) {
                if (frameCount % 2 == 0) {
                    blinkOn = false;
                } else {
                    blinkOn = true;
                }
            }
            explosionStart = 23;
            // Flare 0's alpha falls by 7.5 per frame from frame 26. From 255 it reaches 0 after 34
            // frames, at frame 60, and its burst sprite stops drawing.
            if (frameCount >= explosionStart + 3) {
                flares[0][0] -= 7.5F;
                if (flares[0][0] < 0.0F) {
                    flares[0][0] = 0.0F;
                }
            }
            float frame = frameCount;
            // Flare 1 shrinks from 2.5 to 1.5 to 1 times the ring sprite's width over three
            // frames, then hides until the ring phase.
            if (frameCount == explosionStart) {
                flares[1][3] = spriteRects[2][0][2] * 2.5F;
            }
            if (frameCount == explosionStart + 1) {
                flares[1][3] = spriteRects[2][0][2] * 1.5F;
            }
            if (frameCount == explosionStart + 2) {
                flares[1][3] = spriteRects[2][0][2];
            }
            if (frameCount == explosionStart + 3) {
                flares[1][0] = 0.0F;
            }
            // Ring phase: from explosionStart + 28 the rings fade in over 20 frames, flare 1 to
            // alpha 127 and flare 2 to 255, then fade out over 50 frames. Both grow linearly; at
            // explosionStart + 98 flare 1 is 1.8 times and flare 2 0.9 times the sprite width.
            if (frameCount >= explosionStart + 28) {
                if (frameCount <= explosionStart + 48) {
                    flares[1][0] = 127.0F * ((frame - explosionStart - 28.0F) / 20.0F);
                    flares[2][0] = 255.0F * ((frame - explosionStart - 28.0F) / 20.0F);
                } else {
                    flares[1][0] = 127.0F * ((50.0F - (frame - explosionStart - 48.0F)) / 50.0F);
                    flares[2][0] = 255.0F * ((50.0F - (frame - explosionStart - 48.0F)) / 50.0F);
                }
                if (flares[1][0] < 0.0F) {
                    flares[1][0] = 0.0F;
                }
                if (flares[2][0] < 0.0F) {
                    flares[2][0] = 0.0F;
                }
                flares[1][3] = spriteRects[2][0][2] * (1.0F + 0.8F * ((frame - explosionStart - 28.0F) / 70.0F));
                flares[2][3] = spriteRects[2][0][2] * (0.25F + 0.65F * ((frame - explosionStart - 28.0F) / 70.0F));
            }
            if (frameCount >= explosionStart) {
                for (int spark = 0; spark < sparks.length; spark++) {
                    // Spark alpha falls linearly from 255 to 0 over 90 frames after the flash. At
                    // frame 68, which is 45 frames in, it is 127.5.
                    sparks[spark][0] = 255.0F * ((90.0F - (frame - explosionStart)) / 90.0F);
                    if (sparks[spark][0] < 0.0F) {
                        sparks[spark][0] = 0.0F;
                    }
                    // Before frame 85 each spark moves 8% of its remaining distance per frame, an
                    // ease-out toward its target. After that the last velocity decays by 1% per
                    // frame, so the sparks drift.
                    if (frameCount < 85) {
                        sparks[spark][7] = (sparks[spark][3] - sparks[spark][1]) * 0.08F;
                        sparks[spark][8] = (sparks[spark][4] - sparks[spark][2]) * 0.08F;
                    } else {
                        sparks[spark][7] *= 0.99F;
                        sparks[spark][8] *= 0.99F;
                    }
                    sparks[spark][1] += sparks[spark][7];
                    sparks[spark][2] += sparks[spark][8];
                }
            }
            if (frameCount >= explosionStart) {
                // The shake index counts frames since the flash and is clamped to the table's last
                // row, which holds the final offset.
                int shakeIndex = frameCount - explosionStart;
                if (shakeIndex > explosionShake.length - 1) {
                    shakeIndex = explosionShake.length - 1;
                }
                this.canvas.setOffset(explosionShake[shakeIndex][0] / 2, explosionShake[shakeIndex][1] / 2);
            }
            if (frameCount == explosionStart + 1) {
                sound.play(1101);
                volumeDucked = true;
            }
            // A fresh tap after the flash jumps straight to frame 123, which skips the rest of the
            // explosion.
            if (touched && touchBegan && frameCount >= explosionStart + 1 && frameCount < 123) {
                frameCount = 123;
                touchBegan = false;
            }
            // Entering the result screen restarts frameCount and sets shareSlide to 100, so the
            // share icons and record label slide in.
            if (frameCount >= 123) {
                gameState = 3;
                resultCount++;
                frameCount = 0;
                shareSlide = 100.0F;
            }
            if (frameCount == explosionStart) {
                explosionPending = false;
            }
        } else if (gameState == 3) {
            if (resultType == 1) {
                // The trophy grows one scale step per frame and plays sound 1106 on its first
                // step.
                if (trophyFrame < trophyScale.length - 1) {
                    trophyFrame++;
                    if (trophyFrame == 1) {
                        sound.play(1106);
                    }
                }
                // Shine sprites 4 to 12 advance one per frame, but at 10 the shine waits
                // trophyFlashDelay frames and then advances only on odd frames. Once past 12, each
                // frame after frame 45 restarts it when randomInt(200) returns 0, and only if the
                // trophy has finished growing.
                if (trophyFlash >= 4 && trophyFlash <= 12) {
                    if (trophyFlash == 10) {
                        if (trophyFlashDelay > 0) {
                            trophyFlashDelay--;
                        } else if (frameCount % 2 == 1) {
                            trophyFlash++;
                        }
                    } else {
                        trophyFlash++;
                    }
                } else if (frameCount > 45 && this.platform.randomInt(200) == 0) {
                    if (trophyFrame == screen.count(trophyScale) - 1) {
                        trophyFlash = 4;
                    }
                    trophyFlashDelay = (this.platform.randomInt(4) + 1) * 15;
                }
            }
            if (!continuing) {
                // Star s starts once frameCount exceeds 15 + 5s, so the stars begin 5 frames
                // apart. On its fifth animation frame each star plays the next of five hit sounds
                // if the score reached its threshold, or the next of five miss sounds if not.
                for (int star = 0; star < 5; star++) {
                    if (frameCount - 15 > star * 5 && starAnims[star][0] < starCurve[0].length - 1) {
                        starAnims[star][0] += 1.0F;
                        if (starAnims[star][0] == 5.0F) {
                            if (score >= starThresholds[currentMode][star]) {
                                sound.play(starSound + 1300);
                                starSound++;
                                if (starSound == 5) {
                                    starSound = 0;
                                }
                            } else {
                                sound.play(missSound + 1305);
                                missSound++;
                                if (missSound == 5) {
                                    missSound = 0;
                                }
                            }
                        }
                    }
                }
            }
            // Tapping the heart continues the round
            if (active && continueHearts > 0 && !continuing && resultType == 1 && touched && touchBegan) {
                int x = (int) touchX;
                int y = (int) touchY;
                int heartSprite = characterIndex + 0;
                float shiftY = 0.0F;
                if (game.tallLayout && adSlots > 0) {
                    shiftY = 20.0F;
                }
                if (x >= GameManager.viewWidth / 2 - spriteRects[5][heartSprite][2] / 2 / 2 && x <= GameManager.viewWidth / 2 + spriteRects[5][heartSprite][2] / 2 / 2
                        && y >= GameManager.viewHeight / 2 - spriteRects[5][heartSprite][3] / 2 / 2 - 30 - shiftY
                        && y <= GameManager.viewHeight / 2 + spriteRects[5][heartSprite][3] / 2 / 2 - 30 - shiftY) {
                    // Continuing spends one heart, restarts the curtain counter, stops the volume
                    // ducking and hides the banner and result ads.
                    continuing = true;
                    continueHearts--;
                    continueFrame = 0;
                    sound.play(1104);
                    volumeDucked = false;
                    bannerVisible = false;
                    adManager.hideResultAds();
                    adSlots = 0;
                }
            }
        }
        // shareSlide halves every active frame and is set to exactly 0 once it drops to 0.001 or
        // less.
        if (active && shareSlide > 0.0F) {
            shareSlide /= 2.0F;
            if (shareSlide <= 0.001F) {
                shareSlide = 0.0F;
            }
        }
        // Curtain transition while continuing
        if (continuing) {
            // The curtain starts 22 frames after the continue tap. The side margin is forced to 0
            // or 44. With margin 44 the curtain starts at 568 minus half the sprite width and
            // moves left 71 pixels per frame; with margin 0 it starts at 480 minus half the width
            // and moves 60 per frame.
            if (continueFrame >= 22) {
                float shake = curtainShake[continueFrame - 22];
                this.canvas.setOffset(shake, 0.0F);
                int margin = GameManager.sideMargin;
                if (margin != 0 && margin != 44) {
                    margin = 44;
                }
                curtainX = margin * 2 + 480 - spriteRects[7][0][2] / 2 - (continueFrame - 22) * (margin / 4 + 60);
                // The stage restarts only on the frame when the curtain's right edge lands exactly
                // on x = 0. The round then runs again (gameState 1) behind the curtain.
                if (curtainX + spriteRects[7][0][2] / 2 == 0) {
                    continueStage();
                    gameState = 1;
                    newRecord = false;
                    if (adManager.adsenseStopped) {
                        adManager.setAdsenseStopped(true);
                    }
                }
                // Once the curtain is fully past the left edge it is parked at the right edge, the
                // shake is cleared and continuing ends.
                if (curtainX < -(spriteRects[7][0][2] / 2 * 2 + (margin * 2 + 480))) {
                    continuing = false;
                    curtainX = margin * 2 + 480;
                    this.canvas.setOffset(0.0F, 0.0F);
                }
            }
            continueFrame++;
        } else {
            continueFrame = 0;
        }
        if (gameState != 0) {
            // Bubbles move left with speed 0.1 * (count - index) squared. With 5 bubbles, bubble 0
            // moves 2.5 pixels per frame and bubble 4 moves 0.1. A bubble that has left the left
            // side is placed again just past the right edge with a spread-out height and scale and
            // a random flip.
            for (int bubble = 0; bubble < bubbles.length; bubble++) {
                bubbles[bubble][1] -= 0.1F * (bubbles.length - bubble) * (bubbles.length - bubble);
                if (bubbles[bubble][1] + spriteRects[6][48][2] / 2 * (bubbles[bubble][3] / 100.0F) < 0.0F) {
                    bubbles[bubble][0] = 100 / bubbles.length + 100 / bubbles.length * bubble;
                    bubbles[bubble][2] = GameManager.viewHeight / 2 - 100 + (GameManager.screenHeight / 2 + 100) / bubbles.length * bubble;
                    bubbles[bubble][3] = 300 - 250 / bubbles.length * bubble;
                    bubbles[bubble][4] = this.platform.randomInt(4);
                    bubbles[bubble][1] = GameManager.left + GameManager.screenWidth
                            + this.platform.randomFloat(spriteRects[6][48][2] / 2 * (bubbles[bubble][3] / 100.0F));
                }
            }
        }
        // Ducking lowers the master step by 4 per frame to a floor of 22, so from 100 it takes 20
        // frames. Without ducking it rises by 2 per frame back to 100, which from 22 takes 39
        // frames.
        if (volumeDucked) {
            if (volumeLevel > 22) {
                volumeLevel -= 4;
            }
            if (volumeLevel < 22) {
                volumeLevel = 22;
            }
        } else {
            if (volumeLevel < 100) {
                volumeLevel += 2;
            }
            if (volumeLevel > 100) {
                volumeLevel = 100;
            }
        }
        // Saved channel volumes are reapplied every frame of the explosion, result and curtain, so
        // changes to volumeLevel take effect on every channel.
        if (gameState == 2 || gameState == 3 || continuing) {
            for (int soundIndex = 0; soundIndex < soundCount; soundIndex++) {
                applyVolume(savedVolumes[soundIndex], soundIndex + 1000);
            }
        }
        // On the first result frame, result ads are shown unless in simpleMode. On the first frame
        // of any other state, ads that are still up are hidden.
        if (frameCount == 1) {
            if (gameState == 3 && !simpleMode && active) {
                showResultAds();
            } else if (adSlots != 0) {
                adManager.hideResultAds();
                adSlots = 0;
            }
        }
        overlay.setVisible(bannerVisible);
        updateEffects();
        // scrollLock counts down after the carousel has read it, so the snap to the resting page
        // comes on the frame after it reaches 0.
        if (scrollLock > 0) {
            scrollLock--;
        }
        // A second pointer cancels the tap so that multi-finger touches trigger no button.
        if (extraPointers >= 1) {
            touchBegan = false;
        }
        // Runs after every handler in this frame. Once the pointer is up, all tap gates reopen and
        // the touch coordinates return to the -1 sentinel, ready for the next press.
        if (!pointerDown) {
            touched = false;
            touchBegan = true;
            GameManager current = game;
            restoreEnabled = true;
            swipeEnabled = true;
            current.touchReleased = true;
            touchReady = true;
            prevTouchY = -1.0F;
            prevTouchX = -1.0F;
            touchY = -1.0F;
            touchX = -1.0F;
            extraPointers = 0;
        }
        if (pointerDown) {
            pressFrames++;
        } else {
            pressFrames = 0;
        }
        // A release queued elsewhere becomes visible as released one frame later.
        if (releasePending) {
            releasePending = false;
            released = true;
        }
        // The current touch becomes the previous touch, so the next frame's swipe delta covers
        // exactly one frame.
        prevTouchX = touchX;
        prevTouchY = touchY;
        GameManager.gl.glClear(16384);
        GameManager.gl.glEnable(3553);
        // While a start is queued, the drawing below is skipped and the frame ends with the black
        // fill at the bottom of the method.
        if (!startRequested) {
            // Background color blended between the three modes
            int weight0 = GameManager.screenWidth - scrollX;
            if (weight0 > GameManager.screenWidth) {
                weight0 = GameManager.screenWidth;
            }
            int red0 = colorRed[0] * weight0 / GameManager.screenWidth;
            if (red0 > 255) {
                red0 = 255;
            }
            if (red0 < 0) {
                red0 = 0;
            }
            int green0 = colorGreen[0] * weight0 / GameManager.screenWidth;
            if (green0 > 255) {
                green0 = 255;
            }
            if (green0 < 0) {
                green0 = 0;
            }
            int blue0 = colorBlue[0] * weight0 / GameManager.screenWidth;
            if (blue0 > 255) {
                blue0 = 255;
            }
            if (blue0 < 0) {
                blue0 = 0;
            }
            int alpha0 = weight0 * colorAlpha[0] / GameManager.screenWidth;
            if (alpha0 > 255) {
                alpha0 = 255;
            }
            if (alpha0 < 0) {
                alpha0 = 0;
            }
            // Page 1's weight forms a triangle. Left of page 1, subtracting 2W - 2 * scrollX
            // leaves exactly scrollX, so the weight is 0 at scrollX 0, W at scrollX W, and falls
            // back to 0 at 2W. For example, scrollX = W/2 gives W/2.
            int weight1 = GameManager.screenWidth * 2 - scrollX;
            if (weight1 > GameManager.screenWidth) {
                weight1 -= GameManager.screenWidth * 2 - scrollX * 2;
            }
            int red1 = colorRed[1] * weight1 / GameManager.screenWidth;
            if (red1 > 255) {
                red1 = 255;
            }
            if (red1 < 0) {
                red1 = 0;
            }
            int green1 = colorGreen[1] * weight1 / GameManager.screenWidth;
            if (green1 > 255) {
                green1 = 255;
            }
            if (green1 < 0) {
                green1 = 0;
            }
            int blue1 = colorBlue[1] * weight1 / GameManager.screenWidth;
            if (blue1 > 255) {
                blue1 = 255;
            }
            if (blue1 < 0) {
                blue1 = 0;
            }
            int alpha1 = weight1 * colorAlpha[1] / GameManager.screenWidth;
            if (alpha1 > 255) {
                alpha1 = 255;
            }
            if (alpha1 < 0) {
                alpha1 = 0;
            }
            // Page 2's weight is scrollX - screenWidth, floored at 0, so it fades in only between
            // pages 1 and 2.
            int weight2 = scrollX - GameManager.screenWidth;
            if (weight2 < 0) {
                weight2 = 0;
            }
            int red2 = colorRed[2] * weight2 / GameManager.screenWidth;
            if (red2 > 255) {
                red2 = 255;
            }
            if (red2 < 0) {
                red2 = 0;
            }
            int green2 = colorGreen[2] * weight2 / GameManager.screenWidth;
            if (green2 > 255) {
                green2 = 255;
            }
            if (green2 < 0) {
                green2 = 0;
            }
            int blue2 = colorBlue[2] * weight2 / GameManager.screenWidth;
            if (blue2 > 255) {
                blue2 = 255;
            }
            if (blue2 < 0) {
                blue2 = 0;
            }
            int alpha2 = weight2 * colorAlpha[2] / GameManager.screenWidth;
            if (alpha2 > 255) {
                alpha2 = 255;
            }
            int alpha2Clamped = alpha2 < 0 ? 0 : alpha2;
            // The three weighted colours are summed per channel. At scrollX = W/2 the background
            // is half page 0's colour plus half page 1's.
            this.canvas.setColor(red0 + red1 + red2, green0 + green1 + green2, blue0 + blue1 + blue2, alpha0 + alpha1 + alpha2Clamped);
            this.canvas.fillRect(GameManager.left, GameManager.top, GameManager.screenWidth, GameManager.screenHeight);
            glowPhase++;
            if (glowPhase >= 15) {
                glowPhase = 0;
            }
            if (glowRed[2] == 255) {
                this.canvas.setBlendMode(5);
            }
            // The glow layer uses the same three-page blend with the glow colours, and each pass
            // draws all four quadrants.
            for (int layer = 0; layer < glowLayerCount; layer++) {
                int glowWeight0 = GameManager.screenWidth - scrollX;
                if (glowWeight0 > GameManager.screenWidth) {
                    glowWeight0 = GameManager.screenWidth;
                }
                int glowRed0 = glowRed[0] * glowWeight0 / GameManager.screenWidth;
                if (glowRed0 > 255) {
                    glowRed0 = 255;
                }
                if (glowRed0 < 0) {
                    glowRed0 = 0;
                }
                int glowGreen0 = glowGreen[0] * glowWeight0 / GameManager.screenWidth;
                if (glowGreen0 > 255) {
                    glowGreen0 = 255;
                }
                if (glowGreen0 < 0) {
                    glowGreen0 = 0;
                }
                int glowBlue0 = glowBlue[0] * glowWeight0 / GameManager.screenWidth;
                if (glowBlue0 > 255) {
                    glowBlue0 = 255;
                }
                if (glowBlue0 < 0) {
                    glowBlue0 = 0;
                }
                int glowAlpha0 = glowWeight0 * glowAlpha[0] / GameManager.screenWidth;
                if (glowAlpha0 > 255) {
                    glowAlpha0 = 255;
                }
                if (glowAlpha0 < 0) {
                    glowAlpha0 = 0;
                }
                int glowWeight1 = GameManager.screenWidth * 2 - scrollX;
                if (glowWeight1 > GameManager.screenWidth) {
                    glowWeight1 -= GameManager.screenWidth * 2 - scrollX * 2;
                }
                int glowRed1 = glowRed[1] * glowWeight1 / GameManager.screenWidth;
                if (glowRed1 > 255) {
                    glowRed1 = 255;
                }
                if (glowRed1 < 0) {
                    glowRed1 = 0;
                }
                int glowGreen1 = glowGreen[1] * glowWeight1 / GameManager.screenWidth;
                if (glowGreen1 > 255) {
                    glowGreen1 = 255;
                }
                if (glowGreen1 < 0) {
                    glowGreen1 = 0;
                }
                int glowBlue1 = glowBlue[1] * glowWeight1 / GameManager.screenWidth;
                if (glowBlue1 > 255) {
                    glowBlue1 = 255;
                }
                if (glowBlue1 < 0) {
                    glowBlue1 = 0;
                }
                int glowAlpha1 = glowWeight1 * glowAlpha[1] / GameManager.screenWidth;
                if (glowAlpha1 > 255) {
                    glowAlpha1 = 255;
                }
                if (glowAlpha1 < 0) {
                    glowAlpha1 = 0;
                }
                int glowWeight2 = scrollX - GameManager.screenWidth;
                if (glowWeight2 < 0) {
                    glowWeight2 = 0;
                }
                int glowRed2 = glowRed[2] * glowWeight2 / GameManager.screenWidth;
                if (glowRed2 > 255) {
                    glowRed2 = 255;
                }
                if (glowRed2 < 0) {
                    glowRed2 = 0;
                }
                int glowGreen2 = glowGreen[2] * glowWeight2 / GameManager.screenWidth;
                if (glowGreen2 > 255) {
                    glowGreen2 = 255;
                }
                if (glowGreen2 < 0) {
                    glowGreen2 = 0;
                }
                int glowBlue2 = glowBlue[2] * glowWeight2 / GameManager.screenWidth;
                if (glowBlue2 > 255) {
                    glowBlue2 = 255;
                }
                if (glowBlue2 < 0) {
                    glowBlue2 = 0;
                }
                int glowAlpha2 = glowWeight2 * glowAlpha[2] / GameManager.screenWidth;
                if (glowAlpha2 > 255) {
                    glowAlpha2 = 255;
                }
                if (glowAlpha2 < 0) {
                    glowAlpha2 = 0;
                }
                this.canvas.setColor(glowRed0 + glowRed1 + glowRed2, glowGreen0 + glowGreen1 + glowGreen2,
                        glowBlue0 + glowBlue1 + glowBlue2, glowAlpha0 + glowAlpha1 + glowAlpha2);
                // One glow sprite mirrored into each quarter of the screen
                drawSpriteScaled(0, 1, glowPhase, GameManager.left, GameManager.top, GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                this.canvas.setFlip(1);
                drawSpriteScaled(0, 1, glowPhase, GameManager.left, GameManager.viewHeight / 2, GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                this.canvas.setFlip(5);
                drawSpriteScaled(0, 1, glowPhase, GameManager.viewWidth / 2, GameManager.viewHeight / 2, GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                this.canvas.setFlip(2);
                drawSpriteScaled(0, 1, glowPhase, GameManager.viewWidth / 2, GameManager.top, GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                // Flip is reset after each pass so that later sprites are drawn unflipped.
                this.canvas.setFlip(0);
            }
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            this.canvas.setBlendMode(0);
            // Bubbles are drawn only outside the title. Each bubble's alpha is bubbleAlpha times
            // its percentage, and its size is the base sprite scaled by its scale percentage.
            if (gameState != 0 && bubbleAlpha > 0) {
                for (int bubble = 0; bubble < bubbles.length; bubble++) {
                    this.canvas.setColor(255.0F, 255.0F, 255.0F, (int) (bubbleAlpha * bubbles[bubble][0] / 100.0F));
                    if (bubbles[bubble][4] == 0.0F) {
                        this.canvas.setFlip(0);
                    }
                    if (bubbles[bubble][4] == 1.0F) {
                        this.canvas.setFlip(1);
                    }
                    if (bubbles[bubble][4] == 2.0F) {
                        this.canvas.setFlip(2);
                    }
                    // Variant 3 calls setFlip with 1 and then 2.
                    if (bubbles[bubble][4] == 3.0F) {
                        this.canvas.setFlip(1);
                        this.canvas.setFlip(2);
                    }
                    float bubbleX = bubbles[bubble][1];
                    float bubbleY = bubbles[bubble][2];
                    float baseWidth = spriteRects[6][48][2] / 2;
                    float width = bubbles[bubble][3] / 100.0F * baseWidth;
                    float baseHeight = spriteRects[6][48][3] / 2;
                    drawSpriteScaled(0, 6, 48, bubbleX, bubbleY, width, bubbles[bubble][3] / 100.0F * baseHeight);
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                this.canvas.setFlip(0);
            }
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            screen.draw();
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
            // A black strip behind the bottom bar on the title and on the result screen while no
            // curtain runs.
            if (gameState == 0 || gameState == 3 && !continuing) {
                this.canvas.fillRect(GameManager.left - 100.0F, GameManager.bottom - 50.0F - 10.0F, GameManager.screenWidth + 200, 200.0F);
            }
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            if (gameState == 0) {
                // Darken locked modes
                if (unlockedModes == 0 && scrollX > 0 && stageOneTrial <= 0 || unlockedModes == 1 && scrollX > GameManager.screenWidth && stageTwoTrial <= 0) {
                    float darkness = unlockedModes == 0 && scrollX > 0 ? (float) scrollX / GameManager.screenWidth
                            : (float) (scrollX - GameManager.screenWidth) / GameManager.screenWidth;
                    this.canvas.setColor(0.0F, 0.0F, 0.0F, darkness * 178.5F);
                    this.canvas.fillRect(GameManager.left, GameManager.top, GameManager.screenWidth, GameManager.screenHeight);
                    this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                }
                // Each page shows its mode's best score, a label and five stars, shifted by page *
                // screenWidth - scrollX. While shareSlide is above 0, only the current mode's page
                // is shown.
                for (int mode = 0; mode < 3; mode++) {
                    if ((mode != 0 || bestScore0 != 0) && (mode != 1 || bestScore1 != 0) && (mode != 2 || this.bestScore2 != 0)
                            && (!(shareSlide > 0.0F) || currentMode == mode)) {
                        int candidate = 0;
                        if (mode == 0) {
                            candidate = bestScore0;
                        }
                        if (mode == 1) {
                            candidate = bestScore1;
                        }
                        int best;
                        if (mode == 2) {
                            best = this.bestScore2;
                        } else {
                            best = candidate;
                        }
                        int tallOffset;
                        if (game.tallLayout) {
                            tallOffset = 133;
                        } else {
                            tallOffset = 0;
                        }
                        drawNumber(0, 0, 13, best, GameManager.right - 2.0F - scrollX + GameManager.screenWidth * mode, tallOffset + 144 + GameManager.topMargin, "1");
                        int digits = ("" + best).length();
                        // The label sits one digit width left of the number. For a best of 1234
                        // the label is placed five digit widths and 5 pixels in from the right
                        // edge.
                        float labelX = GameManager.right - (digits + 1) * spriteRects[0][13][2] / 2 - 5.0F - scrollX;
                        drawSprite(0, 0, 12, GameManager.screenWidth * mode + labelX, tallOffset + 144 + GameManager.topMargin);
                        for (int star = 0; star < 5; star++) {
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                            float starX = GameManager.right - (spriteRects[5][14][2] / 2 * 0.5F + 4.0F) * 5.0F
                                    + (spriteRects[5][14][2] / 2 * 0.5F + 4.0F) * star - scrollX;
                            drawSpriteScaled(0, 5, 14, GameManager.screenWidth * mode + starX, tallOffset + 161 + GameManager.topMargin, spriteRects[5][14][2] / 2 * 0.5F,
                                    spriteRects[5][14][3] / 2 * 0.5F);
                            // Filled stars on the title compare the page's best score against
                            // currentMode's thresholds, and a star lights only when the best is
                            // strictly above the threshold.
                            if (best > starThresholds[currentMode][star]) {
                                float filledX = GameManager.right - (spriteRects[5][13][2] / 2 * 0.5F + 4.0F) * 5.0F
                                        + (spriteRects[5][13][2] / 2 * 0.5F + 4.0F) * star - scrollX;
                                drawSpriteScaled(0, 5, 13, GameManager.screenWidth * mode + filledX, tallOffset + 161 + GameManager.topMargin, spriteRects[5][13][2] / 2 * 0.5F,
                                        spriteRects[5][13][3] / 2 * 0.5F);
                            }
                        }
                    }
                }
                // The paging arrows fade from alpha 255 down to 25.5 and slide 0 to 23 pixels
                // inward over each 24-frame cycle. The right arrow shows when the next mode is
                // owned or has an unlock code; the left arrow shows on pages 1 and 2.
                if (shopState < 2 && !simpleMode && scrollVelocity == 0.0F) {
                    int rightArrow = currentMode == 0 && (stageOneUnlock != 0 || unlockedModes >= 1) || currentMode == 1 && (stageTwoUnlock != 0 || unlockedModes >= 2) ? 1 : 0;
                    int leftArrow = currentMode != 1 && currentMode != 2 ? 0 : 1;
                    this.canvas.setColor(255.0F, 255.0F, 255.0F, 25.5F + 229.5F * (24 - frameCount % 24) / 24.0F);
                    if (rightArrow == 1) {
                        drawSpriteScaled(0, 0, 29, GameManager.right - frameCount % 24 - spriteRects[0][29][2] / 2 * 1.0F,
                                GameManager.viewHeight / 2 - 39 - 17 - spriteRects[0][29][3] / 2 * (1.0F - 1.0F), spriteRects[0][29][2] / 2 * 1.0F,
                                spriteRects[0][29][3] / 2 * 1.0F);
                    }
                    this.canvas.setFlip(2);
                    if (leftArrow == 1) {
                        float leftX = GameManager.left;
                        drawSpriteScaled(0, 0, 29, frameCount % 24 + leftX, GameManager.viewHeight / 2 - 39 - 17 - spriteRects[0][29][3] / 2 * (1.0F - 1.0F),
                                spriteRects[0][29][2] / 2 * 1.0F, spriteRects[0][29][3] / 2 * 1.0F);
                    }
                    // On page 0, once a score exists, sprite 30 is drawn at the left edge in place
                    // of a back arrow.
                    if (currentMode == 0 && !noScores) {
                        this.canvas.setFlip(2);
                        float leftX = GameManager.left;
                        drawSpriteScaled(0, 0, 30, frameCount % 24 + leftX, GameManager.viewHeight / 2 - 39 - 17 - spriteRects[0][29][3] / 2 * (1.0F - 1.0F),
                                spriteRects[0][29][2] / 2 * 1.0F, spriteRects[0][29][3] / 2 * 1.0F);
                    }
                    this.canvas.setFlip(0);
                    // When the next mode is locked and a wall ad is available, the right edge
                    // shows sprite 30 with the wall-ad tag from the UI texture, matching the tap
                    // handling above.
                    if (adManager.hasWallAd() && wallAdEnabled && !noScores
                            && (currentMode == 0 && unlockedModes == 0 && stageOneUnlock == 0 || currentMode == 1 && unlockedModes < 2 && stageTwoUnlock == 0 || currentMode == 2)) {
                        drawSpriteScaled(0, 0, 30, GameManager.right - frameCount % 24 - spriteRects[0][29][2] / 2 * 1.0F,
                                GameManager.viewHeight / 2 - 39 - 17 - spriteRects[0][29][3] / 2 * (1.0F - 1.0F), spriteRects[0][29][2] / 2 * 1.0F,
                                spriteRects[0][29][3] / 2 * 1.0F);
                        this.canvas.drawTexture(screen.uiTexture, GameManager.right - frameCount % 24 - GameScreen.uiRects[8][2] / 2 - spriteRects[0][29][2] / 2 * 1.0F + 2.0F,
                                GameManager.viewHeight / 2 - 39 + 1, GameScreen.uiRects[8][2] / 2, GameScreen.uiRects[8][3] / 2, GameScreen.uiRects[8][0], GameScreen.uiRects[8][1],
                                GameScreen.uiRects[8][2], GameScreen.uiRects[8][3]);
                    }
                    this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                }
            }
            if (gameState == 2) {
                // The two frames before the flash fill the screen with black.
                if (frameCount >= explosionStart - 2 && frameCount <= explosionStart - 1) {
                    this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                    this.canvas.fillRect(GameManager.left, GameManager.top, GameManager.screenWidth, GameManager.screenHeight);
                }
                // The burst is drawn twice with the same timeline. First it is drawn from sheet 3
                // at double size with blend mode 1, then from sheet 4 at normal size with blend
                // mode 0. Both are anchored at flare 0's position minus per-frame offsets, and
                // both use flare 0's alpha.
                this.canvas.setColor(255.0F, 255.0F, 255.0F, (int) flares[0][0]);
                int frame = 0;
                int frameX = 0;
                int frameY = 0;
                this.canvas.setBlendMode(1);
                // Frame ranges after the flash: 0 to 2, 3 to 5, 6 to 9, 10 to 14, 15 to 20, 21 to
                // 27 and 28 to 35 select burst frames 0 to 6, each with its own anchor offset.
                if (frameCount >= explosionStart && frameCount <= explosionStart + 2) {
                    frame = 0;
                    frameX = 108;
                    frameY = 188;
                }
                if (frameCount >= explosionStart + 3 && frameCount <= explosionStart + 5) {
                    frame = 1;
                    frameX = 125;
                    frameY = 218;
                }
                if (frameCount >= explosionStart + 6 && frameCount <= explosionStart + 9) {
                    frame = 2;
                    frameX = 124;
                    frameY = 233;
                }
                if (frameCount >= explosionStart + 10 && frameCount <= explosionStart + 14) {
                    frame = 3;
                    frameX = 146;
                    frameY = 247;
                }
                if (frameCount >= explosionStart + 15 && frameCount <= explosionStart + 20) {
                    frame = 4;
                    frameX = 157;
                    frameY = 251;
                }
                if (frameCount >= explosionStart + 21 && frameCount <= explosionStart + 27) {
                    frame = 5;
                    frameX = 161;
                    frameY = 253;
                }
                int offsetY;
                int offsetX;
                if (frameCount >= explosionStart + 28 && frameCount <= explosionStart + 35) {
                    frame = 6;
                    offsetY = 257;
                    offsetX = 164;
                } else {
                    offsetY = frameY;
                    offsetX = frameX;
                }
                if (frameCount >= explosionStart && flares[0][0] > 0.0F) {
                    drawSpriteScaled(0, 3, frame, flares[0][1] - offsetX, flares[0][2] - offsetY, spriteRects[3][frame][2] * 2, spriteRects[3][frame][3] * 2);
                }
                this.canvas.setBlendMode(0);
                if (frameCount >= explosionStart && frameCount <= explosionStart + 2) {
                    frame = 0;
                    offsetX = 108;
                    offsetY = 188;
                }
                if (frameCount >= explosionStart + 3 && frameCount <= explosionStart + 5) {
                    frame = 1;
                    offsetX = 125;
                    offsetY = 218;
                }
                if (frameCount >= explosionStart + 6 && frameCount <= explosionStart + 9) {
                    frame = 2;
                    offsetX = 124;
                    offsetY = 233;
                }
                if (frameCount >= explosionStart + 10 && frameCount <= explosionStart + 14) {
                    frame = 3;
                    offsetX = 146;
                    offsetY = 247;
                }
                if (frameCount >= explosionStart + 15 && frameCount <= explosionStart + 20) {
                    frame = 4;
                    offsetX = 157;
                    offsetY = 251;
                }
                if (frameCount >= explosionStart + 21 && frameCount <= explosionStart + 27) {
                    frame = 5;
                    offsetX = 161;
                    offsetY = 253;
                }
                if (frameCount >= explosionStart + 28 && frameCount <= explosionStart + 35) {
                    frame = 6;
                    offsetX = 164;
                    offsetY = 257;
                }
                if (frameCount >= explosionStart && flares[0][0] > 0.0F) {
                    drawSpriteScaled(0, 4, frame, flares[0][1] - offsetX, flares[0][2] - offsetY, spriteRects[4][frame][2], spriteRects[4][frame][3]);
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            }
            // Each spark is drawn as a quad. The square's corners at its current position and size
            // are rotated about the square's centre by minus its table angle in radians (degrees *
            // pi / 180), then mapped onto sprite 39 or 40 of sheet 6.
            if (gameState == 2 && frameCount >= explosionStart) {
                for (int spark = 0; spark < sparks.length; spark++) {
                    this.canvas.setColor(255.0F, 255.0F, 255.0F, (int) sparks[spark][0]);
                    int spriteIndex = (int) (39.0F + sparks[spark][6]);
                    float[] corners = {sparks[spark][1], sparks[spark][2], sparks[spark][1], sparks[spark][2] + sparks[spark][5], sparks[spark][1] + sparks[spark][5],
                            sparks[spark][2] + sparks[spark][5], sparks[spark][1] + sparks[spark][5], sparks[spark][2]};
                    rotatePoints(corners, sparks[spark][1] + sparks[spark][5] / 2.0F, sparks[spark][2] + sparks[spark][5] / 2.0F,
                            -sparkTable[spark][0] * 3.1415927F / 180.0F);
                    this.canvas.drawQuad(textures[6], corners, spriteRects[6][spriteIndex][0], spriteRects[6][spriteIndex][1], spriteRects[6][spriteIndex][2], spriteRects[6][spriteIndex][3]);
                }
                // The rings are drawn black in modes 0 and 1 and white in mode 2. Ring 2 is drawn
                // flipped. Each is centred on its flare point and raised 3 pixels.
                for (int flare = 1; flare <= 2; flare++) {
                    if (currentMode < 2) {
                        this.canvas.setColor(0.0F, 0.0F, 0.0F, (int) flares[flare][0]);
                    } else {
                        this.canvas.setColor(255.0F, 255.0F, 255.0F, (int) flares[flare][0]);
                    }
                    if (flare == 2) {
                        this.canvas.setFlip(5);
                    }
                    this.canvas.drawTexture(textures[2], flares[flare][1] - flares[flare][3] / 2.0F, flares[flare][2] - flares[flare][3] / 2.0F - 3.0F, flares[flare][3],
                            flares[flare][3], spriteRects[2][0][0], spriteRects[2][0][1], spriteRects[2][0][2], spriteRects[2][0][3]);
                }
                this.canvas.setBlendMode(0);
                this.canvas.setFlip(0);
            }
            if (gameState == 3) {
                if (!continuing) {
                    // The explosion shake is cleared here unless the curtain is applying its own
                    // offset.
                    this.canvas.setOffset(0.0F, 0.0F);
                }
                drawNumberText(score, GameManager.right - 1.0F, 1.0F + GameManager.top, 0, 0, 0, 255, "1");
                if (resultType == 1) {
                    if (trophyFlash >= 4 && trophyFlash <= 12) {
                        if (frameCount % 2 == 0) {
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 191.0F);
                        } else {
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 25.0F);
                        }
                        drawSprite(0, 5, trophyFlash, centerX - spriteRects[5][2][2] / 2 / 2 - 7.0F, centerY - spriteRects[5][2][3] / 2 / 2 - 12.0F);
                        this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                    }
                    this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                    int trophySprite = characterIndex + 2;
                    float trophyX = 8.0F + (centerX - spriteRects[5][2][2] / 2 / 2);
                    // The trophy's height is scaled by its growth step, and its top is placed at
                    // centerY + 30 minus that height, so its bottom stays fixed while it grows. A
                    // black bar below masks the area under it.
                    float trophyY = centerY + 30.0F - spriteRects[5][2][3] / 2 * trophyScale[trophyFrame];
                    float trophyWidth = spriteRects[5][2][2] / 2;
                    float trophyHeight = spriteRects[5][2][3] / 2;
                    drawSpriteScaled(0, 5, trophySprite, trophyX, trophyY, trophyWidth, trophyScale[trophyFrame] * trophyHeight);
                    this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                    this.canvas.fillRect(centerX - spriteRects[5][2][2] / 2 / 2 + 8.0F + 13.0F, centerY + 30.0F, 10.0F, 100.0F);
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                screen.drawResult();
                float shiftY;
                if (game.tallLayout && adSlots > 0) {
                    shiftY = 20.0F;
                } else {
                    shiftY = 0.0F;
                }
                if (continueHearts > 0 && resultType == 1 && active || continuing) {
                    int heartSprite = characterIndex + 0;
                    if (!continuing) {
                        // Pulsing heart
                        float pulse = FloatMath.sin(6.2831855F * (frameCount % 80) / 80 - 3.1415927F);
                        float bob = FloatMath.sin(6.2831855F * ((frameCount - 20) % 80) / 80 - 3.1415927F);
                        this.canvas.drawTexture(textures[5], GameManager.viewWidth / 2 - spriteRects[5][heartSprite][2] / 2 / 2 + pulse / 2.0F * 4,
                                GameManager.viewHeight / 2 - spriteRects[5][heartSprite][3] / 2 / 2 - 30 - shiftY - 5 * bob, spriteRects[5][heartSprite][2] / 2 - 4 * pulse,
                                spriteRects[5][heartSprite][3] / 2 + 4 * pulse, spriteRects[5][heartSprite][0], spriteRects[5][heartSprite][1], spriteRects[5][heartSprite][2], spriteRects[5][heartSprite][3]);
                    } else {
                        float scaleY;
                        int steps;
                        int divisor;
                        float scaleX;
                        // After the tap, the heart follows continueScale for 12 frames. After that
                        // it grows by (continueFrame - 12) * 6 / 15 of its size, for example 2
                        // times at frame 17, while staying centred on the same point.
                        if (continueFrame <= 12) {
                            float tableScaleX = continueScale[continueFrame - 1][0];
                            scaleY = continueScale[continueFrame - 1][1];
                            steps = 1;
                            divisor = 1;
                            scaleX = tableScaleX;
                        } else {
                            scaleY = 1.0F;
                            int grown = (continueFrame - 12) * 6;
                            divisor = 15;
                            steps = grown;
                            scaleX = 1.0F;
                        }
                        drawSpriteScaled(0, 5, heartSprite, GameManager.viewWidth / 2 - spriteRects[5][heartSprite][2] / 2 * scaleX / divisor * steps / 2.0F,
                                GameManager.viewHeight / 2 - spriteRects[5][heartSprite][3] / 2 * scaleY / divisor * steps / 2.0F - 30.0F - shiftY,
                                steps * (scaleX * (spriteRects[5][heartSprite][2] / 2) / divisor), scaleY * (spriteRects[5][heartSprite][3] / 2) / divisor * steps);
                    }
                } else if (resultType == 1 && active) {
                    // Without a heart left, sprite 15 is shown in the heart's place after a
                    // resultType 1 round.
                    drawSprite(0, 5, 15, GameManager.viewWidth / 2 - spriteRects[5][15][2] / 2 / 2, GameManager.viewHeight / 2 - 30 - shiftY);
                }
                // Heart outlines (sprite 40) fill the top-left row at 18-pixel spacing, and the
                // remaining hearts (sprite 39) are drawn over them from the left.
                if (heartSlots > 0) {
                    for (int slot = 0; slot < heartSlots; slot++) {
                        drawSprite(0, 6, 40, slot * 18 + (GameManager.left + 6.0F), 3.0F + GameManager.top);
                    }
                    for (int heart = 0; heart < continueHearts; heart++) {
                        drawSprite(0, 6, 39, heart * 18 + (GameManager.left + 6.0F), 3.0F + GameManager.top);
                    }
                    // The heart just spent grows by continueFrame * 160 / 100 pixels and fades by
                    // 13 alpha per frame, becoming invisible after 20 frames. It grows around its
                    // own slot just after the remaining hearts.
                    if (continuing) {
                        int fade = 255 - continueFrame * 13;
                        int heartAlpha = fade < 0 ? 0 : fade;
                        float growth = continueFrame * 160 / 100;
                        this.canvas.setColor(255.0F, 255.0F, 255.0F, heartAlpha);
                        drawSpriteScaled(0, 6, 39, GameManager.left + 6.0F + continueHearts * 18 - growth / 2.0F, GameManager.top + 3.0F - growth / 2.0F, spriteRects[6][39][2] / 2 + growth,
                                growth + spriteRects[6][39][3] / 2);
                    }
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                if (!continuing) {
                    for (int star = 0; star < 5; star++) {
                        if (starAnims[star][0] > 0.0F) {
                            int animFrame = (int) starAnims[star][0];
                            float starAlpha = starCurve[0][animFrame];
                            float starSize = starCurve[1][animFrame];
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, (int) (starAlpha * 255.0F));
                            int starY;
                            int starSpacing;
                            // Stars sit 50 pixels below the top and 50 apart on compact layouts;
                            // otherwise 45 apart, 10 pixels lower when a new record is shown.
                            if (game.compactLayout) {
                                starY = 50;
                                starSpacing = 50;
                            } else if (newRecord) {
                                starY = 125;
                                starSpacing = 45;
                            } else {
                                starY = 115;
                                starSpacing = 45;
                            }
                            this.canvas.drawTexture(textures[5], GameManager.viewWidth / 2 - starSpacing * 2 + starSpacing * star - spriteRects[5][14][2] / 2 / 2 * starSize,
                                    GameManager.top + starY - spriteRects[5][14][3] / 2 / 2 * starSize, spriteRects[5][14][2] / 2 * starSize, spriteRects[5][14][3] / 2 * starSize,
                                    spriteRects[5][14][0], spriteRects[5][14][1], spriteRects[5][14][2], spriteRects[5][14][3]);
                            if (score >= starThresholds[currentMode][star]) {
                                this.canvas.drawTexture(textures[5], GameManager.viewWidth / 2 - starSpacing * 2 + starSpacing * star - spriteRects[5][13][2] / 2 / 2 * starSize,
                                        GameManager.top + starY - spriteRects[5][13][3] / 2 / 2 * starSize, spriteRects[5][13][2] / 2 * starSize,
                                        spriteRects[5][13][3] / 2 * starSize, spriteRects[5][13][0], spriteRects[5][13][1], spriteRects[5][13][2], spriteRects[5][13][3]);
                            }
                        }
                    }
                }
                this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                // Black placeholders behind the result ads
                if (adSlots > 0) {
                    float slotY = 100.0F;
                    if (game.tallLayout) {
                        slotY = GameManager.topMargin / 2 + 260;
                    }
                    this.canvas.fillRect(GameManager.left, slotY, 70.0F, 70.0F);
                    this.canvas.fillRect(GameManager.left + 5.0F + 60.0F + 10.0F, slotY, 70.0F, 70.0F);
                    if (adSlots > 2) {
                        this.canvas.fillRect(GameManager.right - 70.0F, slotY, 70.0F, 70.0F);
                        this.canvas.fillRect(GameManager.right - 70.0F - 5.0F - 60.0F - 10.0F, slotY, 70.0F, 70.0F);
                    }
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            }
            // The bottom bar is drawn once per carousel page, shifted by page * screenWidth -
            // scrollX, so it scrolls with the pages. It is hidden while the curtain runs.
            if (gameState == 0 || gameState == 3 && active) {
                if (!continuing) {
                    drawSpriteScaled(0, 0, 35, GameManager.left, GameManager.bottom - 50.0F - spriteRects[0][35][3] / 2, GameManager.screenWidth, spriteRects[0][35][3] / 2);
                    for (int page = 0; page < 3; page++) {
                        float barX = GameManager.left - scrollX;
                        drawSprite(0, 0, 32, GameManager.screenWidth * page + barX, GameManager.bottom - 50.0F - spriteRects[0][32][3] / 2);
                        // The centre divider (sprite 33) appears once the bar is split: after the
                        // shop unlocks, on the result screen, or with freeUnlock once a score
                        // exists.
                        if ((shopState != 0 || gameState == 3 || game.config.freeUnlock && !noScores) && !simpleMode) {
                            drawSprite(0, 0, 33, GameManager.viewWidth / 2 - spriteRects[0][33][2] / 2 / 2 - scrollX + GameManager.screenWidth * page,
                                    GameManager.bottom - 50.0F - spriteRects[0][33][3] / 2);
                        }
                        float signX = GameManager.right - spriteRects[0][34][2] / 2 - scrollX;
                        drawSprite(0, 0, 34, GameManager.screenWidth * page + signX, GameManager.bottom - 50.0F - spriteRects[0][34][3] / 2);
                        if (simpleMode) {
                            if (gameState == 0) {
                                drawSprite(0, 0, 9 - characterIndex * 8, GameManager.viewWidth / 2 - spriteRects[0][9 - characterIndex * 8][2] / 2 / 2, GameManager.bottom - 87.0F);
                            }
                            if (gameState == 3) {
                                drawSprite(0, 0, characterIndex * 3 + 5, GameManager.viewWidth / 2 - spriteRects[0][characterIndex * 3 + 5][2] / 2 / 2, GameManager.bottom - 87.0F);
                            }
                        } else if (!screen.config.freeUnlock) {
                            if (shopState == 0 && gameState == 0) {
                                // While the shop is still locked on the title, a single start
                                // button is drawn in the centre.
                                int startSprite = 9 - characterIndex * 8;
                                drawSprite(0, 0, startSprite, GameManager.viewWidth / 2 - spriteRects[0][startSprite][2] / 2 / 2, GameManager.bottom - 87.0F);
                            } else {
                                int leftSprite = 9 - characterIndex * 8;
                                if (page == 1) {
                                    leftSprite = characterIndex * 3 + 4;
                                }
                                if (page == 2) {
                                    leftSprite = characterIndex * 3 + 3;
                                }
                                int sprite;
                                if (gameState == 3) {
                                    sprite = characterIndex * 3 + 5;
                                } else {
                                    sprite = leftSprite;
                                }
                                // A mode marked new (code 2) blinks its left button: it is visible
                                // when frameCount % 8 is 0 to 5, so 6 of every 8 frames.
                                if (page == 1 && stageOneNew == 2 || page == 2 && stageTwoNew == 2) {
                                    if (frameCount % 8 <= 5) {
                                        float buttonX = GameManager.viewWidth * 0.25F - GameManager.sideMargin / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                        drawSprite(0, 0, sprite, GameManager.screenWidth * page + buttonX, GameManager.bottom - 87.0F);
                                    }
                                } else {
                                    float buttonX = GameManager.viewWidth * 0.25F - GameManager.sideMargin / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                    drawSprite(0, 0, sprite, GameManager.screenWidth * page + buttonX, GameManager.bottom - 87.0F);
                                }
                                if (gameState == 0) {
                                    sprite = 10 - characterIndex * 10;
                                }
                                if (gameState == 3) {
                                    int retrySprite = characterIndex * 9 + 2;
                                    // The retry button shakes for the first 12 frames of every 90
                                    // when retryStreak is a positive multiple of 3. It is tinted
                                    // from colorPalette at multiples above 3. The offset and
                                    // colour are reset right after it is drawn.
                                    if (retryStreak % 3 == 0 && retryStreak > 0 && frameCount % 90 < screen.count(shakeOffsets)) {
                                        this.canvas.setOffset(shakeOffsets[frameCount % 90], 0.0F);
                                    }
                                    int red = 255;
                                    int green = 255;
                                    int blue = 255;
                                    if (retryStreak % 3 == 0 && retryStreak > 3) {
                                        red = colorPalette[paletteIndex][0];
                                        green = colorPalette[paletteIndex][1];
                                        blue = colorPalette[paletteIndex][2];
                                    }
                                    this.canvas.setColor(red, green, blue, 255.0F);
                                    if (badge != 0) {
                                        int badgeSprite = badge + 37;
                                        sprite = retrySprite;
                                    } else {
                                        sprite = retrySprite;
                                    }
                                }
                                float buttonX = GameManager.viewWidth * 0.75F + GameManager.sideMargin / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                drawSprite(0, 0, sprite, GameManager.screenWidth * page + buttonX, GameManager.bottom - 87.0F);
                                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                                this.canvas.setOffset(0.0F, 0.0F);
                                // During a sale, the title's shop button gets the sale tag (sprite
                                // 36) 18 pixels above it.
                                if (saleActive == 1 && gameState == 0) {
                                    float saleX = GameManager.viewWidth * 0.75F + GameManager.sideMargin / 2 - spriteRects[0][36][2] / 2 / 2 - scrollX;
                                    drawSprite(0, 0, 36, GameManager.screenWidth * page + saleX, GameManager.bottom - 87.0F - 18.0F);
                                }
                            }
                        } else if (bestScore0 == 0 && gameState == 0) {
                            int startSprite = 9 - characterIndex * 8;
                            drawSprite(0, 0, startSprite, GameManager.viewWidth / 2 - spriteRects[0][startSprite][2] / 2 / 2, GameManager.bottom - 87.0F);
                        } else {
                            int leftSprite = 9 - characterIndex * 8;
                            if (page == 1) {
                                leftSprite = characterIndex * 3 + 4;
                            }
                            if (page == 2) {
                                leftSprite = characterIndex * 3 + 3;
                            }
                            int sprite;
                            if (gameState == 3) {
                                sprite = characterIndex * 3 + 5;
                            } else {
                                sprite = leftSprite;
                            }
                            if (page == 1 && stageOneNew == 2 || page == 2 && stageTwoNew == 2) {
                                if (frameCount % 8 <= 5) {
                                    float buttonX = GameManager.viewWidth * 0.25F - GameManager.sideMargin / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                    drawSprite(0, 0, sprite, GameManager.screenWidth * page + buttonX, GameManager.bottom - 87.0F);
                                }
                            } else {
                                float buttonX = GameManager.viewWidth * 0.25F - GameManager.sideMargin / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                drawSprite(0, 0, sprite, GameManager.screenWidth * page + buttonX, GameManager.bottom - 87.0F);
                            }
                            int retrySprite = characterIndex * 9 + 2;
                            if (retryStreak % 3 == 0 && retryStreak > 0 && frameCount % 90 < screen.count(shakeOffsets)) {
                                this.canvas.setOffset(shakeOffsets[frameCount % 90], 0.0F);
                            }
                            int red = 255;
                            int green = 255;
                            int blue = 255;
                            if (retryStreak % 3 == 0 && retryStreak > 3) {
                                red = colorPalette[paletteIndex][0];
                                green = colorPalette[paletteIndex][1];
                                blue = colorPalette[paletteIndex][2];
                            }
                            this.canvas.setColor(red, green, blue, 255.0F);
                            if (badge != 0) {
                                int badgeSprite = badge + 37;
                            }
                            float buttonX = GameManager.viewWidth * 0.75F + GameManager.sideMargin / 2 - spriteRects[0][retrySprite][2] / 2 / 2 - scrollX;
                            drawSprite(0, 0, retrySprite, GameManager.screenWidth * page + buttonX, GameManager.bottom - 87.0F);
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                            this.canvas.setOffset(0.0F, 0.0F);
                        }
                    }
                    // While the current mode runs on a trial, its trial badge is drawn above the
                    // left button, blinking like the button when the mode is marked new.
                    if (gameState == 0 && scrollVelocity == 0.0F && (currentMode == 1 && stageOneTrial > 0 || currentMode == 2 && stageTwoTrial > 0)) {
                        if (currentMode == 1 && stageOneNew == 2 || currentMode == 2 && stageTwoNew == 2) {
                            if (frameCount % 8 <= 5) {
                                drawSprite(0, 0, 24 - characterIndex, GameManager.viewWidth * 1 / 4 - GameManager.sideMargin / 2 - spriteRects[0][24 - characterIndex][2] / 2 / 2, GameManager.bottom - 105.0F);
                            }
                        } else {
                            drawSprite(0, 0, 24 - characterIndex, GameManager.viewWidth * 1 / 4 - GameManager.sideMargin / 2 - spriteRects[0][24 - characterIndex][2] / 2 / 2, GameManager.bottom - 105.0F);
                        }
                    }
                    if (!simpleMode) {
                        int iconBaseY = GameManager.viewWidth > GameManager.viewHeight ? 180 : 313;
                        int iconY = gameState == 3 && (score == 0 || !newRecord) ? -GameManager.viewHeight : iconBaseY;
                        for (int page = 0; page < 3; page++) {
                            // On the title the icons scroll with the carousel; on the result
                            // screen they are fixed to the current mode's page. shareSlide pushes
                            // them right until the slide-in ends.
                            float pageOffset = gameState == 0 ? (float) scrollX : currentMode * GameManager.screenWidth;
                            for (int slot = 0; slot < 3; slot++) {
                                if ((page != 0 || bestScore0 != 0) && (page != 1 || bestScore1 != 0) && (page != 2 || this.bestScore2 != 0)
                                        && (!(shareSlide > 0.0F) || currentMode == page)) {
                                    this.iconIndex = slot + 27;
                                    if (slot == 2) {
                                        this.iconIndex = characterIndex + 25;
                                    }
                                    int iconSprite = this.iconIndex;
                                    float iconX = GameManager.right - 134.0F - 40.0F + slot * 53 + shareSlide - pageOffset;
                                    drawSprite(0, 0, iconSprite, GameManager.screenWidth * page + iconX, GameManager.topMargin + iconY);
                                }
                            }
                        }
                        if (resultCount >= 2) {
                            if (game.facebookEnabled && gameState == 3) {
                                int recordOffset;
                                if (newRecord) {
                                    recordOffset = spriteRects[5][16][3] / 2 - 4;
                                } else {
                                    recordOffset = 0;
                                }
                                // The share buttons pulse by up to 2 pixels over a 24-frame cycle,
                                // each drawn over a black backing 6 pixels larger on every side.
                                float pulse = 2.0F * FloatMath.sin(6.2831855F * (frameCount % 24) / 24.0F - 3.1415927F);
                                this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                                this.canvas.fillRect(GameManager.right - 10.0F - GameScreen.uiRects[6][2] / 2 - pulse / 2.0F - 6,
                                        GameManager.top + 30.0F + 4.0F - pulse / 2.0F + recordOffset - 6, GameScreen.uiRects[6][2] / 2 + pulse + 12,
                                        GameScreen.uiRects[6][3] / 2 + pulse + 12);
                                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                                this.canvas.drawTexture(screen.uiTexture, GameManager.right - 10.0F - GameScreen.uiRects[6][2] / 2 - pulse / 2.0F,
                                        recordOffset + (GameManager.top + 30.0F + 4.0F - pulse / 2.0F), GameScreen.uiRects[6][2] / 2 + pulse,
                                        pulse + GameScreen.uiRects[6][3] / 2, GameScreen.uiRects[6][0], GameScreen.uiRects[6][1], GameScreen.uiRects[6][2], GameScreen.uiRects[6][3]);
                            }
                            if (game.kakaoEnabled && gameState == 3) {
                                int recordOffset;
                                if (newRecord) {
                                    recordOffset = spriteRects[5][16][3] / 2 - 4;
                                } else {
                                    recordOffset = 0;
                                }
                                float pulse = 2.0F * FloatMath.sin(6.2831855F * (frameCount % 24) / 24.0F - 3.1415927F);
                                float kakaoX;
                                if (!game.facebookEnabled) {
                                    kakaoX = GameManager.right - 10.0F - GameScreen.uiRects[7][2] / 2 - pulse / 2.0F;
                                } else {
                                    kakaoX = GameManager.right - 10.0F - GameScreen.uiRects[7][2] / 2 - pulse / 2.0F - GameScreen.uiRects[6][2] / 2 - 17.0F;
                                }
                                this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                                this.canvas.fillRect(kakaoX - 6, GameManager.top + 30.0F + 4.0F - pulse / 2.0F + recordOffset - 6, GameScreen.uiRects[7][2] / 2 + pulse + 12,
                                        GameScreen.uiRects[7][3] / 2 + pulse + 12);
                                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                                this.canvas.drawTexture(screen.uiTexture, kakaoX, recordOffset + (GameManager.top + 30.0F + 4.0F - pulse / 2.0F), GameScreen.uiRects[7][2] / 2 + pulse,
                                        pulse + GameScreen.uiRects[7][3] / 2, GameScreen.uiRects[7][0], GameScreen.uiRects[7][1], GameScreen.uiRects[7][2], GameScreen.uiRects[7][3]);
                            }
                        }
                    }
                }
                // The new-record label blinks on 6 of every 8 frames and slides in with
                // shareSlide. It shows only for a positive score.
                if (gameState == 3 && score > 0 && newRecord && active && frameCount % 8 <= 5) {
                    float recordX = GameManager.right - 1.0F - spriteRects[5][16][2] / 2;
                    drawSprite(0, 5, 16, shareSlide + recordX, 20.0F + GameManager.top);
                }
            }
            // Black borders around the play area
            this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
            // Four black bands just outside the play area cover anything drawn past the edges,
            // including shake offsets.
            this.canvas.fillRect(GameManager.left - 50.0F, GameManager.top - 50.0F, GameManager.screenWidth + 200, 50.0F);
            this.canvas.fillRect(GameManager.right, GameManager.top - 50.0F, 50.0F, GameManager.screenHeight + 200);
            this.canvas.fillRect(GameManager.left - 50.0F, GameManager.bottom, GameManager.screenWidth + 200, 50.0F);
            this.canvas.fillRect(GameManager.left - 50.0F, GameManager.top - 50.0F, 50.0F, GameManager.screenHeight + 200);
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            if (gameState == 0) {
                // The title fades in from black as logoFade counts down.
                this.canvas.setColor(0.0F, 0.0F, 0.0F, (int) (logoFade / 15.0F * 255.0F));
                this.canvas.fillRect(GameManager.left, GameManager.top, GameManager.screenWidth, GameManager.screenHeight);
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            }
            // The curtain is drawn in rows 0.7 sprite heights apart. A mirrored copy sits 568
            // pixels plus half a sprite width to the right, and the gap between them is filled
            // with black, so the whole width is covered while the curtain crosses.
            if (curtainX < GameManager.screenWidth) {
                for (float rowY = GameManager.top; rowY < GameManager.screenHeight; rowY += spriteRects[7][0][3] * 0.7F) {
                    drawSpriteScaled(0, 7, 0, curtainX, rowY, spriteRects[7][0][2] / 2, 0.7F * spriteRects[7][0][3]);
                    this.canvas.setFlip(2);
                    drawSpriteScaled(0, 7, 0, curtainX + 480 + 88 + spriteRects[7][0][2] / 2, rowY, spriteRects[7][0][2] / 2, 0.7F * spriteRects[7][0][3]);
                    this.canvas.setFlip(0);
                }
                this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                this.canvas.fillRect(curtainX + spriteRects[7][0][2] / 2, GameManager.top, 568.0F, GameManager.screenHeight);
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            }
            if (shopState >= 2) {
                // The shop first dims the whole screen with near-opaque black, so the title does
                // not show through during loading.
                this.canvas.setColor(0.0F, 0.0F, 0.0F, 242.0F);
                this.canvas.fillRect(GameManager.left, GameManager.top, GameManager.screenWidth, GameManager.screenHeight);
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                if (shopState == 3 || shopState == 4) {
                    // The checkerboard uses 60-pixel tiles but counts columns and rows as size /
                    // 30. With width 480 that is 16 columns spanning 960 pixels, which still
                    // covers the screen as the tiles drift by up to 120 pixels.
                    int columns = GameManager.screenWidth / 30;
                    int rows = GameManager.screenHeight / 30;
                    for (int column = 0; column < columns; column++) {
                        for (int row = 0; row < rows; row++) {
                            if (column % 2 == 0 && row % 2 == 1 || column % 2 == 1 && row % 2 == 0) {
                                this.canvas.setColor(86.0F, 27.0F, 23.0F, 255.0F);
                            } else {
                                this.canvas.setColor(73.0F, 23.0F, 19.0F, 255.0F);
                            }
                            this.canvas.fillRect(tileX + column * 60, tileY + row * 60, 60.0F, 60.0F);
                        }
                    }
                    // Every item in the strip is drawn grey first, then the focused item is drawn
                    // again in white on top while the strip is still.
                    this.canvas.setColor(85.0F, 85.0F, 85.0F, 209.09999F);
                    for (int item = 0; item < availableCount; item++) {
                        // itemTable[id][0] is the part count: 1 draws one part at full size, and 4
                        // draws four parts at 0.3 scale in a 2x2 grid, 55 pixels left or right and
                        // 32 pixels up or down. Each partTable row holds the sheet, one sprite per
                        // character and an x, y offset.
                        if (this.itemTable[availableItems[item]][0] == 1) {
                            int sheet = this.partTable[this.itemTable[availableItems[item]][1]][0];
                            int sprite = this.partTable[this.itemTable[availableItems[item]][1]][characterIndex + 1];
                            float baseX = GameManager.viewWidth / 2 + this.partTable[this.itemTable[availableItems[item]][1]][3];
                            float baseY = this.partTable[this.itemTable[availableItems[item]][1]][4] + 145;
                            float drawX = baseX + scrollOffset;
                            drawSprite(1, sheet, sprite, columnSpacing * item + drawX, baseY + itemOffsetY);
                        } else if (this.itemTable[availableItems[item]][0] == 4) {
                            for (int part = 1; part <= 4; part++) {
                                int sheet = this.partTable[this.itemTable[availableItems[item]][part]][0];
                                int sprite = this.partTable[this.itemTable[availableItems[item]][part]][characterIndex + 1];
                                float baseX = (float) (GameManager.viewWidth / 2 + this.partTable[this.itemTable[availableItems[item]][part]][3] * 2 * 0.3);
                                float baseY = (float) (145.0 + this.partTable[this.itemTable[availableItems[item]][part]][4] * 2 * 0.3);
                                if (part == 1) {
                                    float drawX = baseX - 55.0F + scrollOffset;
                                    drawSpriteScaled(1, sheet, sprite, columnSpacing * item + drawX, itemOffsetY + (baseY - 32.0F), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                            0.3F * spriteRectsAlt[sheet][sprite][3]);
                                }
                                if (part == 2) {
                                    float drawX = 55.0F + baseX + scrollOffset;
                                    drawSpriteScaled(1, sheet, sprite, columnSpacing * item + drawX, itemOffsetY + (baseY - 32.0F), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                            0.3F * spriteRectsAlt[sheet][sprite][3]);
                                }
                                if (part == 3) {
                                    float drawX = baseX - 55.0F + scrollOffset;
                                    drawSpriteScaled(1, sheet, sprite, columnSpacing * item + drawX, itemOffsetY + (32.0F + baseY), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                            0.3F * spriteRectsAlt[sheet][sprite][3]);
                                }
                                if (part == 4) {
                                    float drawX = 55.0F + baseX + scrollOffset;
                                    drawSpriteScaled(1, sheet, sprite, columnSpacing * item + drawX, itemOffsetY + (32.0F + baseY), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                            0.3F * spriteRectsAlt[sheet][sprite][3]);
                                }
                            }
                        }
                    }
                    if (scrollDirection == 0) {
                        if (!itemOwned) {
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                            if (this.itemTable[availableItems[selectedIndex]][0] == 1) {
                                int sheet = this.partTable[this.itemTable[availableItems[selectedIndex]][1]][0];
                                int sprite = this.partTable[this.itemTable[availableItems[selectedIndex]][1]][characterIndex + 1];
                                float baseX = GameManager.viewWidth / 2 + this.partTable[this.itemTable[availableItems[selectedIndex]][1]][3];
                                float baseY = this.partTable[this.itemTable[availableItems[selectedIndex]][1]][4] + 145;
                                drawSprite(1, sheet, sprite, baseX, itemOffsetY + baseY);
                            } else if (this.itemTable[availableItems[selectedIndex]][0] == 4) {
                                for (int part = 1; part <= 4; part++) {
                                    int sheet = this.partTable[this.itemTable[availableItems[selectedIndex]][part]][0];
                                    int sprite = this.partTable[this.itemTable[availableItems[selectedIndex]][part]][characterIndex + 1];
                                    float baseX = (float) (GameManager.viewWidth / 2 + this.partTable[this.itemTable[availableItems[selectedIndex]][part]][3] * 2 * 0.3);
                                    float baseY = (float) (145.0 + this.partTable[this.itemTable[availableItems[selectedIndex]][part]][4] * 2 * 0.3);
                                    if (part == 1) {
                                        drawSpriteScaled(1, sheet, sprite, baseX - 55.0F, itemOffsetY + (baseY - 32.0F), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                                0.3F * spriteRectsAlt[sheet][sprite][3]);
                                    }
                                    if (part == 2) {
                                        drawSpriteScaled(1, sheet, sprite, baseX + 55.0F, itemOffsetY + (baseY - 32.0F), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                                0.3F * spriteRectsAlt[sheet][sprite][3]);
                                    }
                                    if (part == 3) {
                                        drawSpriteScaled(1, sheet, sprite, baseX - 55.0F, itemOffsetY + (32.0F + baseY), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                                0.3F * spriteRectsAlt[sheet][sprite][3]);
                                    }
                                    if (part == 4) {
                                        drawSpriteScaled(1, sheet, sprite, baseX + 55.0F, itemOffsetY + (32.0F + baseY), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                                0.3F * spriteRectsAlt[sheet][sprite][3]);
                                    }
                                }
                            }
                        }
                        this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                    }
                    // The buy button pulses by up to 6 pixels while the item can be bought, and is
                    // drawn grey and translucent when it is owned.
                    if (scrollDirection == 0) {
                        int buySprite = 8 - characterIndex;
                        if (!itemOwned) {
                            float pulse = 6.0F * FloatMath.sin(6.2831855F * (frameCount % 24) / 24.0F - 3.1415927F);
                            drawSpriteScaled(1, 0, buySprite, GameManager.viewWidth / 2 - spriteRectsAlt[0][buySprite][2] / 2 / 2 - pulse / 2.0F, 250.0F - pulse / 2.0F + buyButtonY + GameManager.topMargin,
                                    spriteRectsAlt[0][buySprite][2] / 2 + pulse, spriteRectsAlt[0][buySprite][3] / 2 + pulse);
                        } else {
                            this.canvas.setColor(130.0F, 130.0F, 130.0F, 76.5F);
                            drawSprite(1, 0, buySprite, GameManager.viewWidth / 2 - spriteRectsAlt[0][buySprite][2] / 2 / 2, buyButtonY + 250 + GameManager.topMargin);
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                        }
                    }
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                if (shopState == 3 || shopState == 4) {
                    // The top bar is tiled across the width and raised 7 pixels in landscape.
                    int barOffset = GameManager.viewWidth > GameManager.viewHeight ? -7 : 0;
                    for (float tileLeft = GameManager.left; tileLeft < GameManager.right; tileLeft += (float) (spriteRectsAlt[0][9][2] / 2)) {
                        drawSprite(1, 0, 9, tileLeft, barOffset + GameManager.top);
                    }
                }
                // Remaining sale time
                if ((shopState == 3 || shopState == 4) && saleActive == 1) {
                    int nameSprite = 11 - characterIndex;
                    float nameX = GameManager.viewWidth / 2 - spriteRectsAlt[0][nameSprite][2] / 2 / 2;
                    float nameY = GameManager.top + 1.0F;
                    drawSprite(1, 0, nameSprite, nameX, (spriteRectsAlt[0][18][3] / 2 + 2) * characterIndex + nameY);
                    int timerY = (int) (GameManager.top + spriteRectsAlt[0][11][3] / 2 + 2.0F - (spriteRectsAlt[0][11][3] / 2 + 2) * characterIndex);
                    if (saleDays == 0 && saleHours == 0 && saleMinutes == 0) {
                        int secondsSprite = 17 - characterIndex * 3;
                        int startX = GameManager.viewWidth / 2 - (spriteRectsAlt[0][secondsSprite][2] / 2 / 2 + spriteRectsAlt[0][18][2] / 2 / 2 * 2);
                        drawNumber(1, 0, 18, saleSeconds, spriteRectsAlt[0][18][2] / 2 * 2 + startX, timerY, "1");
                        drawSprite(1, 0, secondsSprite, spriteRectsAlt[0][18][2] / 2 * 2 + startX, timerY + 2 + characterIndex * 2);
                    } else if (saleDays == 0 && saleHours == 0) {
                        int minutesSprite = 16 - characterIndex * 3;
                        int secondsSprite = 17 - characterIndex * 3;
                        int startX = GameManager.viewWidth / 2 - (spriteRectsAlt[0][minutesSprite][2] / 2 / 2 + spriteRectsAlt[0][secondsSprite][2] / 2 / 2 + spriteRectsAlt[0][18][2] / 2 / 2 * 4);
                        drawNumber(1, 0, 18, saleMinutes, spriteRectsAlt[0][18][2] / 2 * 2 + startX, timerY, "1");
                        int minutesX = startX + spriteRectsAlt[0][18][2] / 2 * 2;
                        drawSprite(1, 0, minutesSprite, minutesX, timerY + 2 + characterIndex * 2);
                        int secondsX = minutesX + spriteRectsAlt[0][minutesSprite][2] / 2;
                        drawNumber(1, 0, 18, saleSeconds, spriteRectsAlt[0][18][2] / 2 * 2 + secondsX, timerY, "1");
                        drawSprite(1, 0, secondsSprite, spriteRectsAlt[0][18][2] / 2 * 2 + secondsX, timerY + 2 + characterIndex * 2);
                    } else if (saleDays == 0) {
                        int hoursSprite = 15 - characterIndex * 3;
                        int minutesSprite = 16 - characterIndex * 3;
                        int secondsSprite = 17 - characterIndex * 3;
                        int startX = GameManager.viewWidth / 2 - (spriteRectsAlt[0][hoursSprite][2] / 2 / 2 + spriteRectsAlt[0][minutesSprite][2] / 2 / 2 + spriteRectsAlt[0][secondsSprite][2] / 2 / 2
                                + spriteRectsAlt[0][18][2] / 2 / 2 * 6);
                        drawNumber(1, 0, 18, saleHours, spriteRectsAlt[0][18][2] / 2 * 2 + startX, timerY, "1");
                        int hoursX = startX + spriteRectsAlt[0][18][2] / 2 * 2;
                        drawSprite(1, 0, hoursSprite, hoursX, timerY + 2 + characterIndex * 2);
                        int minutesNumberX = hoursX + spriteRectsAlt[0][hoursSprite][2] / 2;
                        drawNumber(1, 0, 18, saleMinutes, spriteRectsAlt[0][18][2] / 2 * 2 + minutesNumberX, timerY, "1");
                        int minutesX = minutesNumberX + spriteRectsAlt[0][18][2] / 2 * 2;
                        drawSprite(1, 0, minutesSprite, minutesX, timerY + 2 + characterIndex * 2);
                        int secondsX = minutesX + spriteRectsAlt[0][minutesSprite][2] / 2;
                        drawNumber(1, 0, 18, saleSeconds, spriteRectsAlt[0][18][2] / 2 * 2 + secondsX, timerY, "1");
                        drawSprite(1, 0, secondsSprite, spriteRectsAlt[0][18][2] / 2 * 2 + secondsX, timerY + 2 + characterIndex * 2);
                    }
                    this.canvas.textSize = 20;
                    // Items with id 8 and above get a yellow box and an outlined 50%OFF label,
                    // both fading in with shopAlpha.
                    if (availableItems[selectedIndex] >= 8) {
                        this.canvas.setColor(255.0F, 255.0F, 0.0F, (int) (255.0F * (shopAlpha / 1.0F)));
                        this.canvas.fillRect(GameManager.viewWidth / 2 + 80 - 2, saleLabelY + 75 + 2 - GameManager.topMargin * 0.5F, 84.0F, 20.0F);
                        drawOutlinedText("50%OFF", GameManager.viewWidth / 2 + 80, saleLabelY + 75 - GameManager.topMargin * 0.5F, 255.0F, 0.0F, 0.0F,
                                (int) (255.0F * (shopAlpha / 1.0F)), 255.0F, 0.0F, 0.0F, (int) (255.0F * (shopAlpha / 1.0F)));
                    }
                }
                if (shopState == 3 || shopState == 4) {
                    float pulse = 2.0F * FloatMath.sin(6.2831855F * (frameCount % 24) / 24.0F - 3.1415927F);
                    drawSpriteScaled(1, 0, 29, GameManager.left - pulse / 2.0F, GameManager.top - pulse / 2.0F, spriteRectsAlt[0][29][2] / 2 + pulse, spriteRectsAlt[0][29][3] / 2 + pulse);
                }
                if (shopState >= 2) {
                    float pulse = 2.0F * FloatMath.sin(6.2831855F * (frameCount % 24) / 24.0F - 3.1415927F);
                    drawSpriteScaled(1, 0, 28, GameManager.right - 10.0F - spriteRectsAlt[0][28][2] / 2 - pulse / 2.0F, GameManager.top + 10.0F - pulse / 2.0F, spriteRectsAlt[0][28][2] / 2 + pulse,
                            spriteRectsAlt[0][28][3] / 2 + pulse);
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                // The first line is drawn at size 20. The remaining lines shrink as more lines
                // exist: 16 when there are two lines, 14 with three, 12 with four. All lines are
                // centred and fade in with shopAlpha.
                for (int line = 0; line < messageLines.length; line++) {
                    if (messageLines[line] != null) {
                        this.canvas.setColor(255.0F, 255.0F, (int) messageLines[line].blue, (int) (255.0F * (shopAlpha / 1.0F)));
                        if (line == 0) {
                            this.canvas.textSize = 20;
                        } else if (messageLines[2] == null) {
                            this.canvas.textSize = 16;
                        } else if (messageLines[3] == null) {
                            this.canvas.textSize = 14;
                        } else {
                            this.canvas.textSize = 12;
                        }
                        this.canvas.drawText(messageLines[line].text, GameManager.viewWidth / 2, messageLines[line].y, 1);
                    }
                }
            }
            // The fade overlay is drawn after everything else, and the shake offset is cleared
            // before the wipe.
            this.canvas.setColor(fadeRed, fadeGreen, fadeBlue, fadeAlpha);
            this.canvas.fillRect(GameManager.left - 100.0F, GameManager.top - 100.0F, GameManager.screenWidth + 200, GameManager.screenHeight + 200);
            this.canvas.setColor(255.0F, 255.0F, 0.0F, 255.0F);
            this.canvas.setOffset(0.0F, 0.0F);
            // White wipe between scenes
            if (game.wipeFrame >= 0) {
                game.wipeFrame++;
                float wave = (int) (FloatMath.sin(game.wipeFrame * 3.1415927F / 16.0F) * GameManager.screenWidth);
                int wipeX = (int) (wave * wave / GameManager.screenWidth);
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                this.canvas.fillRect(wipeX + GameManager.left - GameManager.screenWidth, GameManager.top, GameManager.screenWidth, GameManager.screenHeight);
                if (game.wipeFrame == 8) {
                    game.wiping = false;
                    game.wipeFrame = -1;
                    this.platform.showMoreApps();
                    return;
                }
            }
            return;
        }
        // Reached only when a start is queued: the frame is filled with black until the round
        // begins next frame.
        this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
        this.canvas.fillRect(GameManager.left, GameManager.top, GameManager.screenWidth, GameManager.screenHeight);
    }

    /**
     * Leaves the shop for the title. It returns shopState to 1 (unlocked but closed), clears the
     * description lines, hides the progress indicator and resets the shop wait and frameCount. Ads
     * resume if one was shown, the banner returns, and shopClosedTouch makes the closing tap end
     * there instead of swiping the carousel.
     */
    public void closeShop() {
        resetStage();
        shopState = 1;
        shopClosedTouch = true;
        // The lines are set to null so that the shop's text loop draws nothing when the shop opens
        // again, until new labels are built.
        for (int line = 0; line < messageLines.length; line++) {
            messageLines[line] = null;
        }
        platform.hideProgress();
        shopWait = 0;
        frameCount = 0;
        // Ads are only resumed when one had been shown before the shop opened.
        if (adManager.adShown) {
            adManager.setAdsenseStopped(false);
        }
        platform.refreshBanner();
        sound.play(1100);
        // A texture reload requested while the shop was open is dropped here.
        screen.reloadPending = false;
        bannerVisible = true;
    }
}
