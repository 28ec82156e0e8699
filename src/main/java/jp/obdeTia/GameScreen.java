/*
 * Runs a stage ranking screen: a timed GL splash, then a ranking view that mixes GL drawing with
 * Android views. attach takes the shared subsystems from GameManager and sizes every per-stage
 * array by stageCount, so it must run before any drawing. drawFrame runs once per frame on the GL
 * side and hands view work to the UI thread through runOnUiThread tasks (RefreshTask, ResetTask,
 * ClearViewsTask, NameDialogTask). The two sides coordinate through frameCounter, pendingAction,
 * moveRequest, rankOffset, scrollOffset and exitPending. Sprite sets are registered in loadTasks
 * and then loaded, reloaded or deleted by updateSprites. endStage hands off the result and
 * schedules removal of every view this class added.
 */
package jp.obdeTia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen {
    /**
     * Each non-empty row holds four ints. Rows 3 and 4 are empty arrays, so anything reading this
     * table must not index into them.
     */
    public static final int[][] buttonRects = {
        {1,1,80,80},
        {82,1,80,80},
        {163,1,82,82},
        {},
        {},
        {1,163,80,80},
        {1,82,80,80},
        {82,82,80,80},
        {163,84,54,31},
    };
    /**
     * Indexed as [resourceId][spriteIndex][srcX, srcY, srcW, srcH]; drawSprite and drawSpriteRect
     * pass these four values as the source rectangle to drawGlyphRaw. Only table 0 is defined, and
     * resourceId also selects the texture in bannerSprites. Row 1 (252 wide, 58 tall) sets the
     * background row step and width scale in drawFrame; row 5 is drawn as the top and bottom bars
     * and as the bands around ad rows.
     */
    public static final int spriteRects[][][] = {
        {
            {2,2,252,58},
            {2,63,252,58},
            {2,124,252,58},
            {257,2,252,58},
            {257,63,252,58},
            {257,124,252,46},
            {1,184,480,195},
            {1,380,367,28},
        },
    };
    // source rectangle of the finger hint sprite
    public static final int fingerRect[] = {
        0,0,665,579
    };
    /**
     * The viewport renderer, taken from GameManager in attach. Its colour, offset, orientation,
     * design size and text size are shared state, so each drawing method sets the values it needs
     * before it draws.
     */
    public TextRenderer canvas;
    public AdManager adManager;
    public RankCardRenderer rankCard;
    public GameSettings stageData;
    public AppHelper appHelper;
    public Collision touchArea;
    public SoundManager effectPlayer;
    /**
     * Holds the animated back button. createAdViews creates it, bringAdViewsToFront raises it, and
     * clearStageViews removes it and sets it back to null.
     */
    FrameLayout overlayLayer;
    public String text = "";
    public String expectedLanguageCode;
    /**
     * Splash texture. drawIntro runs its setup when this is null and introFrames is negative, and
     * deletes the texture once the countdown ends.
     */
    public Texture opBanner = null;
    public Texture bigLogo = null;
    /**
     * Slot 0 holds the texture that drawSprite and drawSpriteRect draw from; both skip drawing
     * while the slot is null. endStage unloads this set.
     */
    public Texture[] bannerSprites = new Texture[2];
    public Texture extraSprite;
    public Texture cardButtonSprite;
    public Texture digitSprites[];
    public Texture numberSprites[];
    public int clickSoundId;
    public boolean fingerVisible = false;
    boolean introDone = false;
    public GameManager game;
    /**
     * Splash countdown in frames. -1 marks the not-yet-started state that triggers setup in
     * drawIntro, and each drawIntro call decrements it by one.
     */
    int introFrames = -1;
    boolean introRunning = true;
    public ArrayList rankAdapterList = new ArrayList();
    /**
     * Passed to rankCard.setCardResult and appHelper.loadRanking. When no card result is shown,
     * endStage saves state only if this is set.
     */
    public boolean shouldSave;
    /**
     * Set to 1 to ask the next drawFrame to move to another stage using rankOffset. drawFrame
     * clears it after handling it.
     */
    public int moveRequest = 0;
    /**
     * Scroll position of the ranking list. drawFrame adds it to every row position so GL
     * backgrounds follow the list; buildRankList and clearStageViews reset it to 0.
     */
    float scrollOffset;
    protected float scrollY;
    /**
     * At 0, the next drawFrame recomputes unlockedStages. Frames 1 to 3 draw plain black, and
     * frame 1 posts RefreshTask.
     */
    public int frameCounter;
    /**
     * Index into the per-stage arrays. A negative value makes drawFrame stop after clearing to
     * black.
     */
    public int currentStage;
    /**
     * Sprite index used for the background rows in drawFrame. It starts at 1 and becomes 2 +
     * slotIndex after each ad row the scan has passed.
     */
    protected int cursorRow;
    BaseAdapter rankAdapter = null;
    /**
     * Number of leading rankSlots entries turned into ad rows for the current list.
     * clearStageViews uses it to remove the same ad slot ids, so it must not be reset before that.
     */
    int visibleRankCount;
    int[] rankLevels;
    /**
     * Per-stage row list: index 0 is the header Slot(0), the positions in rankSlots hold ad Slots,
     * and every other position holds a ranking entry in order.
     */
    Slot[][] rankEntries;
    /**
     * Handshake with the UI thread, as set in drawFrame: 1 asks for a ResetTask to be posted, 2
     * means one was posted and drawFrame paints black meanwhile. Any other value is handed to
     * RefreshTask on frame 1 and then cleared.
     */
    public int pendingAction = 0;
    /**
     * TableInfo entries, one per registered sprite set. updateSprites matches entries to a set by
     * array reference, not by contents.
     */
    ArrayList loadTasks = new ArrayList();
    FrameLayout[] stageLayouts;
    public Texture fingerSprite;
    ImageView adBackImage = null;
    ImageView adBackImage2 = null;
    /**
     * Page buttons: index 0 sits on the left and index 1 on the right. In each one, child 0 is the
     * arrow image and child 1 the label, following the addView order in createAdViews.
     */
    FrameLayout[] prButtons = new FrameLayout[2];
    public int ranks[];
    public int stageIndex;
    public long scores[];
    public int rankViewCount = 0;
    public int prButtonCount = 0;
    public int appButtonCount = 0;
    public int rankCardAlertStat = 0;
    public int iconPushCounts[] = new int[4];
    public boolean inputEnabled = false;
    public boolean exitPending = false;
    /**
     * One more than the highest stageLinks value among stages with a positive score. drawFrame
     * only raises it, and stages whose link value is at or above it are not shown.
     */
    public int unlockedStages;
    public int rankTotals[];
    public boolean shopOpen = false;
    public boolean shopCloseRequested = false;
    /**
     * List positions for ad rows. buildRankList overwrites the last entry with rankLevels[stage] +
     * 4 each time it builds a list.
     */
    int[] rankSlots = new int[]{11, 32, 53, 104};
    /**
     * Ad slot ids assigned in buildRankList as 1..visibleRankCount, one for each rankSlots
     * position in use.
     */
    int[] adSlotIds = new int[4];
    /**
     * Step applied to the current stage's stageLinks value when moveRequest is 1. clearStageViews
     * resets it to 0.
     */
    public int rankOffset = 0;

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onSurfaceLost() {
    }

    public void onActivityStop() {
    }

    public void onActivityStart() {
    }

    public void update() {
    }

    public void initLayout() {
    }

    /**
     * x goes in as atan2's first argument, so the angle is measured from the positive y axis
     * toward x, in radians within [-π, π]: (0,1) gives 0 and (1,0) gives about 1.5708.
     */
    public float angleOf(float x, float y) {
        return (float) Math.atan2(x, y);
    }

    public int getSlot(int periodicity, int currentIndex, int count) {
        return 0;
    }

    public void onFrame() {
    }

    public void onResumeGame() {
    }

    public boolean isOverlayShown() {
        return false;
    }

    public boolean isFinished() {
        return false;
    }

    /**
     * This and the count methods below return the array's length, so a null argument throws
     * NullPointerException.
     */
    public int countFloats(float[] values) {
        return values.length;
    }

    public int countInts(int[] values) {
        return values.length;
    }

    public int countFloatRows(float[][] values) {
        return values.length;
    }

    public int countIntRows(int[][] values) {
        return values.length;
    }

    public int countFloatLayers(float[][][] values) {
        return values.length;
    }

    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Each part goes through string concatenation, so a null part adds "null" and no parts gives
     * "". For example, ("a", 1, null) gives "a1null".
     */
    public String joinValues(Object... parts) {
        String joined = "";
        for (int index = 0; index < parts.length; index++) {
            joined = joined + parts[index];
        }
        return joined;
    }

    /**
     * The dialog is posted to the UI thread because Android views may only be touched there, and
     * touch handling may run elsewhere.
     */
    public void askUserName() {
        game.activity.runOnUiThread(new NameDialogTask(this));
    }

    public boolean isAdShown() {
        return false;
    }

    public void setClipRect(float x, float y, float width, float height) {
        game.touchOverlay.setOffsets(x, y, width, height);
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }

    public void setClickSoundId(int clickSoundId) {
        this.clickSoundId = clickSoundId;
    }

    /**
     * The parameter is a stage index; its stageLinks value is the position checked against the
     * first position (0) and the last unlocked one (unlockedStages - 1). First both arrows are set
     * half visible, and at an end the label is shown in place of nothing. Example: unlockedStages
     * 3 at position 2 shows the right label. Without a wall ad, both children of the button at
     * that end are hidden instead.
     */
    final void updateArrowAlpha(int prbutton) {
        ((ImageView) prButtons[0].getChildAt(0)).setAlpha(170);
        ((ImageView) prButtons[1].getChildAt(0)).setAlpha(170);
        // The left label appears only at the first position.
        if (stageData.stageLinks[prbutton] == 0) {
            ((ImageView) prButtons[0].getChildAt(1)).setAlpha(170);
        } else {
            ((ImageView) prButtons[0].getChildAt(1)).setAlpha(0);
        }
        // The right label appears once the position reaches the last unlocked stage or beyond it.
        if (stageData.stageLinks[prbutton] >= unlockedStages - 1) {
            ((ImageView) prButtons[1].getChildAt(1)).setAlpha(170);
        } else {
            ((ImageView) prButtons[1].getChildAt(1)).setAlpha(0);
        }
        // Without a wall ad, the buttons at the ends have nothing to lead to, so they disappear
        // entirely.
        if (!adManager.hasWallAd()) {
            if (stageData.stageLinks[prbutton] == 0) {
                ((ImageView) prButtons[0].getChildAt(0)).setAlpha(0);
                ((ImageView) prButtons[0].getChildAt(1)).setAlpha(0);
            }
            if (stageData.stageLinks[prbutton] >= unlockedStages - 1) {
                ((ImageView) prButtons[1].getChildAt(0)).setAlpha(0);
                ((ImageView) prButtons[1].getChildAt(1)).setAlpha(0);
            }
        }
    }

    /**
     * A view added to a FrameLayout later draws above earlier ones, so this reorders the ad views
     * above any newly added ranking layout. It needs adBackImage, overlayLayer, both prButtons and
     * banners element 0 to exist.
     */
    private void bringAdViewsToFront() {
        adBackImage.bringToFront();
        overlayLayer.bringToFront();
        prButtons[0].bringToFront();
        prButtons[1].bringToFront();
        int bannerY;
        if (game.isLandscape) {
            bannerY = -44;
        } else {
            bannerY = -12;
        }
        // The banner offset comes to 69 in landscape (-44 + 113) and 101 in portrait (-12 + 113)
        // design units, before the margins are applied.
        bannerY += 113;
        adManager.setBannerY(0, bannerY + canvas.marginY - GameManager.viewMarginY);
        // The banner may have no ad view yet; raising it is skipped in that case.
        if (((AdBanner) adManager.banners.get(0)).adView != null) {
            ((AdBanner) adManager.banners.get(0)).adView.bringToFront();
        }
    }

    /**
     * The caller sets the width, and the height is half the source height. Sprite 1 (58 tall), for
     * example, is drawn 29 units high.
     */
    void drawSprite(int resourceId, int spriteIndex, float x, float y, float width) {
        if (bannerSprites[resourceId] != null) {
            canvas.drawGlyphRaw(bannerSprites[resourceId], x, y, width, spriteRects[resourceId][spriteIndex][3] / 2, spriteRects[resourceId][spriteIndex][0], spriteRects[resourceId][spriteIndex][1], spriteRects[resourceId][spriteIndex][2], spriteRects[resourceId][spriteIndex][3]);
        }
    }

    /**
     * action 0 reloads existing textures, a negative action deletes them and sets the slots to
     * null, and a positive action creates missing ones whose image exists. indexfrom below 0 means
     * every index, otherwise only that index. A null textureSet means every entry.
     */
    public void updateSprites(int action, Texture[] textureSet, int indexfrom) {
        int entryCount = loadTasks.size();
        Context appContext = game.activity.getApplicationContext();
        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
            TableInfo entry = (TableInfo) loadTasks.get(entryIndex);
            // Entries are matched by array identity, so a copy with the same contents is not
            // touched.
            if ((textureSet != null) && (entry.cells != textureSet)) {
                continue;
            }
            int tcount = entry.count;
            for (int ti = 0; ti < tcount; ti++) {
                if ((indexfrom < 0) || (ti == indexfrom)) {
                    if ((action == 0) && (entry.cells[ti] != null)) {
                        entry.cells[ti].reload(appContext);
                    } else if ((action < 0) && (entry.cells[ti] != null)) {
                        entry.cells[ti].delete();
                        entry.cells[ti] = null;
                    } else if ((action > 0) && (entry.cells[ti] == null)) {
                        // File names are the label plus the index padded to three digits: 5
                        // becomes "005" and 12 becomes "012", while 100 and above become "0100"
                        // and so on.
                        if (Texture.imageExists(appContext, entry.label + (ti < 10 ? "00" + ti : "0" + ti))) {
                            entry.cells[ti] = new Texture(canvas, appContext, entry.label + (ti < 10 ? "00" + ti : "0" + ti));
                        } else {
                            entry.cells[ti] = null;
                        }
                    }
                    // Once the single requested index is handled, the rest of the loop is skipped.
                    // With indexfrom 0 the loop runs on, but no other index matches.
                    if (indexfrom > 0) {
                        break;
                    }
                }
            }
            // An entry is dropped only on a full unload (negative action, a given set, every
            // index). Removing it and returning right away keeps the loop from reading past the
            // shortened list.
            if ((action >= 0) || (textureSet == null) || (indexfrom >= 0)) {
                continue;
            }
            loadTasks.remove(entryIndex);
            return;
        }
    }

    public void onSpecial(String flag, int value) {
    }

    public void refresh(String flag, int value) {
    }

    public boolean canOpen(String flag, int value) {
        return false;
    }

    /**
     * Copies the subsystem references once, so later code reads these fields instead of going
     * through game.
     */
    public void attach(GameManager game) {
        this.game = game;
        stageData = game.config;
        appHelper = this.game.dataManager;
        touchArea = this.game.collision;
        canvas = this.game.viewport;
        rankCard = this.game.rankCard;
        adManager = this.game.adManager;
        effectPlayer = this.game.soundManager;
        // All per-stage arrays share stageCount as their length, and currentStage, stageIndex and
        // loop counters index all of them alike.
        ranks = new int[stageData.stageCount];
        scores = new long[stageData.stageCount];
        rankTotals = new int[stageData.stageCount];
        stageLayouts = new FrameLayout[stageData.stageCount];
        rankEntries = new Slot[stageData.stageCount][];
        rankLevels = new int[stageData.stageCount];
        // initLayout runs before the saved counters are read, while the arrays above already
        // exist.
        initLayout();
        // The counters come from the "game_count" preferences and default to 0 when missing.
        rankViewCount = appHelper.readPrefInt("game_count", "rankViewCount", 0);
        prButtonCount = appHelper.readPrefInt("game_count", "prButtonPushCount", 0);
        appButtonCount = appHelper.readPrefInt("game_count", "appButtonPushCount", 0);
        for (int i = 0; i < 4; i++) {
            iconPushCounts[i] = appHelper.readPrefInt("game_count", "iconPushCount" + i, 0);
        }
        rankCardAlertStat = appHelper.readPrefInt("game_count", "rankCardDiscAlertStat", 0);
    }

    public void onTouchDown() {
    }

    public void onTouch(int pointer, int x, int y) {
        // inputEnabled gates both orientation checks, because the parentheses group the two hit
        // tests. In portrait, the strip's top edge moves with viewMarginY, following the name box
        // that drawFrame offsets the same way.
        if (inputEnabled && (game.isLandscape && touchArea.pointInBounds(x, y, 50.0F, 0.0F, 480.0F, 70.0F)
                || game.isPortrait && touchArea.pointInBounds(x, y, 0.0F, 2 - GameManager.viewMarginY + 30, 320.0F, 100.0F))) {
            askUserName();
        }
    }

    public void onTouchMove(int pointer, int x, int y) {
    }

    public void onTouchUp(int pointer, int x, int y) {
    }

    public void markIntroDone() {
        introDone = true;
    }

    /**
     * Counts the characters of the decimal text, so a minus sign counts: -42 gives 3 and 0 gives
     * 1.
     */
    public int digitCount(int number) {
        return ("" + number).length();
    }

    public int getSpriteSlot(int baseIndex, int spriteCount, int eventCount) {
        return 0;
    }

    public int countSprites(Texture[] sprites) {
        return sprites.length;
    }

    /**
     * Unlike drawSprite, the caller sets both width and height, so the source is stretched to fit.
     */
    void drawSpriteRect(int resourceId, int spriteIndex, float x, float y, float width, float height) {
        if (bannerSprites[resourceId] != null) {
            canvas.drawGlyphRaw(bannerSprites[resourceId], x, y, width, height, spriteRects[resourceId][spriteIndex][0], spriteRects[resourceId][spriteIndex][1], spriteRects[resourceId][spriteIndex][2], spriteRects[resourceId][spriteIndex][3]);
        }
    }

    /**
     * Must run where Android views may be created, since it builds the list views. It assumes
     * appHelper.rankings[stage] holds at least rankingCounts[stage] entries.
     */
    void buildRankList() {
        int stage = this.currentStage;
        Activity activity = game.activity;
        visibleRankCount = 0;
        // The last ad position depends on the stage's rankLevels value. Example: 100 gives
        // position 104.
        rankSlots[3] = rankLevels[stage] + 4;
        for (int i = 0; i < rankSlots.length; i++) {
            // Each position counts if it fits in a list that has grown by the ads counted so far.
            // With 40 rankings and positions 11, 32, 53, 104: 11 ≤ 41 and 32 ≤ 42 count, then 53 ≤
            // 43 and 104 ≤ 43 fail, so 2 ad rows are used.
            if (rankSlots[i] <= appHelper.rankingCounts[stage] + 1 + visibleRankCount) {
                visibleRankCount++;
            }
        }
        for (int i = 0; i < visibleRankCount; i++) {
            adSlotIds[i] = i + 1;
            adManager.addAdSlot(adSlotIds[i], 0.0F, 50, true);
        }
        // Size is rankings + header + ad rows. In the example that is 40 + 1 + 2 = 43, so the fill
        // loop below places each of the 40 rankings once.
        rankEntries[stage] = new Slot[appHelper.rankingCounts[stage] + 1 + visibleRankCount];
        rankEntries[stage][0] = new Slot(0);
        for (int i = 0; i < visibleRankCount; i++) {
            rankEntries[stage][rankSlots[i]] = new Slot(adSlotIds[i]);
        }
        int entryIndex = 0;
        // Ad rows are placed first, so every slot still null here takes the next ranking in order.
        for (int i = 1; i < rankEntries[stage].length; i++) {
            if (rankEntries[stage][i] == null) {
                rankEntries[stage][i] = new Slot(appHelper.rankings[stage][entryIndex]);
                entryIndex++;
            }
        }
        // Each stage's container is created and attached to the root once and reused until
        // clearStageViews removes it.
        if (stageLayouts[stage] == null) {
            stageLayouts[stage] = new FrameLayout(activity);
            if (game.isLandscape) {
                // The top padding (112 landscape, 144 portrait, plus marginY - viewMarginY)
                // matches maxScrollY in drawFrame, so GL row backgrounds line up with the list
                // rows.
                stageLayouts[stage].setPadding((int) (canvas.marginX * canvas.scale), (int) ((112.0F + canvas.marginY - GameManager.viewMarginY) * canvas.scale), (int) (canvas.marginX * canvas.scale),
                        (int) ((canvas.marginY - GameManager.viewMarginY) * canvas.scale));
            } else {
                stageLayouts[stage].setPadding((int) (canvas.marginX * canvas.scale), (int) ((144.0F + canvas.marginY - GameManager.viewMarginY) * canvas.scale), (int) (canvas.marginX * canvas.scale),
                        (int) ((canvas.marginY - GameManager.viewMarginY) * canvas.scale));
            }
            game.rootLayout.addView(stageLayouts[stage]);
        }
        // A new list starts at the top, so the GL background offset is reset to match.
        scrollOffset = 0.0F;
        ListView listView = new ListView(activity);
        // The scroll listener keeps scrollOffset in step with the list so drawFrame can move the
        // backgrounds.
        listView.setOnScrollListener(new ListScrollListener(this, listView, stage));
        LinearLayout headerLayout = new LinearLayout(activity);
        RelativeLayout titleLayout = new RelativeLayout(activity);
        TextView title = new TextView(activity);
        title.setText(stageData.stageNames[stage] + " RANKING");
        title.setTextColor(Color.rgb(255, 255, 0));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22.0F * canvas.scale);
        title.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
        int titleTop;
        if (game.isPortrait) {
            titleTop = 5;
        } else {
            titleTop = 0;
        }
        // The title top comes to 25 in portrait and 20 in landscape, in design units before
        // scaling.
        titleTop += 20;
        title.setPadding(0, (int) (titleTop * canvas.scale), 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(title, params);
        headerLayout.addView(titleLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50.0F * canvas.scale)));
        // Text size table handed to the row adapter.
        int[][] textSizes = {{18, 22, 13, 25}, {15, 20, 13, 22}, {12, 16, 10, 18}};
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setScrollingCacheEnabled(false);
        // A transparent cache hint and no scrolling cache keep the GL drawing behind the list
        // visible while it scrolls.
        listView.setCacheColorHint(Color.TRANSPARENT);
        // The adapter is kept in rankAdapter; clearStageViews sets it back to null.
        listView.setAdapter(rankAdapter = new ScoreRowAdapter(this, stage, headerLayout, activity, textSizes));
        stageLayouts[stage].addView(listView);
    }

    /**
     * Rebuilds the list, then raises the ad views above the newly added layout and updates the
     * arrows. This is skipped until createAdViews has built them.
     */
    void refreshLayout() {
        buildRankList();
        if (adBackImage != null && overlayLayer != null && prButtons[0] != null && prButtons[1] != null) {
            bringAdViewsToFront();
            updateArrowAlpha(currentStage);
        }
    }

    void createAdViews() {
        Context appContext = game.activity.getApplicationContext();
        adBackImage = new ImageView(game.activity);
        int identifier = appContext.getResources().getIdentifier("ad_back", "drawable", appContext.getPackageName());
        adBackImage.setImageResource(identifier);
        // Centres a 480-unit-wide image by starting 240 units left of the game centre.
        int paddingLeft = (int) ((GameManager.gameWidth / 2 + canvas.marginX - 240.0F) * canvas.scale);
        int offsetY;
        if (game.isLandscape) {
            offsetY = -44;
        } else {
            offsetY = -16;
        }
        // Vertical offset is 36 in landscape (-44 + 80) and 64 in portrait (-16 + 80) design
        // units.
        offsetY += 80;
        adBackImage.setPadding(paddingLeft, (int) ((offsetY + canvas.marginY - GameManager.viewMarginY) * canvas.scale), 0, 0);
        adBackImage.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        // Dividing by density removes it from the matrix so the image follows the viewport scale;
        // 0.5 draws it at half size.
        matrix.preScale(0.5F * game.viewport.scale / game.density, 0.5F * game.viewport.scale / game.density);
        adBackImage.setImageMatrix(matrix);
        game.rootLayout.addView(adBackImage);
        adBackImage2 = new ImageView(game.activity);
        adBackImage2.setImageResource(appContext.getResources().getIdentifier("ad_back2", "drawable", appContext.getPackageName()));
        adBackImage2.setLayoutParams(new FrameLayout.LayoutParams((int) (960.0F * canvas.scale / 2.0F), (int) (106.0F * canvas.scale / 2.0F)));
        adBackImage2.setPadding((int) ((GameManager.gameWidth / 2 - 240) * canvas.scale), 0, 0, 0);
        adBackImage2.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix adBack2Matrix = new Matrix();
        adBack2Matrix.preScale(0.5F * game.viewport.scale / game.density, 0.5F * game.viewport.scale / game.density);
        adBackImage2.setImageMatrix(adBack2Matrix);
        float buttonScale;
        // Portrait buttons are drawn at 70% size.
        if (game.isPortrait) {
            buttonScale = 0.7F;
        } else {
            buttonScale = 1.0F;
        }
        for (int i = 0; i < 2; i++) {
            int buttonY;
            if (game.isLandscape) {
                buttonY = 140;
            } else {
                buttonY = 200;
            }
            prButtons[i] = new FrameLayout(appContext);
            // The left button gets a large right padding and the right button a matching left
            // padding, so each sits against its own side with about 10 units of gap.
            if (i == 0) {
                prButtons[i].setPadding((int) (canvas.marginX * canvas.scale), (int) ((buttonY + canvas.marginY) * canvas.scale),
                        (int) ((GameManager.gameWidth + canvas.marginX * 2.0F - 109.0F * buttonScale / 2.0F - 10.0F - canvas.marginX) * canvas.scale), 0);
            } else {
                prButtons[i].setPadding((int) ((GameManager.gameWidth + canvas.marginX * 2.0F - 109.0F * buttonScale / 2.0F - 10.0F - canvas.marginX) * canvas.scale),
                        (int) ((buttonY + canvas.marginY) * canvas.scale), (int) (canvas.marginX * canvas.scale), 0);
            }
            ImageView label = new ImageView(game.activity);
            label.setImageResource(appContext.getResources().getIdentifier("ad_pr", "drawable", appContext.getPackageName()));
            // The label sits 10 units in on the left button and 30 on the right, and 42 units
            // (84/2) down, all times buttonScale.
            label.setPadding((int) ((i == 0 ? 10 : 30) * buttonScale * canvas.scale), (int) (84.0F * buttonScale * canvas.scale / 2.0F), 0, 0);
            label.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix labelMatrix = new Matrix();
            labelMatrix.preScale(0.5F * buttonScale * game.viewport.scale / game.density, 0.5F * buttonScale * game.viewport.scale / game.density);
            label.setImageMatrix(labelMatrix);
            label.setAlpha(170);
            ImageView button = new ImageView(game.activity);
            button.setImageResource(appContext.getResources().getIdentifier("ad_button", "drawable", appContext.getPackageName()));
            button.setLayoutParams(new FrameLayout.LayoutParams((int) (109.0F * buttonScale * canvas.scale), (int) (114.0F * buttonScale * canvas.scale)));
            if (i == 1) {
                button.setPadding((int) (10.0F * canvas.scale), 0, 0, 0);
            }
            button.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix buttonMatrix = new Matrix();
            if (i == 0) {
                buttonMatrix.preScale(0.4F * buttonScale * game.viewport.scale / game.density, 0.4F * buttonScale * game.viewport.scale / game.density);
            } else {
                // mirrored arrow for the right-hand button
                buttonMatrix.setScale(-0.4F * buttonScale * game.viewport.scale / game.density, 0.4F * buttonScale * game.viewport.scale / game.density);
                // Flipping with a negative x scale draws the image to the left of its origin; this
                // shift moves it back into the view's bounds.
                buttonMatrix.postTranslate(109.0F * buttonScale / 2.0F * game.viewport.scale, 0.0F);
            }
            button.setAlpha(170);
            button.setImageMatrix(buttonMatrix);
            prButtons[i].addView(button);
            prButtons[i].addView(label);
            game.rootLayout.addView(prButtons[i]);
            // Pulses from 80% to full size around a point inside the button. One animation object
            // is shared by button and label so both pulse in step.
            ScaleAnimation animation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, 109.0F * buttonScale * canvas.scale * 0.4F,
                    114.0F * buttonScale * canvas.scale / 4.0F);
            animation.setDuration(800L);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            button.startAnimation(animation);
            label.startAnimation(animation);
            button.setClickable(true);
            // The second argument is i * 2 - 1: -1 for the left button, +1 for the right.
            button.setOnClickListener(new PageButtonListener(this, i * 2 - 1));
        }
        overlayLayer = new FrameLayout(game.activity);
        if (game.isLandscape) {
            // Places the back button near the right edge. Landscape leaves extra room to the right
            // than portrait does.
            overlayLayer.setPadding((int) ((GameManager.gameWidth + canvas.marginX * 2.0F - 21.6F - 5.0F - canvas.marginX - 10.0F - 20.0F) * canvas.scale),
                    (int) ((10.0F + canvas.marginY - GameManager.viewMarginY) * game.viewport.scale), 0, 0);
        } else {
            overlayLayer.setPadding((int) ((GameManager.gameWidth + canvas.marginX * 2.0F - 32.4F - 10.0F - canvas.marginX) * canvas.scale),
                    (int) ((10.0F + canvas.marginY - GameManager.viewMarginY) * game.viewport.scale), 0, 0);
        }
        ImageView backButton = new ImageView(game.activity);
        backButton.setImageResource(appContext.getResources().getIdentifier("ad_backbutton", "drawable", appContext.getPackageName()));
        backButton.setAlpha(200);
        backButton.setLayoutParams(new FrameLayout.LayoutParams((int) (60.0F * canvas.scale), (int) (60.0F * canvas.scale)));
        backButton.setScaleType(ImageView.ScaleType.MATRIX);
        backButton.setPadding((int) (20.0F * canvas.scale), 0, 0, 0);
        Matrix backButtonMatrix = new Matrix();
        backButtonMatrix.preScale(0.6F * game.viewport.scale / game.density, 0.6F * game.viewport.scale / game.density);
        backButton.setImageMatrix(backButtonMatrix);
        // Same pulse as the page buttons: 800 ms, reversing, repeating forever.
        ScaleAnimation animation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, 54.0F * canvas.scale * 0.6F, 54.0F * canvas.scale / 4.0F);
        animation.setDuration(800L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        backButton.startAnimation(animation);
        overlayLayer.addView(backButton);
        game.rootLayout.addView(overlayLayer);
        backButton.setClickable(true);
        backButton.setOnClickListener(new BackButtonListener(this));
        // Raises everything above any layout added before, then sets arrow visibility for the
        // current stage.
        bringAdViewsToFront();
        updateArrowAlpha(currentStage);
    }

    public void drawFingerHint() {
        // Drawn only when the sprite loaded, the hint is on, and pointer 0 has at least one
        // recorded point.
        if ((fingerSprite != null) && (fingerVisible) && (game.touchPaths[0].size() != 0)) {
            // Resets design size, offset and colour, since other drawing may have left the shared
            // canvas in another state.
            canvas.setDesignSize(0, 0, 100, 100);
            canvas.setOffset(0, 0);
            canvas.setColor(255, 255, 255, 255);
            // Draws at the latest touch point moved 20 units up and left, at half the source size:
            // 665x579 gives 332x289 after integer division.
            canvas.drawGlyphRaw(fingerSprite, ((PointI) game.touchPaths[0].get(game.touchPaths[0].size() - 1)).posX - 20, ((PointI) game.touchPaths[0].get(game.touchPaths[0].size() - 1)).posY - 20, fingerRect[2] / 2, fingerRect[3] / 2, fingerRect[0], fingerRect[1], fingerRect[2], fingerRect[3]);
        }
    }

    public void clearPendingTasks() {
        // Iterating over a copy lets each entry be removed from the shared list during the loop
        // without a ConcurrentModificationException. Null entries are removed without being
        // handled.
        for (TouchEvent task : new ArrayList<TouchEvent>(GameManager.pendingTouches)) {
            if (task != null) {
                game.handleTouchPath(task);
            }
            GameManager.pendingTouches.remove(task);
        }
    }

    void clearStageViews() {
        // A bannerYOverride of -1 means no override, so the stage's bannerY is used.
        if (stageData.bannerYOverride == -1.0F) {
            adManager.setBannerY(0, stageData.bannerY);
        } else {
            adManager.setBannerY(0, stageData.bannerYOverride);
        }
        // Uses visibleRankCount and adSlotIds from the last built list; both have to be read
        // before visibleRankCount is reset below.
        for (int i = 0; i < visibleRankCount; i++) {
            adManager.removeAdSlot(adSlotIds[i]);
        }
        // Detaches and drops every stage's layout and row list, not only the current one, so the
        // next buildRankList starts from scratch.
        for (int i = 0; i < stageLayouts.length; i++) {
            if (stageLayouts[i] != null) {
                stageLayouts[i].removeAllViews();
                if (stageLayouts[i].getParent() != null) {
                    ((FrameLayout) stageLayouts[i].getParent()).removeView(stageLayouts[i]);
                }
                stageLayouts[i] = null;
                rankAdapter = null;
            }
            if (rankEntries[i] != null) {
                rankEntries[i] = null;
            }
        }
        if (adBackImage != null) {
            game.rootLayout.removeView(adBackImage);
            adBackImage = null;
        }
        for (int i = 0; i < 2; i++) {
            if (prButtons[i] != null) {
                // Animations are cleared before removal because the button and label share one
                // repeating animation.
                prButtons[i].getChildAt(0).clearAnimation();
                prButtons[i].getChildAt(1).clearAnimation();
                prButtons[i].removeAllViews();
                game.rootLayout.removeView(prButtons[i]);
                prButtons[i] = null;
            }
        }
        if (overlayLayer != null) {
            overlayLayer.removeAllViews();
            game.rootLayout.removeView(overlayLayer);
            overlayLayer = null;
        }
        // Resets list state so a later list starts at the top with no stage step pending.
        visibleRankCount = 0;
        scrollOffset = 0.0F;
        rankOffset = 0;
    }

    /**
     * Runs from drawFrame when exitPending is set, so it executes where drawing happens; view
     * removal is posted to the UI thread.
     */
    public void endStage() {
        effectPlayer.play(clickSoundId);
        adManager.restoreLayout();
        game.adManager.setPaused(false);
        canvas.clearCache();
        // Deletes every texture in the banner set and drops its loadTasks entry.
        unloadSprites(bannerSprites);
        exitPending = false;
        inputEnabled = false;
        // A valid rank needs ranks ≥ 0 and a positive total. In that case the rank card takes the
        // result along with shouldSave; otherwise state is saved here.
        if (ranks[stageIndex] >= 0 && rankTotals[stageIndex] > 0) {
            rankCard.setCardResult(ranks[stageIndex], rankTotals[stageIndex], scores[stageIndex], stageIndex, shouldSave);
        } else {
            if (shouldSave) {
                appHelper.saveState();
            }
            if (adManager.asyncEnabled) {
                // The ad send runs on its own thread so it does not hold up the frame.
                new Thread(new AdSendTask(this)).start();
            }
            game.adManager.onRankingClosed();
        }
        game.activity.runOnUiThread(new ClearViewsTask(this));
        // Resets the shared text size changed by drawFrame.
        canvas.textSize = 20;
    }

    /**
     * Deletes every texture in the set and removes the set's entry from loadTasks.
     */
    public void unloadSprites(Texture[] textureSet) {
        updateSprites(-1, textureSet, -1);
    }

    public void drawFrame() {
        // Example: stages with positive scores and link values 0 and 2 give unlockedStages 3.
        if (frameCounter == 0) {
            for (int i = 0; i < stageData.stageCount; i++) {
                if ((scores[i] > 0) && (unlockedStages < stageData.stageLinks[i] + 1)) {
                    unlockedStages = stageData.stageLinks[i] + 1;
                }
            }
        }
        // Exit is handled before drawing, and the rest of this frame is skipped.
        if (exitPending) {
            endStage();
            return;
        }
        GameManager.gl11.glClear(GL10.GL_COLOR_BUFFER_BIT);
        GameManager.gl11.glEnable(GL10.GL_TEXTURE_2D);
        canvas.setColor(0, 0, 0, 255);
        // Fills 100 units past each edge of the view so margins show black.
        canvas.drawFilledRect(-100 - GameManager.viewMarginX, -100 - GameManager.viewMarginY, GameManager.viewWidth + 200, GameManager.viewHeight + 200);
        // Locked stages and a negative currentStage show only the black fill.
        if ((currentStage < 0) || (stageData.stageLinks[currentStage] >= unlockedStages)) {
            return;
        }
        // The first three frames after a reset are black. On frame 1 the pending action is taken
        // and cleared, then handed to RefreshTask, so it is used once.
        if (++frameCounter < 4) {
            if (frameCounter == 1) {
                int tmpAction = pendingAction;
                pendingAction = 0;
                game.activity.runOnUiThread(new RefreshTask(this, tmpAction));
            }
            canvas.setColor(0, 0, 0, 255);
            canvas.drawFilledRect(0, 0, GameManager.gameWidth, GameManager.gameHeight);
            return;
        } else if (moveRequest == 1) {
            // The step is applied to the current stage's link value, and if the result is a valid
            // index, stageLinks at that index becomes the new stage. Out-of-range steps leave the
            // stage unchanged.
            if ((stageData.stageLinks[currentStage] + rankOffset >= 0) && (stageData.stageLinks[currentStage] + rankOffset < stageData.stageLinks.length)) {
                currentStage = stageData.stageLinks[stageData.stageLinks[currentStage] + rankOffset];
            }
            if ((currentStage >= 0) && (stageData.stageLinks[currentStage] < unlockedStages)) {
                // An unloaded ranking is requested. An already loaded one sets pendingAction to 1,
                // so a reset is posted below on this same frame.
                if (!appHelper.rankingLoaded[currentStage]) {
                    appHelper.loadRanking(currentStage, shouldSave, true);
                } else {
                    pendingAction = 1;
                }
            }
            moveRequest = 0;
        }
        // Moving to 2 before posting keeps the reset from being posted again on later frames.
        if (pendingAction == 1) {
            pendingAction = 2;
            game.activity.runOnUiThread(new ResetTask(this));
        }
        if (pendingAction != 2) {
            canvas.setOffset(0, -GameManager.viewMarginY);
            canvas.setColor(255, 255, 255, 255);
            // The list's top edge in design units, the same value buildRankList uses as its top
            // padding.
            int maxScrollY = (int) ((game.isLandscape ? 112.0F + canvas.marginY - GameManager.viewMarginY : 144.0F + canvas.marginY - GameManager.viewMarginY));
            cursorRow = 1;
            scrollY = maxScrollY + scrollOffset;
            float rowScale;

            // Row backgrounds run from the list top plus scroll offset down to the view bottom,
            // one sprite-1 height (29 units) at a time.
            while (scrollY < GameManager.viewHeight) {
                // Rows more than 60 units above the list top are skipped.
                if (maxScrollY - 60 < scrollY) {
                    // Scales the 126-unit half-sprite to half the game width. A gameWidth of 480
                    // gives 240/126 ≈ 1.905, so each half is 240 wide.
                    rowScale = (float) (GameManager.gameWidth / 2) * 1 / (spriteRects[0][1][2] / 2);
                    // The right half is drawn with orientation 2 and the left with 0, so one
                    // half-width sprite covers the full row.
                    canvas.setOrientation(2);
                    drawSprite(0, cursorRow, (spriteRects[0][1][2] / 2) * rowScale, scrollY, (spriteRects[0][1][2] / 2) * rowScale);
                    canvas.setOrientation(0);
                    drawSprite(0, cursorRow, 0, scrollY, (spriteRects[0][1][2] / 2) * rowScale);
                }
                if (rankEntries[currentStage] != null) {
                    for (int slotIndex = 0; slotIndex < visibleRankCount; slotIndex++) {
                        if ((rankEntries[currentStage][rankSlots[slotIndex]] == null) || (rankEntries[currentStage][rankSlots[slotIndex]].height == 0)) {
                            continue;
                        }
                        // Once an ad row's top (list top + scroll + top) is above the bottom of
                        // the current background row, later rows use sprite 2 + slotIndex.
                        if (maxScrollY + scrollOffset + rankEntries[currentStage][rankSlots[slotIndex]].top < scrollY + (spriteRects[0][1][3] / 2)) {
                            cursorRow = 2 + slotIndex;
                        }
                    }
                }
                scrollY += (spriteRects[0][1][3] / 2);
            }
            for (int slotIndex = 0; slotIndex < visibleRankCount; slotIndex++) {
                // Bands are skipped for missing or zero-height ad rows and for rows scrolled more
                // than 20 units above the list top.
                if ((rankEntries[currentStage] == null) || (rankEntries[currentStage][rankSlots[slotIndex]] == null) || (rankEntries[currentStage][rankSlots[slotIndex]].height == 0) || (scrollOffset + rankEntries[currentStage][rankSlots[slotIndex]].top < -20.0F)) {
                    continue;
                }
                rowScale = (float) (GameManager.gameWidth / 2) * 1 / (spriteRects[0][1][2] / 2);
                if (game.isLandscape) {
                    canvas.setOrientation(1);
                    // Sprite 5 is drawn twice around each ad row, once flipped above it and once
                    // below it, at twice the half-row width. Landscape centres it on sprite 6's
                    // width, while portrait starts at x 0 with taller bands.
                    drawSpriteRect(0, 5, GameManager.gameWidth / 2 - spriteRects[0][6][2] / 2, maxScrollY + scrollOffset + rankEntries[currentStage][rankSlots[slotIndex]].top - 24.0F - 20.0F, 2.0F * ((spriteRects[0][1][2] / 2) * rowScale), 10.0F + spriteRects[0][1][3] / 2 * rowScale);
                    canvas.setOrientation(0);
                    drawSpriteRect(0, 5, GameManager.gameWidth / 2 - spriteRects[0][6][2] / 2, maxScrollY + scrollOffset + rankEntries[currentStage][rankSlots[slotIndex]].top + 50.0F - 10.0F - 20.0F, 2.0F * ((spriteRects[0][1][2] / 2) * rowScale), 10.0F + spriteRects[0][1][3] / 2 * rowScale);
                } else {
                    canvas.setOrientation(1);
                    drawSpriteRect(0, 5, 0, maxScrollY + scrollOffset + rankEntries[currentStage][rankSlots[slotIndex]].top - 24.0F - 25.0F, (spriteRects[0][1][2] / 2) * rowScale * 2.0F, spriteRects[0][1][3] / 2 * rowScale + 50.0F);
                    canvas.setOrientation(0);
                    drawSpriteRect(0, 5, 0, maxScrollY + scrollOffset + rankEntries[currentStage][rankSlots[slotIndex]].top + 50.0F - 25.0F, (spriteRects[0][1][2] / 2) * rowScale * 2.0F, spriteRects[0][1][3] / 2 * rowScale + 50.0F);
                }
            }
            canvas.setColor(255, 255, 255, 255);
            // Header tiles: 4 rows in landscape and 5 in portrait, each two sprite-0 halves with
            // the odd column drawn with orientation 2.
            for (int panelIndex = 0; panelIndex < (game.isLandscape ? 4 : 5) * 2; panelIndex++) {
                rowScale = (float) (GameManager.gameWidth / 2) * 1 / (spriteRects[0][1][2] / 2);
                if (panelIndex % 2 == 1) {
                    canvas.setOrientation(2);
                } else {
                    canvas.setOrientation(0);
                }
                drawSprite(0, 0, panelIndex % 2 * spriteRects[0][0][2] / 2 * rowScale, panelIndex / 2 * spriteRects[0][0][3] / 2, (spriteRects[0][1][2] / 2) * rowScale);
            }
            canvas.setOrientation(0);
            canvas.setColor(255, 255, 255, 150);
            // Top bar at alpha 150, over the list rows.
            drawSprite(0, 5, 0, 0, GameManager.gameWidth);

            canvas.setColor(255, 255, 255, 255);
            // The bottom bar is drawn with its own design size and orientation 1, then the
            // defaults are restored.
            canvas.setDesignSize(0, GameManager.viewHeight - GameManager.viewMarginY, 100, 200);
            canvas.setOrientation(1);
            drawSprite(0, 5, 0, GameManager.viewHeight - spriteRects[0][5][3] / 2 + 5, GameManager.gameWidth);
            canvas.setOrientation(0);
            canvas.setDesignSize(0, 0, 100, 100);
            canvas.setOffset(0, (game.isLandscape ? 2 : 4) + -GameManager.viewMarginY);
            // Score panel is 400x54 in landscape and 270x75 in portrait, with yellow 1-unit
            // borders and a divider line at y 29.
            int panelWidth = game.isLandscape ? 400 : 270;
            canvas.setColor(0, 0, 0, 105);
            canvas.drawFilledRect(GameManager.gameWidth / 2 - panelWidth / 2, 0, panelWidth, game.isLandscape ? 54 : 75);
            canvas.setColor(255, 255, 0, 255);
            canvas.drawFilledRect(GameManager.gameWidth / 2 - panelWidth / 2, 0, panelWidth, 1);
            canvas.drawFilledRect(GameManager.gameWidth / 2 - panelWidth / 2, 0, 1, 30);
            canvas.drawFilledRect(GameManager.gameWidth / 2 - panelWidth / 2, 30 - 1, panelWidth, 1);
            canvas.drawFilledRect(GameManager.gameWidth / 2 - panelWidth / 2 + panelWidth - 1, 0, 1, 30);
            canvas.drawFilledRect(GameManager.gameWidth / 2 - panelWidth / 2, 30 - 1, panelWidth, 1);
            canvas.drawFilledRect(GameManager.gameWidth / 2 - panelWidth / 2, 30 - 1, 1, (game.isLandscape ? 54 : 75) - 30 + 1);
            canvas.drawFilledRect(GameManager.gameWidth / 2 - panelWidth / 2, (game.isLandscape ? 54 : 75) - 1, panelWidth, 1);
            canvas.drawFilledRect(panelWidth + (GameManager.gameWidth / 2 - panelWidth / 2) - 1, 30 - 1, 1, (game.isLandscape ? 54 : 75) - 30 + 1);
            if (ranks[currentStage] >= 0) {
                canvas.textSize = 20;
                canvas.setColor(255, 255, 0, 255);
                canvas.typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
                int alignRight = (game.isLandscape ? 40 : 25);
                // drawText returns the end x, so "/total" and " RANK" follow the rank number in
                // order.
                float outRank = canvas.drawText("" + ranks[currentStage], alignRight + 5, 5);
                canvas.textSize = 15;
                canvas.setColor(255, 255, 0, 155);
                outRank = canvas.drawText("/" + rankTotals[currentStage], outRank, 10);
                canvas.drawText(" RANK", outRank, 10);
                canvas.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                canvas.setColor(255, 255, 0, 255);
                // Drawn at y -200 only to get the end x. Because the number starts at x 0,
                // labelEnd is the width of number plus label.
                float labelEnd = canvas.drawText(GameManager.isJapanese ? stageData.japaneseLabel : stageData.englishLabel, canvas.drawNumber(scores[currentStage], 0, -200), -200);
                // Starting the number at (440 or 295) - labelEnd - 6 makes number and label end 6
                // units before that edge, which right-aligns them.
                outRank = canvas.drawNumber(scores[currentStage], (game.isLandscape ? 440 : 295) - labelEnd - 6, game.isLandscape ? 5 : 55);
                canvas.drawText(GameManager.isJapanese ? stageData.japaneseLabel : stageData.englishLabel, outRank, game.isLandscape ? 10 : 58);
                int encoreWidth = (game.isLandscape ? 400 : 270) - 40;
                canvas.setColor(255, 255, 255, 155);
                canvas.drawFilledRect(GameManager.gameWidth / 2 - encoreWidth / 2, 31, encoreWidth, 22);
                canvas.setColor(0, 0, 0, 255);
                canvas.drawRectOutline(GameManager.gameWidth / 2 - encoreWidth / 2, 31, encoreWidth, 22);
                canvas.setColor(0, 0, 0, 255);
                // An empty name shows a grey centred prompt instead.
                if (game.userName.length() != 0) {
                    canvas.drawText(game.userName, GameManager.gameWidth / 2 - encoreWidth / 2 + 10, 35);
                } else {
                    canvas.setColor(0, 0, 0, 120);
                    canvas.drawTextMode(GameManager.isJapanese ? "ここに名前を入力してください" : GameManager.isKorean ? "터치해서 자기 이름을 입력" : "touch here and imput your name", GameManager.gameWidth / 2, 35, 1);
                }
            }
            canvas.setOffset(0, -GameManager.viewMarginY);
            // The failure message shows only after loading stops with a failure, not while a retry
            // is in progress.
            if ((appHelper.rankingFailed[currentStage]) && (!appHelper.rankingLoading[currentStage])) {
                canvas.setColor(0, 0, 0, 200);
                canvas.drawFilledRect(0, 160, GameManager.gameWidth, 50);
                canvas.setColor(255, 255, 255, 255);
                if (game.isLandscape) {
                    if (GameManager.isJapanese) {
                        canvas.drawTextMode("データ取得に失敗しました", GameManager.gameWidth / 2, 170, 1);
                    } else if (GameManager.isKorean) {
                        canvas.drawTextMode("데이터 취득에 실패하였습니다", GameManager.gameWidth / 2, 170, 1);
                    } else {
                        canvas.drawTextMode("cannot conect network", GameManager.gameWidth / 2, 170, 1);
                    }
                    canvas.setColor(0, 0, 0, 155);
                    if (GameManager.isJapanese) {
                        canvas.drawTextMode("申し訳ございません", GameManager.gameWidth / 2, 220, 1);
                        canvas.drawTextMode("しばらく時間をあけてお試しください", GameManager.gameWidth / 2, 240, 1);
                    }
                } else {
                    if (GameManager.isJapanese) {
                        canvas.drawTextMode("データ取得に失敗しました", GameManager.gameWidth / 2, 170, 1);
                    } else if (GameManager.isKorean) {
                        canvas.drawTextMode("데이터 취득에 실패하였습니다", GameManager.gameWidth / 2, 170, 1);
                    } else {
                        canvas.drawTextMode("cannot conect network", GameManager.gameWidth / 2, 170, 1);
                    }
                    canvas.setColor(0, 0, 0, 155);
                    if (GameManager.isJapanese) {
                        canvas.drawTextMode("申し訳ございません", GameManager.gameWidth / 2, 220, 1);
                        canvas.drawTextMode("しばらく時間をあけて", GameManager.gameWidth / 2, 240, 1);
                        canvas.drawTextMode("お試しください", GameManager.gameWidth / 2, 270, 1);
                    }
                }
            }
            // Leaves the canvas offset at zero for later drawing.
            canvas.setOffset(0, 0);
        } else {
            // While a reset is pending (pendingAction 2), the frame is plain black.
            canvas.setColor(0, 0, 0, 255);
            canvas.drawFilledRect(0, 0, GameManager.gameWidth, GameManager.gameHeight);
        }
    }

    public void drawIntro() {
        // The splash length is written for 30 fps and scaled by frameRate: 60 fps gives 2, so 60
        // frames become 120.
        float multiplier = stageData.frameRate / 30.0F;
        // Setup runs when there is no banner and the countdown is negative, as in the initial -1
        // state.
        if ((opBanner == null) && (introFrames < 0)) {
            Context appContext = game.activity.getApplicationContext();
            introFrames = (int) (60.0F * multiplier);
            if (stageData.useBigLogo) {
                // With the big logo, the splash is shortened to 12 frames at 30 fps.
                introFrames = (int) (12.0F * multiplier);
                if (Texture.imageExists(appContext, "biglogo")) {
                    bigLogo = new Texture(canvas, appContext, "biglogo");
                }
            }
            opBanner = new Texture(canvas, appContext, "op_jp");
            // The sound is loaded under id 99999, which is the id played when logoFrame reaches 7.
            effectPlayer.loadSe("bevil_wink", 99999);
            rankCard.reset();
            adManager.startAds();
            // The finger hint is enabled only if a "finger" drawable exists in the package.
            if (appContext.getResources().getIdentifier("finger", "drawable", appContext.getPackageName()) != 0) {
                fingerSprite = new Texture(canvas, appContext, "finger");
                fingerVisible = true;
            } else {
                fingerSprite = null;
            }
        }
        introFrames--;
        GameManager.gl11.glClear(GL10.GL_COLOR_BUFFER_BIT);
        GameManager.gl11.glEnable(GL10.GL_TEXTURE_2D);
        if (introFrames > 0) {
            canvas.setColor(255, 255, 255, 255);
            canvas.drawFilledRect(0, 0, GameManager.gameWidth, GameManager.gameHeight);
            // Counts down from 10 × multiplier. At 30 fps the blink overlay shows at values 6, 5,
            // -4 and -5, and the sound plays at 7.
            int logoFrame = (int) (introFrames - 50.0F * multiplier);
            DebugLog.log("tmp", logoFrame);
            if (game.isLandscape) {
                canvas.drawGlyphRaw(opBanner, 107.5F, 123.5F, 256.0F, 72.5F, 0, 0, 512, 145);
                if (((logoFrame == 6) || (logoFrame == 5)) || ((logoFrame == -4) || (logoFrame == -5))) {
                    canvas.drawGlyphRaw(opBanner, 107.5F, 123.5F, 65.0F, 72.0F, 0, 246, 130, 144);
                }
                canvas.drawGlyphRaw(opBanner, 187.0F, 293.0F, 114.0F, 10.5F, 1, 225, 228, 21);
            } else {
                canvas.drawGlyphRaw(opBanner, 27.5F, 203.5F, 256.0F, 72.5F, 0, 0, 512, 145);
                if (((logoFrame == 6) || (logoFrame == 5)) || ((logoFrame == -4) || (logoFrame == -5))) {
                    canvas.drawGlyphRaw(opBanner, 27.5F, 203.5F, 65.0F, 72.0F, 0, 246, 130, 144);
                }
                canvas.drawGlyphRaw(opBanner, 107.5F, 454.0F, 114.0F, 10.5F, 1, 225, 228, 21);
            }
            if (logoFrame == 7) {
                effectPlayer.play(99999);
            }
            canvas.drawGlyphRaw(opBanner, GameManager.gameWidth / 2 - 55 - 5, GameManager.gameHeight / 2 - 94 + 80, 205.0F, 39.0F, 1, 146, 410, 78);
            int currentFrame = introFrames - 1;
            // Fade to black over the last 10 × multiplier frames: alpha = 255 -
            // sin(step·π/20/multiplier)·255. At 30 fps, introFrames 6 gives step 5, sin(π/4) ≈
            // 0.707 and alpha ≈ 74; step 0 is fully black.
            if (currentFrame < (10.0f * multiplier)) {
                int fadeStep = (currentFrame < 0) ? 0 : currentFrame;
                float fadeAngle = fadeStep * 3.1415927f / 20.0f / multiplier;
                float fadeValue = FloatMath.sin(fadeAngle);
                canvas.setColor(0, 0, 0, (int) (255.0f - fadeValue * 255.0f));
                canvas.drawFilledRect(-GameManager.viewMarginX, -GameManager.viewMarginY, GameManager.viewWidth, GameManager.viewHeight);
            }
            // The intro counts as done almost at once, about one frame after setup.
            if ((introFrames < (59.0f * multiplier)) && (!introDone)) {
                markIntroDone();
            }
        } else {
            if (!introDone) {
                markIntroDone();
            }
            // When the countdown ends: pause ads, mark the splash as over, free the banner,
            // request title ad data and load the card button.
            adManager.pauseAds();
            introRunning = false;
            if (opBanner != null) {
                opBanner.delete();
            }
            opBanner = null;
            new AdRequestController(game).requestTitleAdData();
            cardButtonSprite = new Texture(canvas, game.activity.getApplicationContext(), "cardbutton");
        }
        // With the big logo, the whole view is covered in black and the logo centred on top, drawn
        // after everything above.
        if (stageData.useBigLogo) {
            canvas.setColor(0, 0, 0, 255);
            canvas.drawFilledRect(-GameManager.viewMarginX, -GameManager.viewMarginY, GameManager.viewWidth, GameManager.viewHeight);
            if (bigLogo != null) {
                canvas.setColor(255, 255, 255, 255);
                canvas.drawGlyph(bigLogo, -GameManager.viewMarginX + GameManager.viewWidth / 2 - bigLogo.size.width / 2, -GameManager.viewMarginY + GameManager.viewHeight / 2 - bigLogo.size.height / 2);
            }
        }
    }

    public void onRestore(HashMap controlSnapshot) {
    }

    /**
     * indexfrom is passed as the new entry's item count, and then every index of the set is
     * loaded.
     */
    public void addAndLoadSprites(Texture[] textureSet, int indexfrom, String label) {
        addSpriteSet(textureSet, indexfrom, label);
        updateSprites(1, textureSet, -1);
    }

    /**
     * No duplicate check is done, so adding the same array twice gives two entries that
     * updateSprites will both handle.
     */
    public void addSpriteSet(Texture[] textureSet, int itemCount, String label) {
        loadTasks.add(new TableInfo(this, textureSet, itemCount, label));
    }

    /**
     * Deletes one index only. Because indexfrom is not negative, the entry stays in loadTasks.
     */
    public void unloadSpritesAt(Texture[] textureSet, int indexfrom) {
        updateSprites(-1, textureSet, indexfrom);
    }

    /**
     * Creates the texture at that index if it is missing and its image exists; a negative
     * indexfrom loads the whole set.
     */
    public void loadSprites(Texture[] textureSet, int indexfrom) {
        updateSprites(1, textureSet, indexfrom);
    }

}
