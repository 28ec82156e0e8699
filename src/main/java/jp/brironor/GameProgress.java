/*
 * Holds the game's shared progress and presentation state: static counters, flags and constant
 * lookup tables that every instance sees, plus per-instance counters, buffers and UI arrays. A
 * GameProgress is built from a GameManager and copies that manager's collaborators into its own
 * fields, so its methods reach sound, dialogs, billing, ads and touch paths without going back
 * through the manager. A static helper rotates four corner points about a center in place. The
 * review prompt records an achievement stage and, while the game is paused and no message has been
 * shown yet, builds a localized dialog, shows it and plays a sound. It then calls saveAll on every
 * call.
 */
package jp.brironor;

import android.util.FloatMath;

import jp.obdeTia.AdManager;
import jp.obdeTia.AppHelper;
import jp.obdeTia.DebugLog;
import jp.obdeTia.GameManager;
import jp.obdeTia.GameScreen;
import jp.obdeTia.RankCardRenderer;
import jp.obdeTia.SoundManager;
import jp.obdeTia.TextRenderer;
import jp.obdeTia.Texture;
import jp.obdeTia.TouchPath;
import play_billing.purchase.AchievementFlags;

/**
 * The static fields are shared by every instance. Each instance field starts at its declared
 * default, and only the constructor and showReviewPrompt write any of them here.
 */
public class GameProgress {
    public static int elapsedTime;
    public static boolean isTitleShown;
    public static boolean blinkFlag;
    public static int frameCount;
    public static float scrollX;
    public static float scrollY;
    public static int frameCount2;
    public static int stageCount;
    public static boolean soundMuted;
    public static int savedStage;
    public static int savedMode;
    public static int unlockedCount;
    public static boolean adsRemoved;
    /**
     * Twelve floats in three groups of four, each group ending in 0.0; the middle group is the
     * first group negated.
     */
    static final float[] jumpTable = new float[] { 2.8f, 3.0f, 1.5f, 0.0f, -2.8f, -3.0f, -1.5f, 0.0f, 2.8f, 3.0f, 1.5f, 0.0f };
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
    public static int currentMode = 0;
    public static boolean canTouch = true;
    public static int effectCount = 1;
    /**
     * Eighteen entries: the first nine are -1, -3, -6 … -45 and the last nine are the same
     * magnitudes positive in reverse order (45 … 1), so the whole table sums to 0 (-165 + 165).
     */
    public static final int[] comboBonuses = new int[] { -1, -3, -6, -10, -15, -21, -28, -36, -45, 45, 36, 28, 21, 15, 10, 6, 3, 1 };
    /**
     * Twelve pairs of floats; only the last two pairs are both below 1.0.
     */
    public static final float[][] scaleTable = new float[][] { { 1.4f, 1.0f }, { 0.9f, 1.8f }, { 0.8f, 1.65f }, { 1.5f, 0.8f }, { 1.45f, 0.85f }, { 0.8f, 1.2f }, { 0.85f, 1.15f }, { 1.1f, 0.9f }, { 1.05f, 0.95f }, { 0.9f, 1.05f }, { 0.5f, 0.52f }, { 0.3f, 0.3f } };
    /**
     * Twelve rows of six ints each; any index into a row must stay within 0 to 5.
     */
    public static final int[][] burstTable = new int[][] { { 241, 116, 39, -57, -183, 66 }, { 121, 105, 39, -68, 158, 66 }, { 105, 84, 48, -20, 227, 27 }, { 169, 63, 17, 1, 43, 136 }, { 230, 105, -25, 11, -202, 159 }, { 323, 84, -14, -41, -126, -189 }, { 0, 137, 10, -57, 10, -355 }, { 295, 105, -52, -36, -261, -134 }, { 200, 126, -10, 48, -105, 308 }, { 134, 126, 42, 6, 242, 198 }, { 65, 158, 73, -45, 387, -193 }, { -92, 158, -62, -14, -409, -3 } };
    /**
     * Ten pairs, the last of which is {0, 0}.
     */
    public static final int[][] fireworkTable = new int[][] { { 63, -43 }, { 14, 12 }, { -7, -5 }, { 5, -14 }, { -2, -3 }, { -1, -1 }, { -1, 4 }, { -16, -3 }, { -15, -7 }, { 0, 0 } };
    /**
     * A 7 by 5 float grid, zero-filled when the class loads.
     */
    public static float[][] cellBuffer = new float[7][5];
    public static int alphaMax = 255;
    /**
     * Fifteen values that start and end at 1.0, fall to 0.865 at index 4 and rise to 1.035 at
     * indexes 10 and 11.
     */
    public static final float[] easeCurve = new float[] { 1.0f, 0.954f, 0.924f, 0.894f, 0.865f, 0.882f, 0.912f, 0.943f, 0.974f, 1.004f, 1.035f, 1.035f, 1.021f, 1.007f, 1.0f };
    public static int bestScore = 0;
    public static int totalPlays = 0;
    public static int totalClears = 0;
    public static int totalDeaths = 0;
    public static int[][] gridBuffer = new int[3][5];
    /**
     * Two rows of 18 values. Row 0 climbs from 0.0 to 1.0 in steps of 0.2 over the first six
     * entries and then stays at 1.0. Row 1 starts at 0.0, jumps to 7.0, drops to 0.8 by index 4,
     * and then settles back to 1.0. Both rows end at 1.0.
     */
    public static final float[][] timingCurve = new float[][] { { 0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f }, { 0.0f, 7.0f, 4.0f, 2.0f, 0.8f, 1.0f, 1.15f, 1.3f, 1.27f, 1.24f, 1.21f, 1.18f, 1.15f, 1.12f, 1.09f, 1.06f, 1.03f, 1.0f } };
    public static int lastColor = 0;
    /**
     * colorRed, colorGreen, colorBlue, colorAlpha and the four glow arrays each have three
     * entries, so one index picks matching values from all of them.
     */
    public static int[] colorRed = new int[] { 255, 255, 0 };
    public static int[] colorGreen = new int[] { 255, 0, 0 };
    public static int[] colorBlue = new int[] { 255, 0, 0 };
    public static int[] colorAlpha = new int[] { 255, 255, 38 };
    public static int[] glowA = new int[] { 0, 0, 255 };
    public static int[] glowB = new int[] { 0, 0, 255 };
    public static int[] glowC = new int[] { 255, 0, 255 };
    public static int[] glowD = new int[] { 255, 255, 255 };
    public int hitPoints;
    public int stageWidth;
    public int stageHeight;
    public int columnSpacing;
    public int columnCount;
    public float centerX;
    public float centerY;
    public float targetX;
    public float targetY;
    public float fallSpeed;
    public float fallSpeed2;
    public int ballCount;
    public int deathsAtStart;
    public int bonusCount;
    public int unlockLevel;
    public int productPrice;
    public int frame;
    public int frameTimer;
    float prevTouchX;
    float prevTouchY;
    public int cardTotal;
    public int lastIndex;
    public int menuState;
    public int buttonMode;
    public int cursorIndex;
    public int cursorRow;
    public int bonusCountdown;
    public int bonusDelay;
    public int scrollOffset;
    public int animTick;
    public int availableCount;
    public boolean isHidden;
    public boolean isReplay;
    public boolean isPlaying;
    public boolean fadeActive;
    public boolean closing;
    public int bannerOffsetY;
    public int headerOffset;
    public int bannerY;
    public int arrowX;
    public int highlightY;
    public int[] availableItems;
    public int selectedIndex;
    public int hoverIndex;
    public int hellPlayCount;
    public int lastState;
    public int itemCountLast;
    public int comboCount;
    public int gaugeValue;
    public int fadeStep;
    public int slotX;
    public float alphaValue;
    public boolean isOver;
    public int holdTime;
    public int animTimer;
    public int introIndex;
    public int fadeCount;
    public int frameIndex;
    public int cellIndex;
    public int deathCount;
    public int rankA;
    public int scoreGoal;
    public int currentRank;
    public float cardScale;
    public int rewardCount;
    public boolean isLocked;
    public int quadCount;
    public float dragDistance;
    public int hintIndex;
    public float touchSpeed;
    int blinkTick;
    public int achieveStageA;
    public int achieveStageB;
    public int rankB;
    public int alertCount;
    public int doubleCount;
    public int flashTicks;
    public int dragCount;
    int blinkTick2;
    boolean waitingInput;
    public int[][] cardCounts;
    public int[][] cardRanks;
    public Product[] cardSets;
    int stepCount;
    int subStep;
    public boolean isCleared = false;
    /**
     * Three ints, zero until written.
     */
    int[] cardSnapshot = new int[3];
    public boolean isPaused = false;
    int waitTimer = 0;
    public boolean active = true;
    int effectTick = 0;
    /**
     * All three entries start null. showReviewPrompt reads indexes 0 and 1 into its dialog text.
     */
    public String[] labels = new String[3];
    /**
     * Every slot of this array, backButton and cardSlots starts null until other code assigns a
     * texture or label.
     */
    public Texture[] buttons = new Texture[8];
    Texture[] backButton = new Texture[1];
    public Label[] cardSlots = new Label[4];
    public int hitCount = 0;
    public int missCount = 0;
    public int scoreC = 0;
    public int retryCount = 0;
    public int scoreE = 0;
    public int retryCount2 = 0;
    public int activity = 0;
    public int scoreH = 0;
    public int scoreI = 0;
    public int scoreJ = 0;
    public int cardTypeCount = 0;
    public int maxRound = 1;
    public int shotCount = 0;
    public int chainCount = 0;
    boolean introShown = false;
    boolean outroShown = false;
    public int chainTick = 0;
    public int hitStreak = 0;
    public int animCount = 0;
    public int bestScoreSnapshot = 0;
    public int itemCount = 0;
    public int reviewCounter = 0;
    public int autoTimer = 0;
    public int bonusTimer = 0;
    public int bonusTick = 0;
    public int bonusTick2 = 0;
    public int bestScore0 = 0;
    public int bestScore1 = 0;
    public boolean adLoadedFlag = true;
    boolean adReadyFlag = true;
    public int bonusMode = 0;
    /**
     * Two ints, zero at construction.
     */
    public int[] pairBuffer = new int[2];
    public int idleTick = 0;
    public boolean canDragRight = true;
    public boolean firstFrame = true;
    boolean canDragLeft = true;
    /**
     * burstEffects (3 by 4), matrixB (12 by 9) and matrixC (5 by 3) are zero-filled float grids
     * created with each instance.
     */
    public float[][] burstEffects = new float[3][4];
    public float[][] matrixB = new float[12][9];
    public int animFrame = 0;
    public int fadeTimer = 0;
    public float[][] matrixC = new float[5][3];
    public boolean isFirstRun = true;
    public boolean isBlocked = false;
    /**
     * Ten ints, zero at construction.
     */
    int[] historyBuffer = new int[10];
    public boolean isLoaded = false;
    /**
     * The fields from here down are set only in the constructor, from the GameManager passed in.
     */
    GameManager game;
    GameScreen dataStore;
    TextRenderer canvas;
    SoundManager soundPlayer;
    RankCardRenderer resources;
    AppHelper dialogs;
    AchievementFlags billing;
    AdManager adManager;
    TouchPath[] buttonArray;

    /**
     * Reads each collaborator once from the manager and keeps its own reference. If the manager
     * later swaps one of its fields, this object still holds the earlier object. A null manager
     * throws NullPointerException on the first field read through game.
     */
    public GameProgress(GameManager manager) {
        this.game = manager;
        this.dataStore = this.game.gameLogic;
        this.canvas = this.game.viewport;
        this.soundPlayer = this.game.soundManager;
        this.resources = this.game.gestureHandler;
        this.dialogs = this.game.dataManager;
        this.billing = this.game.billingManager;
        this.adManager = this.game.adManager;
        this.buttonArray = this.game.touchPaths;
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
        // The log runs before the assignment below, so it records the value achieveStageA had
        // before this call.
        DebugLog.log("getHellAlertFlag", Integer.valueOf(this.achieveStageA));
        // Set on every call, even when the dialog below is skipped.
        this.achieveStageA = 11;
        // The dialog is built only while the game manager reports a pause and the dialog helper's
        // messageShown flag is still false. Otherwise the method goes straight to saveAll.
        if(!this.dialogs.messageShown&&this.game.isPaused){
        String title;
        String message;
        String ok;
        String cancel;
        // Japanese is checked before Korean, so if both flags are set the Japanese text wins. If
        // neither is set, the English text is used.
        if(GameManager.isJapanese) {
        title = this.formatText(new Object[] {
        "【",
        this.labels[1],
        "】"
    });
        // hitPoints is placed in the text as the score target next to labels[0]. The title carries
        // labels[1].
        message = this.formatText(new Object[] {
        "ゲームのレビューで即ゲット！\n率直なご意見をお待ちしております\n(または",
        this.labels[0],
        "のスコア\n",
        Integer.valueOf(this.hitPoints),
        "pでゲット)"
    });
        ok = "レビューする";
        cancel = "閉じる";
    } else if(GameManager.isKorean) {
        title = this.formatText(new Object[] {
        "【",
        this.labels[1],
        "】"
    });
        message = this.formatText(new Object[] {
        "게임 리뷰로 즉시 GET!!\n솔직한 의견을 기다리고 있겠습니다\n(아니면　",
        this.labels[0],
        "의 스코어\n",
        Integer.valueOf(this.hitPoints),
        "p로 GET)"
    });
        ok = "리뷰를 쓴다";
        cancel = "닫기";
    } else {
        title = this.formatText(new Object[] {
        "[",
        this.labels[1],
        "]"
    });
        // The English message puts labels[1] in the body as well as the title, and gives the score
        // before labels[0], the reverse of the other two languages.
        message = this.formatText(new Object[] {
        "Write the game review to get\n[",
        this.labels[1],
        "]!\nYour honesty is appreciated:D\n(Or by scoring ",
        Integer.valueOf(this.hitPoints),
        "pts in ",
        this.labels[0],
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
        this.dialogs.messageShown = true;
        this.soundPlayer.play(1100);
    }
        // Runs on every call, whether or not the dialog appeared, after achieveStageA has already
        // been set to 11.
        saveAll();
    }

}
