package jp.brironor;

import java.util.HashMap;

import jp.obdeTia.GameManager;
import jp.obdeTia.GameScreen;
import jp.obdeTia.Texture;
import play_billing.purchase.PurchaseItem;

/**
 * The game's screen (GameManager.gameLogic). GameProgress runs the shell around the round and reaches
 * this screen through game.gameLogic for the round's drawing, the result and the tweet text. The screen
 * creates its GameProgress on the first game frame (the GL thread, once the engine and the billing
 * manager are set up) and hands it the frames, the touches and the engine's hooks.
 */
public class PlayScreen extends GameScreen {
    /** The player's account; the review dialog asks whether it is signed in. */
    public final Account account = new Account();
    GameProgress progress;
    /** Taps since the round last counted them, and the frame (GameProgress.frameCount) of the last one. */
    int taps;
    int lastTapFrame;
    /** Seconds of a sale the server announced, until a frame starts it. */
    int saleAnnounced;

    public static class Account {
        public boolean signedIn;
    }

    /**
     * The shop's products in the order the game indexes them; each label is the store's product id. 0 and 1
     * unlock the two locked modes, 2 removes the ads, 3 to 7 are one continue heart each, and 8 to 15 are
     * the sets that GameProgress.updateUnlocks splits into modes, ad removal and hearts.
     */
    public static Product[] products() {
        String[] ids = {"hell_mode", "super_hell_mode", "remove_ads", "heart_1", "heart_2", "heart_3", "heart_4", "heart_5",
                "set_modes_ads_heart", "set_super_hell_ads_hearts", "set_hell_ads_hearts", "set_modes_hearts",
                "set_hell_hearts", "set_super_hell_hearts", "set_ads_hearts", "set_four_hearts"};
        Product[] list = new Product[ids.length];
        for (int i = 0; i < ids.length; i++) {
            list[i] = new Product(ids[i], i, 0);
        }
        return list;
    }

    /**
     * The shop card's texts: per product (the five hearts share one row) its name, then three lines of
     * description, each in Japanese, Korean and English. drawItem appends the price to the name and the
     * hearts held, "(n/5)", to a heart's second line.
     */
    static final String[][] TEXTS = {
            {"ジゴクモード ", "HELL MODE ", "HELL MODE ", "【ジゴクモード】を", "解放します", "", "HELL MODE를", "해제합니다", "", "Unlocks", "HELL MODE", ""},
            {"S.ジゴクモード ", "S.HELL MODE ", "S.HELL MODE ", "【S.ジゴクモード】を", "解放します", "", "S.HELL MODE를", "해제합니다", "", "Unlocks", "S.HELL MODE", ""},
            {"広告削除 ", "광고 삭제 ", "NO ADS ", "広告を", "表示しなくなります", "", "광고가", "표시되지 않습니다", "", "Removes", "the ads", ""},
            {"コンティニューハート ", "CONTINUE HEART ", "CONTINUE HEART ", "コンティニューできる", "ハートが増えます ", "", "컨티뉴 하트가", "늘어납니다 ", "", "One more heart", "to continue ", ""},
            {"セットA ", "세트A ", "SET A ", "ジゴク+S.ジゴクモード", "広告削除", "ハート1個", "HELL+S.HELL MODE", "광고 삭제", "하트 1개", "HELL+S.HELL MODE", "NO ADS", "1 HEART"},
            {"セットB ", "세트B ", "SET B ", "S.ジゴクモード", "広告削除", "ハート2個", "S.HELL MODE", "광고 삭제", "하트 2개", "S.HELL MODE", "NO ADS", "2 HEARTS"},
            {"セットC ", "세트C ", "SET C ", "ジゴクモード", "広告削除", "ハート2個", "HELL MODE", "광고 삭제", "하트 2개", "HELL MODE", "NO ADS", "2 HEARTS"},
            {"セットD ", "세트D ", "SET D ", "ジゴク+S.ジゴクモード", "ハート2個", "", "HELL+S.HELL MODE", "하트 2개", "", "HELL+S.HELL MODE", "2 HEARTS", ""},
            {"セットE ", "세트E ", "SET E ", "ジゴクモード", "ハート3個", "", "HELL MODE", "하트 3개", "", "HELL MODE", "3 HEARTS", ""},
            {"セットF ", "세트F ", "SET F ", "S.ジゴクモード", "ハート3個", "", "S.HELL MODE", "하트 3개", "", "S.HELL MODE", "3 HEARTS", ""},
            {"セットG ", "세트G ", "SET G ", "広告削除", "ハート3個", "", "광고 삭제", "하트 3개", "", "NO ADS", "3 HEARTS", ""},
            {"ハート4個 ", "하트 4개 ", "4 HEARTS ", "コンティニューできる", "ハートが4個増えます", "", "컨티뉴 하트가", "4개 늘어납니다", "", "Four more hearts", "to continue", ""}};

    /** Gives the billing manager's items (built by onEnter) the shop card's texts. */
    void nameProducts() {
        for (int i = 0; i < progress.products.length; i++) {
            PurchaseItem item = game.billingManager.items.get(progress.products[i].label);
            String[] texts = TEXTS[i < 3 ? i : i <= 7 ? 3 : i - 4];
            item.names = new String[] {texts[0], texts[1], texts[2]};
            item.descriptions = new String[][] {{texts[3], texts[4], texts[5]}, {texts[6], texts[7], texts[8]}, {texts[9], texts[10], texts[11]}};
        }
    }

    /** The sprite sets GameProgress loads into this screen: "t" (the round's sheet) and the title. */
    @Override
    public void initLayout() {
        digitSprites = new Texture[1];
        numberSprites = new Texture[1];
    }

    /** One game frame; the first one also enters the scene (textures and sounds load on this thread). */
    @Override
    public void onFrame() {
        if (progress == null) {
            progress = new GameProgress(game);
            progress.products = products();
            progress.onEnter();
            nameProducts();
        }
        if (saleAnnounced > 0 && progress.saleActive == 0) {
            progress.saleActive = 1;
            progress.saleStarted = 1;
            progress.saleSeconds = saleAnnounced;
            saleAnnounced = 0;
        }
        progress.updateFrame();
    }

    /** The server's other values (otherValueSet): "saleSeconds" announces a sale that long, started on the next frame. */
    @Override
    public void onRestore(HashMap values) {
        Object seconds = values.get("saleSeconds");
        if (seconds != null) {
            saleAnnounced = Integer.parseInt(seconds.toString());
        }
    }

    @Override
    public void onTouch(int pointer, int x, int y) {
        super.onTouch(pointer, x, y);
        if (progress == null) {
            return;
        }
        if (GameProgress.gameState == 1) {
            taps++;
        }
        if (pointer == 0) {
            progress.setTouchOrigin(x, y);
        }
    }

    @Override
    public void onTouchMove(int pointer, int x, int y) {
        if (progress != null && pointer == 0) {
            progress.recordTouch(x, y);
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (progress != null && pointer == 0) {
            progress.endTouch(x, y);
        }
    }

    /** A tweet's reward (TwitterPostTask). */
    @Override
    public boolean canOpen(String flag, int value) {
        return progress != null && progress.handleTweetEvent(flag, value);
    }

    /** After a purchase or a restore: unlocks, the shop's list and its card. */
    @Override
    public void refresh(String flag, int value) {
        if (progress != null) {
            progress.scrollToPurchase(flag, value);
        }
    }

    /**
     * Advances the round, each frame and when startStage starts it (startStage sets frameCount to 0):
     * every tap scores a point, recorded with addCheckScore; three seconds without a tap end the round
     * with resultType 1, the character's explosion.
     */
    @Override
    public void update() {
        if (GameProgress.gameState != 1 || GameProgress.resultType != 0) {
            return;
        }
        if (GameProgress.frameCount == 0) {
            taps = 0;
            lastTapFrame = 0;
            GameProgress.centerX = GameManager.gameWidth / 2;
            GameProgress.centerY = GameManager.gameHeight * 2 / 3;
        }
        for (; taps > 0; taps--) {
            progress.score++;
            progress.addCheckScore();
            lastTapFrame = GameProgress.frameCount;
        }
        if (GameProgress.frameCount - lastTapFrame >= 3 * stageData.frameRate) {
            GameProgress.resultType = 1;
        }
    }

    /** Draws the round: the character until it explodes, and the score. */
    public void draw() {
        if (GameProgress.explosionPending) {
            progress.drawTile(0, 6, 44, GameProgress.centerX - GameProgress.spriteRects[6][44][2] / 4, GameProgress.centerY - 45);
        }
        if (GameProgress.gameState == 1 || GameProgress.gameState == 2) {
            progress.drawShadowText(progress.score, GameManager.viewRight - 1.0F, 1.0F + GameManager.viewTop, 0, 0, 0, 255, "1");
        }
    }

    /** Draws the round's part of the result screen. */
    public void drawResult() {
    }

    /** Puts the best score of the current mode into the text that the next tweet offers. */
    public void tweetScore() {
        int mode = GameProgress.currentMode;
        int[] best = {progress.bestScore0, progress.bestScore1, progress.bestScore2};
        appHelper.buildShareMessage(progress.modeNames[mode] + " " + best[mode] + (GameManager.isJapanese ? stageData.japaneseLabel : stageData.englishLabel));
    }
}
