/*
 * Tracks which in-app products are owned, which play modes are unlocked, per-mode play counts, and
 * the text shown on the shop's item card. onEnter loads saved data, copies product definitions
 * into the billing manager, grants configured items and calls updateUnlocks. updateUnlocks turns
 * billing.purchased into unlockLevel and ballCount and persists them through saveAll.
 * listAvailableItems builds availableItems from the same flags, and drawItem renders
 * availableItems[selectedIndex] after checkSoldOut sets isReplay. startStage advances play
 * counters and trial countdowns, while refresh and reloadItems rerun the unlock logic after
 * purchases; results live in shared fields rather than return values.
 */
package jp.brironor;

import jp.obdeTia.AdManager;
import jp.obdeTia.AppHelper;
import jp.obdeTia.DebugLog;
import jp.obdeTia.GameManager;
import jp.obdeTia.GameScreen;
import jp.obdeTia.GameSettings;
import jp.obdeTia.RankCardRenderer;
import jp.obdeTia.SoundManager;
import jp.obdeTia.TextRenderer;
import jp.obdeTia.Texture;
import play_billing.purchase.AchievementFlags;
import play_billing.purchase.ShopItem;

/** ゲーム状態・進行管理 */
public class GameProgress {

    // =====================================================================
    // 定数配列
    // =====================================================================

    static final float[] swayOffsets = {2.8F, 3.0F, 1.5F, 0.0F, -2.8F, -3.0F, -1.5F, 0.0F, 2.8F, 3.0F, 1.5F, 0.0F};
    /**
     * Five RGB triples whose channels are each either 140 or 255.
     */
    static final int[][] pastelColors = {{140, 255, 140}, {140, 140, 255}, {255, 255, 140}, {255, 140, 255}, {140, 255, 255}};

    /**
     * onEnter sets this to 0 and startStage sets it to 1 when a stage actually starts.
     */
    public static int difficulty      = 0;
    /**
     * Each row gets at least five columns in startStage. Column 0 holds evenly spaced steps up to
     * 100, column 3 a value falling from 300, and column 4 the result of dialogs.randomBelow(4).
     */
    public static float[][] cellBuffer;

    // =====================================================================
    // ゲーム状態フラグ
    // =====================================================================

    public static int frameCount;
    public static boolean introDone;
    public static boolean blinkFlag;
    public static int frameCount2;
    public static int characterIndex;
    public static boolean isTitleShown;
    /**
     * Clamped to unlockLevel by refresh, and by onEnter when achieveStageB is 0, so a locked mode
     * is not kept selected.
     */
    public static int currentMode;   // 0=NORMAL, 1=HELL, 2=S.HELL
    /**
     * Always derived as currentMode * GameManager.maxPointers; for example, mode 2 gives twice
     * maxPointers.
     */
    public static int elapsedTime;
    public static boolean adsRemoved;

    // =====================================================================
    // ビジュアルエフェクト用配列
    // =====================================================================

    public static int   alphaMax;
    /**
     * While this is positive, a fresh start in startStage refills cellBuffer.
     */
    public static int   animCount;
    /**
     * These four arrays are indexed together as one colour per index, filled in onEnter. Index 0
     * is opaque white, 1 is opaque red, and 2 is black with alpha 38.
     */
    public static int[] colorRed;
    public static int[] colorGreen;
    public static int[] colorBlue;
    public static int[] colorAlpha;
    /**
     * These four arrays are read per index, like the colour arrays. onEnter fills index 0 with
     * 0,0,255,255, index 1 with 0,0,0,255 and index 2 with 255 in all four.
     */
    public static int[] glowA;
    public static int[] glowB;
    public static int[] glowC;
    public static int[] glowD;

    public float cardScale;

    float angle;
    float cursorY;

    // =====================================================================
    // シーン・UI状態フィールド
    // =====================================================================

    /** 総プレイ回数 */
    public int slotX;
    /** ノーマルモードのプレイ回数 */
    public int fadeStep;
    /**
     * Incremented only on a fresh start in mode 1 and capped at 2,000,000,000, so it never
     * overflows an int.
     */
    public int hellPlayCount;
    /** S.ジゴクモードのプレイ回数 */
    public int gaugeValue;

    /**
     * Reset to 0 on every fresh start in startStage.
     */
    public int deathCount;
    /**
     * Set to -1 whenever updateUnlocks sees a product that implies product 0 is owned.
     */
    public int lastState;
    public int hoverIndex;
    /**
     * Values written here are 1 in onEnter when the bonus config is off, 2 on opening the shop,
     * and 5 on returnToTitle.
     */
    public int menuState;
    /**
     * Index into availableItems, not a product id. Opening or reloading the shop resets it to 0.
     */
    public int selectedIndex;
    public int lastIndex;
    /**
     * Product indices in display order, with -1 marking unused slots. Needs at least productCount
     * entries.
     */
    public int[] availableItems;
    /**
     * Number of valid leading entries in availableItems, rebuilt from 0 on each listAvailableItems
     * call.
     */
    public int availableCount;
    public int scrollOffset;
    public int comboCount;
    public int hitStreak;
    public int columnSpacing;
    public int bannerY;
    public int highlightY;
    public int bannerOffsetY;
    public int headerOffset;
    /**
     * Reset to fully opaque each time the shop opens.
     */
    public float fadeAlpha;
    /** 選択中アイテムが売り切れか */
    public boolean isReplay;
    /**
     * A value of 1 makes both listAvailableItems and updateUnlocks mark product 0 as purchased.
     */
    public int freeFlag;
    public int animTimer;
    /**
     * bonusCountdown and bonusDelay are both zeroed whenever a stage starts.
     */
    public int bonusCountdown;
    public int bonusDelay;
    /** アイテム開始時ball数 */
    public int deathsAtStart;
    /**
     * Weighted count of owned products 3–15, clamped to 0..5. The free room 5 - ballCount decides
     * which bundles are offered, and 5 marks products 3–7 as sold out.
     */
    public int ballCount;
    public int itemCount;
    public float fallSpeed;
    public int bonusCount;
    /**
     * Cleared on every fresh start.
     */
    public boolean isRetry;
    public float alphaValue;
    /**
     * Highest playable mode, from 0 to 2, recomputed from purchases and trial timers in
     * updateUnlocks.
     */
    public int unlockLevel;
    public float fallSpeed2;
    /**
     * Set to -1 when mode 1 is owned and to 10 on the first-run check in onEnter. A value of 11
     * makes startStage show a prompt instead of starting.
     */
    public int achieveStageA;
    /**
     * Set to -1 when mode 2 is owned. Values 11 and 51 trigger dialogs in startStage, and 0 allows
     * onEnter to clamp currentMode.
     */
    public int achieveStageB;
    /**
     * Moves from 0 to 1 once mode 1 is unlocked and from 2 to -1 when a stage starts; flagTwo does
     * the same for mode 2.
     */
    public int flagOne;
    public int flagTwo;
    /** 警告表示済みフラグ */
    public int alertShown;
    public int introIndex;
    public int[][] cardCounts;
    public int[][] cardRanks;
    /**
     * Per-product definitions (label, slot, enabled). onEnter copies them into the billing
     * manager, so the array needs productCount entries.
     */
    public Product[] cardSets;
    int frame;
    int cardTotal;
    public boolean isPlaying = false;
    /**
     * Copy of resources.rankCounts[0..2] taken in onEnter.
     */
    int[] cardSnapshot = new int[3];
    public boolean closing = false;
    int buttonMode = 0;
    public boolean active = true;
    int frameTimer = 0;
    /**
     * Mode names in Japanese or English, indexed by mode number.
     */
    public String[] labels = new String[3];
    public Texture[] buttons = new Texture[8];
    Texture[] backButton = new Texture[1];
    /**
     * Four text lines for the item card. Slot 0 holds name and price, and slots 1–3 hold the
     * description or a sold-out notice.
     */
    public Label[] cardSlots = new Label[4];

    // =====================================================================
    // 配列・カウンター系
    // =====================================================================

    public int hitCount = 0;
    public int missCount = 0;
    public int scoreC = 0;
    public int retryCount = 0;
    public int scoreE = 0;
    public int activity = 0;
    public int cardTypeCount = 0;
    /**
     * Trial counter for mode 1. A positive value is the number of plays left, -1 means the trial
     * ended, and -2 means the product is owned.
     */
    public int autoTimer = 0;
    /**
     * Same scheme as autoTimer, applied to mode 2 and unlockLevel 2.
     */
    public int bonusTimer = 0;
    /**
     * Set to -2 once any counted product is owned; update decrements it each call.
     */
    public int bannerTimer = 0;
    public int bonusTick2 = 0;
    public int dragCount = 0;
    public int bestScore0 = 0;
    /**
     * A value of -2 grants the next unowned product among 3–7 in onEnter. Values 1 and 10 become 2
     * on a fresh stage start.
     */
    public int bonusMode = 0;
    public boolean firstFrame = true;
    public float[][] matrixC;

    GameManager game;
    GameScreen dataStore;
    TextRenderer canvas;
    SoundManager soundPlayer;
    RankCardRenderer resources;
    AppHelper dialogs;
    AchievementFlags billing;
    AdManager adManager;

    /**
     * 購入可能アイテムリスト再構築.
     */
    public void listAvailableItems() {
        // Leaves the list untouched while dataStore reports an ad as shown.
        if (!dataStore.isAdShown()) {
            availableCount = 0;
            // Every slot is reset to -1 so entries beyond availableCount never keep stale product
            // ids; drawItem skips negative entries.
            for (int i = 0; i < game.billingManager.productCount; i++) {
                availableItems[i] = -1;
            }

            // By Java precedence this reads as (level ≥ 1 and autoTimer negative) or freeFlag ==
            // 1.
            if ((unlockLevel >= 1) && (autoTimer < 0) || (freeFlag == 1)) {
                billing.purchased[0] = true;
            }
            if ((unlockLevel >= 2) && (bonusTimer < 0)) {
                billing.purchased[1] = true;
            }

            for (int i = 0; i < game.billingManager.productCount; i++) {

                // モードや表示設定で使えない商品は除外
                if ((((hitCount == 2) || (hitCount == 3)) || !billing.visible[0])
                        && ((i == 0) || (i == 8) || (i == 10) || (i == 11) || (i == 12))
                        || (((hitCount == 1) || (hitCount == 3)) || !billing.visible[1])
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
                            for (int jj = 0; jj <= 2; jj++) {
                                if (billing.purchased[jj]) {
                                    count++;
                                }
                            }
                            // 5 - ballCount is the remaining room. With ballCount 3, two slots
                            // remain, so bundles needing 1 or 2 qualify and those needing 3 or 4
                            // do not.
                            if ((i == 8) && (count == 0) && ((5 - ballCount) >= 1)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 9) && (count == 1) && billing.purchased[0] && ((5 - ballCount) >= 2)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 10) && (count == 1) && billing.purchased[1] && ((5 - ballCount) >= 2)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 11) && (count == 1) && billing.purchased[2] && ((5 - ballCount) >= 2)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 12) && !billing.purchased[0] && ((5 - ballCount) >= 3)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 13) && !billing.purchased[1] && billing.purchased[0] && ((5 - ballCount) >= 3)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 14) && !billing.purchased[2] && ((5 - ballCount) >= 3)) {
                                availableItems[availableCount] = i;
                                availableCount++;
                            }
                            if ((i == 15) && ((5 - ballCount) >= 4)) {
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
        // Does nothing while dataStore reports an overlay as shown.
        if (!dataStore.isOverlayShown()) {
            if (freeFlag == 1) {
                billing.purchased[0] = true;
            }

            // Both values are rebuilt from scratch so a refunded product stops counting.
            unlockLevel = 0;
            ballCount = 0;
            for (int i = 0; i < game.billingManager.productCount; i++) {
                // Owning any of these products marks product 0 as owned and raises the level to at
                // least 1. It also puts autoTimer into its owned state of -2.
                if ((i == 0) || (i == 8) || (i == 10) || (i == 11) || (i == 12) || (i == 1) || (i == 9) || (i == 13)) {
                    if (billing.purchased[i]) {
                        billing.purchased[0] = true;
                        if ((unlockLevel == 0) ) {
                            unlockLevel = 1;
                        }
                        autoTimer = -2;
                        lastState = -1;
                        achieveStageA = -1;
                    }
                }
                // These products also imply product 1 and set the level to 2. Products 8, 11 and
                // 13 pass both checks, and the first check never lowers a level of 2.
                if ((i == 1) || (i == 8) || (i == 9) || (i == 11) || (i == 13)) {
                    if (billing.purchased[i]) {
                        billing.purchased[1] = true;
                        unlockLevel = 2;
                        bonusTimer = -2;
                        bonusCount = -1;
                        achieveStageB = -1;
                    }
                }
                // Owning any ad-group product saves "Ads" as 1 and suspends ads. Otherwise a saved
                // 1 is reset to 0 and ads resume. This runs once for each of the five ad-group
                // indices per call.
                if ((i == 2) || (i == 8) || (i == 9) || (i == 10) || (i == 14)) {
                    if (billing.purchased[i] || billing.purchased[2]) {
                        billing.purchased[2] = true;
                        dialogs.saveInt("Ads", 1);
                        adManager.setSuspended(true);
                    } else {
                        Number status = dialogs.readNumberFile("Ads");
                        if (status != null) {
                            if (status.intValue() == 1) {
                                dialogs.saveInt("Ads", 0);
                                adManager.setSuspended(false);
                                if (dataStore.isPaused && (GameManager.lastAction > GameManager.lastPointer)) {
                                    adManager.setAdsenseStopped(true);
                                }
                            }
                        }
                    }
                }
                // Weights are 1 for products 3–8, 2 for 9–11, 3 for 12–14 and 4 for 15. For
                // example, owning 9 and 12 gives 2 + 3 = 5.
                if ((i >= 3) && (i <= 8) && billing.purchased[i]) {
                    ballCount++;
                }
                if ((i >= 9) && (i <= 11) && billing.purchased[i]) {
                    ballCount += 2;
                }
                if ((i >= 12) && (i <= 14) && billing.purchased[i]) {
                    ballCount += 3;
                }
                if ((i == 15) && billing.purchased[i]) {
                    ballCount += 4;
                }
                // The clamp runs inside the loop, so the running total never exceeds 5.
                if (ballCount >= 5) {
                    ballCount = 5;
                }
                if (ballCount > 0) {
                    bannerTimer = -2;
                }
            }
            // An active trial raises the level. autoTimer is checked first and bonusTimer second,
            // so a running mode-2 trial wins with level 2.
            if (autoTimer > 0) {
                unlockLevel = 1;
            }
            if (bonusTimer > 0) {
                unlockLevel = 2;
            }

            if ((unlockLevel == 1) && (flagOne == 0)) {
                flagOne = 1;
            }
            // Persists the recomputed state before returning.
            saveAll();
        }
    }

    /**
     * 特定アイテムを購入済みかチェック.
     */
    public void checkSoldOut() {
        // Skipped while dataStore reports back as enabled, which leaves isReplay unchanged.
        // Expects availableItems[selectedIndex] to be non-negative.
        if (!dataStore.isBackEnabled()) {
            isReplay = false;
            // A mode product counts as sold out once its timer is negative and the level covers
            // that mode.
            if ((availableItems[selectedIndex] == 0) && (unlockLevel >= 1) && (autoTimer < 0)) {
                isReplay = true;
            }
            if ((availableItems[selectedIndex] == 1) && (unlockLevel >= 2) && (bonusTimer < 0)) {
                isReplay = true;
            }
            // Products 3–7 sell out when the weighted count has reached its cap of 5.
            if ((availableItems[selectedIndex] >= 3) && (availableItems[selectedIndex] <= 7) && (ballCount >= 5)) {
                isReplay = true;
            }
            // Product 2 counts as sold out if any product in the ad-removal group is owned.
            for (int i = 0; i < game.billingManager.productCount; i++) {
                if ((availableItems[selectedIndex] == 2) && ((i == 2) || (i == 8) || (i == 9) || (i == 10) || (i == 14)) && billing.purchased[i]) {
                    isReplay = true;
                }
            }
            // Bundles 8 and above are one-time purchases.
            if ((availableItems[selectedIndex] >= 8) && billing.purchased[availableItems[selectedIndex]]) {
                isReplay = true;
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
        if (game.isPortrait) {
            // Landscape shifts the clip rectangle up by a further 47.
            dataStore.setClipRect(-70.0f, GameManager.touchSlop - 160, 0.0f, GameManager.touchSlop - 160);
        } else {
            dataStore.setClipRect(-70.0f, GameManager.touchSlop - 160 - 47, 0.0f, GameManager.touchSlop - 160 - 47);
        }
        // Product ids, slots and enabled flags must be copied before rebuild() so the billing
        // manager builds from the current definitions.
        for (int i = 0; i < game.billingManager.productCount; i++) {
            game.billingManager.productIds[i] = cardSets[i].label;
            game.billingManager.productSlots[i] = cardSets[i].slot;
            game.billingManager.productEnabled[i] = cardSets[i].enabled;
        }
        game.billingManager.rebuild();

        canvas.textSize = 20;
        canvas.setDebugValue(20);

        // Saved fields are loaded here, so every later check in this method sees persisted values.
        loadAll();

        // A saved value of 0 is replaced with 50 and written back at once.
        if (animTimer == 0) {
            animTimer = 50;
            saveAll();
        }

        // The mode is clamped only while achieveStageB is 0, unlike in refresh, which clamps
        // unconditionally.
        if ((currentMode > unlockLevel) && (achieveStageB == 0)) {
            currentMode = unlockLevel;
        }
        elapsedTime = currentMode * GameManager.maxPointers;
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
        glowA[0] = 0;
        glowB[0] = 0;
        glowC[0] = 255;
        glowD[0] = 255;
        glowA[1] = 0;
        glowB[1] = 0;
        glowC[1] = 0;
        glowD[1] = 255;
        glowA[2] = 255;
        glowB[2] = 255;
        glowC[2] = 255;
        glowD[2] = 255;
        // Portrait uses wider spacing, 300 and 70, than landscape, 220 and 50.
        if (game.isPortrait) {
            columnSpacing = 300;
            comboCount = 70;
        } else {
            columnSpacing = 220;
            comboCount = 50;
        }
        frameCount = 0;
        fallSpeed = 15;

        difficulty = 0;
        labels[0] = GameManager.isJapanese ? "ノーマルモード" : "NORMAL MODE";
        labels[1] = GameManager.isJapanese ? "ジゴクモード" : "HELL MODE";
        labels[2] = GameManager.isJapanese ? "S.ジゴクモード" : "S.HELL MODE";

        dataStore.onStart();

        // Grants happen before updateUnlocks so ballCount includes them.
        if (game.config.bonusUnlocked) {
            billing.purchased[3] = true;
        }
        // Grants only the lowest unowned product among 3–7, one per entry. For example, with 3
        // owned, 4 becomes owned.
        if (bonusMode == -2) {
            for (int i = 3; i <= 7; i++) {
                if (!billing.purchased[i]) {
                    billing.purchased[i] = true;
                    break;
                }
            }
        }

        updateUnlocks();

        // Flags for newly unlocked modes are set only when hitCount is 0 or the matching value, 1
        // or 2.
        if ((unlockLevel >= 1) && (flagOne == 0) && ((hitCount == 0) || (hitCount == 1))) {
            flagOne = 1;
        }

        if ((unlockLevel == 2) && (flagTwo == 0) && ((hitCount == 0) || (hitCount == 2))) {
            flagTwo = 1;
        }

        boolean soundOn = GameSettings.soundEnabled;

        introDone = false;
        isTitleShown = false;
        itemCount = 568;

        // Landscape adds fixed vertical offsets to the banner and header, while portrait zeroes
        // them.
        if (game.isLandscape) {
            bannerY = 35;
            highlightY = 62;
            bannerOffsetY = 84;
            headerOffset = 70;
        } else {
            headerOffset = 0;
            bannerOffsetY = 0;
            highlightY = 0;
            bannerY = 0;
        }
        for (int i = 0; i < 3; i++) {
            cardSnapshot[i] = resources.rankCounts[i];
        }

        if (!game.config.bonusUnlocked) {
            menuState = 1;
            hoverIndex = -1;
            saveAll();
        }

        // Runs once on a save with nothing unlocked, because alertShown and the "versionUpAlert"
        // value are written straight after.
        if (unlockLevel == 0) {
            if (alertShown == 0) {
                if (bestScore0 >= missCount) {
                    achieveStageA = 10;
                }
                alertShown = 1;
                dialogs.writeInt("data", "versionUpAlert", 1);
            }
        }

        // Sound ids used elsewhere are 1100–1107 and 1300–1309. Ids 1300–1304 and 1305–1309 load
        // the same two clips five times each.
        soundPlayer.loadSe("menu_ok", 1100);
        dataStore.setPageId(1100);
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
        resources.queueRankEvent("card_get", 1107);

        // Each loaded button texture is drawn once over a full 1024×1024 region.
        dataStore.addAndLoadSprites(buttons, dataStore.countSprites(buttons), "g");
        for (int i = 0; i < dataStore.countSprites(buttons); i++) {
            canvas.drawGlyphRaw(buttons[i], 0.0f, GameManager.lastPointer, 1024.0f, 1024.0f, 0.0f, 0.0f, 1024.0f, 1024.0f);
        }

        dataStore.addSpriteSet(dataStore.digitSprites, dataStore.countSprites(dataStore.digitSprites), "t");
        for (int i = 1; i < dataStore.countSprites(dataStore.digitSprites); i++) {
            dataStore.loadSprites(dataStore.digitSprites, i);
        }

        // Scene setup runs last, after data, sounds and sprites are ready.
        initScene();
    }

    /**
     * ステージ開始処理.
     */
    public void startStage() {

        // A matching prompt is shown instead of starting the stage, checked in this order. For
        // example, mode 1 with level 0 and achieveStageA 11 shows the review prompt.
        if ((currentMode == 1) && (unlockLevel == 0) && (achieveStageA == 11)) {
            showReviewPrompt();
        } else if ((currentMode == 2) && (unlockLevel == 1) && (achieveStageB == 11)) {
            showReviewDialog();
        } else if ((currentMode == 2) && (unlockLevel == 1) && (achieveStageB == 51) && (bonusTimer <= 0)) {
            showTweetDialog();
        } else {

            // Only this branch actually starts a stage.
            releaseTextures();

            difficulty = 1;

            frameCount = 0;

            dialogs.updateAdState();
            if (adManager.useSecondary) {
                adManager.setAdsenseStopped(true);
            }

            blinkFlag = true;
            frameCount2 = 0;

            fallSpeed2 = 0;
            alphaValue = 0;
            introDone = true;

            // Resets column 0 of the first five rows, so matrixC needs at least five rows.
            for (int i = 0; i < 5; i++) {
                matrixC[i][0] = 0;
            }

            // Play counts and trial countdowns advance only on a fresh start, not while
            // isTitleShown is set.
            if (!isTitleShown) {
                soundPlayer.play(1103);
                deathCount = 0;
                bonusTick2 = 0;
                isRetry = false;

                deathsAtStart = ballCount;
                // Example: with autoTimer at 1, a mode-1 play takes it to 0, then to -1. The level
                // then drops back to 0 unless product 0 is owned.
                if ((currentMode == 1) && (autoTimer > 0)) {
                    autoTimer--;
                    if (autoTimer == 0) {
                        autoTimer = -1;
                        if (!billing.purchased[0]) {
                            unlockLevel = 0;
                        }
                    }
                }
                if ((currentMode == 2) && (bonusTimer > 0)) {
                    bonusTimer--;
                    if (bonusTimer == 0) {
                        bonusTimer = -1;
                        if (!billing.purchased[1]) {
                            unlockLevel = 1;
                        }
                    }
                }
                // Each play counter is incremented and then capped at 2,000,000,000, below
                // Integer.MAX_VALUE.
                slotX++;
                if (slotX > 2000000000) {
                    slotX = 2000000000;
                }
                if (currentMode == 0) {
                    fadeStep++;
                    if (fadeStep > 2000000000) {
                        fadeStep = 2000000000;
                    }
                }
                if (currentMode == 1) {
                    hellPlayCount++;
                    if (hellPlayCount > 2000000000) {
                        hellPlayCount = 2000000000;
                    }
                }
                if (currentMode == 2) {
                    gaugeValue++;
                    if (gaugeValue > 2000000000) {
                        gaugeValue = 2000000000;
                    }
                }
                if (alphaMax > 0) {
                    for (int i = 0; i < cellBuffer.length; i++) {
                        // Integer division spaces the rows evenly. With four rows, column 0
                        // becomes 25, 50, 75 and 100, and column 3 becomes 300, 238, 176 and 114,
                        // since 250/4 = 62.
                        cellBuffer[i][0] = (100 / cellBuffer.length) + ((100 / cellBuffer.length) * i);

                        cellBuffer[i][2] = (GameManager.lastPointer / 2) - 100 + ((((GameManager.touchSlop / 2) + 100) / cellBuffer.length) * i);
                        cellBuffer[i][3] = 300 - ((250 / cellBuffer.length) * i);

                        cellBuffer[i][4] = dialogs.randomBelow(4);

                        cellBuffer[i][1] = GameManager.offsetX - (spriteTable[6][48][2] / 2) * (cellBuffer[i][3] / 100.0f) + dialogs.randomBelow(GameManager.maxPointers + (spriteTable[6][48][2] / 2) * (cellBuffer[i][3] / 100.0f)) + dialogs.randomBelow((spriteTable[6][48][2] / 2) * (cellBuffer[i][3] / 100.0f));
                    }
                }

                dataStore.pendingAlerts.clear();
                dragCount = 0;
                // Values 1 and 10 both collapse to 2 once a stage has begun.
                if ((bonusMode == 1) || (bonusMode == 10)) {
                    bonusMode = 2;
                }
            }
            canvas.textSize = 20;
            dataStore.update();

            // Flags at 2 become -1 here and so never reach 1 again through onEnter's checks.
            if (flagOne == 2) {
                flagOne = -1;
            }
            if (flagTwo == 2) {
                flagTwo = -1;
            }
            introIndex = 0;
            bonusDelay = 0;
            bonusCountdown = 0;
            firstFrame = false;

            // update() adds another increment, so a started stage advances frameTimer by two per
            // update call.
            frameTimer++;

            saveAll();
        }
    }

    /** ステージを開始し、タイマーを進める */
    public void update() {
        // A prompt shown by startStage still lets the timers below advance.
        startStage();

        frameTimer++;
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
            for (int i = 0; i < cardSlots.length; i++) {
                cardSlots[i] = null;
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

            String strLabel = ((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).priceText;
            // Uses the store's price text when present. Otherwise the label is built from price,
            // with a yen sign for Japanese and a dollar amount for other languages.
            if (strLabel.length() != 0) {
                setCardSlot(0, ((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).names[language] + strLabel, 22, bannerY + 47 + GameManager.buttonCount * 0.5f);
            } else {
                if (GameManager.isJapanese) {
                    setCardSlot(0, ((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).names[language] + ((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).price + "￥", 22, bannerY + 47);
                } else {
                    setCardSlot(0, ((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).names[language] + (((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).price / 100 * 10 / 10.0f) + "$", 22, bannerY + 47);
                }
            }

            // Products 3–7 append the current weighted count, such as "(3/5)".
            String str = "";
            if ((availableItems[selectedIndex] >= 3) && (availableItems[selectedIndex] <= 7)) {
                str = "(" + ballCount + "/5)";
            }

            // language / 2 is 1 only for index 2, so only the third language gets an extra 4 in
            // vertical offset.
            int additional = 4 * (language / 2) + GameManager.buttonCount;

            if (!isReplay) {
                int additional2;
                int x;
                // Product 2's description is laid out at x 13 and 3 units lower; all other
                // products use x 11.
                if (availableItems[selectedIndex] == 2) {
                    additional2 = 3;
                    x = 13;
                } else {
                    additional2 = 0;
                    x = 11;
                }
                setCardSlot(1, ((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).descriptions[language][0], x, additional2 + 212 + headerOffset + additional);

                setCardSlot(2, ((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).descriptions[language][1] + str, x, additional2 + 232 + headerOffset + additional);

                // The third description line is shown only when it is non-empty.
                if (!((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).descriptions[language][2].equals("")) {
                    setCardSlot(3, ((ShopItem) game.billingManager.productMap.get(game.billingManager.productIds[availableItems[selectedIndex]])).descriptions[language][2], x, additional2 + 252 + headerOffset + additional);
                }
            } else {
                // Sold-out items replace the whole description with a single localized line.
                if (GameManager.isJapanese) {
                    setCardSlot(1, "売り切れ", 22, 210 + headerOffset + additional);
                } else if (GameManager.isKorean) {
                    setCardSlot(1, "매진", 22, 210 + headerOffset + additional);
                } else {
                    setCardSlot(1, "SOLD OUT", 22, 210 + headerOffset + additional);
                }
            }
        }
    }

    /** ショップ画面を開く */
    void enterShop() {
        // Opening the shop resets selection and scrolling and sets menuState to 2. It also sets
        // isPaused, which makes refresh take the reloadItems path.
        loadAssets();

        frameCount = 0;
        scrollOffset = 0;
        hitStreak = 0;
        lastIndex = 0;
        selectedIndex = 0;
        fadeAlpha = 1.0f;

        dialogs.resetState();

        firstFrame = false;

        menuState = 2;

        dataStore.isPaused = true;

        angle = GameManager.offsetX;
        cursorY = GameManager.offsetY - 120;

        // Purchases are refreshed after the shop state is set, so later refresh calls see the shop
        // as open.
        billing.refreshPurchases();

        DebugLog.log(GameManager.lastAction, GameManager.lastPointer);
        if (GameManager.lastAction > GameManager.lastPointer) {
            adManager.setAdsenseStopped(true);
        }
        dialogs.refreshUi();
    }

    /** 情報更新 */
    public void refresh() {

        // While the shop is open, the card is redrawn as well; otherwise only the unlock state is
        // recomputed.
        if (dataStore.isPaused) {
            reloadItems();
        } else {
            updateUnlocks();
        }
        // Keeps the selected mode within what is currently unlocked, then re-derives elapsedTime
        // from it.
        if (currentMode > unlockLevel) {
            currentMode = unlockLevel;
        }

        elapsedTime = currentMode * GameManager.maxPointers;
    }

    /** アイテム再読み込み（ボタン状態更新） */
    public void reloadItems() {
        // Jumps back to the first list entry, recomputes unlocks and redraws the card from the
        // existing availableItems.
        scrollOffset = 0;
        hitStreak = 0;
        lastIndex = 0;
        selectedIndex = 0;
        updateUnlocks();
        drawItem();
    }

    /** カード表示を消し、UIスレッドへ処理を渡す */
    public void returnToTitle() {
        // Clears the card text before handing off so nothing stale is drawn. The handoff is a
        // NetworkErrorDialog, built with this instance, posted to the activity's UI thread.
        for (int i = 0; i < cardSlots.length; i++) {
            cardSlots[i] = null;
        }
        menuState = 5;

        game.activity.runOnUiThread(new NetworkErrorDialog(this));
    }

}
