/*
 * Holds the game's shared progress and presentation state: static counters, flags and constant
 * lookup tables that every instance sees, plus per-instance counters, buffers and UI arrays. A
 * GameProgress is built from a GameManager and copies that manager's collaborators into its own
 * fields, so its methods reach sound, dialogs, billing, ads and touch paths without going back
 * through the manager. A static helper rotates four corner points about a center in place. The
 * review prompt records an achievement stage and, while the game is active and no message has been
 * shown yet, builds a localized dialog, shows it and plays a sound. It then calls saveAll on every
 * call.
 */
package jp.brironor;

import android.util.FloatMath;

import javax.microedition.khronos.opengles.GL10;

import jp.obdeTia.AdManager;
import jp.obdeTia.AppHelper;
import jp.obdeTia.DebugLog;
import jp.obdeTia.FlaggedDataInputStream;
import jp.obdeTia.GameManager;
import jp.obdeTia.GameScreen;
import jp.obdeTia.GameSettings;
import jp.obdeTia.PlainDataOutputStream;
import jp.obdeTia.RankCardRenderer;
import jp.obdeTia.SoundManager;
import jp.obdeTia.TextRenderer;
import jp.obdeTia.Texture;
import jp.obdeTia.TouchPath;
import play_billing.purchase.AchievementFlags;

/**
 * The static fields are shared by every instance. Each instance field starts at its declared
 * default.
 */
public class GameProgress {

    /**
     * Frames since the last reset. Many branches set it back to 0 on a state change, and the
     * timelines below read absolute values of it: the shop times out at 600, and the explosion
     * ends at 123. It wraps to 0 at 2,100,000,000 so it never overflows.
     */
    public static int frameCount;
    /**
     * Five entries of three ints, and every component is either 140 or 255.
     */
    static final int[][] colorPalette = new int[][] { { 140, 255, 140 }, { 140, 140, 255 }, { 255, 255, 140 }, { 255, 140, 255 }, { 140, 255, 255 } };
    /**
     * Indexed first by group (eight groups), then by entry, and every entry holds four ints; group
     * sizes differ (the third and last groups have one entry each), so a valid entry index depends
     * on the group.
     */
    public static int[][][] spriteRects = new int[][][] { { { 1, 1, 198, 54 }, { 200, 1, 265, 54 }, { 167, 221, 258, 54 }, { 205, 56, 275, 54 }, { 273, 56, 207, 54 }, { 1, 111, 208, 54 }, { 210, 111, 296, 54 }, { 278, 111, 228, 54 }, { 1, 166, 213, 54 }, { 215, 166, 215, 54 }, { 1, 221, 165, 54 }, { 257, 335, 252, 54 }, { 1, 276, 39, 28 }, { 41, 276, 33, 28 }, { 75, 276, 33, 28 }, { 109, 276, 33, 28 }, { 143, 276, 33, 28 }, { 177, 276, 33, 28 }, { 211, 276, 33, 28 }, { 245, 276, 33, 28 }, { 279, 276, 33, 28 }, { 313, 276, 33, 28 }, { 347, 276, 33, 28 }, { 1, 368, 136, 37 }, { 138, 368, 118, 37 }, { 1, 406, 128, 52 }, { 130, 406, 128, 52 }, { 259, 406, 52, 52 }, { 312, 406, 52, 52 }, { 365, 390, 42, 68 }, { 408, 390, 42, 68 }, { 451, 390, 42, 68 }, { 1, 459, 5, 52 }, { 7, 459, 8, 52 }, { 16, 459, 5, 52 }, { 22, 459, 480, 52 }, { 435, 166, 76, 39 }, { 443, 206, 68, 27 }, { 469, 234, 42, 27 }, { 396, 297, 115, 37 }, { 1, 305, 255, 54 }, { 1, 56, 156, 54 } }, { { 1, 1, 239, 239 }, { 242, 1, 239, 239 }, { 483, 1, 239, 239 }, { 724, 1, 239, 239 }, { 1, 242, 239, 239 }, { 242, 242, 239, 239 }, { 483, 242, 239, 239 }, { 724, 242, 239, 239 }, { 1, 483, 239, 239 }, { 242, 483, 239, 239 }, { 483, 483, 239, 239 }, { 724, 483, 239, 239 }, { 1, 724, 239, 239 }, { 242, 724, 239, 239 }, { 483, 724, 239, 239 }, { 724, 724, 239, 239 }, { 965, 1, 10, 320 }, { 1, 998, 960, 25 } }, { { 1, 1, 509, 509 } }, { { 1, 1, 121, 125 }, { 123, 1, 146, 144 }, { 270, 1, 170, 151 }, { 1, 146, 197, 161 }, { 199, 153, 204, 167 }, { 1, 321, 206, 170 }, { 208, 321, 210, 174 } }, { { 1, 1, 242, 250 }, { 244, 1, 292, 288 }, { 537, 1, 340, 302 }, { 1, 290, 394, 322 }, { 396, 304, 408, 334 }, { 1, 639, 412, 340 }, { 414, 639, 420, 348 } }, { { 1, 1, 292, 181 }, { 1, 183, 292, 181 }, { 320, 1, 110, 126 }, { 320, 128, 110, 126 }, { 431, 1, 80, 78 }, { 431, 80, 80, 78 }, { 431, 159, 80, 78 }, { 431, 238, 80, 78 }, { 431, 317, 80, 78 }, { 431, 396, 80, 78 }, { 350, 255, 80, 78 }, { 350, 334, 80, 78 }, { 350, 413, 80, 78 }, { 296, 255, 53, 51 }, { 296, 307, 53, 51 }, { 1, 365, 240, 21 }, { 1, 387, 200, 43 } }, { { 1, 1, 42, 34 }, { 44, 1, 42, 34 }, { 87, 1, 42, 34 }, { 130, 1, 42, 34 }, { 173, 1, 42, 34 }, { 216, 1, 42, 34 }, { 259, 1, 42, 34 }, { 302, 1, 42, 34 }, { 345, 1, 42, 34 }, { 388, 1, 42, 34 }, { 431, 1, 42, 34 }, { 336, 97, 42, 34 }, { 1, 36, 38, 30 }, { 40, 36, 38, 30 }, { 79, 36, 38, 30 }, { 118, 36, 38, 30 }, { 157, 36, 38, 30 }, { 196, 36, 38, 30 }, { 235, 36, 38, 30 }, { 274, 36, 38, 30 }, { 313, 36, 38, 30 }, { 352, 36, 38, 30 }, { 391, 36, 38, 30 }, { 430, 36, 38, 30 }, { 1, 67, 29, 26 }, { 31, 67, 29, 26 }, { 61, 67, 29, 26 }, { 91, 67, 29, 26 }, { 121, 67, 29, 26 }, { 151, 67, 29, 26 }, { 181, 67, 29, 26 }, { 211, 67, 29, 26 }, { 241, 67, 29, 26 }, { 271, 67, 29, 26 }, { 301, 67, 29, 26 }, { 1, 94, 82, 18 }, { 1, 113, 82, 18 }, { 84, 94, 125, 37 }, { 210, 94, 125, 37 }, { 485, 1, 26, 27 }, { 485, 29, 26, 27 }, { 331, 67, 126, 16 }, { 370, 67, 87, 16 }, { 336, 84, 63, 12 }, { 1, 356, 72, 101 }, { 74, 356, 72, 101 }, { 147, 367, 52, 52 }, { 147, 420, 134, 37 }, { 1, 458, 510, 53 }, { 420, 84, 45, 46 }, { 466, 67, 45, 46 } }, { { 1, 1, 82, 510 } } };
    /**
     * A single group of 30 four-int entries, shaped like one group of spriteRects.
     */
    static final int[][][] spriteRectsAlt = new int[][][] { { { 1, 1, 344, 216 }, { 1, 218, 344, 216 }, { 346, 1, 336, 216 }, { 346, 218, 336, 216 }, { 683, 1, 336, 216 }, { 1, 590, 428, 216 }, { 1, 807, 428, 216 }, { 707, 218, 316, 163 }, { 764, 382, 259, 160 }, { 603, 435, 160, 93 }, { 1, 435, 403, 39 }, { 1, 475, 284, 40 }, { 1, 516, 37, 31 }, { 39, 516, 50, 31 }, { 90, 516, 48, 31 }, { 139, 516, 55, 32 }, { 195, 516, 32, 32 }, { 228, 516, 32, 32 }, { 1, 550, 39, 39 }, { 41, 550, 39, 39 }, { 81, 550, 39, 39 }, { 121, 550, 39, 39 }, { 161, 550, 39, 39 }, { 201, 550, 39, 39 }, { 241, 550, 39, 39 }, { 281, 550, 39, 39 }, { 321, 550, 39, 39 }, { 361, 550, 39, 39 }, { 286, 475, 39, 39 }, { 326, 475, 120, 34 } } };

    /**
     * Clamped to unlockedModes by refresh, and by onEnter when stageTwoUnlock is 0, so a locked mode
     * is not kept selected.
     */
    public static int currentMode = 0;   // 0=NORMAL, 1=HELL, 2=S.HELL
    /**
     * Twelve pairs of floats; only the last two pairs are both below 1.0.
     */
    public static final float[][] scaleTable = new float[][] { { 1.4f, 1.0f }, { 0.9f, 1.8f }, { 0.8f, 1.65f }, { 1.5f, 0.8f }, { 1.45f, 0.85f }, { 0.8f, 1.2f }, { 0.85f, 1.15f }, { 1.1f, 0.9f }, { 1.05f, 0.95f }, { 0.9f, 1.05f }, { 0.5f, 0.52f }, { 0.3f, 0.3f } };
    /**
     * Per-spark rows. Column 0 is a rotation in degrees, column 1 a size percentage of the base
     * spark sprite, columns 2 and 3 the start offset from the centre, and columns 4 and 5 the
     * target offset. Offsets are halved when used.
     * Twelve rows of six ints each; any index into a row must stay within 0 to 5.
     */
    public static final int[][] sparkTable = new int[][] { { 241, 116, 39, -57, -183, 66 }, { 121, 105, 39, -68, 158, 66 }, { 105, 84, 48, -20, 227, 27 }, { 169, 63, 17, 1, 43, 136 }, { 230, 105, -25, 11, -202, 159 }, { 323, 84, -14, -41, -126, -189 }, { 0, 137, 10, -57, 10, -355 }, { 295, 105, -52, -36, -261, -134 }, { 200, 126, -10, 48, -105, 308 }, { 134, 126, 42, 6, 242, 198 }, { 65, 158, 73, -45, 387, -193 }, { -92, 158, -62, -14, -409, -3 } };
    /**
     * Per-frame screen offsets (x, y) for the explosion, halved when applied. Frames past the end
     * of the table reuse the last row.
     * Ten pairs, the last of which is {0, 0}.
     */
    public static final int[][] explosionShake = new int[][] { { 63, -43 }, { 14, 12 }, { -7, -5 }, { 5, -14 }, { -2, -3 }, { -1, -1 }, { -1, 4 }, { -16, -3 }, { -15, -7 }, { 0, 0 } };
    /**
     * Background bubbles shown outside the title. Each row holds [0] alpha percentage, [1] x, [2]
     * y, [3] scale percentage and [4] flip variant 0 to 3.
     * A 7 by 5 float grid, zero-filled when the class loads.
     */
    public static float[][] bubbles = new float[7][5];
    /**
     * Overall bubble opacity. A bubble's alpha is bubbleAlpha * its own percentage / 100, and none
     * are drawn while this is 0.
     */
    public static int bubbleAlpha = 255;
    /**
     * Vertical scale for each trophyFrame. The trophy grows one step per result frame until the
     * last entry.
     * Fifteen values that start and end at 1.0, fall to 0.865 at index 4 and rise to 1.035 at
     * indexes 10 and 11.
     */
    public static final float[] trophyScale = new float[] { 1.0f, 0.954f, 0.924f, 0.894f, 0.865f, 0.882f, 0.912f, 0.943f, 0.974f, 1.004f, 1.035f, 1.035f, 1.021f, 1.007f, 1.0f };
    /**
     * Star score limits per mode: starThresholds[mode][star] for five stars. The result screen
     * lights a star when score reaches its limit; the title lights it only when the best score
     * exceeds it.
     */
    public static int[][] starThresholds = new int[3][5];
    /**
     * Star pop-in curve: row 0 is alpha and row 1 is size, both indexed by a star's animation
     * frame. Its length bounds how far starAnims advances.
     * Two rows of 18 values. Row 0 climbs from 0.0 to 1.0 in steps of 0.2 over the first six
     * entries and then stays at 1.0. Row 1 starts at 0.0, jumps to 7.0, drops to 0.8 by index 4,
     * and then settles back to 1.0. Both rows end at 1.0.
     */
    public static final float[][] starCurve = new float[][] { { 0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f }, { 0.0f, 7.0f, 4.0f, 2.0f, 0.8f, 1.0f, 1.15f, 1.3f, 1.27f, 1.24f, 1.21f, 1.18f, 1.15f, 1.12f, 1.09f, 1.06f, 1.03f, 1.0f } };
    /**
     * colorRed, colorGreen, colorBlue, colorAlpha and the four glow arrays each have three
     * entries, so one index picks matching values from all of them.
     */
    public static int[] colorRed = new int[] { 255, 255, 0 };
    public static int[] colorGreen = new int[] { 255, 0, 0 };
    public static int[] colorBlue = new int[] { 255, 0, 0 };
    public static int[] colorAlpha = new int[] { 255, 255, 38 };

    /**
     * These four arrays are read per index, like the colour arrays. onEnter fills index 0 with
     * 0,0,255,255, index 1 with 0,0,0,255 and index 2 with 255 in all four.
     */
    public static int[] glowRed = new int[] { 0, 0, 255 };
    public static int[] glowGreen = new int[] { 0, 0, 255 };
    public static int[] glowBlue = new int[] { 255, 0, 255 };
    public static int[] glowAlpha = new int[] { 255, 255, 255 };
    public int columnSpacing;
    public int columnCount;

    public int bonusCount;

    /**
     * Price of the product being waited on in shopState 2. A value other than -1, or a non-empty
     * price text, means the store has answered.
     */
    public int productPrice;
    public float prevTouchX;
    public float prevTouchY;

    /**
     * Current horizontal offset of the item strip. It rests at -selectedIndex * columnSpacing and
     * moves by scrollSpeed per frame in scrollDirection while shopState is 4.
     */
    public int scrollOffset;

    /**
     * Number of valid leading entries in availableItems, rebuilt from 0 on each listAvailableItems
     * call.
     */
    public int availableCount;

    public boolean closing = false;
    public int headerOffset;

    /**
     * Product indices in display order, with -1 marking unused slots. Needs at least billing.itemCount
     * entries.
     */
    public int[] availableItems;

    /**
     * Index into availableItems, not a product id. Opening or reloading the shop resets it to 0.
     */
    public int selectedIndex;

    /**
     * Set to -1 whenever updateUnlocks sees a product that implies product 0 is owned.
     */
    public int lastState;

    public float alphaValue;

    public int frameIndex;

    public int hintIndex;

    /**
     * Value of score at the last addCheckScore call.
     */
    public int checkedScore = 0;

    /**
     * Per-product definitions (label, slot, enabled). onEnter copies them into the billing
     * manager, so the array needs billing.itemCount entries.
     */
    public Product[] products;
    public boolean active = true;
    /**
     * All three entries start null. showReviewPrompt reads indexes 0 and 1 into its dialog text.
     */
    public String[] modeNames = new String[3];

    /**
     * Saved as the fourth number, straight after the three best scores.
     */
    public int bestScoreSnapshot = 0;

    /**
     * bestScore0 to bestScore2 are the first three numbers in the save file. saveAll compares them
     * with the stored copy and with the s1tmp to s3tmp preferences.
     */
    public int bestScore0 = 0;
    public int bestScore1 = 0;

    /**
     * Three explosion flares. Each row is [0] alpha, [1] x, [2] y, [3] drawn size. Flare 0 is the
     * sprite burst, and flares 1 and 2 are the rings drawn from texture 2.
     * flares (3 by 4), sparks (12 by 9) and starAnims (5 by 3) are zero-filled float grids
     * created with each instance.
     */
    public float[][] flares = new float[3][4];
    /**
     * Explosion sparks: [0] alpha, [1] and [2] position, [3] and [4] target, [5] size, [6] sprite
     * variant added to 39, [7] and [8] velocity.
     */
    public float[][] sparks = new float[12][9];
    public int animFrame = 0;
    /**
     * Per-star animation frame in starAnims[star][0], used to index starCurve. 0 means the star
     * has not started.
     */
    public float[][] starAnims = new float[5][3];
    /**
     * Channel volumes saved when the explosion starts and reapplied each frame during the
     * explosion, result and continue states.
     * Ten ints, zero at construction.
     */
    int[] savedVolumes = new int[10];

    /**
     * Set while saveAll runs; a second saveAll waits on it.
     */
    public boolean saving = false;

    /**
     * Set to -2 once any counted product is owned; update decrements it each call.
     */
    public int bannerTimer = 0;

    public int bestScore2 = 0;

    /**
     * A value of 1 makes both listAvailableItems and updateUnlocks mark product 0 as purchased.
     */
    public int freeFlag;

    public int playCount;

    public static int resetCounter;

    /**
     * Static; saveScore passes presentMode == 0 to loadRanking.
     */
    public static int presentMode = 0;

    /**
     * Last point set by setTouchOrigin or recordTouch; endTouch compares it with the press point.
     */
    public float touchX;
    public float touchY;
    /**
     * Where the current gesture began; endTouch measures tap distance from here.
     */
    public float pressX;
    public float pressY;
    public int stageIndex;
    public int stageCount;

    /**
     * Offset into billing flags past indexes 0 and 1. It is not part of the save file.
     */
    public int presentCount;

    /**
     * Stored under the versionUpAlert preference by saveAll and read back by loadAll.
     */
    public int alertShown;

    // =====================================================================
    // ゲーム状態フラグ
    // =====================================================================

    /**
     * Offsets many sprite indices so each character has its own art. For example, the start button
     * sprite is 9 - characterIndex * 8, which gives 9 for index 0 and 1 for index 1.
     */
    public static int characterIndex;

    // =====================================================================
    // シーン・UI状態フィールド
    // =====================================================================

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
     * True while the continue curtain runs. It blocks the bottom bar, the star animation and
     * further heart taps, and it keeps continueFrame counting.
     */
    public static boolean continuing;
    /**
     * Horizontal carousel position in pixels. Page p is drawn shifted by p * viewWidth -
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
     * fadeRed, fadeGreen, fadeBlue and fadeAlpha colour one full-screen rectangle drawn over
     * everything except the wipe. fadeAlpha is set to 0 whenever the result screen returns to the
     * title.
     */
    public static int fadeRed;
    public static int fadeGreen;
    public static int fadeBlue;
    public static int fadeAlpha;
    /**
     * Number of looping sound channels (ids 1000 upward) whose volumes are saved and reapplied.
     */
    public static int soundCount;

    /**
     * Best score in mode 0 that unlocks the next mode outright (code 20). stageOneReviewScore is
     * the lower score that only asks for a review (code 10).
     */
    public int stageOneGoal = 50;
    public int stageOneReviewScore = 20;
    public int stageTwoGoal = 50;
    public int stageTwoReviewScore = 20;
    /**
     * Total-score target shown in the code-30 message. The Japanese and Korean titles show it
     * divided by 10000, the English title shows it in full.
     */
    public int totalScoreGoal = 10000;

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
    public int shopWait;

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
     * Item that was in focus before the last swipe, recorded before selectedIndex changes.
     */
    public int previousItem;

    public int scrollSpeed;
    public int scrollDirection;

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
     * scaleTable for the first 12 frames.
     */
    public int continueFrame;
    /**
     * Left x of the curtain. Any value below viewWidth makes the drawing pass paint it.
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
     * and 20 pixels are reserved on landscape layouts.
     */
    int adSlots = 0;

    /**
     * Retries in a row. Multiples of 3 shake the retry button, and multiples of 3 above 3 also
     * tint it. Opening more apps sets it back to 0.
     */
    int retryStreak = 0;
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

    /**
     * Touch samples in the current gesture: setTouchOrigin sets 1 and recordTouch adds one; 0 while
     * no pointer is down.
     */
    public int touchSamples = 0;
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
     * Rotating offsets into the five hit sounds (1300 to 1304) and five miss sounds (1305 to 1309)
     * played as result stars land.
     */
    public int starSound;
    public int missSound;
    /**
     * White wipe between scenes: its frame while it runs, -1 while idle. At frame 8 it ends and more
     * apps open.
     */
    int wipeFrame = -1;
    boolean wiping;

    /**
     * The fields from here down are set only in the constructor, from the GameManager passed in.
     */
    GameManager game;
    GameScreen screen;
    TextRenderer canvas;
    SoundManager soundPlayer;
    RankCardRenderer rankCards;
    AppHelper platform;
    AchievementFlags billing;
    AdManager adManager;
    TouchPath[] touchPaths;

    /**
     * Reads each collaborator once from the manager and keeps its own reference. If the manager
     * later swaps one of its fields, this object still holds the earlier object. A null manager
     * throws NullPointerException on the first field read through game.
     */
    public GameProgress(GameManager manager) {
        this.game = manager;
        this.screen = this.game.gameLogic;
        this.canvas = this.game.viewport;
        this.soundPlayer = this.game.soundManager;
        this.rankCards = this.game.rankCard;
        this.platform = this.game.dataManager;
        this.billing = this.game.billingManager;
        this.adManager = this.game.adManager;
        this.touchPaths = this.game.touchPaths;
    }

    // Rotates four (x, y) pairs in place around (cx, cy) by the given angle.
    public static void rotatePoints(float[] points,float cx,float cy,float angle)
    {
        // Pair i sits at indexes 2i and 2i+1, so points needs at least eight entries; any entries
        // past index 7 are left unchanged.
        for(int i=0;i<4;i++)
        {
            // atan2 takes (dx, dy) rather than (dy, dx), so the angle is measured from the +y axis
            // toward +x. The next lines match this by using sin for x and cos for y.
            float rotated=(float)Math.atan2(points[i * 2] - cx,points[i * 2 + 1] - cy)+angle;
            // A point that sits exactly on the center has distance 0, and atan2(0, 0) is 0, so it
            // stays on the center.
            float distance=FloatMath.sqrt((points[i * 2] - cx) * (points[i * 2] - cx) + (points[i * 2 + 1] - cy) * (points[i * 2 + 1] - cy));
            // Example: the point (1, 0) about (0, 0) with angle π/2 gives atan2(1, 0) + π/2 = π
            // and distance 1. It becomes (sin π, cos π) = (0, -1).
            points[i * 2]=FloatMath.sin(rotated)*distance+cx;
            points[i * 2 + 1]=FloatMath.cos(rotated)*distance+cy;
        }
    }

    // Shows the review reward dialog once, localized by language.
    void showReviewPrompt() {
        // The log runs before the assignment below, so it records the value stageOneUnlock had
        // before this call.
        DebugLog.log("getHellAlertFlag", this.stageOneUnlock);
        // Set on every call, even when the dialog below is skipped.
        this.stageOneUnlock = 11;
        // The dialog is built only while the game manager reports the game active and the dialog helper's
        // messageShown flag is still false. Otherwise the method goes straight to saveAll.
        if(!this.platform.messageShown&&this.game.isActive){
        String title;
        String message;
        String ok;
        String cancel;
        // Japanese is checked before Korean, so if both flags are set the Japanese text wins. If
        // neither is set, the English text is used.
        if(GameManager.isJapanese) {
        title = this.formatText(new Object[] {
        "【",
        this.modeNames[1],
        "】"
    });
        // stageOneGoal is placed in the text as the score target next to modeNames[0]. The title carries
        // modeNames[1].
        message = this.formatText(new Object[] {
        "ゲームのレビューで即ゲット！\n率直なご意見をお待ちしております\n(または",
        this.modeNames[0],
        "のスコア\n",
        this.stageOneGoal,
        "pでゲット)"
    });
        ok = "レビューする";
        cancel = "閉じる";
    } else if(GameManager.isKorean) {
        title = this.formatText(new Object[] {
        "【",
        this.modeNames[1],
        "】"
    });
        message = this.formatText(new Object[] {
        "게임 리뷰로 즉시 GET!!\n솔직한 의견을 기다리고 있겠습니다\n(아니면　",
        this.modeNames[0],
        "의 스코어\n",
        this.stageOneGoal,
        "p로 GET)"
    });
        ok = "리뷰를 쓴다";
        cancel = "닫기";
    } else {
        title = this.formatText(new Object[] {
        "[",
        this.modeNames[1],
        "]"
    });
        // The English message puts modeNames[1] in the body as well as the title, and gives the score
        // before modeNames[0], the reverse of the other two languages.
        message = this.formatText(new Object[] {
        "Write the game review to get\n[",
        this.modeNames[1],
        "]!\nYour honesty is appreciated:D\n(Or by scoring ",
        this.stageOneGoal,
        "pts in ",
        this.modeNames[0],
        ".)"
    });
        ok = "REVIEW";
        cancel = "CLOSE";
    }

        // The cancel label is passed before the ok label, and the same argument order is used for
        // every language.
        showDialog(title, message, cancel, ok, 0);
        // Set only after showDialog returns, so later calls skip the whole block while this flag
        // stays true.
        this.platform.messageShown = true;
        this.soundPlayer.play(1100);
    }
        // Runs on every call, whether or not the dialog appeared, after stageOneUnlock has already
        // been set to 11.
        saveAll();
    }

    /*
     * Keeps the game's progress, reward-prompt and menu state, and draws digit numbers, sprite tiles
     * and outlined text through the shared TextRenderer in canvas. The reward prompts share
     * stageTwoUnlock as a step marker: checkReadyState sets it to 50, showReviewDialog to 11 and
     * showTweetDialog to 51, and each then persists through saveAll. Number drawing runs from
     * drawShadowText and drawNumber into drawNumberSpaced, which draws each digit with drawTileSized
     * from one of three sprite tables chosen by textureIndex. scrollToPurchase refreshes unlocks and the
     * item list before it picks a scroll offset and redraws. The collaborator fields (game, canvas,
     * screen, platform and so on) are dereferenced without null checks, so they must be set before
     * any method here runs.
     */

    void showReviewDialog() {
        // stageTwoUnlock is set to 11 and saveAll runs at the end even when no dialog is shown;
        // checkReadyState refuses to move to 50 while the state is 11.
        stageTwoUnlock = 11;
        // The prompt appears at most once while platform.messageShown stays false, and only when
        // the game is active.
        if (!platform.messageShown) {
            if (game.isActive) {
                // When freeFlag is 0, a two-button dialog is built on the UI thread and
                // messageShown is set to true. Any other value shows a plain message with the
                // score so far and leaves messageShown unchanged.
                if (freeFlag == 0) {
                    final String title;
                    final String message;
                    final String closeText;
                    final String actionText;
                    if (GameManager.isJapanese) {
                        title = formatText("【", modeNames[2], "】") + "";
                        message = formatText(new Object[]{"ゲームのレビューで即ゲット！\n率直なご意見をお待ちしております\n(または", modeNames[1], "のスコア\n", stageTwoGoal, "pでゲット)"}) + "";
                        actionText = "レビューする";
                        closeText = "閉じる";
                    } else if (GameManager.isKorean) {
                        title = formatText("【", modeNames[2], "】") + "";
                        message = formatText(new Object[]{"게임 리뷰로 즉시 GET!!\n솔직한 의견을 기다리고 있겠습니다\n(아니면　", modeNames[1], "의 스코어\n", stageTwoGoal, "p로 GET)"}) + "";
                        actionText = "리뷰를 쓴다";
                        closeText = "닫기";
                    } else {
                        title = formatText("[", modeNames[2], "]") + "";
                        message = formatText(new Object[]{"Write the game review to get\n[", modeNames[2], "]!\nYour honesty is appreciated:D\n(Or by scoring ", stageTwoGoal, "pts in ", modeNames[1], ".)"}) + "";
                        actionText = "REVIEW";
                        closeText = "CLOSE";
                    }
                    showDialog(title, message, closeText, actionText, 1);
                    platform.messageShown = true;
                } else {
                    final String title;
                    final String message;
                    // The running score shown to the player is the sum of totalScore0 and totalScore1.
                    int reviewed = totalScore0 + totalScore1;

                    if (GameManager.isJapanese) {
                        title = formatText("【", modeNames[2], "】ゲットのチャンス!!");
                        // The Japanese and Korean texts show totalScoreGoal in units of ten thousand,
                        // so 250000 is shown as 25. The English text shows the full number.
                        message = formatText(new Object[]{modeNames[1], "のスコア\n", stageTwoGoal, "pでゲット!!\n\n※またはトータルスコア\n", totalScoreGoal / 10000, "万でゲット\n(現在：", reviewed, "p)"});
                    } else if (GameManager.isKorean) {
                        title = formatText("【", modeNames[2], "】");
                        message = formatText(new Object[]{modeNames[1], "의　스코어\n", stageTwoGoal, "로 GET!!\n\n※아니면 토탈 스코어\n", totalScoreGoal / 10000, "만으로 GET\n(현재：", reviewed, "p)"});
                    } else {
                        title = formatText("[", modeNames[2], "]");
                        message = formatText(new Object[]{"Get by scoring\n", stageTwoGoal, "pts in ", modeNames[1], "!!\n\n※Or the total score of\n", totalScoreGoal, "pts to reveal.\n(Current:", reviewed, "pts)"});
                    }
                    platform.showDialogMessage(title, message);
                }
                soundPlayer.play(1100);
            }
        }
        saveAll();
    }

    void showTweetDialog() {
        // State 51 marks that the tweet offer was shown, which blocks checkReadyState from moving
        // to 50 again.
        stageTwoUnlock = 51;
        final String title;
        final String message;
        final String closeText;
        final String actionText;

        if (GameManager.isJapanese) {
            title = formatText("【", modeNames[2], "】GETのチャンス!!");
            closeText = formatText(new Object[]{"閉じる"});
            // A non-negative rank level for card 1 means a rank card exists, so the button offers
            // to tweet it. Otherwise the button points to the ranking instead.
            if (rankCards.cardRankLevels[1] >= 0) {
                message = formatText("【", modeNames[1], "】の\nランクカードツイートで即ゲット！\n\n※カード画面のTwitterから\nツイートしてみよう！");
                actionText = formatText(new Object[]{"ツイートする"});
            } else {
                message = formatText("【", modeNames[1], "】の\nランクカードツイートで即ゲット！\n\n※ランキング上位50％でカードGET!\nカード画面のTwitterから\nツイートしてみよう！");
                actionText = formatText(new Object[]{"ランキングを見る"});
            }
        } else if (GameManager.isKorean) {
            title = formatText("【", modeNames[2], "】");
            closeText = formatText(new Object[]{"닫는다"});
            if (rankCards.cardRankLevels[1] >= 0) {
                message = formatText("【", modeNames[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!");
                actionText = formatText(new Object[]{"트윗한다"});
            } else {
                message = formatText("【", modeNames[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!");
                actionText = formatText(new Object[]{"랭킹"});
            }
        } else {//English
            title = formatText("[", modeNames[2], "]");
            closeText = formatText(new Object[]{"cancel"});

            if (rankCards.cardRankLevels[1] >= 0) {
                message = formatText("Get by tweet with RANK CARD of [", modeNames[1], "]!");
                actionText = formatText(new Object[]{"tweet"});
            } else {
                message = formatText("Get by tweet with RANK CARD of [", modeNames[1], "]!");
                actionText = formatText(new Object[]{"ranking"});
            }
        }
        platform.showMessageBox(new SaveSlotButton(this, title, message, closeText, actionText, null));
        soundPlayer.play(1100);
        // tweetPromptState is set to 1 every time this dialog is shown, whichever button text was chosen.
        tweetPromptState = 1;
        saveAll();
    }
//------------------------------------------------------------------------------------------------------

    public boolean checkReadyState() {
        // Returns true only when every condition holds. In that case stageTwoUnlock also moves to 50
        // and is saved, so a true result has a side effect.
        boolean isEligible = true;

        // 現在のランク状態をコピー
        for (int i = 0; i < 3; i++) {
            // The snapshot is taken before the test, so it records the rank levels of all three
            // cards even when the check fails.
            modeStatus[i] = rankCards.cardRankLevels[i];
        }

        if (!(currentMode == 1 &&
                (releaseType == 0 || releaseType == 2) &&
                stageOneTrial < 0 &&
                (unlockedModes == 1 || stageTwoTrial > 0) &&
                modeStatus[1] >= 0 &&
                stageTwoUnlock != 51 &&
                stageTwoUnlock != 11 &&
                freeFlag == 1)) {
            isEligible = false;
        } else {
            stageTwoUnlock = 50;
            saveAll();
        }

        return isEligible;
    }

    void layoutAdButtons() {
        // The count is reset first, so it stays 0 when ads are not loaded, the dialogs are not
        // ready, the view is closing, or fewer than three plays have happened with debug off.
        adSlots = 0;
        if (!closing && adManager.isLoaded() && this.platform.isNetworkConnected() && (playCount >= 3 || GameSettings.devMode)) {
            // shift converts design x into view x: the letterbox margin, less the side bar that the
            // design's left edge (GameManager.viewLeft) reaches into.
            float left = 5.0f + (canvas.marginX - GameManager.viewMarginX);
            float shift = canvas.marginX - GameManager.viewMarginX;
            float right = GameManager.viewWidth + shift;
            float top = 105.0f + canvas.marginY;
            if (game.isLandscape) {
                // In landscape the row sits 265 px below half the top bar. In portrait it sits
                // 105 px from the top.
                top = GameManager.viewMarginY / 2 + 260 + 5 + canvas.marginY;
            }
            // two button rectangles on the left edge, two on the right edge
            float[][] rects = {{left, top, 60.0f, 60.0f}, {left + 15.0f + 60.0f, top, 60.0f, 60.0f},
                    {right - 5.0f - 60.0f, top, 60.0f, 60.0f}, {right - 20.0f - 2.0f * 60.0f, top, 60.0f, 60.0f}};
            // A normal result requests all four rectangles. A retry requests a count of 2, and
            // only when game.config.showSideButtons is set.
            if (!newRecord) {
                adManager.setIconRects(rects, 4);
                adSlots = 4;
            } else if (game.config.showSideButtons) {
                adManager.setIconRects(rects, 2);
                adSlots = 2;
            }
        }
    }

    public float drawShadowText(int value, float x, float y, int red, int green, int blue, int alpha, String format) {
        // The default digit spacing is half the width of sprite 0 in table 6.
        return drawShadowTextSpaced(value, x, y, red, green, blue, alpha, format, spriteRects[6][0][2] / 2);//char width half
    }

    float drawShadowTextSpaced(int value, float x, float y, int red, int green, int blue, int alpha, String format, float charSpacing) {

        // Two passes: a white pass with sprite base 0 at (x, y), then a pass tinted with the given
        // colour using base 12, shifted by one pixel right and down. The tinted pass is drawn
        // last, so it sits on top.
        canvas.setColor(255, 255, 255, alpha);
        canvas.setBlendMode(1);
        drawNumberSpaced(0, 6, 0, value, x, y, format, charSpacing);
        canvas.setBlendMode(0);
        canvas.setColor(red, green, blue, alpha);
        return drawNumberSpaced(0, 6, 12, value, x + 1.0f, y + 1.0f, format, charSpacing);
    }

    public float drawNumber(int textureIndex, int sheet, int firstDigit, int value, float x, float y, String format) {
        // Spacing comes from spriteRectsAlt for textureIndex 1 and from spriteRects for every
        // other index, including 2.
        return textureIndex == 1 ? drawNumberSpaced(textureIndex, sheet, firstDigit, value, x, y, format, spriteRectsAlt[sheet][firstDigit][2] / 2) : drawNumberSpaced(textureIndex, sheet, firstDigit, value, x, y, format, spriteRects[sheet][firstDigit][2] / 2);
    }

    /**
     * Draws from the least significant digit. Digit sprites must be ten consecutive entries
     * starting at firstDigit, because sprite firstDigit + value % 10 is used.
     */
    public float drawNumberSpaced(int textureIndex, int sheet, int firstDigit, int value, float x, float y, String format, float charWidth) {
        int length = ("" + value).length();
        int i = 0;
        int offset = 0;
        while (i < length) {
            // With value 305 and charWidth 10, format "0" places 5, 0 and 3 at offsets 20, 10 and
            // 0, so the number starts at x. Format "1" gives -10, -20 and -30, so it ends at x.
            // Format "2" gives 5, -5 and -15, so it is centred on x.
            if (format.equals("0")) {
                offset = (int) ((length - i - 1) * charWidth);
            }
            if (format.equals("1")) {
                offset = (int) ((length - i - 1) * charWidth - length * charWidth);
            }
            if (format.equals("2")) {
                offset = (int) ((length - i - 1) * charWidth - length * charWidth / 2.0f);
            }

            if (textureIndex == 0) {
                drawTileSized(textureIndex, sheet, firstDigit + value % 10, x + offset, y, spriteRects[sheet][firstDigit][2] / 2, spriteRects[sheet][firstDigit][3] / 2);
            }
            if (textureIndex == 1) {
                drawTileSized(textureIndex, sheet, firstDigit + value % 10, x + offset, y, spriteRectsAlt[sheet][firstDigit][2] / 2, spriteRectsAlt[sheet][firstDigit][3] / 2);
            }
            if (textureIndex == 2) {
                drawTileSized(textureIndex, sheet, firstDigit + value % 10, x + offset, y, screen.getSpriteSlot(sheet, firstDigit, 2) / 2, screen.getSpriteSlot(sheet, firstDigit, 3) / 2);
            }

            ++i;
            // Integer division drops the digit that was just drawn. The loop runs once per
            // character of the original decimal string.
            value /= 10;
        }

        // The draw width is chained by textureIndex: the spriteRects half-width for 0, the
        // spriteRectsAlt half-width for 1, or the screen slot half-width for 2.
        int width0 = textureIndex == 0 ? spriteRects[sheet][firstDigit][2] / 2 : 0;
        int width1 = textureIndex == 1 ? spriteRectsAlt[sheet][firstDigit][2] / 2 : width0;
        int digitWidth = textureIndex == 2 ? screen.getSpriteSlot(sheet, firstDigit, 2) / 2 : width1;

        // Format "0" returns the right edge (x plus length times charWidth). Format "1" returns
        // the left edge, since the last offset is -length times charWidth. Any other format
        // returns only the total width, without x.
        return format.equals("0") ? length * charWidth + x :
                format.equals("1") ? offset + x :
                        length * digitWidth;
    }

    String formatText(Object... args) {
        return screen.joinValues(args);
    }
//------------------------------------------------------------------------------------------------------

    public void drawCardCounts() {
        // This method does nothing once bannerVisible is false.
        if (!bannerVisible) return;
        // With gameState 0, the horizontal scroll comes from scrollX. Otherwise it is a whole
        // number of screens set by currentMode.
        float offsetX = gameState == 0 ? (float) GameProgress.scrollX : GameProgress.currentMode * GameManager.viewWidth;
        for (int i = 0; i < game.config.cardCount; ++i) {
            // Each card is first moved to the far corner (twice the right and bottom edges), so cards with a
            // zero best score stay parked there.
            rankCards.setCardPosition(i, GameManager.viewRight * 2.0f, GameManager.viewBottom * 2.0f, 0.0f);
            if (i == 0 && bestScore0 == 0 || i == 1 && bestScore1 == 0 || i == 2 && bestScore2 == 0)
                continue;
            int length;
            if (i == 0) {
                length = ("" + bestScore0).length();
            } else {
                length = 0;
            }
            if (i == 1) {
                length = ("" + bestScore1).length();
            }
            if (i == 2) {
                length = ("" + bestScore2).length();
            }
            int y;
            if (game.isLandscape) {
                y = 133;
            } else {
                y = 0;
            }
            // One extra character width is reserved beside the digits. For bestScore1 = 1234,
            // length becomes 5, and x is the right edge minus (5 times the sprite width) / 2, minus 47,
            // minus the scroll, plus one screen width.
            length++;
            float x = GameManager.viewRight - length * spriteRects[0][13][2] / 2 - 5.0f - 42.0f - offsetX + GameManager.viewWidth * i;
            // The final y is 137 in portrait or 270 in landscape, plus the top bar's height, beside
            // the page's best score.
            y += 137;
            rankCards.setCardPosition(i, x, y + GameManager.viewMarginY, 0.0f);
        }
    }

    void resetAll(int value) {
        // Only the fields listed here take value. For example, releaseType, stageOneReviewScore,
        // scrollOffset and stageTwoUnlock keep their current values.
        bestScore0 = bestScore1 = bestScore2 = shopState = unlockedModes = currentMode = shopOpenNotice = playCount = stageOnePlays = stageTwoPlays = stageThreePlays = stageOneNew = stageOneUnlock = stageTwoUnlock = stageOneTrial = stageTwoNew = stageTwoTrial = bonusCount = bannerTimer = followPromptPlays = hintIndex = frameIndex = columnCount = animFrame = totalScore2 = freeFlag = totalScore0 = totalScore1 = bestScoreSnapshot = value;
    }

    void setSoundVolume(int volume, int id) {
        // The first argument is scaled by volumeLevel as a percentage. For example, 80 with
        // volumeLevel 50 gives 40.
        soundPlayer.setVolume((float) volume * (((float) volumeLevel) / 100), id);
    }

    void showDialog(final String title, final String message, final String neg, final String pos, final int choice) {
        // Android dialogs must be created on the UI thread, so the dialog is posted to the
        // activity instead of being built on the calling thread.
        game.activity.runOnUiThread(new ErrorRetryDialog(this, title, message, neg, pos, choice));
    }

    public void drawSprite(int textureIndex, int slot, float tx, float ty) {
        // The tile is drawn at half the slot's size (fields 2 and 3). All four slot fields are
        // passed as the source rectangle.
        canvas.drawGlyphRaw(screen.digitSprites[textureIndex],
                tx,
                ty,
                screen.getSlot(textureIndex, slot, 2) / 2,
                screen.getSlot(textureIndex, slot, 3) / 2,
                screen.getSlot(textureIndex, slot, 0),
                screen.getSlot(textureIndex, slot, 1),
                screen.getSlot(textureIndex, slot, 2),
                screen.getSlot(textureIndex, slot, 3));
    }

    public void drawSpriteSized(int textureIndex, int slot, float tx, float ty, float w, float h) {
        // Same as drawSprite, but the caller gives the drawn width and height instead of half the
        // slot size.
        canvas.drawGlyphRaw(screen.digitSprites[textureIndex],
                tx,
                ty,
                w,
                h,
                screen.getSlot(textureIndex, slot, 0),
                screen.getSlot(textureIndex, slot, 1),
                screen.getSlot(textureIndex, slot, 2),
                screen.getSlot(textureIndex, slot, 3));
    }

    public void drawTile(int textureIndex, int sheet, int sprite, float tx, float ty) {
        // Each texture source reads its half-size from its own table. An index other than 0, 1 or
        // 2 draws nothing.
        if (textureIndex == 0) {
            drawTileSized(textureIndex, sheet, sprite, tx, ty, spriteRects[sheet][sprite][2] / 2, spriteRects[sheet][sprite][3] / 2);
        }
        if (textureIndex == 1) {
            drawTileSized(textureIndex, sheet, sprite, tx, ty, spriteRectsAlt[sheet][sprite][2] / 2, spriteRectsAlt[sheet][sprite][3] / 2);
        }
        if (textureIndex == 2) {
            drawTileSized(textureIndex, sheet, sprite, tx, ty, screen.getSpriteSlot(sheet, sprite, 2) / 2, screen.getSpriteSlot(sheet, sprite, 3) / 2);
        }
    }

    public void drawTileSized(int textureIndex, int sheet, int sprite, float tx, float ty, float w, float h) {
        if (textureIndex == 0) {
            canvas.drawGlyphRaw(textures[sheet],
                    tx,
                    ty,
                    w,
                    h,
                    spriteRects[sheet][sprite][0],
                    spriteRects[sheet][sprite][1],
                    spriteRects[sheet][sprite][2],
                    spriteRects[sheet][sprite][3]);
        }
        if (textureIndex == 1) {
            // extraTextures has a single element, so sheet must be 0 on this path.
            canvas.drawGlyphRaw(extraTextures[sheet],
                    tx,
                    ty,
                    w,
                    h,
                    spriteRectsAlt[sheet][sprite][0],
                    spriteRectsAlt[sheet][sprite][1],
                    spriteRectsAlt[sheet][sprite][2],
                    spriteRectsAlt[sheet][sprite][3]);
        }
        if (textureIndex == 2) {
            // This source always draws from numberSprites[0], whatever sheet is. sheet only selects
            // the slot geometry.
            canvas.drawGlyphRaw(screen.numberSprites[0],
                    tx,
                    ty,
                    w,
                    h,
                    screen.getSpriteSlot(sheet, sprite, 0),
                    screen.getSpriteSlot(sheet, sprite, 1),
                    screen.getSpriteSlot(sheet, sprite, 2),
                    screen.getSpriteSlot(sheet, sprite, 3));
        }
    }

    public void drawTextOutline(String text, float tx, float ty, float r, float g, float b, float a, float borderRed, float borderGreen, float borderBlue, float borderAlpha) {
        // The border is three copies in the border colour, shifted by (1, 0), (0, 1) and (1, 1).
        // The main text is drawn over them at the original position.
        canvas.setColor(borderRed, borderGreen, borderBlue, borderAlpha);
        canvas.drawText(text, 1.0f + tx, 0 + ty);
        canvas.drawText(text, 0 + tx, 1.0f + ty);
        canvas.drawText(text, 1.0f + tx, 1.0f + ty);
        canvas.setColor(r, g, b, a);
        canvas.drawText(text, tx, ty);
        // The colour is reset to opaque white so that later draws are not tinted by this call.
        canvas.setColor(255, 255, 255, 255);
    }

    public void scrollToPurchase(String flag, int value) {
        // Unlocks are refreshed first, so the achievement stages and the item list below see the
        // current unlockedModes.
        updateUnlocks();
        // Each stage moves from 0 to 1 only once, when its unlock level is reached. A stage
        // already past 0 is left as it is.
        if (unlockedModes >= 1 && stageOneUnlock == 0) stageOneUnlock = 1;
        if (unlockedModes >= 2 && stageTwoUnlock == 0) stageTwoUnlock = 1;
        listAvailableItems();

        // Ranks below 3 or from 7 up are matched directly. Ranks 3 to 6 are matched against the
        // next rank, purchasingItem + 1.
        if (purchasingItem < 3 || purchasingItem >= 7)
            for (int i = 0; i < game.billingManager.itemCount; ++i) {
                selectedIndex = i;
                if (availableItems[selectedIndex] == purchasingItem) {
                    // A match at index 2 with columnSpacing 120 gives scrollOffset -240. If
                    // nothing matches, scrollOffset keeps its old value and selectedIndex ends on
                    // the last index.
                    scrollOffset = -selectedIndex * columnSpacing;
                    break;
                }
            }
        else for (int i = 0; i < game.billingManager.itemCount; ++i) {
            selectedIndex = i;
            if (availableItems[selectedIndex] == purchasingItem + 1) {
                scrollOffset = -selectedIndex * columnSpacing;
                break;
            }
        }
        drawItem();
    }

    public void setMessageLine(int line, String text, int x, float y) {
        // Any label already at line is replaced. line must be 0 to 3, and y is truncated
        // to an int.
        messageLines[line] = null;
        messageLines[line] = new Label(text, 0, (int) y, x);
    }

    /*
     * Keeps a player's progress and touch state, and saves and loads it. saveAll writes thirty-three
     * encoded integers to the "timer" file in a fixed order, and loadState reads them back in the same
     * order, so the two lists must change together. Before writing, saveAll reads the stored best
     * scores; if any is higher than the one in memory, it merges the stored state in instead of
     * overwriting it. It also copies the best scores into preferences and reports when they disagree.
     * Touch handlers decide whether a gesture was a tap, slideUp and slideDown start one scroll step,
     * and handleTweetEvent grants presents or unlocks stage two through the billing flags.
     */

    /**
     * Reads the fields in exactly the order saveAll writes them. Each null from readEncodedNumber
     * becomes 0 instead of keeping the field's previous value. The caller opens and closes the
     * stream.
     */
    void loadState(FlaggedDataInputStream input)
    {
        Number readNumber = platform.readEncodedNumber(input);
        this.bestScore0 = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.bestScore1 = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.bestScore2 = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.bestScoreSnapshot = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.unlockedModes = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        // currentMode is static, so loading it changes the value for every instance.
        currentMode = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.shopState = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.shopOpenNotice = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.playCount = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageOnePlays = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageTwoPlays = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageThreePlays = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageOneNew = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageTwoNew = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageOneTrial = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.lastState = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageTwoTrial = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.bonusCount = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageOneUnlock = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.bannerTimer = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.followPromptPlays = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.hintIndex = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageIndex = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageCount = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.animFrame = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.freeFlag = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageOneTime = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageTwoTime = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageThreeTime = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.totalScore0 = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.totalScore1 = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.totalScore2 = readNumber == null ? 0 : readNumber.intValue();
        readNumber = platform.readEncodedNumber(input);
        this.stageTwoUnlock = readNumber == null ? 0 : readNumber.intValue();
    }

    /**
     * Unlocks level one in three places: the fields in memory, billing flag 0, and files named
     * after the first billing key, holding its value name and 2. saveAll then saves the fields. Flag 0 pairs
     * with setStageTwo's flag 1, and presents start at flag 3.
     */
    public void setStageOne()
    {
        this.unlockedModes = 1;
        this.stageOneNew = 1;
        this.stageOneUnlock = -1;
        this.stageOneTrial = -2;
        this.lastState = -1;
        int index = 0;
        this.billing.purchased[index] = true;
        this.platform.saveString("tmp" + this.game.billingManager.itemKeys[index], this.game.billingManager.valueNames[index]);
        this.platform.saveInt("tmp" + this.game.billingManager.itemKeys[index] + "tmp", 2);
        this.saveAll();
    }

    /**
     * Gets status codes from the save and load methods. 4 (load) and 5 (save) mean no file opened
     * although the save preference is not -1. 0 means a flagged file on load, 1 a merge instead of
     * a write, 3 an overwrite of a flagged file, and 6 a preference score above the score in
     * memory.
     */
    public void showSaveMessage(int code)
    {
    }

    /**
     * Starts a gesture: the current, previous and press points all take the first point, so later
     * distance tests measure from it. touchSamples restarts at 1, so
     * this point counts as the first sample.
     */
    public void setTouchOrigin(int x, int y)
    {
        this.touchX = x;
        this.touchY = y;
        this.prevTouchX = x;
        this.prevTouchY = y;
        this.pressX = x;
        this.pressY = y;
        this.pointerDown = true;
        this.touched = true;
        this.touchSamples = 1;
    }

    /**
     * Both branches are tested on their own, so one call can grant a present and also unlock stage
     * two. The result is true if either branch ran.
     */
    public boolean handleTweetEvent(String eventName, int eventId)
    {
        boolean handled = false;

        if (this.tweetPromptState == 10)
        {
            String title = "Thank you for your tweet!";
            String message = "<<coninue heart>>\n present for you!\n\nMany thanks!";

            if (GameManager.isJapanese)
            {
                title = "ツイートありがとう\nございます！";
                message = "《コンティニューハート》\nを１つプレゼントいたしました！\n\nまた何かあれば\nつぶやいてみてくださいね！";
            }

            // This is not an else after the Japanese test, so if both language flags are set the
            // Korean text wins.
            if (GameManager.isKorean)
            {
                title = "트윗해 주셔서 감사드립니다!";
                message = "\u300aCONTINUE HEART\u300b\n\ub97c \ud558\ub098 \uc99d\uc815\ud574 \ub4dc\ub9ac\uaca0\uc2b5\ub2c8\ub2e4!\n\n\ub610 \ubb54\uac00 \uc788\uc73c\uba74\n\ud2b8\uc717\ud574 \uc8fc\uc138\uc694!";
            }

            this.platform.showDialogMessage(title, message);
            // Products 3 to 7 are the continue hearts, so the first present sets flag 3 and
            // presentCount becomes 1; the next present sets flag 4.
            this.billing.purchased[this.presentCount + 3] = true;
            this.presentCount++;
            // -2 leaves the value 10, so this branch runs once. saveAll then stores -2 in the
            // heartPresentStat preference.
            this.tweetPromptState = -2;
            this.saveAll();
            handled = true;
        }

        // eventName is checked for null before equals is called. The unlock also needs a
        // non-negative cardRankLevels[1] and stageTwoUnlock of exactly 51.
        if (eventName != null && eventName.equals("twitterImage") && this.rankCards.cardRankLevels[1] >= 0 && this.stageTwoUnlock == 51)
        {
            String title = this.formatText(new Object[] {"Thank you for your tweet!"});
            String message = this.formatText("[", this.modeNames[2], "] available now!");

            if (GameManager.isJapanese)
            {
                title = this.formatText(new Object[] {"ツイートありがとう\nございます！"});
                message = this.formatText("\u3010", this.modeNames[2], "\u3011が\n解放されました！");
            }

            if (GameManager.isKorean)
            {
                title = this.formatText(new Object[] {"트윗해 주셔서 감사드립니다!"});
                message = this.formatText("\u3010", this.modeNames[2], "\u3011가\n해제되었습니다!!");
            }

            this.platform.showDialogMessage(title, message);
            this.setStageTwo();
            handled = true;
        }

        return handled;
    }

    /**
     * Works like setStageOne for level two, using billing index 1 and the second key and value
     * names. Setting stageTwoUnlock to -1 stops handleTweetEvent's 51 test from matching again.
     */
    public void setStageTwo()
    {
        DebugLog.log(new Object[] {"getSHell"});
        this.unlockedModes = 2;
        this.stageTwoNew = 1;
        this.stageTwoUnlock = -1;
        this.stageTwoTrial = -2;
        this.bonusCount = -1;
        int index = 1;
        this.billing.purchased[index] = true;
        this.platform.saveString("tmp" + this.game.billingManager.itemKeys[index], this.game.billingManager.valueNames[index]);
        this.platform.saveInt("tmp" + this.game.billingManager.itemKeys[index] + "tmp", 2);
        this.saveAll();
    }

    /**
     * Starts one upward scroll step by setting scrollVelocity. It clears swipeEnabled and sets
     * scrollLock to 7, the same values slideDown uses.
     */
    public void slideUp(int playSound)
    {
        float offset = 0.0F;

        if (this.game.config.wideMode)
        {
            // Integer division throughout. With viewWidth 640, (640 - 480) / 2 / 4 = 20, so
            // landscape speed is 80. With 480 the offset is 0 and the speed is 60. Below 480 the
            // offset turns negative.
            offset = (GameManager.viewWidth - 480) / 2 / 4;
        }

        if (this.game.isLandscape)
        {
            this.scrollVelocity = offset + 60.0F;
        }
        else
        {
            // Portrait ignores the wide-mode offset.
            this.scrollVelocity = 40.0F;
        }

        this.rankCards.setNeedsRedraw(false);

        // Sound 1100 plays only when playSound is exactly 1.
        if (playSound == 1)
        {
            this.soundPlayer.play(1100);
        }

        this.swipeEnabled = false;
        this.scrollLock = 7;
        ++currentMode;
    }

    /**
     * Each move sample raises touchSamples, which endTouch uses to rule out long gestures as taps.
     */
    public void recordTouch(int x, int y)
    {
        this.touchX = x;
        this.touchY = y;
        ++this.touchSamples;
    }

    /**
     * Saves the state, but first compares the stored best scores with those in memory. When the
     * store is ahead and not flagged, it merges and returns without writing. saving works as the
     * in-progress guard and is cleared on every path that sets it.
     */
    public void saveAll()
    {
        long startTime = System.currentTimeMillis();

        // wait for a save already in progress, giving up after two seconds
        while (this.saving)
        {
            // Spins without sleeping. After 2000 ms the call returns and nothing is saved.
            if (System.currentTimeMillis() - startTime > 2000L)
            {
                return;
            }
        }

        this.saving = true;
        DebugLog.log(new Object[] {this.bestScore0, this.bestScore1, this.bestScore2});
        // Only the first three numbers, the stored best scores, are read here, and a null number
        // counts as 0.
        FlaggedDataInputStream reader = this.platform.openReader("timer");

        if (reader == null)
        {
            // With no file, code 5 is reported unless the save preference reads -1, and a new file
            // is then written.
            if (this.platform.getPrefInt("data", "save") != -1)
            {
                this.showSaveMessage(5);
            }
        }
        else
        {
            Number number = this.platform.readEncodedNumber(reader);
            int savedScore0;

            if (number == null)
            {
                savedScore0 = 0;
            }
            else
            {
                savedScore0 = number.intValue();
            }

            int savedScore1;
            number = this.platform.readEncodedNumber(reader);

            if (number == null)
            {
                savedScore1 = 0;
            }
            else
            {
                savedScore1 = number.intValue();
            }

            int savedScore2;
            number = this.platform.readEncodedNumber(reader);

            if (number == null)
            {
                savedScore2 = 0;
            }
            else
            {
                savedScore2 = number.intValue();
            }

            // checksumFailed is read before the reader is closed. A flagged file is never merged, only
            // overwritten.
            boolean broken = reader.checksumFailed;
            this.platform.closeReader(reader);
            DebugLog.log(new Object[] {savedScore0, savedScore1, savedScore2});

            // stored scores are higher: merge the stored state into the current one instead of overwriting it
            if ((this.bestScore0 < savedScore0 || this.bestScore1 < savedScore1 || this.bestScore2 < savedScore2) && !broken)
            {
                this.showSaveMessage(1);
                // Example: memory holds 500, 0, 0 and the file holds 300, 200, 0. Since 0 < 200
                // the merge runs: loadState replaces every field with the file's values, then
                // score 0 goes back to 500, giving 500, 200, 0. Only unlockedModes and the three
                // scores keep the larger value.
                int currentUnlockLevel = this.unlockedModes;
                int currentScore0 = this.bestScore0;
                int currentScore1 = this.bestScore1;
                int currentScore2 = this.bestScore2;
                FlaggedDataInputStream mergeReader = this.platform.openReader("timer");
                this.loadState(mergeReader);
                this.platform.closeReader(mergeReader);

                if (currentUnlockLevel > this.unlockedModes)
                {
                    this.unlockedModes = currentUnlockLevel;
                }

                if (currentScore0 > this.bestScore0)
                {
                    this.bestScore0 = currentScore0;
                }

                if (currentScore1 > this.bestScore1)
                {
                    this.bestScore1 = currentScore1;
                }

                if (currentScore2 > this.bestScore2)
                {
                    this.bestScore2 = currentScore2;
                }

                // This path writes nothing and skips the heartPresentStat and versionUpAlert
                // preferences. The merged values reach the file on the next saveAll.
                this.saving = false;
                return;
            }

            if (broken)
            {
                this.showSaveMessage(3);
            }
        }

        // The write order must match loadState exactly.
        PlainDataOutputStream writer = this.platform.openWriter("timer");
        this.platform.writeEncodedNumber(this.bestScore0, writer);
        this.platform.writeEncodedNumber(this.bestScore1, writer);
        this.platform.writeEncodedNumber(this.bestScore2, writer);
        this.platform.writeEncodedNumber(this.bestScoreSnapshot, writer);
        this.platform.writeEncodedNumber(this.unlockedModes, writer);
        this.platform.writeEncodedNumber(currentMode, writer);
        this.platform.writeEncodedNumber(this.shopState, writer);
        this.platform.writeEncodedNumber(this.shopOpenNotice, writer);
        this.platform.writeEncodedNumber(this.playCount, writer);
        this.platform.writeEncodedNumber(this.stageOnePlays, writer);
        this.platform.writeEncodedNumber(this.stageTwoPlays, writer);
        this.platform.writeEncodedNumber(this.stageThreePlays, writer);
        this.platform.writeEncodedNumber(this.stageOneNew, writer);
        this.platform.writeEncodedNumber(this.stageTwoNew, writer);
        this.platform.writeEncodedNumber(this.stageOneTrial, writer);
        this.platform.writeEncodedNumber(this.lastState, writer);
        this.platform.writeEncodedNumber(this.stageTwoTrial, writer);
        this.platform.writeEncodedNumber(this.bonusCount, writer);
        this.platform.writeEncodedNumber(this.stageOneUnlock, writer);
        this.platform.writeEncodedNumber(this.bannerTimer, writer);
        this.platform.writeEncodedNumber(this.followPromptPlays, writer);
        this.platform.writeEncodedNumber(this.hintIndex, writer);
        this.platform.writeEncodedNumber(this.stageIndex, writer);
        this.platform.writeEncodedNumber(this.stageCount, writer);
        this.platform.writeEncodedNumber(this.animFrame, writer);
        this.platform.writeEncodedNumber(this.freeFlag, writer);
        this.platform.writeEncodedNumber(this.stageOneTime, writer);
        this.platform.writeEncodedNumber(this.stageTwoTime, writer);
        this.platform.writeEncodedNumber(this.stageThreeTime, writer);
        this.platform.writeEncodedNumber(this.totalScore0, writer);
        this.platform.writeEncodedNumber(this.totalScore1, writer);
        this.platform.writeEncodedNumber(this.totalScore2, writer);
        this.platform.writeEncodedNumber(this.stageTwoUnlock, writer);
        this.platform.closeWriter(writer);
        // Marks that a save exists. loadAll and saveAll test this preference against -1 when the
        // file is missing.
        this.platform.putPrefInt("data", "save", 1);
        boolean scoreMismatch = false;
        // Each preference copy of a best score is only raised, never lowered. A copy above the
        // score in memory sets scoreMismatch and stays as it is.
        int storedScore0 = this.platform.getPrefInt("data", "s1tmp");

        if (storedScore0 < this.bestScore0)
        {
            this.platform.putPrefInt("data", "s1tmp", this.bestScore0);
        }
        else if (storedScore0 > this.bestScore0)
        {
            scoreMismatch = true;
        }

        int storedScore1 = this.platform.getPrefInt("data", "s2tmp");

        if (storedScore1 < this.bestScore1)
        {
            this.platform.putPrefInt("data", "s2tmp", this.bestScore1);
        }
        else if (storedScore1 > this.bestScore1)
        {
            scoreMismatch = true;
        }

        int storedScore2 = this.platform.getPrefInt("data", "s3tmp");

        if (storedScore2 < this.bestScore2)
        {
            this.platform.putPrefInt("data", "s3tmp", this.bestScore2);
        }
        else if (storedScore2 > this.bestScore2)
        {
            scoreMismatch = true;
        }

        if (scoreMismatch)
        {
            this.showSaveMessage(6);
        }

        // The guard is cleared before the two preference writes, so those run outside it.
        this.saving = false;
        this.platform.putPrefInt("tweet", "heartPresentStat", this.tweetPromptState);
        this.platform.putPrefInt("data", "versionUpAlert", this.alertShown);
    }

    public void slideDown(int playSound)
    {
        float offset = 0.0F;

        if (this.game.config.wideMode)
        {
            offset = (GameManager.viewWidth - 480) / 2 / 4;
        }

        if (this.game.isLandscape)
        {
            this.scrollVelocity = -(offset + 60.0F);
        }
        else
        {
            this.scrollVelocity = -40.0F;
        }

        this.rankCards.setNeedsRedraw(false);

        if (playSound == 1)
        {
            this.soundPlayer.play(1100);
        }

        this.swipeEnabled = false;
        this.scrollLock = 7;
        --currentMode;
    }

    /**
     * Counts the gesture as a tap and sets releasePending when fewer than 10 samples were recorded, the
     * last point is within 20 px of the press point on each axis, and pressFrames is below 8.
     * Example: press at 100,100, last sample 115,90 and touchSamples 4 make a tap. The x and y
     * arguments are not read.
     */
    public void endTouch(int x, int y)
    {
        this.pointerDown = false;

        if (this.touchSamples < 10 && Math.abs(this.touchX - this.pressX) < 20.0F && Math.abs(this.touchY - this.pressY) < 20.0F && this.pressFrames < 8)
        {
            this.releasePending = true;
        }
    }

    /**
     * Restores state from the timer file and from the two preferences that saveAll writes outside
     * it.
     */
    void loadAll()
    {
        FlaggedDataInputStream reader = this.platform.openReader("timer");

        if (reader == null)
        {
            if (this.platform.getPrefInt("data", "save") != -1)
            {
                this.showSaveMessage(4);
            }
        }
        else
        {
            this.loadState(reader);

            // The flag is tested after loadState has already filled the fields; the dialog shows
            // and then resetAll(0) runs.
            if (reader.checksumFailed)
            {
                this.showSaveMessage(0);
                String title;

                if (GameManager.isJapanese)
                {
                    title = "エラー";
                }
                else if (GameManager.isKorean)
                {
                    title = "에러";
                }
                else
                {
                    title = "Error";
                }

                String message;

                if (GameManager.isJapanese)
                {
                    message = "セーブデータが壊れている可能性があります";
                }
                else if (GameManager.isKorean)
                {
                    message = "저장 데이터가 파손 되었습니다";
                }
                else
                {
                    message = "SAVE DATA is broken";
                }

                this.platform.showDialogMessage(title, message);
                this.resetAll(0);
            }

            // The reader is closed on both the normal path and the flagged path.
            this.platform.closeReader(reader);
        }

        // Limited to at most 1, so a stored 2 or higher loads as 1.
        if (this.shopState > 1)
        {
            this.shopState = 1;
        }

        this.tweetPromptState = this.platform.readPrefInt("tweet", "heartPresentStat", 0);
        this.alertShown = this.platform.readPrefInt("data", "versionUpAlert", 0);
    }

    /**
     * Copies the three best scores into screen.scores and compares each with sumNumbersInFile
     * for global_sc0 to global_sc2; any difference sets platform.scoreMismatch. The flag is cleared first,
     * so an earlier result does not carry over.
     */
    void saveScore(int stage)
    {
        int[] currentScores = new int[] {this.bestScore0, this.bestScore1, this.bestScore2};
        this.platform.scoreMismatch = false;

        for (int index = 0; index < 3; index++)
        {
            this.screen.scores[index] = currentScores[index];

            if (this.platform.sumNumbersInFile("global_sc" + index) != currentScores[index])
            {
                this.platform.scoreMismatch = true;
            }
        }

        this.bannerVisible = true;
        this.platform.loadRanking(stage, presentMode == 0, false);

        // The request is sent only when every sum matched and randomBelow(4) returns 0.
        if (!this.platform.scoreMismatch && this.platform.randomBelow(4) == 0)
        {
            this.platform.sendRequest("score1", "" + this.bestScore0, "score2", "" + this.bestScore1, "score3", "" + this.bestScore2, "pc1", "" + this.stageOnePlays, "pc2", "" + this.stageTwoPlays, "pc3", "" + this.stageThreePlays, "pt1", "" + this.stageOneTime, "pt2", "" + this.stageTwoTime, "pt3", "" + this.stageThreeTime);
        }

        // Debug builds show the copied scores next to the scores in memory.
        if (GameSettings.devMode)
        {
            this.platform.showDialogMessage(this.screen.joinValues(this.screen.scores[0], ",", this.screen.scores[1], ",", this.screen.scores[2]), this.screen.joinValues(this.bestScore0, ",", this.bestScore1, ",", this.bestScore2));
        }
    }

    /**
     * Frees the back button and digitSprites slot 0, then loads the title sprite for the current
     * language into numberSprites. The null test stops it from loading a second time.
     */
    public void loadTitleSprites()
    {
        this.screen.unloadSprites(this.extraTextures);
        this.screen.unloadSpritesAt(this.screen.digitSprites, 0);

        if (this.screen.numberSprites[0] == null)
        {
            String titleName;

            if (GameManager.isJapanese)
            {
                titleName = "title_j";
            }
            else
            {
                titleName = "title_e";
            }

            this.screen.addAndLoadSprites(this.screen.numberSprites, 1, titleName);
        }
    }

    /**
     * Frees the title sprites and reloads digitSprites slot 0, undoing loadTitleSprites.
     */
    void releaseTextures()
    {
        this.screen.unloadSprites(this.screen.numberSprites);
        this.screen.loadSprites(this.screen.digitSprites, 0);
    }

    /**
     * Frees the title sprites and loads the back button sprite "s" only if slot 0 is still empty.
     */
    void loadAssets()
    {
        this.screen.unloadSprites(this.screen.numberSprites);

        if (this.extraTextures[0] == null)
        {
            this.screen.addAndLoadSprites(this.extraTextures, this.screen.countSprites(this.extraTextures), "s");
        }
    }

    /**
     * Records how much score has grown since the last call and moves checkedScore up to it.
     * Example: checkedScore 120 and score 150 add 30.
     */
    public void addCheckScore()
    {
        DebugLog.log(new Object[] {"addCheckScore", this.score, this.checkedScore});

        // If score has dropped below checkedScore, the entry becomes 0 instead of negative.
        if (this.score < this.checkedScore)
        {
            this.checkedScore = this.score;
        }

        this.screen.rankAdapterList.add(this.score - this.checkedScore);
        this.checkedScore = this.score;
    }

    /**
     * Example: entries 30, 40 and 30 sum to 100, which allows 100 / 10 = 10, so score 108
     * passes and 115 fails. With no entries the sum is 0, and only a score of 0 passes. The
     * log line runs once per entry.
     */
    boolean verifyScoreSum()
    {
        int size = this.screen.rankAdapterList.size();
        int sum = 0;

        for (int index = 0; index < size; ++index)
        {
            sum += ((Integer)this.screen.rankAdapterList.get(index)).intValue();
            DebugLog.log(new Object[] {"tmp1", this.score, sum, size});
        }

        // the recorded increments must add up to the score within ten percent
        return Math.abs(this.score - sum) <= sum / 10;
    }

    void onPause() {}

    public void onResume() {}

    /**
     * The only method here that writes the static resetCounter, which all instances share.
     */
    public void resetSession()
    {
        resetCounter = 0;
    }

    /*
     * Tracks which in-app products are owned, which play modes are unlocked, per-mode play counts, and
     * the text shown on the shop's item card. onEnter loads saved data, copies product definitions
     * into the billing manager, grants configured items and calls updateUnlocks. updateUnlocks turns
     * billing.purchased into unlockedModes and heartSlots and persists them through saveAll.
     * listAvailableItems builds availableItems from the same flags, and drawItem renders
     * availableItems[selectedIndex] after checkSoldOut sets itemOwned. startStage advances play
     * counters and trial countdowns, while refresh and reloadItems rerun the unlock logic after
     * purchases; results live in shared fields rather than return values.
     */

    /**
     * 購入可能アイテムリスト再構築.
     */
    public void listAvailableItems() {
        // Leaves the list untouched while screen reports an ad as shown.
        if (!screen.isAdShown()) {
            availableCount = 0;
            // Every slot is reset to -1 so entries beyond availableCount never keep stale product
            // ids; drawItem skips negative entries.
            for (int i = 0; i < game.billingManager.itemCount; i++) {
                availableItems[i] = -1;
            }

            // By Java precedence this reads as (level ≥ 1 and stageOneTrial negative) or freeFlag ==
            // 1.
            if ((unlockedModes >= 1) && (stageOneTrial < 0) || (freeFlag == 1)) {
                billing.purchased[0] = true;
            }
            if ((unlockedModes >= 2) && (stageTwoTrial < 0)) {
                billing.purchased[1] = true;
            }

            for (int i = 0; i < game.billingManager.itemCount; i++) {

                // モードや表示設定で使えない商品は除外
                if ((((releaseType == 2) || (releaseType == 3)) || !billing.visible[0])
                        && ((i == 0) || (i == 8) || (i == 10) || (i == 11) || (i == 12))
                        || (((releaseType == 1) || (releaseType == 3)) || !billing.visible[1])
                        && ((i == 1) || (i == 8) || (i == 9) || (i == 11) || (i == 13))) {
                    continue;
                }

                if (billing.visible[i]) {
                    // Owned products 0–2 and 7–15 stay listed, so their card can show as sold out.
                    if (billing.purchased[i] && ((i < 3) || (i >= 7))) {
                        availableItems[availableCount] = i;
                        availableCount++;
                    } else {
                        if (i == 0) {
                            availableItems[availableCount] = i;
                            availableCount++;
                        }
                        // Product 1 is offered only after product 0 is owned.
                        if ((i == 1) && billing.purchased[0]) {
                            availableItems[availableCount] = i;
                            availableCount++;
                        }
                        if (i == 2) {
                            availableItems[availableCount] = i;
                            availableCount++;
                        }
                        // Only one entry from products 3–7 is listed: the first unowned one, or 7.
                        // Setting i to 7 makes the loop resume at 8. For example, with 3 and 4
                        // owned, 5 is listed and 6 is skipped.
                        if ((i >= 3) && (i <= 7)) {
                            if (!billing.purchased[i] || (i == 7)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                                i = 7;
                            }
                        } else if ((i >= 8) && (i <= 15)) {
                            // Bundles 8–15 depend on how many of products 0–2 are owned.
                            int count = 0;
                            for (int product = 0; product <= 2; product++) {
                                if (billing.purchased[product]) {
                                    count++;
                                }
                            }
                            // 5 - heartSlots is the remaining room. With heartSlots 3, two slots
                            // remain, so bundles needing 1 or 2 qualify and those needing 3 or 4
                            // do not.
                            if ((i == 8) && (count == 0) && ((5 - heartSlots) >= 1)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 9) && (count == 1) && billing.purchased[0] && ((5 - heartSlots) >= 2)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 10) && (count == 1) && billing.purchased[1] && ((5 - heartSlots) >= 2)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 11) && (count == 1) && billing.purchased[2] && ((5 - heartSlots) >= 2)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 12) && !billing.purchased[0] && ((5 - heartSlots) >= 3)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 13) && !billing.purchased[1] && billing.purchased[0] && ((5 - heartSlots) >= 3)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 14) && !billing.purchased[2] && ((5 - heartSlots) >= 3)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 15) && ((5 - heartSlots) >= 4)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * カード購入に伴う解放管理.
     */
    public void updateUnlocks() {
        // Does nothing while screen reports an overlay as shown.
        if (!screen.isOverlayShown()) {
            if (freeFlag == 1) {
                billing.purchased[0] = true;
            }

            // Both values are rebuilt from scratch so a refunded product stops counting.
            unlockedModes = 0;
            heartSlots = 0;
            for (int i = 0; i < game.billingManager.itemCount; i++) {
                // Owning any of these products marks product 0 as owned and raises the level to at
                // least 1. It also puts stageOneTrial into its owned state of -2.
                if ((i == 0) || (i == 8) || (i == 10) || (i == 11) || (i == 12) || (i == 1) || (i == 9) || (i == 13)) {
                    if (billing.purchased[i]) {
                        billing.purchased[0] = true;
                        if ((unlockedModes == 0) ) {
                            unlockedModes = 1;
                        }
                        stageOneTrial = -2;
                        lastState = -1;
                        stageOneUnlock = -1;
                    }
                }
                // These products also imply product 1 and set the level to 2. Products 8, 11 and
                // 13 pass both checks, and the first check never lowers a level of 2.
                if ((i == 1) || (i == 8) || (i == 9) || (i == 11) || (i == 13)) {
                    if (billing.purchased[i]) {
                        billing.purchased[1] = true;
                        unlockedModes = 2;
                        stageTwoTrial = -2;
                        bonusCount = -1;
                        stageTwoUnlock = -1;
                    }
                }
                // Owning any ad-group product saves "Ads" as 1 and suspends ads. Otherwise a saved
                // 1 is reset to 0 and ads resume. This runs once for each of the five ad-group
                // indices per call.
                if ((i == 2) || (i == 8) || (i == 9) || (i == 10) || (i == 14)) {
                    if (billing.purchased[i] || billing.purchased[2]) {
                        billing.purchased[2] = true;
                        platform.saveInt("Ads", 1);
                        adManager.setSuspended(true);
                    } else {
                        Number status = platform.readNumberFile("Ads");
                        if (status != null) {
                            if (status.intValue() == 1) {
                                platform.saveInt("Ads", 0);
                                adManager.setSuspended(false);
                                if (screen.shopOpen && (GameManager.gameWidth > GameManager.gameHeight)) {
                                    adManager.setAdsenseStopped(true);
                                }
                            }
                        }
                    }
                }
                // Weights are 1 for products 3–8, 2 for 9–11, 3 for 12–14 and 4 for 15. For
                // example, owning 9 and 12 gives 2 + 3 = 5.
                if ((i >= 3) && (i <= 8) && billing.purchased[i]) {
                    heartSlots++;
                }
                if ((i >= 9) && (i <= 11) && billing.purchased[i]) {
                    heartSlots += 2;
                }
                if ((i >= 12) && (i <= 14) && billing.purchased[i]) {
                    heartSlots += 3;
                }
                if ((i == 15) && billing.purchased[i]) {
                    heartSlots += 4;
                }
                // The clamp runs inside the loop, so the running total never exceeds 5.
                if (heartSlots >= 5) {
                    heartSlots = 5;
                }
                if (heartSlots > 0) {
                    bannerTimer = -2;
                }
            }
            // An active trial raises the level. stageOneTrial is checked first and stageTwoTrial second,
            // so a running mode-2 trial wins with level 2.
            if (stageOneTrial > 0) {
                unlockedModes = 1;
            }
            if (stageTwoTrial > 0) {
                unlockedModes = 2;
            }

            if ((unlockedModes == 1) && (stageOneNew == 0)) {
                stageOneNew = 1;
            }
            // Persists the recomputed state before returning.
            saveAll();
        }
    }

    /**
     * 特定アイテムを購入済みかチェック.
     */
    public void checkSoldOut() {
        // Skipped while screen reports back as enabled, which leaves itemOwned unchanged.
        // Expects availableItems[selectedIndex] to be non-negative.
        if (!screen.isBackEnabled()) {
            itemOwned = false;
            // A mode product counts as sold out once its timer is negative and the level covers
            // that mode.
            if ((availableItems[selectedIndex] == 0) && (unlockedModes >= 1) && (stageOneTrial < 0)) {
                itemOwned = true;
            }
            if ((availableItems[selectedIndex] == 1) && (unlockedModes >= 2) && (stageTwoTrial < 0)) {
                itemOwned = true;
            }
            // Products 3–7 sell out when the weighted count has reached its cap of 5.
            if ((availableItems[selectedIndex] >= 3) && (availableItems[selectedIndex] <= 7) && (heartSlots >= 5)) {
                itemOwned = true;
            }
            // Product 2 counts as sold out if any product in the ad-removal group is owned.
            for (int i = 0; i < game.billingManager.itemCount; i++) {
                if ((availableItems[selectedIndex] == 2) && ((i == 2) || (i == 8) || (i == 9) || (i == 10) || (i == 14)) && billing.purchased[i]) {
                    itemOwned = true;
                }
            }
            // Bundles 8 and above are one-time purchases.
            if ((availableItems[selectedIndex] >= 8) && billing.purchased[availableItems[selectedIndex]]) {
                itemOwned = true;
            }
        }
    }

    /**
     * シーン開始時の初期化.
     */
    public void onEnter() {
        // Index 0 is used for Japanese and 1 for every other language.
        if (GameManager.isJapanese) {
            characterIndex = 0;
        } else {
            characterIndex = 1;
        }
        if (game.isLandscape) {
            // Portrait shifts the clip rectangle up by a further 47.
            screen.setClipRect(-70.0f, GameManager.viewHeight - 160, 0.0f, GameManager.viewHeight - 160);
        } else {
            screen.setClipRect(-70.0f, GameManager.viewHeight - 160 - 47, 0.0f, GameManager.viewHeight - 160 - 47);
        }
        // Product ids, slots and enabled flags must be copied before rebuild() so the billing
        // manager builds from the current definitions.
        for (int i = 0; i < game.billingManager.itemCount; i++) {
            game.billingManager.itemKeys[i] = products[i].label;
            game.billingManager.productSlots[i] = products[i].slot;
            game.billingManager.productEnabled[i] = products[i].enabled;
        }
        game.billingManager.rebuild();

        canvas.textSize = 20;
        canvas.setDigitSize(20);

        // Saved fields are loaded here, so every later check in this method sees persisted values.
        loadAll();

        // A saved value of 0 is replaced with 50 and written back at once.
        if (followPromptPlays == 0) {
            followPromptPlays = 50;
            saveAll();
        }

        // The mode is clamped only while stageTwoUnlock is 0, unlike in refresh, which clamps
        // unconditionally.
        if ((currentMode > unlockedModes) && (stageTwoUnlock == 0)) {
            currentMode = unlockedModes;
        }
        scrollX = currentMode * GameManager.viewWidth;
        colorRed[0] = 255;
        colorGreen[0] = 255;
        colorBlue[0] = 255;
        colorAlpha[0] = 255;
        colorRed[1] = 255;
        colorGreen[1] = 0;
        colorBlue[1] = 0;
        colorAlpha[1] = 255;
        colorRed[2] = 0;
        colorGreen[2] = 0;
        colorBlue[2] = 0;
        colorAlpha[2] = 38;
        glowRed[0] = 0;
        glowGreen[0] = 0;
        glowBlue[0] = 255;
        glowAlpha[0] = 255;
        glowRed[1] = 0;
        glowGreen[1] = 0;
        glowBlue[1] = 0;
        glowAlpha[1] = 255;
        glowRed[2] = 255;
        glowGreen[2] = 255;
        glowBlue[2] = 255;
        glowAlpha[2] = 255;
        // Landscape uses wider spacing, 300 and 70, than portrait, 220 and 50.
        if (game.isLandscape) {
            columnSpacing = 300;
            scrollSpeed = 70;
        } else {
            columnSpacing = 220;
            scrollSpeed = 50;
        }
        frameCount = 0;
        logoFade = 15;

        gameState = 0;
        modeNames[0] = GameManager.isJapanese ? "ノーマルモード" : "NORMAL MODE";
        modeNames[1] = GameManager.isJapanese ? "ジゴクモード" : "HELL MODE";
        modeNames[2] = GameManager.isJapanese ? "S.ジゴクモード" : "S.HELL MODE";

        screen.onStart();

        // Grants happen before updateUnlocks so heartSlots includes them.
        if (game.config.bonusUnlocked) {
            billing.purchased[3] = true;
        }
        // Grants only the lowest unowned product among 3–7, one per entry. For example, with 3
        // owned, 4 becomes owned.
        if (tweetPromptState == -2) {
            for (int i = 3; i <= 7; i++) {
                if (!billing.purchased[i]) {
                    billing.purchased[i] = true;
                    break;
                }
            }
        }

        updateUnlocks();

        // Flags for newly unlocked modes are set only when releaseType is 0 or the matching value, 1
        // or 2.
        if ((unlockedModes >= 1) && (stageOneNew == 0) && ((releaseType == 0) || (releaseType == 1))) {
            stageOneNew = 1;
        }

        if ((unlockedModes == 2) && (stageTwoNew == 0) && ((releaseType == 0) || (releaseType == 2))) {
            stageTwoNew = 1;
        }

        explosionPending = false;
        continuing = false;
        curtainX = 568;

        // Portrait adds fixed vertical offsets to the banner and header, while landscape zeroes
        // them.
        if (game.isPortrait) {
            saleLabelY = 35;
            itemOffsetY = 62;
            buyButtonY = 84;
            headerOffset = 70;
        } else {
            headerOffset = 0;
            buyButtonY = 0;
            itemOffsetY = 0;
            saleLabelY = 0;
        }
        for (int i = 0; i < 3; i++) {
            modeStatus[i] = rankCards.cardRankLevels[i];
        }

        if (!game.config.bonusUnlocked) {
            shopState = 1;
            shopOpenNotice = -1;
            saveAll();
        }

        // Runs once on a save with nothing unlocked, because alertShown and the "versionUpAlert"
        // value are written straight after.
        if (unlockedModes == 0) {
            if (alertShown == 0) {
                if (bestScore0 >= stageOneReviewScore) {
                    stageOneUnlock = 10;
                }
                alertShown = 1;
                platform.putPrefInt("data", "versionUpAlert", 1);
            }
        }

        // Sound ids used elsewhere are 1100–1107 and 1300–1309. Ids 1300–1304 and 1305–1309 load
        // the same two clips five times each.
        soundPlayer.loadSe("menu_ok", 1100);
        screen.setClickSoundId(1100);
        soundPlayer.loadSe("explose_chara", 1101);
        soundPlayer.loadSe("dead", 1102);
        soundPlayer.loadSe("start_stereo", 1103);
        soundPlayer.loadSe("continue_stereo", 1104);
        soundPlayer.loadSe("backto_title", 1105);
        soundPlayer.loadSe("grave_boyon", 1106);
        soundPlayer.loadSe("review_star1_stereo", 1300);
        soundPlayer.loadSe("review_star1_stereo", 1301);
        soundPlayer.loadSe("review_star1_stereo", 1302);
        soundPlayer.loadSe("review_star1_stereo", 1303);
        soundPlayer.loadSe("review_star1_stereo", 1304);
        soundPlayer.loadSe("review_star2_stereo", 1305);
        soundPlayer.loadSe("review_star2_stereo", 1306);
        soundPlayer.loadSe("review_star2_stereo", 1307);
        soundPlayer.loadSe("review_star2_stereo", 1308);
        soundPlayer.loadSe("review_star2_stereo", 1309);
        rankCards.queueRankEvent("card_get", 1107);

        // Each loaded button texture is drawn once over a full 1024×1024 region.
        screen.addAndLoadSprites(textures, screen.countSprites(textures), "g");
        for (int i = 0; i < screen.countSprites(textures); i++) {
            canvas.drawGlyphRaw(textures[i], 0.0f, GameManager.gameHeight, 1024.0f, 1024.0f, 0.0f, 0.0f, 1024.0f, 1024.0f);
        }

        screen.addSpriteSet(screen.digitSprites, screen.countSprites(screen.digitSprites), "t");
        for (int i = 1; i < screen.countSprites(screen.digitSprites); i++) {
            screen.loadSprites(screen.digitSprites, i);
        }

        // Scene setup runs last, after data, sounds and sprites are ready.
        initScene();
    }

    /**
     * Sets the scene up once data, sounds and sprites are loaded: the shop's list of item ids, how each
     * item is drawn (itemTable: part count, then partTable rows; partTable: sheet, sprite for each
     * character, x and y from the item's centre) and the five star scores of each mode.
     */
    void initScene() {
        availableItems = new int[billing.itemCount];
        partTable = new int[][] {{0, 0, 1, -86, -54}, {0, 2, 3, -84, -54}, {0, 4, 4, -84, -54}, {0, 5, 6, -107, -54}};
        itemTable = new int[][] {{1, 0}, {1, 1}, {1, 2}, {1, 3}, {1, 3}, {1, 3}, {1, 3}, {1, 3}, {4, 0, 1, 2, 3}, {4, 1, 2, 3, 3},
                {4, 0, 2, 3, 3}, {4, 0, 1, 3, 3}, {4, 0, 3, 3, 3}, {4, 1, 3, 3, 3}, {4, 2, 3, 3, 3}, {4, 3, 3, 3, 3}};
        for (int mode = 0; mode < 3; mode++) {
            for (int star = 0; star < 5; star++) {
                starThresholds[mode][star] = (star + 1) * 10;
            }
        }
    }

    /**
     * ステージ開始処理.
     */
    public void startStage() {

        // A matching prompt is shown instead of starting the stage, checked in this order. For
        // example, mode 1 with level 0 and stageOneUnlock 11 shows the review prompt.
        if ((currentMode == 1) && (unlockedModes == 0) && (stageOneUnlock == 11)) {
            showReviewPrompt();
        } else if ((currentMode == 2) && (unlockedModes == 1) && (stageTwoUnlock == 11)) {
            showReviewDialog();
        } else if ((currentMode == 2) && (unlockedModes == 1) && (stageTwoUnlock == 51) && (stageTwoTrial <= 0)) {
            showTweetDialog();
        } else {

            // Only this branch actually starts a stage.
            releaseTextures();

            gameState = 1;

            frameCount = 0;

            platform.updateAdState();
            if (adManager.useSecondary) {
                adManager.setAdsenseStopped(true);
            }

            blinkOn = true;
            resultType = 0;

            scrollVelocity = 0;
            alphaValue = 0;
            explosionPending = true;

            // Resets column 0 of the first five rows, so starAnims needs at least five rows.
            for (int i = 0; i < 5; i++) {
                starAnims[i][0] = 0;
            }

            // Play counts and trial countdowns advance only on a fresh start, not while
            // continuing is set.
            if (!continuing) {
                soundPlayer.play(1103);
                playFrames = 0;
                score = 0;
                newRecord = false;

                continueHearts = heartSlots;
                // Example: with stageOneTrial at 1, a mode-1 play takes it to 0, then to -1. The level
                // then drops back to 0 unless product 0 is owned.
                if ((currentMode == 1) && (stageOneTrial > 0)) {
                    stageOneTrial--;
                    if (stageOneTrial == 0) {
                        stageOneTrial = -1;
                        if (!billing.purchased[0]) {
                            unlockedModes = 0;
                        }
                    }
                }
                if ((currentMode == 2) && (stageTwoTrial > 0)) {
                    stageTwoTrial--;
                    if (stageTwoTrial == 0) {
                        stageTwoTrial = -1;
                        if (!billing.purchased[1]) {
                            unlockedModes = 1;
                        }
                    }
                }
                // Each play counter is incremented and then capped at 2,000,000,000, below
                // Integer.MAX_VALUE.
                playCount++;
                if (playCount > 2000000000) {
                    playCount = 2000000000;
                }
                if (currentMode == 0) {
                    stageOnePlays++;
                    if (stageOnePlays > 2000000000) {
                        stageOnePlays = 2000000000;
                    }
                }
                if (currentMode == 1) {
                    stageTwoPlays++;
                    if (stageTwoPlays > 2000000000) {
                        stageTwoPlays = 2000000000;
                    }
                }
                if (currentMode == 2) {
                    stageThreePlays++;
                    if (stageThreePlays > 2000000000) {
                        stageThreePlays = 2000000000;
                    }
                }
                if (bubbleAlpha > 0) {
                    for (int i = 0; i < bubbles.length; i++) {
                        // Integer division spaces the rows evenly. With four rows, column 0
                        // becomes 25, 50, 75 and 100, and column 3 becomes 300, 238, 176 and 114,
                        // since 250/4 = 62.
                        bubbles[i][0] = (100 / bubbles.length) + ((100 / bubbles.length) * i);

                        bubbles[i][2] = (GameManager.gameHeight / 2) - 100 + ((((GameManager.viewHeight / 2) + 100) / bubbles.length) * i);
                        bubbles[i][3] = 300 - ((250 / bubbles.length) * i);

                        bubbles[i][4] = platform.randomBelow(4);

                        bubbles[i][1] = GameManager.viewLeft - (spriteRects[6][48][2] / 2) * (bubbles[i][3] / 100.0f) + platform.randomBelow(GameManager.viewWidth + (spriteRects[6][48][2] / 2) * (bubbles[i][3] / 100.0f)) + platform.randomBelow((spriteRects[6][48][2] / 2) * (bubbles[i][3] / 100.0f));
                    }
                }

                screen.rankAdapterList.clear();
                checkedScore = 0;
                // Values 1 and 10 both collapse to 2 once a stage has begun.
                if ((tweetPromptState == 1) || (tweetPromptState == 10)) {
                    tweetPromptState = 2;
                }
            }
            canvas.textSize = 20;
            screen.update();

            // Flags at 2 become -1 here and so never reach 1 again through onEnter's checks.
            if (stageOneNew == 2) {
                stageOneNew = -1;
            }
            if (stageTwoNew == 2) {
                stageTwoNew = -1;
            }
            trophyFrame = 0;
            trophyFlashDelay = 0;
            trophyFlash = 0;
            bannerVisible = false;

            // update() adds another increment, so a started stage advances retryStreak by two per
            // update call.
            retryStreak++;

            saveAll();
        }
    }

    /** ステージを開始し、タイマーを進める */
    public void update() {
        // A prompt shown by startStage still lets the timers below advance.
        startStage();

        retryStreak++;
        // A positive value counts down and becomes -1 on reaching 0. Negative values such as -2
        // keep decreasing.
        bannerTimer--;
        if (bannerTimer == 0) {
            bannerTimer = -1;
        }

        saveAll();
    }

    /** アイテムカード描画 */
    public void drawItem() {
        // Negative entries are empty list slots and draw nothing.
        if (availableItems[selectedIndex] >= 0) {
            checkSoldOut();

            // Clearing first keeps lines from a longer previous card from lingering.
            for (int i = 0; i < messageLines.length; i++) {
                messageLines[i] = null;
            }

            // Language index 0, 1 or 2 selects the names and descriptions arrays.
            int language;
            if (GameManager.isJapanese) {
                language = 0;
            } else if (GameManager.isKorean) {
                language = 1;
            } else {
                language = 2;
            }

            String priceText = game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).priceText;
            // Uses the store's price text when present. Otherwise the label is built from price,
            // with a yen sign for Japanese and a dollar amount for other languages.
            if (priceText.length() != 0) {
                setMessageLine(0, game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).names[language] + priceText, 22, saleLabelY + 47 + GameManager.viewMarginY * 0.5f);
            } else {
                if (GameManager.isJapanese) {
                    setMessageLine(0, game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).names[language] + game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).priceValue + "￥", 22, saleLabelY + 47);
                } else {
                    setMessageLine(0, game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).names[language] + (game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).priceValue / 100 * 10 / 10.0f) + "$", 22, saleLabelY + 47);
                }
            }

            // Products 3–7 append the current weighted count, such as "(3/5)".
            String heartsHeld = "";
            if ((availableItems[selectedIndex] >= 3) && (availableItems[selectedIndex] <= 7)) {
                heartsHeld = "(" + heartSlots + "/5)";
            }

            // language / 2 is 1 only for index 2, so only the third language gets an extra 4 in
            // vertical offset.
            int languageOffset = 4 * (language / 2) + GameManager.viewMarginY;

            if (!itemOwned) {
                int productOffset;
                int x;
                // Product 2's description is laid out at x 13 and 3 units lower; all other
                // products use x 11.
                if (availableItems[selectedIndex] == 2) {
                    productOffset = 3;
                    x = 13;
                } else {
                    productOffset = 0;
                    x = 11;
                }
                setMessageLine(1, game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).descriptions[language][0], x, productOffset + 212 + headerOffset + languageOffset);

                setMessageLine(2, game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).descriptions[language][1] + heartsHeld, x, productOffset + 232 + headerOffset + languageOffset);

                // The third description line is shown only when it is non-empty.
                if (!game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).descriptions[language][2].equals("")) {
                    setMessageLine(3, game.billingManager.items.get(game.billingManager.itemKeys[availableItems[selectedIndex]]).descriptions[language][2], x, productOffset + 252 + headerOffset + languageOffset);
                }
            } else {
                // Sold-out items replace the whole description with a single localized line.
                if (GameManager.isJapanese) {
                    setMessageLine(1, "売り切れ", 22, 210 + headerOffset + languageOffset);
                } else if (GameManager.isKorean) {
                    setMessageLine(1, "매진", 22, 210 + headerOffset + languageOffset);
                } else {
                    setMessageLine(1, "SOLD OUT", 22, 210 + headerOffset + languageOffset);
                }
            }
        }
    }

    /** ショップ画面を開く */
    void enterShop() {
        // Opening the shop resets selection and scrolling and sets shopState to 2. It also sets
        // shopOpen, which makes refresh take the reloadItems path.
        loadAssets();

        frameCount = 0;
        scrollOffset = 0;
        scrollDirection = 0;
        previousItem = 0;
        selectedIndex = 0;
        shopAlpha = 1.0f;

        platform.showLoading();

        bannerVisible = false;

        shopState = 2;

        screen.shopOpen = true;

        tileX = GameManager.viewLeft;
        tileY = GameManager.viewTop - 120;

        // Purchases are refreshed after the shop state is set, so later refresh calls see the shop
        // as open.
        billing.refreshPurchases();

        DebugLog.log(GameManager.gameWidth, GameManager.gameHeight);
        if (GameManager.gameWidth > GameManager.gameHeight) {
            adManager.setAdsenseStopped(true);
        }
        platform.refreshUi();
    }

    /** 情報更新 */
    public void refresh() {

        // While the shop is open, the card is redrawn as well; otherwise only the unlock state is
        // recomputed.
        if (screen.shopOpen) {
            reloadItems();
        } else {
            updateUnlocks();
        }
        // Keeps the selected mode within what is currently unlocked, then re-derives scrollX
        // from it.
        if (currentMode > unlockedModes) {
            currentMode = unlockedModes;
        }

        scrollX = currentMode * GameManager.viewWidth;
    }

    /** アイテム再読み込み（ボタン状態更新） */
    public void reloadItems() {
        // Jumps back to the first list entry, recomputes unlocks and redraws the card from the
        // existing availableItems.
        scrollOffset = 0;
        scrollDirection = 0;
        previousItem = 0;
        selectedIndex = 0;
        updateUnlocks();
        drawItem();
    }

    /** カード表示を消し、UIスレッドへ処理を渡す */
    public void returnToTitle() {
        // Clears the card text before handing off so nothing stale is drawn. The handoff is a
        // NetworkErrorDialog, built with this instance, posted to the activity's UI thread.
        for (int i = 0; i < messageLines.length; i++) {
            messageLines[i] = null;
        }
        shopState = 5;

        game.activity.runOnUiThread(new NetworkErrorDialog(this));
    }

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

    /**
     * Advances and draws one frame. The logic half runs before the drawing half, so the touch
     * flags it clears and the states it changes take effect in this frame's picture. The method
     * leaves through one of the two returns inside the drawing block, or through the black fill
     * when startRequested is set.
     */
    public void updateFrame() {
        // Close the shop when the back key or the network error dialog asked for it
        if (screen.shopCloseRequested && screen.shopOpen) {
            // shopOpen is cleared before the close so the close runs once.
            // shopCloseRequested is cleared afterwards so a later request has to set it again.
            screen.shopOpen = false;
            this.canvas.clearCache();
            closeShop();
            screen.shopCloseRequested = false;
        }
        // The shop's RESTORE "Ok" asks for this; it restores the owned products, run here on the frame loop.
        if (billingRefresh) {
            billing.billingClient.restorePurchases();
            billingRefresh = false;
        }
        // Billing setup is retried every title frame for as long as the client is not supported.
        if (!billing.billingClient.supported && gameState == 0) {
            billing.billingClient.ensureConnected();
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
        // Title-screen notices. Each block first checks messageShown, so a dialog that set the
        // flag earlier in this frame holds back the later ones until it closes. None of this runs
        // in simpleMode.
        if (gameState == 0 && !simpleMode) {
            if (!this.platform.messageShown && shopOpenNotice == 1) {
                // The message is skipped when freeUnlock is on or releaseType is 4 or more.
                // shopOpenNotice still becomes -1 and is saved, so the notice is consumed either
                // way.
                if (!game.config.freeUnlock && releaseType < 4) {
                    this.platform.messageShown = true;
                    // Every message in this method picks its text from the isJapanese and isKorean
                    // flags and falls back to English. The texts are built with formatText from
                    // literal parts, and the mode names come from modeNames.
                    if (GameManager.isJapanese) {
                        this.platform.showDialogMessage("\u304a\u77e5\u3089\u305b",
                                "[\u30aa\u30df\u30bb]\u304c\u30aa\u30fc\u30d7\u30f3\u3057\u307e\u3057\u305f!!");
                    } else if (GameManager.isKorean) {
                        this.platform.showDialogMessage("\uc54c\ub9bc", "[SHOP]\uc774 \uc624\ud508 \ud588\uc2b5\ub2c8\ub2e4!!");
                    } else {
                        this.platform.showDialogMessage("information", "[SHOP] is Open!!");
                    }
                }
                shopOpenNotice = -1;
                saveAll();
            }
            if (!this.platform.messageShown) {
                // Code 10 calls the review prompt and a slide on every title frame while the code
                // stays 10, so the prompt must change the code or raise messageShown.
                if (stageOneUnlock == 10) {
                    showReviewPrompt();
                    slideUp(0);
                }
                // Code 20 means bestScore0 reached stageOneGoal. The message names modeNames[1], and
                // setStageOne is called right after it is queued.
                if (stageOneUnlock == 20) {
                    String title;
                    String message;
                    if (GameManager.isJapanese) {
                        title = formatText("\u30b9\u30b3\u30a2", stageOneGoal, "p\u9054\u6210!!");
                        message = formatText("\u3010", modeNames[1], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                    } else if (GameManager.isKorean) {
                        title = formatText("\uc2a4\ucf54\uc5b4 ", stageOneGoal, "\ub2ec\uc131!!");
                        message = formatText("\u3010", modeNames[1], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                    } else {
                        title = formatText("Achieved", stageOneGoal, "pts!!");
                        message = formatText("[", modeNames[1], "] available now.");
                    }
                    this.platform.showDialogMessage(title, message);
                    setStageOne();
                }
                if (stageTwoUnlock == 10) {
                    showReviewDialog();
                    slideUp(0);
                }
                // Codes 20 and 30 share one message and the same setStageTwo call. Code 30
                // shows the total-score goal, divided by 10000 in Japanese and Korean; for example
                // a goal of 3,000,000 is shown as 300.
                if (stageTwoUnlock == 20 || stageTwoUnlock == 30) {
                    String title = "";
                    String message = "";
                    if (stageTwoUnlock == 20) {
                        if (GameManager.isJapanese) {
                            title = formatText("\u30b9\u30b3\u30a2", stageTwoGoal, "p\u9054\u6210!!");
                            message = formatText("\u3010", modeNames[2], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                        } else if (GameManager.isKorean) {
                            title = formatText("\uc2a4\ucf54\uc5b4 ", stageTwoGoal, "\ub2ec\uc131!!");
                            message = formatText("\u3010", modeNames[2], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                        } else {
                            title = formatText("Achieved", stageTwoGoal, "pts!!");
                            message = formatText("[", modeNames[2], "] available now.");
                        }
                    }
                    if (stageTwoUnlock == 30) {
                        if (GameManager.isJapanese) {
                            title = formatText("\u30c8\u30fc\u30bf\u30eb\u30b9\u30b3\u30a2", totalScoreGoal / 10000,
                                    "\u4e07\u9054\u6210!!");
                            message = formatText("\u3010", modeNames[2], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                        } else if (GameManager.isKorean) {
                            title = formatText("\ud1a0\ud0c8 \uc2a4\ucf54\uc5b4 ", totalScoreGoal / 10000, "\ub2ec\uc131!!");
                            message = formatText("\u3010", modeNames[2], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                        } else {
                            title = formatText("Total score is achieved\n", totalScoreGoal, "pts!!");
                            message = formatText("[", modeNames[2], "] available now.");
                        }
                    }
                    this.platform.showDialogMessage(title, message);
                    setStageTwo();
                }
                // Code 50 comes from the stage-two branch after a round when freeUnlock is off. It
                // shows the offer and slides toward the next mode.
                if (stageTwoUnlock == 50) {
                    showTweetDialog();
                    slideUp(0);
                }
            }
            if (!this.platform.messageShown) {
                // Review-completion unlocks wait for unlockDelay to reach 0. The code is set to -1
                // before the unlock so the message cannot repeat on the next frame.
                if (unlockDelay == 0 && stageOneUnlock == 100) {
                    String title;
                    String message;
                    if (GameManager.isJapanese) {
                        title = "\u30ec\u30d3\u30e5\u30fc\u3042\u308a\u304c\u3068\u3046\n\u3054\u3056\u3044\u307e\u3059!!";
                        message = formatText("\u3010", modeNames[1], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                    } else if (GameManager.isKorean) {
                        title = "\ub9ac\ubdf0 \uac10\uc0ac\ud569\ub2c8\ub2e4!!";
                        message = formatText("\u3010", modeNames[1], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                    } else {
                        title = "Thank you for\nwriting a review!!";
                        message = formatText("[", modeNames[1], "] available now.");
                    }
                    this.platform.showDialogMessage(title, message);
                    stageOneUnlock = -1;
                    setStageOne();
                }
                if (unlockDelay == 0 && stageTwoUnlock == 100) {
                    String title;
                    String message;
                    if (GameManager.isJapanese) {
                        title = "\u30ec\u30d3\u30e5\u30fc\u3042\u308a\u304c\u3068\u3046\n\u3054\u3056\u3044\u307e\u3059!!";
                        message = formatText("\u3010", modeNames[2], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
                    } else if (GameManager.isKorean) {
                        title = "\ub9ac\ubdf0 \uac10\uc0ac\ud569\ub2c8\ub2e4!!";
                        message = formatText("\u3010", modeNames[2], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                    } else {
                        title = "Thank you for\nwriting a review!!";
                        message = formatText("[", modeNames[2], "] available now.");
                    }
                    this.platform.showDialogMessage(title, message);
                    stageTwoUnlock = -1;
                    setStageTwo();
                }
            }
            // A trial marked -1 shows its expiry notice once and becomes -2. If the mode was never
            // unlocked another way (code 0), the carousel slides from the expired mode's page back
            // one page and unlockedModes is lowered to match. The state is saved either way.
            if (!this.platform.messageShown && stageOneTrial == -1) {
                if (GameManager.isJapanese) {
                    this.platform.showDialogMessage("\u304a\u77e5\u3089\u305b",
                            formatText("[", modeNames[1], "] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
                } else if (GameManager.isKorean) {
                    this.platform.showDialogMessage("\uc54c\ub9bc",
                            formatText("[", modeNames[1], "] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
                } else {
                    this.platform.showDialogMessage("information", formatText("[", modeNames[1], "] trial is expired."));
                }
                stageOneTrial = -2;
                if (stageOneUnlock == 0) {
                    unlockedModes = 0;
                    currentMode = 1;
                    slideDown(0);
                }
                saveAll();
            }
            if (!this.platform.messageShown && stageTwoTrial == -1) {
                if (GameManager.isJapanese) {
                    this.platform.showDialogMessage("\u304a\u77e5\u3089\u305b",
                            formatText("[", modeNames[2], "] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
                } else if (GameManager.isKorean) {
                    this.platform.showDialogMessage("\uc54c\ub9bc",
                            formatText("[", modeNames[2], "] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
                } else {
                    this.platform.showDialogMessage("information", formatText("[", modeNames[2], "] trial is expired."));
                }
                stageTwoTrial = -2;
                if (stageTwoUnlock == 0) {
                    unlockedModes = 1;
                    currentMode = 2;
                    slideDown(0);
                }
                saveAll();
            }
            // The follow prompt appears once playCount reaches followPromptPlays. A value of 0
            // never triggers it, and messageShown stops it from stacking.
            if (!this.platform.messageShown && playCount >= followPromptPlays && followPromptPlays > 0) {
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
                // The dialog is built on the UI thread through runOnUiThread. messageShown is set
                // here at once because the runnable may only run after this frame has finished.
                game.activity.runOnUiThread(new ChoiceDialog(this, title, message, neverText, laterText, followText));
                this.platform.messageShown = true;
            }
            // Sale handling runs only after the shop has been unlocked (shopState 1 or more).
            if (shopState > 0) {
                if (!this.platform.messageShown && saleStarted == 1) {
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
                    game.activity.runOnUiThread(new ConnectDialog(this, title, message, closeText, shopText));
                    this.platform.messageShown = true;
                    saleStarted = 0;
                    saveAll();
                }
                // While a sale runs, updateSale is called every title frame to advance the
                // countdown fields shown in the shop.
                if (saleActive == 1) {
                    updateSale();
                }
                if (!this.platform.messageShown && saleEnded == 1) {
                    if (GameManager.isJapanese) {
                        this.platform.showDialogMessage("\u304a\u77e5\u3089\u305b",
                                "\u30bb\u30fc\u30eb\u671f\u9593\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f");
                    } else if (GameManager.isKorean) {
                        this.platform.showDialogMessage("\uc54c\ub9bc",
                                "\uc138\uc77c \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4");
                    } else {
                        this.platform.showDialogMessage("information", "SALE is over.");
                    }
                    saleEnded = 0;
                    saveAll();
                }
            }
            // shopNotice goes from 1 to 3 and then to -1 in the same frame, and the result is
            // saved, so the shop notice is marked done once the shop is unlocked and no dialog is
            // up.
            if (!this.platform.messageShown && shopState == 1 && shopNotice == 1) {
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
                showTweetDialog();
                slideUp(0);
            }
            // Tweet prompt every 20 plays
            if (!this.platform.messageShown && playCount > 0 && playCount % 20 == 0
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
                        this.platform.showMessageBox(new StartGameButton(this, dialogTitle, message, dialogCancel, dialogTweet, null));
                    }
                    if (tweetPromptState == 3) {
                        this.platform.showMessageBox(new BonusToggleButton(this, dialogTitle, message, dialogCancel, dialogNever, null));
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
                        if (x >= GameManager.viewRight - 50.0F && x <= GameManager.viewRight
                                && y >= GameManager.gameHeight / 2 - 39 - 25 && y <= GameManager.gameHeight / 2 - 39 + 25) {
                            direction = 1;
                        }
                        if (x >= GameManager.viewLeft && x <= GameManager.viewLeft + 50.0F
                                && y >= GameManager.gameHeight / 2 - 39 - 25 && y <= GameManager.gameHeight / 2 - 39 + 25) {
                            direction = -1;
                        }
                    }
                    // Horizontal swipe
                    if (y >= 0 && y < GameManager.gameHeight - 87 - 15 && scrollVelocity == 0.0F) {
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
                            if (adManager.hasWallAd() && wallAdEnabled && !noScores && touchReady) {
                                if (this.platform.isNetworkConnected()) {
                                    adManager.showWall();
                                    touchReady = false;
                                    swipeEnabled = false;
                                } else {
                                    this.platform.showNetworkError();
                                }
                                soundPlayer.play(1100);
                            }
                        } else {
                            slideUp(1);
                        }
                    }
                    // Moving back from page 0 opens the more-apps screen instead.
                    // touchReady is only cleared when online, so an offline tap can retry
                    // after the notice.
                    if (direction == -1) {
                        if (currentMode > 0) {
                            slideDown(1);
                        } else if (touchReady && !noScores && !this.platform.messageShown) {
                            this.platform.openWebsite();
                            if (this.platform.isNetworkConnected()) {
                                touchReady = false;
                            }
                            soundPlayer.play(1100);
                        }
                    }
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
                slideUp(0);
                saveAll();
            }
            // scrollX moves by scrollVelocity every frame. When scrollLock is 0 it snaps to the
            // resting page; for example mode 2 with viewWidth 480 gives 960. Reaching the page
            // of a newly unlocked mode moves its New flag from 1 to 2, which makes its button
            // blink.
            scrollX = (int) (scrollX + scrollVelocity);
            if (scrollLock == 0) {
                scrollX = currentMode * GameManager.viewWidth;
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
                productPrice = game.billingManager.items.get(game.billingManager.itemKeys[selectedIndex]).priceValue;
                String priceText = game.billingManager.items.get(game.billingManager.itemKeys[selectedIndex]).priceText;
                if (billing.itemDataError) {
                    billing.itemDataError = false;
                    returnToTitle();
                } else if (this.platform.isNetworkConnected()) {
                    if (productPrice != -1 || priceText.length() != 0) {
                        shopWait = 0;
                        this.platform.hideLoading();
                        // The available items and the focused item's labels are filled in before
                        // the state switches to 3, so the first browsing frame has data to draw.
                        listAvailableItems();
                        drawItem();
                        shopState = 3;
                    }
                    if (frameCount >= 600) {
                        returnToTitle();
                    }
                } else {
                    returnToTitle();
                }
            }
            if (touched) {
                if (touchBegan) {
                    int x = (int) touchX;
                    int y = (int) touchY;
                    // The close button is the 40x40 corner at the top right and works in every
                    // shop state.
                    if (x >= GameManager.viewRight - 40.0F && x <= GameManager.viewRight && y >= GameManager.viewTop && y <= GameManager.viewTop + 40.0F) {
                        scrollVelocity = 0.0F;
                        closeShop();
                    }
                    // The buy button's box is centred horizontally and uses half the buy sprite's
                    // half-size width and height as its extents. For a sprite 200 wide, x must be
                    // within 50 of the centre. It reacts only while browsing at rest and when the
                    // item is not owned.
                    if (shopState == 3 && scrollDirection == 0 && !itemOwned
                            && x >= GameManager.gameWidth / 2 - spriteRectsAlt[0][8 - characterIndex][2] / 2 / 2
                            && x <= GameManager.gameWidth / 2 + spriteRectsAlt[0][8 - characterIndex][2] / 2 / 2
                            && y >= spriteRectsAlt[0][8 - characterIndex][3] / 2 / 2 + 250 - 25 + buyButtonY + GameManager.viewMarginY
                            && y <= spriteRectsAlt[0][8 - characterIndex][3] / 2 / 2 + 250 + 25 + buyButtonY + GameManager.viewMarginY) {
                        if (this.platform.isNetworkConnected()) {
                            // The SKU is looked up through itemKeys by the focused item id,
                            // and that id is kept in purchasingItem. Offline taps go to the error
                            // handler instead.
                            billing.billingClient.startPurchase(game.billingManager.items
                                    .get(game.billingManager.itemKeys[availableItems[selectedIndex]]).productId);
                            purchasingItem = availableItems[selectedIndex];
                        } else {
                            returnToTitle();
                        }
                        // swipeEnabled is cleared so that a drag continuing from the buy tap
                        // cannot also change the focused item.
                        swipeEnabled = false;
                        soundPlayer.play(1100);
                    }
                    // The restore button sits in the top-left corner. Its box is sprite 29's
                    // half-size extent plus 15 pixels.
                    if (x >= GameManager.viewLeft && x < GameManager.viewLeft + spriteRectsAlt[0][29][2] / 2 + 15.0F && y >= GameManager.viewTop
                            && y < GameManager.viewTop + spriteRectsAlt[0][29][3] / 2 + 15.0F) {
                        if (this.platform.isNetworkConnected()) {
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
                            game.activity.runOnUiThread(new ConfirmDialog(this, title, message));
                            this.platform.messageShown = true;
                        } else {
                            returnToTitle();
                        }
                        soundPlayer.play(1100);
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
                if (this.platform.isNetworkConnected()) {
                    drawItem();
                    shopState = 3;
                } else {
                    returnToTitle();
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
            if (tileX == GameManager.viewLeft - 120.0F) {
                tileX = GameManager.viewLeft;
                tileY = GameManager.viewTop - 120.0F;
            }
        }
        // Bottom bar buttons on title and result screens
        if ((gameState == 0 || gameState == 3) && shopState < 2 && touched && touchBegan && !continuing && scrollLock == 0) {
            int x = (int) touchX;
            int y = (int) touchY;
            // In simpleMode the whole bottom strip, from bottom - 102 to bottom - 50, is a single
            // button: start on the title, back to the title on the result screen.
            if (simpleMode) {
                if (x >= GameManager.viewLeft && x <= GameManager.viewRight && y >= GameManager.viewBottom - 87.0F - 15.0F
                        && y <= GameManager.viewBottom - 50.0F && active) {
                    touchBegan = false;
                    if (gameState == 0) {
                        startStage();
                    }
                    if (gameState == 3) {
                        // Returning to the title resets the stage, restarts the looping sound
                        // 1105, sets the master volume back to 100 and reapplies every saved
                        // channel volume before the ad counters are updated.
                        loadTitleSprites();
                        gameState = 0;
                        frameCount = 0;
                        scrollX = currentMode * GameManager.viewWidth;
                        fadeAlpha = 0;
                        soundPlayer.play(1105);
                        soundPlayer.loop(1105);
                        volumeLevel = 100;
                        for (int soundIndex = 0; soundIndex < soundCount; soundIndex++) {
                            setSoundVolume(savedVolumes[soundIndex], soundIndex + 1000);
                        }
                        adManager.reset();
                        adManager.countGame();
                    }
                } else if (x >= centerX - 25.0F && x <= centerX + 25.0F && y >= centerY - 50.0F && y <= centerY + 10.0F) {
                    if (trophyFrame == screen.countFloats(trophyScale) - 1) {
                        trophyFlash = 4;
                    }
                    trophyFlashDelay = (this.platform.randomBelow(4) + 1) * 15;
                }
            } else if (!screen.stageData.freeUnlock) {
                if (shopState == 0 && gameState == 0) {
                    if (x >= GameManager.viewLeft && x <= GameManager.viewRight && y >= GameManager.viewBottom - 87.0F - 15.0F
                            && y <= GameManager.viewBottom - 50.0F && active) {
                        startRequested = true;
                        touchBegan = false;
                    }
                } else if (x >= GameManager.viewLeft && x < GameManager.gameWidth / 2 && y >= GameManager.viewBottom - 87.0F - 15.0F
                        && y <= GameManager.viewBottom - 50.0F && active) {
                    // On the result screen the left half goes back to the title. This path also
                    // shows the banner again, unless billing.purchased[2] is set, and hides the
                    // result ads.
                    if (gameState != 0) {
                        loadTitleSprites();
                        gameState = 0;
                        frameCount = 0;
                        scrollX = currentMode * GameManager.viewWidth;
                        fadeAlpha = 0;
                        bannerVisible = true;
                        this.platform.showNewAppIconMessage();
                        soundPlayer.play(1105);
                        soundPlayer.loop(1105);
                        volumeLevel = 100;
                        for (int soundIndex = 0; soundIndex < soundCount; soundIndex++) {
                            setSoundVolume(savedVolumes[soundIndex], soundIndex + 1000);
                        }
                        if (!adManager.isBannerVisible() && !billing.purchased[2]) {
                            adManager.setAdsenseStopped(false);
                        }
                        adManager.continueAfterResult();
                        adManager.dismiss();
                        adManager.countGame();
                    } else {
                        startRequested = true;
                    }
                    touchBegan = false;
                } else if (x >= GameManager.gameWidth / 2 && x <= GameManager.viewRight && y >= GameManager.viewBottom - 87.0F - 15.0F
                        && y <= GameManager.viewBottom - 50.0F && active) {
                    // The right half opens the shop on the title. On the result screen it opens
                    // more apps, using the wall ad when one is ready, and resets retryStreak.
                    if (gameState == 0) {
                        enterShop();
                    }
                    if (gameState == 3) {
                        if (this.platform.isNetworkConnected()) {
                            if (adManager.hasWallAd()) {
                                adManager.showWall();
                            } else {
                                this.platform.openWebsite();
                            }
                        } else {
                            this.platform.showNetworkError();
                        }
                        retryStreak = 0;
                    }
                    touchBegan = false;
                    soundPlayer.play(1100);
                } else if (x >= centerX - 25.0F && x <= centerX + 25.0F && y >= centerY - 50.0F && y <= centerY + 10.0F) {
                    if (trophyFrame == trophyScale.length - 1) {
                        trophyFlash = 4;
                    }
                    trophyFlashDelay = (this.platform.randomBelow(4) + 1) * 15;
                }
            } else if (bestScore0 == 0 && gameState == 0) {
                if (x >= GameManager.viewLeft && x <= GameManager.viewRight && y >= GameManager.viewBottom - 87.0F - 15.0F
                        && y <= GameManager.viewBottom - 50.0F && active) {
                    startRequested = true;
                    touchBegan = false;
                }
            } else if (x >= GameManager.viewLeft && x < GameManager.gameWidth / 2 && y >= GameManager.viewBottom - 87.0F - 15.0F
                    && y <= GameManager.viewBottom - 50.0F && active) {
                if (gameState != 0) {
                    loadTitleSprites();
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
                        this.platform.showMessageBox(new PlayStageButton(this, title, message, tweetText, cancelText, neverText));
                    }
                    gameState = 0;
                    frameCount = 0;
                    scrollX = currentMode * GameManager.viewWidth;
                    fadeAlpha = 0;
                    bannerVisible = true;
                    this.platform.showNewAppIconMessage();
                    soundPlayer.play(1105);
                    soundPlayer.loop(1105);
                    volumeLevel = 100;
                    for (int soundIndex = 0; soundIndex < soundCount; soundIndex++) {
                        setSoundVolume(savedVolumes[soundIndex], soundIndex + 1000);
                    }
                    if (!adManager.isBannerVisible() && !billing.purchased[2]) {
                        adManager.setAdsenseStopped(false);
                    }
                    adManager.continueAfterResult();
                    adManager.dismiss();
                    adManager.countGame();
                } else if (!this.platform.messageShown) {
                    startRequested = true;
                }
                touchBegan = false;
            } else if (x >= GameManager.gameWidth / 2 && x <= GameManager.viewRight && y >= GameManager.viewBottom - 87.0F - 15.0F
                    && y <= GameManager.viewBottom - 50.0F && active) {
                if (this.platform.isNetworkConnected()) {
                    if (adManager.hasWallAd()) {
                        adManager.showWall();
                    } else {
                        this.platform.openWebsite();
                    }
                } else {
                    this.platform.showNetworkError();
                }
                retryStreak = 0;
                touchBegan = false;
                soundPlayer.play(1100);
            } else if (x >= centerX - 25.0F && x <= centerX + 25.0F && y >= centerY - 50.0F && y <= centerY + 10.0F) {
                if (trophyFrame == screen.countFloats(trophyScale) - 1) {
                    trophyFlash = 4;
                }
                trophyFlashDelay = (this.platform.randomBelow(4) + 1) * 15;
            }
            // Share icons next to a mode's best score react only when that mode has a score, the
            // carousel is still, and the slide-in has finished.
            if (!simpleMode) {
                // Share icons next to the best score
                if (scrollVelocity == 0.0F && (currentMode == 0 && bestScore0 > 0 || currentMode == 1 && bestScore1 > 0
                        || currentMode == 2 && this.bestScore2 > 0) && shareSlide == 0.0F) {
                    int iconY;
                    // The icons sit at y 180 in landscape and 313 in portrait, plus viewMarginY.
                    if (GameManager.gameWidth > GameManager.gameHeight) {
                        iconY = 180;
                    } else {
                        iconY = 313;
                    }
                    // When a result did not set a new record, the icon row is moved a full screen
                    // height above the top. No tap can reach it there, but the loop still runs.
                    if (gameState == 3 && (score == 0 || !newRecord)) {
                        iconY = -GameManager.gameHeight;
                    }
                    // Three icons spaced 53 pixels apart, starting 174 pixels left of the right
                    // edge. Each box is padded by 10 pixels. The third icon's sprite depends on
                    // the character.
                    for (int icon = 0; icon < 3; icon++) {
                        this.iconIndex = icon + 27;
                        if (icon == 2) {
                            this.iconIndex = characterIndex + 25;
                        }
                        if (x >= GameManager.viewRight - 134.0F - 40.0F + icon * 53 - 10.0F
                                && x <= GameManager.viewRight - 134.0F - 40.0F + icon * 53 + spriteRects[0][this.iconIndex][2] / 2 + 10.0F
                                && y >= iconY - 10 + GameManager.viewMarginY
                                && y <= spriteRects[0][icon + 27][3] / 2 + iconY + 10 + GameManager.viewMarginY) {
                            if (this.platform.isNetworkConnected()) {
                                swipeEnabled = false;
                                if (icon == 0) {
                                    ((PlayScreen) screen).tweetScore();
                                    this.platform.sendIconPushZero();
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
                                this.platform.showNetworkError();
                            }
                            touchBegan = false;
                            soundPlayer.play(1100);
                        }
                    }
                }
                // Facebook and Kakao share buttons appear only from the second result onward and
                // only on the result screen. recordOffset moves them down by the record label's
                // height when a new record is shown.
                if (resultCount >= 2) {
                    if (game.isLineInstalled && gameState == 3) {
                        int recordOffset = 0;
                        if (newRecord) {
                            recordOffset = spriteRects[5][16][3] / 2 - 4;
                        }
                        if (x >= GameManager.viewRight - 10.0F - GameScreen.buttonRects[6][2] / 2 && x <= GameManager.viewRight
                                && y <= GameManager.viewTop + 30.0F + GameScreen.buttonRects[6][3] / 2 + recordOffset + 10.0F
                                && y >= recordOffset + (GameManager.viewTop + 30.0F + 4.0F) - 10.0F) {
                            this.platform.shareText("");
                            soundPlayer.play(1100);
                        }
                    }
                    if (game.isKakaoInstalled && gameState == 3) {
                        int recordOffset = 0;
                        if (newRecord) {
                            recordOffset = spriteRects[5][16][3] / 2 - 4;
                        }
                        float buttonLeft;
                        float buttonRight;
                        // Kakao takes Facebook's place at the right edge when Facebook is off.
                        // Otherwise it sits to its left, one button width plus 17 pixels further
                        // in.
                        if (!game.isLineInstalled) {
                            buttonLeft = GameManager.viewRight - 10.0F - GameScreen.buttonRects[6][2] / 2;
                            buttonRight = GameManager.viewRight;
                        } else {
                            buttonLeft = GameManager.viewRight - 10.0F - GameScreen.buttonRects[6][2] / 2 - GameScreen.buttonRects[6][2] / 2 - 17.0F;
                            buttonRight = GameManager.viewRight - 10.0F - GameScreen.buttonRects[6][2] / 2;
                        }
                        if (x >= buttonLeft && x <= buttonRight && y <= GameManager.viewTop + 30.0F + GameScreen.buttonRects[6][3] / 2 + recordOffset + 10.0F
                                && y >= recordOffset + (GameManager.viewTop + 30.0F + 4.0F) - 10.0F) {
                            this.platform.sendIconPush("");
                            soundPlayer.play(1100);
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
                addCheckScore();
                // Only resultType 1 goes through the explosion. It snapshots each channel's volume
                // first, so the ducking during the explosion and result can scale from these
                // levels.
                if (resultType == 1) {
                    gameState = 2;
                    for (int soundIndex = 0; soundIndex < soundCount; soundIndex++) {
                        savedVolumes[soundIndex] = (int) soundPlayer.getVolume(soundIndex + 1000);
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
                        stageOneTime = playFrames / game.config.frameRate;
                        newRecord = true;
                        this.platform.saveSums(screen.rankAdapterList, "global_sc" + currentMode);
                        this.platform.sendRequest("score1", "" + bestScore0, "pc1", "" + stageOnePlays, "pt1", "" + stageOneTime);
                    }
                    if (currentMode == 1 && bestScore1 < score) {
                        bestScore1 = score;
                        stageTwoTime = playFrames / game.config.frameRate;
                        newRecord = true;
                        this.platform.saveSums(screen.rankAdapterList, "global_sc" + currentMode);
                        this.platform.sendRequest("score2", "" + bestScore1, "pc2", "" + stageTwoPlays, "pt2", "" + stageTwoTime);
                    }
                    if (currentMode == 2 && this.bestScore2 < score) {
                        this.bestScore2 = score;
                        stageThreeTime = playFrames / game.config.frameRate;
                        newRecord = true;
                        this.platform.saveSums(screen.rankAdapterList, "global_sc" + currentMode);
                        this.platform.sendRequest("score3", "" + this.bestScore2, "pc3", "" + stageThreePlays, "pt3", "" + stageThreeTime);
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
                    for (int flare = 0; flare < screen.countFloatRows(flares); flare++) {
                        flares[flare][0] = 255.0F;
                        flares[flare][1] = centerX;
                        flares[flare][2] = centerY;
                    }
                    flares[2][0] = 0.0F;
                    float sparkSize = spriteRects[6][39][2] / 2;
                    for (int spark = 0; spark < screen.countFloatRows(sparks); spark++) {
                        sparks[spark][0] = 255.0F;
                        sparks[spark][1] = centerX + sparkTable[spark][2] / 2;
                        sparks[spark][2] = centerY + sparkTable[spark][3] / 2;
                        sparks[spark][3] = centerX + sparkTable[spark][4] / 2;
                        sparks[spark][4] = centerY + sparkTable[spark][5] / 2;
                        sparks[spark][5] = sparkTable[spark][1] / 100.0F * sparkSize;
                        if (spark < 6) {
                            sparks[spark][6] = 0.0F;
                        } else {
                            sparks[spark][6] = 1.0F;
                        }
                    }
                    soundPlayer.play(1102);
                    // Sound 1102 loops only when no continue heart is left.
                    if (continueHearts == 0) {
                        soundPlayer.loop(1102);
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
                soundPlayer.play(1101);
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
                        soundPlayer.play(1106);
                    }
                }
                // Shine sprites 4 to 12 advance one per frame, but at 10 the shine waits
                // trophyFlashDelay frames and then advances only on odd frames. Once past 12, each
                // frame after frame 45 restarts it when randomBelow(200) returns 0, and only if the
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
                } else if (frameCount > 45 && this.platform.randomBelow(200) == 0) {
                    if (trophyFrame == screen.countFloats(trophyScale) - 1) {
                        trophyFlash = 4;
                    }
                    trophyFlashDelay = (this.platform.randomBelow(4) + 1) * 15;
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
                                soundPlayer.play(starSound + 1300);
                                starSound++;
                                if (starSound == 5) {
                                    starSound = 0;
                                }
                            } else {
                                soundPlayer.play(missSound + 1305);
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
                int heartSprite = characterIndex;
                float shiftY = 0.0F;
                if (game.isLandscape && adSlots > 0) {
                    shiftY = 20.0F;
                }
                if (x >= GameManager.gameWidth / 2 - spriteRects[5][heartSprite][2] / 2 / 2 && x <= GameManager.gameWidth / 2 + spriteRects[5][heartSprite][2] / 2 / 2
                        && y >= GameManager.gameHeight / 2 - spriteRects[5][heartSprite][3] / 2 / 2 - 30 - shiftY
                        && y <= GameManager.gameHeight / 2 + spriteRects[5][heartSprite][3] / 2 / 2 - 30 - shiftY) {
                    // Continuing spends one heart, restarts the curtain counter, stops the volume
                    // ducking and hides the banner and result ads.
                    continuing = true;
                    continueHearts--;
                    continueFrame = 0;
                    soundPlayer.play(1104);
                    volumeDucked = false;
                    bannerVisible = false;
                    adManager.dismiss();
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
                int margin = GameManager.viewMarginX;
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
                    bubbles[bubble][2] = GameManager.gameHeight / 2 - 100 + (GameManager.viewHeight / 2 + 100) / bubbles.length * bubble;
                    bubbles[bubble][3] = 300 - 250 / bubbles.length * bubble;
                    bubbles[bubble][4] = this.platform.randomBelow(4);
                    bubbles[bubble][1] = GameManager.viewLeft + GameManager.viewWidth
                            + this.platform.randomBelow(spriteRects[6][48][2] / 2 * (bubbles[bubble][3] / 100.0F));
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
                setSoundVolume(savedVolumes[soundIndex], soundIndex + 1000);
            }
        }
        // On the first result frame, result ads are shown unless in simpleMode. On the first frame
        // of any other state, ads that are still up are hidden.
        if (frameCount == 1) {
            if (gameState == 3 && !simpleMode && active) {
                layoutAdButtons();
            } else if (adSlots != 0) {
                adManager.dismiss();
                adSlots = 0;
            }
        }
        rankCards.setNeedsRedraw(bannerVisible);
        drawCardCounts();
        // scrollLock counts down after the carousel has read it, so the snap to the resting page
        // comes on the frame after it reaches 0.
        if (scrollLock > 0) {
            scrollLock--;
        }
        // After the first frame of a press (touchSamples counts its samples) touchBegan is cleared,
        // so each button reacts to a press once and the carousel measures swipes from then on.
        if (touchSamples >= 1) {
            touchBegan = false;
        }
        // Runs after every handler in this frame. Once the pointer is up, all tap gates reopen and
        // the touch coordinates return to the -1 sentinel, ready for the next press.
        if (!pointerDown) {
            touched = false;
            touchBegan = true;
            restoreEnabled = true;
            swipeEnabled = true;
            touchReady = true;
            prevTouchY = -1.0F;
            prevTouchX = -1.0F;
            touchY = -1.0F;
            touchX = -1.0F;
            touchSamples = 0;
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
        GameManager.gl11.glClear(GL10.GL_COLOR_BUFFER_BIT);
        GameManager.gl11.glEnable(GL10.GL_TEXTURE_2D);
        // While a start is queued, the drawing below is skipped and the frame ends with the black
        // fill at the bottom of the method.
        if (!startRequested) {
            // Background color blended between the three modes
            int weight0 = GameManager.viewWidth - scrollX;
            if (weight0 > GameManager.viewWidth) {
                weight0 = GameManager.viewWidth;
            }
            int red0 = colorRed[0] * weight0 / GameManager.viewWidth;
            if (red0 > 255) {
                red0 = 255;
            }
            if (red0 < 0) {
                red0 = 0;
            }
            int green0 = colorGreen[0] * weight0 / GameManager.viewWidth;
            if (green0 > 255) {
                green0 = 255;
            }
            if (green0 < 0) {
                green0 = 0;
            }
            int blue0 = colorBlue[0] * weight0 / GameManager.viewWidth;
            if (blue0 > 255) {
                blue0 = 255;
            }
            if (blue0 < 0) {
                blue0 = 0;
            }
            int alpha0 = weight0 * colorAlpha[0] / GameManager.viewWidth;
            if (alpha0 > 255) {
                alpha0 = 255;
            }
            if (alpha0 < 0) {
                alpha0 = 0;
            }
            // Page 1's weight forms a triangle. Left of page 1, subtracting 2W - 2 * scrollX
            // leaves exactly scrollX, so the weight is 0 at scrollX 0, W at scrollX W, and falls
            // back to 0 at 2W. For example, scrollX = W/2 gives W/2.
            int weight1 = GameManager.viewWidth * 2 - scrollX;
            if (weight1 > GameManager.viewWidth) {
                weight1 -= GameManager.viewWidth * 2 - scrollX * 2;
            }
            int red1 = colorRed[1] * weight1 / GameManager.viewWidth;
            if (red1 > 255) {
                red1 = 255;
            }
            if (red1 < 0) {
                red1 = 0;
            }
            int green1 = colorGreen[1] * weight1 / GameManager.viewWidth;
            if (green1 > 255) {
                green1 = 255;
            }
            if (green1 < 0) {
                green1 = 0;
            }
            int blue1 = colorBlue[1] * weight1 / GameManager.viewWidth;
            if (blue1 > 255) {
                blue1 = 255;
            }
            if (blue1 < 0) {
                blue1 = 0;
            }
            int alpha1 = weight1 * colorAlpha[1] / GameManager.viewWidth;
            if (alpha1 > 255) {
                alpha1 = 255;
            }
            if (alpha1 < 0) {
                alpha1 = 0;
            }
            // Page 2's weight is scrollX - viewWidth, floored at 0, so it fades in only between
            // pages 1 and 2.
            int weight2 = scrollX - GameManager.viewWidth;
            if (weight2 < 0) {
                weight2 = 0;
            }
            int red2 = colorRed[2] * weight2 / GameManager.viewWidth;
            if (red2 > 255) {
                red2 = 255;
            }
            if (red2 < 0) {
                red2 = 0;
            }
            int green2 = colorGreen[2] * weight2 / GameManager.viewWidth;
            if (green2 > 255) {
                green2 = 255;
            }
            if (green2 < 0) {
                green2 = 0;
            }
            int blue2 = colorBlue[2] * weight2 / GameManager.viewWidth;
            if (blue2 > 255) {
                blue2 = 255;
            }
            if (blue2 < 0) {
                blue2 = 0;
            }
            int alpha2 = weight2 * colorAlpha[2] / GameManager.viewWidth;
            if (alpha2 > 255) {
                alpha2 = 255;
            }
            int alpha2Clamped = alpha2 < 0 ? 0 : alpha2;
            // The three weighted colours are summed per channel. At scrollX = W/2 the background
            // is half page 0's colour plus half page 1's.
            this.canvas.setColor(red0 + red1 + red2, green0 + green1 + green2, blue0 + blue1 + blue2, alpha0 + alpha1 + alpha2Clamped);
            this.canvas.drawFilledRect(GameManager.viewLeft, GameManager.viewTop, GameManager.viewWidth, GameManager.viewHeight);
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
                int glowWeight0 = GameManager.viewWidth - scrollX;
                if (glowWeight0 > GameManager.viewWidth) {
                    glowWeight0 = GameManager.viewWidth;
                }
                int glowRed0 = glowRed[0] * glowWeight0 / GameManager.viewWidth;
                if (glowRed0 > 255) {
                    glowRed0 = 255;
                }
                if (glowRed0 < 0) {
                    glowRed0 = 0;
                }
                int glowGreen0 = glowGreen[0] * glowWeight0 / GameManager.viewWidth;
                if (glowGreen0 > 255) {
                    glowGreen0 = 255;
                }
                if (glowGreen0 < 0) {
                    glowGreen0 = 0;
                }
                int glowBlue0 = glowBlue[0] * glowWeight0 / GameManager.viewWidth;
                if (glowBlue0 > 255) {
                    glowBlue0 = 255;
                }
                if (glowBlue0 < 0) {
                    glowBlue0 = 0;
                }
                int glowAlpha0 = glowWeight0 * glowAlpha[0] / GameManager.viewWidth;
                if (glowAlpha0 > 255) {
                    glowAlpha0 = 255;
                }
                if (glowAlpha0 < 0) {
                    glowAlpha0 = 0;
                }
                int glowWeight1 = GameManager.viewWidth * 2 - scrollX;
                if (glowWeight1 > GameManager.viewWidth) {
                    glowWeight1 -= GameManager.viewWidth * 2 - scrollX * 2;
                }
                int glowRed1 = glowRed[1] * glowWeight1 / GameManager.viewWidth;
                if (glowRed1 > 255) {
                    glowRed1 = 255;
                }
                if (glowRed1 < 0) {
                    glowRed1 = 0;
                }
                int glowGreen1 = glowGreen[1] * glowWeight1 / GameManager.viewWidth;
                if (glowGreen1 > 255) {
                    glowGreen1 = 255;
                }
                if (glowGreen1 < 0) {
                    glowGreen1 = 0;
                }
                int glowBlue1 = glowBlue[1] * glowWeight1 / GameManager.viewWidth;
                if (glowBlue1 > 255) {
                    glowBlue1 = 255;
                }
                if (glowBlue1 < 0) {
                    glowBlue1 = 0;
                }
                int glowAlpha1 = glowWeight1 * glowAlpha[1] / GameManager.viewWidth;
                if (glowAlpha1 > 255) {
                    glowAlpha1 = 255;
                }
                if (glowAlpha1 < 0) {
                    glowAlpha1 = 0;
                }
                int glowWeight2 = scrollX - GameManager.viewWidth;
                if (glowWeight2 < 0) {
                    glowWeight2 = 0;
                }
                int glowRed2 = glowRed[2] * glowWeight2 / GameManager.viewWidth;
                if (glowRed2 > 255) {
                    glowRed2 = 255;
                }
                if (glowRed2 < 0) {
                    glowRed2 = 0;
                }
                int glowGreen2 = glowGreen[2] * glowWeight2 / GameManager.viewWidth;
                if (glowGreen2 > 255) {
                    glowGreen2 = 255;
                }
                if (glowGreen2 < 0) {
                    glowGreen2 = 0;
                }
                int glowBlue2 = glowBlue[2] * glowWeight2 / GameManager.viewWidth;
                if (glowBlue2 > 255) {
                    glowBlue2 = 255;
                }
                if (glowBlue2 < 0) {
                    glowBlue2 = 0;
                }
                int glowAlpha2 = glowWeight2 * glowAlpha[2] / GameManager.viewWidth;
                if (glowAlpha2 > 255) {
                    glowAlpha2 = 255;
                }
                if (glowAlpha2 < 0) {
                    glowAlpha2 = 0;
                }
                this.canvas.setColor(glowRed0 + glowRed1 + glowRed2, glowGreen0 + glowGreen1 + glowGreen2,
                        glowBlue0 + glowBlue1 + glowBlue2, glowAlpha0 + glowAlpha1 + glowAlpha2);
                // One glow sprite mirrored into each quarter of the screen
                drawTileSized(0, 1, glowPhase, GameManager.viewLeft, GameManager.viewTop, GameManager.viewWidth / 2, GameManager.viewHeight / 2);
                this.canvas.setOrientation(1);
                drawTileSized(0, 1, glowPhase, GameManager.viewLeft, GameManager.gameHeight / 2, GameManager.viewWidth / 2, GameManager.viewHeight / 2);
                this.canvas.setOrientation(5);
                drawTileSized(0, 1, glowPhase, GameManager.gameWidth / 2, GameManager.gameHeight / 2, GameManager.viewWidth / 2, GameManager.viewHeight / 2);
                this.canvas.setOrientation(2);
                drawTileSized(0, 1, glowPhase, GameManager.gameWidth / 2, GameManager.viewTop, GameManager.viewWidth / 2, GameManager.viewHeight / 2);
                // Flip is reset after each pass so that later sprites are drawn unflipped.
                this.canvas.setOrientation(0);
            }
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            this.canvas.setBlendMode(0);
            // Bubbles are drawn only outside the title. Each bubble's alpha is bubbleAlpha times
            // its percentage, and its size is the base sprite scaled by its scale percentage.
            if (gameState != 0 && bubbleAlpha > 0) {
                for (int bubble = 0; bubble < bubbles.length; bubble++) {
                    this.canvas.setColor(255.0F, 255.0F, 255.0F, (int) (bubbleAlpha * bubbles[bubble][0] / 100.0F));
                    if (bubbles[bubble][4] == 0.0F) {
                        this.canvas.setOrientation(0);
                    }
                    if (bubbles[bubble][4] == 1.0F) {
                        this.canvas.setOrientation(1);
                    }
                    if (bubbles[bubble][4] == 2.0F) {
                        this.canvas.setOrientation(2);
                    }
                    // Variant 3 calls setOrientation with 1 and then 2.
                    if (bubbles[bubble][4] == 3.0F) {
                        this.canvas.setOrientation(1);
                        this.canvas.setOrientation(2);
                    }
                    float bubbleX = bubbles[bubble][1];
                    float bubbleY = bubbles[bubble][2];
                    float baseWidth = spriteRects[6][48][2] / 2;
                    float width = bubbles[bubble][3] / 100.0F * baseWidth;
                    float baseHeight = spriteRects[6][48][3] / 2;
                    drawTileSized(0, 6, 48, bubbleX, bubbleY, width, bubbles[bubble][3] / 100.0F * baseHeight);
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                this.canvas.setOrientation(0);
            }
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            ((PlayScreen) screen).draw();
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
            // A black strip behind the bottom bar on the title and on the result screen while no
            // curtain runs.
            if (gameState == 0 || gameState == 3 && !continuing) {
                this.canvas.drawFilledRect(GameManager.viewLeft - 100.0F, GameManager.viewBottom - 50.0F - 10.0F, GameManager.viewWidth + 200, 200.0F);
            }
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            if (gameState == 0) {
                // Darken locked modes
                if (unlockedModes == 0 && scrollX > 0 && stageOneTrial <= 0 || unlockedModes == 1 && scrollX > GameManager.viewWidth && stageTwoTrial <= 0) {
                    float darkness = unlockedModes == 0 && scrollX > 0 ? (float) scrollX / GameManager.viewWidth
                            : (float) (scrollX - GameManager.viewWidth) / GameManager.viewWidth;
                    this.canvas.setColor(0.0F, 0.0F, 0.0F, darkness * 178.5F);
                    this.canvas.drawFilledRect(GameManager.viewLeft, GameManager.viewTop, GameManager.viewWidth, GameManager.viewHeight);
                    this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                }
                // Each page shows its mode's best score, a label and five stars, shifted by page *
                // viewWidth - scrollX. While shareSlide is above 0, only the current mode's page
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
                        int landscapeOffset;
                        if (game.isLandscape) {
                            landscapeOffset = 133;
                        } else {
                            landscapeOffset = 0;
                        }
                        drawNumber(0, 0, 13, best, GameManager.viewRight - 2.0F - scrollX + GameManager.viewWidth * mode, landscapeOffset + 144 + GameManager.viewMarginY, "1");
                        int digits = ("" + best).length();
                        // The label sits one digit width left of the number. For a best of 1234
                        // the label is placed five digit widths and 5 pixels in from the right
                        // edge.
                        float labelX = GameManager.viewRight - (digits + 1) * spriteRects[0][13][2] / 2 - 5.0F - scrollX;
                        drawTile(0, 0, 12, GameManager.viewWidth * mode + labelX, landscapeOffset + 144 + GameManager.viewMarginY);
                        for (int star = 0; star < 5; star++) {
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                            float starX = GameManager.viewRight - (spriteRects[5][14][2] / 2 * 0.5F + 4.0F) * 5.0F
                                    + (spriteRects[5][14][2] / 2 * 0.5F + 4.0F) * star - scrollX;
                            drawTileSized(0, 5, 14, GameManager.viewWidth * mode + starX, landscapeOffset + 161 + GameManager.viewMarginY, spriteRects[5][14][2] / 2 * 0.5F,
                                    spriteRects[5][14][3] / 2 * 0.5F);
                            // Filled stars on the title compare the page's best score against
                            // currentMode's thresholds, and a star lights only when the best is
                            // strictly above the threshold.
                            if (best > starThresholds[currentMode][star]) {
                                float filledX = GameManager.viewRight - (spriteRects[5][13][2] / 2 * 0.5F + 4.0F) * 5.0F
                                        + (spriteRects[5][13][2] / 2 * 0.5F + 4.0F) * star - scrollX;
                                drawTileSized(0, 5, 13, GameManager.viewWidth * mode + filledX, landscapeOffset + 161 + GameManager.viewMarginY, spriteRects[5][13][2] / 2 * 0.5F,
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
                        drawTileSized(0, 0, 29, GameManager.viewRight - frameCount % 24 - spriteRects[0][29][2] / 2 * 1.0F,
                                GameManager.gameHeight / 2 - 39 - 17 - spriteRects[0][29][3] / 2 * (1.0F - 1.0F), spriteRects[0][29][2] / 2 * 1.0F,
                                spriteRects[0][29][3] / 2 * 1.0F);
                    }
                    this.canvas.setOrientation(2);
                    if (leftArrow == 1) {
                        drawTileSized(0, 0, 29, frameCount % 24 + GameManager.viewLeft, GameManager.gameHeight / 2 - 39 - 17 - spriteRects[0][29][3] / 2 * (1.0F - 1.0F),
                                spriteRects[0][29][2] / 2 * 1.0F, spriteRects[0][29][3] / 2 * 1.0F);
                    }
                    // On page 0, once a score exists, sprite 30 is drawn at the left edge in place
                    // of a back arrow.
                    if (currentMode == 0 && !noScores) {
                        this.canvas.setOrientation(2);
                        drawTileSized(0, 0, 30, frameCount % 24 + GameManager.viewLeft, GameManager.gameHeight / 2 - 39 - 17 - spriteRects[0][29][3] / 2 * (1.0F - 1.0F),
                                spriteRects[0][29][2] / 2 * 1.0F, spriteRects[0][29][3] / 2 * 1.0F);
                    }
                    this.canvas.setOrientation(0);
                    // When the next mode is locked and a wall ad is available, the right edge
                    // shows sprite 30 with the wall-ad tag from the UI texture, matching the tap
                    // handling above.
                    if (adManager.hasWallAd() && wallAdEnabled && !noScores
                            && (currentMode == 0 && unlockedModes == 0 && stageOneUnlock == 0 || currentMode == 1 && unlockedModes < 2 && stageTwoUnlock == 0 || currentMode == 2)) {
                        drawTileSized(0, 0, 30, GameManager.viewRight - frameCount % 24 - spriteRects[0][29][2] / 2 * 1.0F,
                                GameManager.gameHeight / 2 - 39 - 17 - spriteRects[0][29][3] / 2 * (1.0F - 1.0F), spriteRects[0][29][2] / 2 * 1.0F,
                                spriteRects[0][29][3] / 2 * 1.0F);
                        this.canvas.drawGlyphRaw(screen.cardButtonSprite, GameManager.viewRight - frameCount % 24 - GameScreen.buttonRects[8][2] / 2 - spriteRects[0][29][2] / 2 * 1.0F + 2.0F,
                                GameManager.gameHeight / 2 - 39 + 1, GameScreen.buttonRects[8][2] / 2, GameScreen.buttonRects[8][3] / 2, GameScreen.buttonRects[8][0], GameScreen.buttonRects[8][1],
                                GameScreen.buttonRects[8][2], GameScreen.buttonRects[8][3]);
                    }
                    this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                }
            }
            if (gameState == 2) {
                // The two frames before the flash fill the screen with black.
                if (frameCount >= explosionStart - 2 && frameCount <= explosionStart - 1) {
                    this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                    this.canvas.drawFilledRect(GameManager.viewLeft, GameManager.viewTop, GameManager.viewWidth, GameManager.viewHeight);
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
                    drawTileSized(0, 3, frame, flares[0][1] - offsetX, flares[0][2] - offsetY, spriteRects[3][frame][2] * 2, spriteRects[3][frame][3] * 2);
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
                    drawTileSized(0, 4, frame, flares[0][1] - offsetX, flares[0][2] - offsetY, spriteRects[4][frame][2], spriteRects[4][frame][3]);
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
                            -sparkTable[spark][0] * (float) Math.PI / 180.0F);
                    this.canvas.drawGlyphQuad(textures[6], corners, spriteRects[6][spriteIndex][0], spriteRects[6][spriteIndex][1], spriteRects[6][spriteIndex][2], spriteRects[6][spriteIndex][3]);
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
                        this.canvas.setOrientation(5);
                    }
                    this.canvas.drawGlyphRaw(textures[2], flares[flare][1] - flares[flare][3] / 2.0F, flares[flare][2] - flares[flare][3] / 2.0F - 3.0F, flares[flare][3],
                            flares[flare][3], spriteRects[2][0][0], spriteRects[2][0][1], spriteRects[2][0][2], spriteRects[2][0][3]);
                }
                this.canvas.setBlendMode(0);
                this.canvas.setOrientation(0);
            }
            if (gameState == 3) {
                if (!continuing) {
                    // The explosion shake is cleared here unless the curtain is applying its own
                    // offset.
                    this.canvas.setOffset(0.0F, 0.0F);
                }
                drawShadowText(score, GameManager.viewRight - 1.0F, 1.0F + GameManager.viewTop, 0, 0, 0, 255, "1");
                if (resultType == 1) {
                    if (trophyFlash >= 4 && trophyFlash <= 12) {
                        if (frameCount % 2 == 0) {
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 191.0F);
                        } else {
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 25.0F);
                        }
                        drawTile(0, 5, trophyFlash, centerX - spriteRects[5][2][2] / 2 / 2 - 7.0F, centerY - spriteRects[5][2][3] / 2 / 2 - 12.0F);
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
                    drawTileSized(0, 5, trophySprite, trophyX, trophyY, trophyWidth, trophyScale[trophyFrame] * trophyHeight);
                    this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                    this.canvas.drawFilledRect(centerX - spriteRects[5][2][2] / 2 / 2 + 8.0F + 13.0F, centerY + 30.0F, 10.0F, 100.0F);
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                ((PlayScreen) screen).drawResult();
                float shiftY;
                if (game.isLandscape && adSlots > 0) {
                    shiftY = 20.0F;
                } else {
                    shiftY = 0.0F;
                }
                if (continueHearts > 0 && resultType == 1 && active || continuing) {
                    int heartSprite = characterIndex;
                    if (!continuing) {
                        // Pulsing heart
                        float pulse = FloatMath.sin(2.0F * (float) Math.PI * (frameCount % 80) / 80 - (float) Math.PI);
                        float bob = FloatMath.sin(2.0F * (float) Math.PI * ((frameCount - 20) % 80) / 80 - (float) Math.PI);
                        this.canvas.drawGlyphRaw(textures[5], GameManager.gameWidth / 2 - spriteRects[5][heartSprite][2] / 2 / 2 + pulse / 2.0F * 4,
                                GameManager.gameHeight / 2 - spriteRects[5][heartSprite][3] / 2 / 2 - 30 - shiftY - 5 * bob, spriteRects[5][heartSprite][2] / 2 - 4 * pulse,
                                spriteRects[5][heartSprite][3] / 2 + 4 * pulse, spriteRects[5][heartSprite][0], spriteRects[5][heartSprite][1], spriteRects[5][heartSprite][2], spriteRects[5][heartSprite][3]);
                    } else {
                        float scaleY;
                        int steps;
                        int divisor;
                        float scaleX;
                        // After the tap, the heart follows scaleTable for 12 frames. After that
                        // it grows by (continueFrame - 12) * 6 / 15 of its size, for example 2
                        // times at frame 17, while staying centred on the same point.
                        if (continueFrame <= 12) {
                            scaleX = scaleTable[continueFrame - 1][0];
                            scaleY = scaleTable[continueFrame - 1][1];
                            steps = 1;
                            divisor = 1;
                        } else {
                            scaleY = 1.0F;
                            steps = (continueFrame - 12) * 6;
                            divisor = 15;
                            scaleX = 1.0F;
                        }
                        drawTileSized(0, 5, heartSprite, GameManager.gameWidth / 2 - spriteRects[5][heartSprite][2] / 2 * scaleX / divisor * steps / 2.0F,
                                GameManager.gameHeight / 2 - spriteRects[5][heartSprite][3] / 2 * scaleY / divisor * steps / 2.0F - 30.0F - shiftY,
                                steps * (scaleX * (spriteRects[5][heartSprite][2] / 2) / divisor), scaleY * (spriteRects[5][heartSprite][3] / 2) / divisor * steps);
                    }
                } else if (resultType == 1 && active) {
                    // Without a heart left, sprite 15 is shown in the heart's place after a
                    // resultType 1 round.
                    drawTile(0, 5, 15, GameManager.gameWidth / 2 - spriteRects[5][15][2] / 2 / 2, GameManager.gameHeight / 2 - 30 - shiftY);
                }
                // Heart outlines (sprite 40) fill the top-left row at 18-pixel spacing, and the
                // remaining hearts (sprite 39) are drawn over them from the left.
                if (heartSlots > 0) {
                    for (int slot = 0; slot < heartSlots; slot++) {
                        drawTile(0, 6, 40, slot * 18 + (GameManager.viewLeft + 6.0F), 3.0F + GameManager.viewTop);
                    }
                    for (int heart = 0; heart < continueHearts; heart++) {
                        drawTile(0, 6, 39, heart * 18 + (GameManager.viewLeft + 6.0F), 3.0F + GameManager.viewTop);
                    }
                    // The heart just spent grows by continueFrame * 160 / 100 pixels and fades by
                    // 13 alpha per frame, becoming invisible after 20 frames. It grows around its
                    // own slot just after the remaining hearts.
                    if (continuing) {
                        int fade = 255 - continueFrame * 13;
                        int heartAlpha = fade < 0 ? 0 : fade;
                        float growth = continueFrame * 160 / 100;
                        this.canvas.setColor(255.0F, 255.0F, 255.0F, heartAlpha);
                        drawTileSized(0, 6, 39, GameManager.viewLeft + 6.0F + continueHearts * 18 - growth / 2.0F, GameManager.viewTop + 3.0F - growth / 2.0F, spriteRects[6][39][2] / 2 + growth,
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
                            if (game.isPortrait) {
                                starY = 50;
                                starSpacing = 50;
                            } else if (newRecord) {
                                starY = 125;
                                starSpacing = 45;
                            } else {
                                starY = 115;
                                starSpacing = 45;
                            }
                            this.canvas.drawGlyphRaw(textures[5], GameManager.gameWidth / 2 - starSpacing * 2 + starSpacing * star - spriteRects[5][14][2] / 2 / 2 * starSize,
                                    GameManager.viewTop + starY - spriteRects[5][14][3] / 2 / 2 * starSize, spriteRects[5][14][2] / 2 * starSize, spriteRects[5][14][3] / 2 * starSize,
                                    spriteRects[5][14][0], spriteRects[5][14][1], spriteRects[5][14][2], spriteRects[5][14][3]);
                            if (score >= starThresholds[currentMode][star]) {
                                this.canvas.drawGlyphRaw(textures[5], GameManager.gameWidth / 2 - starSpacing * 2 + starSpacing * star - spriteRects[5][13][2] / 2 / 2 * starSize,
                                        GameManager.viewTop + starY - spriteRects[5][13][3] / 2 / 2 * starSize, spriteRects[5][13][2] / 2 * starSize,
                                        spriteRects[5][13][3] / 2 * starSize, spriteRects[5][13][0], spriteRects[5][13][1], spriteRects[5][13][2], spriteRects[5][13][3]);
                            }
                        }
                    }
                }
                this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                // Black placeholders behind the result ads
                if (adSlots > 0) {
                    float slotY = 100.0F;
                    if (game.isLandscape) {
                        slotY = GameManager.viewMarginY / 2 + 260;
                    }
                    this.canvas.drawFilledRect(GameManager.viewLeft, slotY, 70.0F, 70.0F);
                    this.canvas.drawFilledRect(GameManager.viewLeft + 5.0F + 60.0F + 10.0F, slotY, 70.0F, 70.0F);
                    if (adSlots > 2) {
                        this.canvas.drawFilledRect(GameManager.viewRight - 70.0F, slotY, 70.0F, 70.0F);
                        this.canvas.drawFilledRect(GameManager.viewRight - 70.0F - 5.0F - 60.0F - 10.0F, slotY, 70.0F, 70.0F);
                    }
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            }
            // The bottom bar is drawn once per carousel page, shifted by page * viewWidth -
            // scrollX, so it scrolls with the pages. It is hidden while the curtain runs.
            if (gameState == 0 || gameState == 3 && active) {
                if (!continuing) {
                    drawTileSized(0, 0, 35, GameManager.viewLeft, GameManager.viewBottom - 50.0F - spriteRects[0][35][3] / 2, GameManager.viewWidth, spriteRects[0][35][3] / 2);
                    for (int page = 0; page < 3; page++) {
                        float barX = GameManager.viewLeft - scrollX;
                        drawTile(0, 0, 32, GameManager.viewWidth * page + barX, GameManager.viewBottom - 50.0F - spriteRects[0][32][3] / 2);
                        // The centre divider (sprite 33) appears once the bar is split: after the
                        // shop unlocks, on the result screen, or with freeUnlock once a score
                        // exists.
                        if ((shopState != 0 || gameState == 3 || game.config.freeUnlock && !noScores) && !simpleMode) {
                            drawTile(0, 0, 33, GameManager.gameWidth / 2 - spriteRects[0][33][2] / 2 / 2 - scrollX + GameManager.viewWidth * page,
                                    GameManager.viewBottom - 50.0F - spriteRects[0][33][3] / 2);
                        }
                        float signX = GameManager.viewRight - spriteRects[0][34][2] / 2 - scrollX;
                        drawTile(0, 0, 34, GameManager.viewWidth * page + signX, GameManager.viewBottom - 50.0F - spriteRects[0][34][3] / 2);
                        if (simpleMode) {
                            if (gameState == 0) {
                                drawTile(0, 0, 9 - characterIndex * 8, GameManager.gameWidth / 2 - spriteRects[0][9 - characterIndex * 8][2] / 2 / 2, GameManager.viewBottom - 87.0F);
                            }
                            if (gameState == 3) {
                                drawTile(0, 0, characterIndex * 3 + 5, GameManager.gameWidth / 2 - spriteRects[0][characterIndex * 3 + 5][2] / 2 / 2, GameManager.viewBottom - 87.0F);
                            }
                        } else if (!screen.stageData.freeUnlock) {
                            if (shopState == 0 && gameState == 0) {
                                // While the shop is still locked on the title, a single start
                                // button is drawn in the centre.
                                int startSprite = 9 - characterIndex * 8;
                                drawTile(0, 0, startSprite, GameManager.gameWidth / 2 - spriteRects[0][startSprite][2] / 2 / 2, GameManager.viewBottom - 87.0F);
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
                                        float buttonX = GameManager.gameWidth * 0.25F - GameManager.viewMarginX / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                        drawTile(0, 0, sprite, GameManager.viewWidth * page + buttonX, GameManager.viewBottom - 87.0F);
                                    }
                                } else {
                                    float buttonX = GameManager.gameWidth * 0.25F - GameManager.viewMarginX / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                    drawTile(0, 0, sprite, GameManager.viewWidth * page + buttonX, GameManager.viewBottom - 87.0F);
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
                                    if (retryStreak % 3 == 0 && retryStreak > 0 && frameCount % 90 < screen.countFloats(shakeOffsets)) {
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
                                    sprite = retrySprite;
                                }
                                float buttonX = GameManager.gameWidth * 0.75F + GameManager.viewMarginX / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                drawTile(0, 0, sprite, GameManager.viewWidth * page + buttonX, GameManager.viewBottom - 87.0F);
                                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                                this.canvas.setOffset(0.0F, 0.0F);
                                // During a sale, the title's shop button gets the sale tag (sprite
                                // 36) 18 pixels above it.
                                if (saleActive == 1 && gameState == 0) {
                                    float saleX = GameManager.gameWidth * 0.75F + GameManager.viewMarginX / 2 - spriteRects[0][36][2] / 2 / 2 - scrollX;
                                    drawTile(0, 0, 36, GameManager.viewWidth * page + saleX, GameManager.viewBottom - 87.0F - 18.0F);
                                }
                            }
                        } else if (bestScore0 == 0 && gameState == 0) {
                            int startSprite = 9 - characterIndex * 8;
                            drawTile(0, 0, startSprite, GameManager.gameWidth / 2 - spriteRects[0][startSprite][2] / 2 / 2, GameManager.viewBottom - 87.0F);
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
                                    float buttonX = GameManager.gameWidth * 0.25F - GameManager.viewMarginX / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                    drawTile(0, 0, sprite, GameManager.viewWidth * page + buttonX, GameManager.viewBottom - 87.0F);
                                }
                            } else {
                                float buttonX = GameManager.gameWidth * 0.25F - GameManager.viewMarginX / 2 - spriteRects[0][sprite][2] / 2 / 2 - scrollX;
                                drawTile(0, 0, sprite, GameManager.viewWidth * page + buttonX, GameManager.viewBottom - 87.0F);
                            }
                            int retrySprite = characterIndex * 9 + 2;
                            if (retryStreak % 3 == 0 && retryStreak > 0 && frameCount % 90 < screen.countFloats(shakeOffsets)) {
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
                            float buttonX = GameManager.gameWidth * 0.75F + GameManager.viewMarginX / 2 - spriteRects[0][retrySprite][2] / 2 / 2 - scrollX;
                            drawTile(0, 0, retrySprite, GameManager.viewWidth * page + buttonX, GameManager.viewBottom - 87.0F);
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                            this.canvas.setOffset(0.0F, 0.0F);
                        }
                    }
                    // While the current mode runs on a trial, its trial badge is drawn above the
                    // left button, blinking like the button when the mode is marked new.
                    if (gameState == 0 && scrollVelocity == 0.0F && (currentMode == 1 && stageOneTrial > 0 || currentMode == 2 && stageTwoTrial > 0)) {
                        if (currentMode == 1 && stageOneNew == 2 || currentMode == 2 && stageTwoNew == 2) {
                            if (frameCount % 8 <= 5) {
                                drawTile(0, 0, 24 - characterIndex, GameManager.gameWidth * 1 / 4 - GameManager.viewMarginX / 2 - spriteRects[0][24 - characterIndex][2] / 2 / 2, GameManager.viewBottom - 105.0F);
                            }
                        } else {
                            drawTile(0, 0, 24 - characterIndex, GameManager.gameWidth * 1 / 4 - GameManager.viewMarginX / 2 - spriteRects[0][24 - characterIndex][2] / 2 / 2, GameManager.viewBottom - 105.0F);
                        }
                    }
                    if (!simpleMode) {
                        int iconBaseY = GameManager.gameWidth > GameManager.gameHeight ? 180 : 313;
                        int iconY = gameState == 3 && (score == 0 || !newRecord) ? -GameManager.gameHeight : iconBaseY;
                        for (int page = 0; page < 3; page++) {
                            // On the title the icons scroll with the carousel; on the result
                            // screen they are fixed to the current mode's page. shareSlide pushes
                            // them right until the slide-in ends.
                            float pageOffset = gameState == 0 ? (float) scrollX : currentMode * GameManager.viewWidth;
                            for (int slot = 0; slot < 3; slot++) {
                                if ((page != 0 || bestScore0 != 0) && (page != 1 || bestScore1 != 0) && (page != 2 || this.bestScore2 != 0)
                                        && (!(shareSlide > 0.0F) || currentMode == page)) {
                                    this.iconIndex = slot + 27;
                                    if (slot == 2) {
                                        this.iconIndex = characterIndex + 25;
                                    }
                                    float iconX = GameManager.viewRight - 134.0F - 40.0F + slot * 53 + shareSlide - pageOffset;
                                    drawTile(0, 0, this.iconIndex, GameManager.viewWidth * page + iconX, GameManager.viewMarginY + iconY);
                                }
                            }
                        }
                        if (resultCount >= 2) {
                            if (game.isLineInstalled && gameState == 3) {
                                int recordOffset;
                                if (newRecord) {
                                    recordOffset = spriteRects[5][16][3] / 2 - 4;
                                } else {
                                    recordOffset = 0;
                                }
                                // The share buttons pulse by up to 2 pixels over a 24-frame cycle,
                                // each drawn over a black backing 6 pixels larger on every side.
                                float pulse = 2.0F * FloatMath.sin(2.0F * (float) Math.PI * (frameCount % 24) / 24.0F - (float) Math.PI);
                                this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                                this.canvas.drawFilledRect(GameManager.viewRight - 10.0F - GameScreen.buttonRects[6][2] / 2 - pulse / 2.0F - 6,
                                        GameManager.viewTop + 30.0F + 4.0F - pulse / 2.0F + recordOffset - 6, GameScreen.buttonRects[6][2] / 2 + pulse + 12,
                                        GameScreen.buttonRects[6][3] / 2 + pulse + 12);
                                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                                this.canvas.drawGlyphRaw(screen.cardButtonSprite, GameManager.viewRight - 10.0F - GameScreen.buttonRects[6][2] / 2 - pulse / 2.0F,
                                        recordOffset + (GameManager.viewTop + 30.0F + 4.0F - pulse / 2.0F), GameScreen.buttonRects[6][2] / 2 + pulse,
                                        pulse + GameScreen.buttonRects[6][3] / 2, GameScreen.buttonRects[6][0], GameScreen.buttonRects[6][1], GameScreen.buttonRects[6][2], GameScreen.buttonRects[6][3]);
                            }
                            if (game.isKakaoInstalled && gameState == 3) {
                                int recordOffset;
                                if (newRecord) {
                                    recordOffset = spriteRects[5][16][3] / 2 - 4;
                                } else {
                                    recordOffset = 0;
                                }
                                float pulse = 2.0F * FloatMath.sin(2.0F * (float) Math.PI * (frameCount % 24) / 24.0F - (float) Math.PI);
                                float kakaoX;
                                if (!game.isLineInstalled) {
                                    kakaoX = GameManager.viewRight - 10.0F - GameScreen.buttonRects[7][2] / 2 - pulse / 2.0F;
                                } else {
                                    kakaoX = GameManager.viewRight - 10.0F - GameScreen.buttonRects[7][2] / 2 - pulse / 2.0F - GameScreen.buttonRects[6][2] / 2 - 17.0F;
                                }
                                this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                                this.canvas.drawFilledRect(kakaoX - 6, GameManager.viewTop + 30.0F + 4.0F - pulse / 2.0F + recordOffset - 6, GameScreen.buttonRects[7][2] / 2 + pulse + 12,
                                        GameScreen.buttonRects[7][3] / 2 + pulse + 12);
                                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                                this.canvas.drawGlyphRaw(screen.cardButtonSprite, kakaoX, recordOffset + (GameManager.viewTop + 30.0F + 4.0F - pulse / 2.0F), GameScreen.buttonRects[7][2] / 2 + pulse,
                                        pulse + GameScreen.buttonRects[7][3] / 2, GameScreen.buttonRects[7][0], GameScreen.buttonRects[7][1], GameScreen.buttonRects[7][2], GameScreen.buttonRects[7][3]);
                            }
                        }
                    }
                }
                // The new-record label blinks on 6 of every 8 frames and slides in with
                // shareSlide. It shows only for a positive score.
                if (gameState == 3 && score > 0 && newRecord && active && frameCount % 8 <= 5) {
                    float recordX = GameManager.viewRight - 1.0F - spriteRects[5][16][2] / 2;
                    drawTile(0, 5, 16, shareSlide + recordX, 20.0F + GameManager.viewTop);
                }
            }
            // Black borders around the play area
            this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
            // Four black bands just outside the play area cover anything drawn past the edges,
            // including shake offsets.
            this.canvas.drawFilledRect(GameManager.viewLeft - 50.0F, GameManager.viewTop - 50.0F, GameManager.viewWidth + 200, 50.0F);
            this.canvas.drawFilledRect(GameManager.viewRight, GameManager.viewTop - 50.0F, 50.0F, GameManager.viewHeight + 200);
            this.canvas.drawFilledRect(GameManager.viewLeft - 50.0F, GameManager.viewBottom, GameManager.viewWidth + 200, 50.0F);
            this.canvas.drawFilledRect(GameManager.viewLeft - 50.0F, GameManager.viewTop - 50.0F, 50.0F, GameManager.viewHeight + 200);
            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            if (gameState == 0) {
                // The title fades in from black as logoFade counts down.
                this.canvas.setColor(0.0F, 0.0F, 0.0F, (int) (logoFade / 15.0F * 255.0F));
                this.canvas.drawFilledRect(GameManager.viewLeft, GameManager.viewTop, GameManager.viewWidth, GameManager.viewHeight);
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            }
            // The curtain is drawn in rows 0.7 sprite heights apart. A mirrored copy sits 568
            // pixels plus half a sprite width to the right, and the gap between them is filled
            // with black, so the whole width is covered while the curtain crosses.
            if (curtainX < GameManager.viewWidth) {
                for (float rowY = GameManager.viewTop; rowY < GameManager.viewHeight; rowY += spriteRects[7][0][3] * 0.7F) {
                    drawTileSized(0, 7, 0, curtainX, rowY, spriteRects[7][0][2] / 2, 0.7F * spriteRects[7][0][3]);
                    this.canvas.setOrientation(2);
                    drawTileSized(0, 7, 0, curtainX + 480 + 88 + spriteRects[7][0][2] / 2, rowY, spriteRects[7][0][2] / 2, 0.7F * spriteRects[7][0][3]);
                    this.canvas.setOrientation(0);
                }
                this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
                this.canvas.drawFilledRect(curtainX + spriteRects[7][0][2] / 2, GameManager.viewTop, 568.0F, GameManager.viewHeight);
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
            }
            if (shopState >= 2) {
                // The shop first dims the whole screen with near-opaque black, so the title does
                // not show through during loading.
                this.canvas.setColor(0.0F, 0.0F, 0.0F, 242.0F);
                this.canvas.drawFilledRect(GameManager.viewLeft, GameManager.viewTop, GameManager.viewWidth, GameManager.viewHeight);
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                if (shopState == 3 || shopState == 4) {
                    // The checkerboard uses 60-pixel tiles but counts columns and rows as size /
                    // 30. With width 480 that is 16 columns spanning 960 pixels, which still
                    // covers the screen as the tiles drift by up to 120 pixels.
                    int columns = GameManager.viewWidth / 30;
                    int rows = GameManager.viewHeight / 30;
                    for (int column = 0; column < columns; column++) {
                        for (int row = 0; row < rows; row++) {
                            if (column % 2 == 0 && row % 2 == 1 || column % 2 == 1 && row % 2 == 0) {
                                this.canvas.setColor(86.0F, 27.0F, 23.0F, 255.0F);
                            } else {
                                this.canvas.setColor(73.0F, 23.0F, 19.0F, 255.0F);
                            }
                            this.canvas.drawFilledRect(tileX + column * 60, tileY + row * 60, 60.0F, 60.0F);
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
                            float baseX = GameManager.gameWidth / 2 + this.partTable[this.itemTable[availableItems[item]][1]][3];
                            float baseY = this.partTable[this.itemTable[availableItems[item]][1]][4] + 145;
                            float drawX = baseX + scrollOffset;
                            drawTile(1, sheet, sprite, columnSpacing * item + drawX, baseY + itemOffsetY);
                        } else if (this.itemTable[availableItems[item]][0] == 4) {
                            for (int part = 1; part <= 4; part++) {
                                int sheet = this.partTable[this.itemTable[availableItems[item]][part]][0];
                                int sprite = this.partTable[this.itemTable[availableItems[item]][part]][characterIndex + 1];
                                float baseX = (float) (GameManager.gameWidth / 2 + this.partTable[this.itemTable[availableItems[item]][part]][3] * 2 * 0.3);
                                float baseY = (float) (145.0 + this.partTable[this.itemTable[availableItems[item]][part]][4] * 2 * 0.3);
                                if (part == 1) {
                                    float drawX = baseX - 55.0F + scrollOffset;
                                    drawTileSized(1, sheet, sprite, columnSpacing * item + drawX, itemOffsetY + (baseY - 32.0F), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                            0.3F * spriteRectsAlt[sheet][sprite][3]);
                                }
                                if (part == 2) {
                                    float drawX = 55.0F + baseX + scrollOffset;
                                    drawTileSized(1, sheet, sprite, columnSpacing * item + drawX, itemOffsetY + (baseY - 32.0F), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                            0.3F * spriteRectsAlt[sheet][sprite][3]);
                                }
                                if (part == 3) {
                                    float drawX = baseX - 55.0F + scrollOffset;
                                    drawTileSized(1, sheet, sprite, columnSpacing * item + drawX, itemOffsetY + (32.0F + baseY), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                            0.3F * spriteRectsAlt[sheet][sprite][3]);
                                }
                                if (part == 4) {
                                    float drawX = 55.0F + baseX + scrollOffset;
                                    drawTileSized(1, sheet, sprite, columnSpacing * item + drawX, itemOffsetY + (32.0F + baseY), 0.3F * spriteRectsAlt[sheet][sprite][2],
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
                                float baseX = GameManager.gameWidth / 2 + this.partTable[this.itemTable[availableItems[selectedIndex]][1]][3];
                                float baseY = this.partTable[this.itemTable[availableItems[selectedIndex]][1]][4] + 145;
                                drawTile(1, sheet, sprite, baseX, itemOffsetY + baseY);
                            } else if (this.itemTable[availableItems[selectedIndex]][0] == 4) {
                                for (int part = 1; part <= 4; part++) {
                                    int sheet = this.partTable[this.itemTable[availableItems[selectedIndex]][part]][0];
                                    int sprite = this.partTable[this.itemTable[availableItems[selectedIndex]][part]][characterIndex + 1];
                                    float baseX = (float) (GameManager.gameWidth / 2 + this.partTable[this.itemTable[availableItems[selectedIndex]][part]][3] * 2 * 0.3);
                                    float baseY = (float) (145.0 + this.partTable[this.itemTable[availableItems[selectedIndex]][part]][4] * 2 * 0.3);
                                    if (part == 1) {
                                        drawTileSized(1, sheet, sprite, baseX - 55.0F, itemOffsetY + (baseY - 32.0F), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                                0.3F * spriteRectsAlt[sheet][sprite][3]);
                                    }
                                    if (part == 2) {
                                        drawTileSized(1, sheet, sprite, baseX + 55.0F, itemOffsetY + (baseY - 32.0F), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                                0.3F * spriteRectsAlt[sheet][sprite][3]);
                                    }
                                    if (part == 3) {
                                        drawTileSized(1, sheet, sprite, baseX - 55.0F, itemOffsetY + (32.0F + baseY), 0.3F * spriteRectsAlt[sheet][sprite][2],
                                                0.3F * spriteRectsAlt[sheet][sprite][3]);
                                    }
                                    if (part == 4) {
                                        drawTileSized(1, sheet, sprite, baseX + 55.0F, itemOffsetY + (32.0F + baseY), 0.3F * spriteRectsAlt[sheet][sprite][2],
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
                            float pulse = 6.0F * FloatMath.sin(2.0F * (float) Math.PI * (frameCount % 24) / 24.0F - (float) Math.PI);
                            drawTileSized(1, 0, buySprite, GameManager.gameWidth / 2 - spriteRectsAlt[0][buySprite][2] / 2 / 2 - pulse / 2.0F, 250.0F - pulse / 2.0F + buyButtonY + GameManager.viewMarginY,
                                    spriteRectsAlt[0][buySprite][2] / 2 + pulse, spriteRectsAlt[0][buySprite][3] / 2 + pulse);
                        } else {
                            this.canvas.setColor(130.0F, 130.0F, 130.0F, 76.5F);
                            drawTile(1, 0, buySprite, GameManager.gameWidth / 2 - spriteRectsAlt[0][buySprite][2] / 2 / 2, buyButtonY + 250 + GameManager.viewMarginY);
                            this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                        }
                    }
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                if (shopState == 3 || shopState == 4) {
                    // The top bar is tiled across the width and raised 7 pixels in landscape.
                    int barOffset = GameManager.gameWidth > GameManager.gameHeight ? -7 : 0;
                    for (float tileLeft = GameManager.viewLeft; tileLeft < GameManager.viewRight; tileLeft += spriteRectsAlt[0][9][2] / 2) {
                        drawTile(1, 0, 9, tileLeft, barOffset + GameManager.viewTop);
                    }
                }
                // Remaining sale time
                if ((shopState == 3 || shopState == 4) && saleActive == 1) {
                    int nameSprite = 11 - characterIndex;
                    float nameX = GameManager.gameWidth / 2 - spriteRectsAlt[0][nameSprite][2] / 2 / 2;
                    float nameY = GameManager.viewTop + 1.0F;
                    drawTile(1, 0, nameSprite, nameX, (spriteRectsAlt[0][18][3] / 2 + 2) * characterIndex + nameY);
                    int timerY = (int) (GameManager.viewTop + spriteRectsAlt[0][11][3] / 2 + 2.0F - (spriteRectsAlt[0][11][3] / 2 + 2) * characterIndex);
                    if (saleDays == 0 && saleHours == 0 && saleMinutes == 0) {
                        int secondsSprite = 17 - characterIndex * 3;
                        int startX = GameManager.gameWidth / 2 - (spriteRectsAlt[0][secondsSprite][2] / 2 / 2 + spriteRectsAlt[0][18][2] / 2 / 2 * 2);
                        drawNumber(1, 0, 18, saleSeconds, spriteRectsAlt[0][18][2] / 2 * 2 + startX, timerY, "1");
                        drawTile(1, 0, secondsSprite, spriteRectsAlt[0][18][2] / 2 * 2 + startX, timerY + 2 + characterIndex * 2);
                    } else if (saleDays == 0 && saleHours == 0) {
                        int minutesSprite = 16 - characterIndex * 3;
                        int secondsSprite = 17 - characterIndex * 3;
                        int startX = GameManager.gameWidth / 2 - (spriteRectsAlt[0][minutesSprite][2] / 2 / 2 + spriteRectsAlt[0][secondsSprite][2] / 2 / 2 + spriteRectsAlt[0][18][2] / 2 / 2 * 4);
                        drawNumber(1, 0, 18, saleMinutes, spriteRectsAlt[0][18][2] / 2 * 2 + startX, timerY, "1");
                        int minutesX = startX + spriteRectsAlt[0][18][2] / 2 * 2;
                        drawTile(1, 0, minutesSprite, minutesX, timerY + 2 + characterIndex * 2);
                        int secondsX = minutesX + spriteRectsAlt[0][minutesSprite][2] / 2;
                        drawNumber(1, 0, 18, saleSeconds, spriteRectsAlt[0][18][2] / 2 * 2 + secondsX, timerY, "1");
                        drawTile(1, 0, secondsSprite, spriteRectsAlt[0][18][2] / 2 * 2 + secondsX, timerY + 2 + characterIndex * 2);
                    } else if (saleDays == 0) {
                        int hoursSprite = 15 - characterIndex * 3;
                        int minutesSprite = 16 - characterIndex * 3;
                        int secondsSprite = 17 - characterIndex * 3;
                        int startX = GameManager.gameWidth / 2 - (spriteRectsAlt[0][hoursSprite][2] / 2 / 2 + spriteRectsAlt[0][minutesSprite][2] / 2 / 2 + spriteRectsAlt[0][secondsSprite][2] / 2 / 2
                                + spriteRectsAlt[0][18][2] / 2 / 2 * 6);
                        drawNumber(1, 0, 18, saleHours, spriteRectsAlt[0][18][2] / 2 * 2 + startX, timerY, "1");
                        int hoursX = startX + spriteRectsAlt[0][18][2] / 2 * 2;
                        drawTile(1, 0, hoursSprite, hoursX, timerY + 2 + characterIndex * 2);
                        int minutesNumberX = hoursX + spriteRectsAlt[0][hoursSprite][2] / 2;
                        drawNumber(1, 0, 18, saleMinutes, spriteRectsAlt[0][18][2] / 2 * 2 + minutesNumberX, timerY, "1");
                        int minutesX = minutesNumberX + spriteRectsAlt[0][18][2] / 2 * 2;
                        drawTile(1, 0, minutesSprite, minutesX, timerY + 2 + characterIndex * 2);
                        int secondsX = minutesX + spriteRectsAlt[0][minutesSprite][2] / 2;
                        drawNumber(1, 0, 18, saleSeconds, spriteRectsAlt[0][18][2] / 2 * 2 + secondsX, timerY, "1");
                        drawTile(1, 0, secondsSprite, spriteRectsAlt[0][18][2] / 2 * 2 + secondsX, timerY + 2 + characterIndex * 2);
                    }
                    this.canvas.textSize = 20;
                    // Items with id 8 and above get a yellow box and an outlined 50%OFF label,
                    // both fading in with shopAlpha.
                    if (availableItems[selectedIndex] >= 8) {
                        this.canvas.setColor(255.0F, 255.0F, 0.0F, (int) (255.0F * shopAlpha));
                        this.canvas.drawFilledRect(GameManager.gameWidth / 2 + 80 - 2, saleLabelY + 75 + 2 - GameManager.viewMarginY * 0.5F, 84.0F, 20.0F);
                        drawTextOutline("50%OFF", GameManager.gameWidth / 2 + 80, saleLabelY + 75 - GameManager.viewMarginY * 0.5F, 255.0F, 0.0F, 0.0F,
                                (int) (255.0F * shopAlpha), 255.0F, 0.0F, 0.0F, (int) (255.0F * shopAlpha));
                    }
                }
                if (shopState == 3 || shopState == 4) {
                    float pulse = 2.0F * FloatMath.sin(2.0F * (float) Math.PI * (frameCount % 24) / 24.0F - (float) Math.PI);
                    drawTileSized(1, 0, 29, GameManager.viewLeft - pulse / 2.0F, GameManager.viewTop - pulse / 2.0F, spriteRectsAlt[0][29][2] / 2 + pulse, spriteRectsAlt[0][29][3] / 2 + pulse);
                }
                if (shopState >= 2) {
                    float pulse = 2.0F * FloatMath.sin(2.0F * (float) Math.PI * (frameCount % 24) / 24.0F - (float) Math.PI);
                    drawTileSized(1, 0, 28, GameManager.viewRight - 10.0F - spriteRectsAlt[0][28][2] / 2 - pulse / 2.0F, GameManager.viewTop + 10.0F - pulse / 2.0F, spriteRectsAlt[0][28][2] / 2 + pulse,
                            spriteRectsAlt[0][28][3] / 2 + pulse);
                }
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                // The first line is drawn at size 20. The remaining lines shrink as more lines
                // exist: 16 when there are two lines, 14 with three, 12 with four. All lines are
                // centred and fade in with shopAlpha.
                for (int line = 0; line < messageLines.length; line++) {
                    if (messageLines[line] != null) {
                        this.canvas.setColor(255.0F, 255.0F, (int) messageLines[line].blue, (int) (255.0F * shopAlpha));
                        if (line == 0) {
                            this.canvas.textSize = 20;
                        } else if (messageLines[2] == null) {
                            this.canvas.textSize = 16;
                        } else if (messageLines[3] == null) {
                            this.canvas.textSize = 14;
                        } else {
                            this.canvas.textSize = 12;
                        }
                        this.canvas.drawTextMode(messageLines[line].text, GameManager.gameWidth / 2, messageLines[line].y, 1);
                    }
                }
            }
            // The fade overlay is drawn after everything else, and the shake offset is cleared
            // before the wipe.
            this.canvas.setColor(fadeRed, fadeGreen, fadeBlue, fadeAlpha);
            this.canvas.drawFilledRect(GameManager.viewLeft - 100.0F, GameManager.viewTop - 100.0F, GameManager.viewWidth + 200, GameManager.viewHeight + 200);
            this.canvas.setColor(255.0F, 255.0F, 0.0F, 255.0F);
            this.canvas.setOffset(0.0F, 0.0F);
            // White wipe between scenes
            if (wipeFrame >= 0) {
                wipeFrame++;
                float wave = (int) (FloatMath.sin(wipeFrame * (float) Math.PI / 16.0F) * GameManager.viewWidth);
                int wipeX = (int) (wave * wave / GameManager.viewWidth);
                this.canvas.setColor(255.0F, 255.0F, 255.0F, 255.0F);
                this.canvas.drawFilledRect(wipeX + GameManager.viewLeft - GameManager.viewWidth, GameManager.viewTop, GameManager.viewWidth, GameManager.viewHeight);
                if (wipeFrame == 8) {
                    wiping = false;
                    wipeFrame = -1;
                    this.platform.openWebsite();
                    return;
                }
            }
            return;
        }
        // Reached only when a start is queued: the frame is filled with black until the round
        // begins next frame.
        this.canvas.setColor(0.0F, 0.0F, 0.0F, 255.0F);
        this.canvas.drawFilledRect(GameManager.viewLeft, GameManager.viewTop, GameManager.viewWidth, GameManager.viewHeight);
    }

    /**
     * Leaves the shop for the title. It returns shopState to 1 (unlocked but closed), clears the
     * description lines, hides the progress indicator and resets the shop wait and frameCount. Ads
     * resume if one was shown, the banner returns, and shopClosedTouch makes the closing tap end
     * there instead of swiping the carousel.
     */
    public void closeShop() {
        loadTitleSprites();
        shopState = 1;
        shopClosedTouch = true;
        // The lines are set to null so that the shop's text loop draws nothing when the shop opens
        // again, until new labels are built.
        for (int line = 0; line < messageLines.length; line++) {
            messageLines[line] = null;
        }
        platform.hideLoading();
        shopWait = 0;
        frameCount = 0;
        // Ads are only resumed when one had been shown before the shop opened.
        if (adManager.adShown) {
            adManager.setAdsenseStopped(false);
        }
        platform.showNewAppIconMessage();
        soundPlayer.play(1100);
        // The shop is no longer open, so a close request left pending is dropped here.
        screen.shopOpen = false;
        bannerVisible = true;
    }

    /**
     * Counts a running sale down, one second per frameRate title frames, into the days, hours, minutes
     * and seconds the shop shows. When the time is up the sale ends and its notice is queued.
     */
    void updateSale() {
        if (frameCount % game.config.frameRate != 0) {
            return;
        }
        int left = ((saleDays * 24 + saleHours) * 60 + saleMinutes) * 60 + saleSeconds - 1;
        if (left <= 0) {
            left = 0;
            saleActive = 0;
            saleEnded = 1;
        }
        saleDays = left / 86400;
        saleHours = left / 3600 % 24;
        saleMinutes = left / 60 % 60;
        saleSeconds = left % 60;
    }

    /**
     * Restarts the round behind the continue curtain. continuing is still set, so startStage skips the
     * fresh-start work: the score, the play counts and the trial countdowns carry on.
     */
    void continueStage() {
        startStage();
    }
}
