/*
 * Keeps the game's progress, reward-prompt and menu state, and draws digit numbers, sprite tiles
 * and outlined text through the shared TextRenderer in canvas. The reward prompts share
 * rewardState as a step marker: checkReadyState sets it to 50, showReviewDialog to 11 and
 * showTweetDialog to 51, and each then persists through saveAll. Number drawing runs from
 * drawShadowText and drawNumber into drawNumberSpaced, which draws each digit with drawTileSized
 * from one of three sprite tables chosen by textureIndex. scrollToRank refreshes unlocks and the
 * item list before it picks a scroll offset and redraws. The collaborator fields (game, canvas,
 * dataStore, dialogs and so on) are dereferenced without null checks, so they must be set before
 * any method here runs.
 */
package jp.brironor;

import jp.obdeTia.AdManager;
import jp.obdeTia.AppHelper;
import jp.obdeTia.DebugFlags;
import jp.obdeTia.GameManager;
import jp.obdeTia.GameScreen;
import jp.obdeTia.RankCardRenderer;
import jp.obdeTia.SoundManager;
import jp.obdeTia.Texture;
import jp.obdeTia.TextRenderer;
import play_billing.purchase.AchievementFlags;

public class GameProgress {

    public static int difficulty = 0;

    /**
     * Five RGB triples with channels in 0..255.
     */
    static final int[][] colorPalette = {{140, 255, 140}, {140, 140, 255}, {255, 255, 140}, {255, 140, 255}, {140, 255, 255}};
    /**
     * Twelve values that repeat one four-step pattern, then its negation, then the pattern again.
     */
    static final float[] angleTable = {2.8f, 3.0f, 1.5f, 0, -2.8f, -3.0f, -1.5f, 0, 2.8f, 3.0f, 1.5f, 0};

    public boolean firstFrame = true;
    /**
     * Used by playSfx as a volume percentage, so 100 leaves the volume unchanged and 0 mutes it.
     */
    int fadeCount;
    public int reviewPoints, totalScore;
    public int[][] cardCounts, cardRanks;
    public CardSet[] cardSets;
    public static int currentMode, elapsedTime;
    public int menuState, hoverIndex, selectedIndex, doubleCount, rewardB, quadCount;
    public int fadeStep, slotX, hellPlayCount, gaugeValue;
    public int flagOne, flagTwo, bonusTimer, bonusCount, achieveStageA, bannerTimer;
    public int animTimer, hintIndex, animFrame;
    public int bestScore0, bestScore1, bestScore2;
    public int freeFlag, pendingScore;
    public int hitCount, missCount, cardTypeCount, autoTimer;
    public int columnCount, frameIndex, bonusMode;
    int frameTimer = 0;
    public int scrollOffset, columnSpacing, highlightY;
    public int currentRank;
    public boolean closing = false, isRetry;
    /**
     * Number of ad buttons requested by the last layoutAdButtons call: 0, 2 or 4.
     */
    int buttonCount = 0;
    public static boolean scoreDirty;

    public int unlockLevel;
    public int achieveStageB;
    public int bestScoreSnapshot;
    public int rewardState;
    public int playCount;
    int[] previousCardSnapshot = new int[3]; // 前回の状態

    public Label[] cardSlots = new Label[4];
    public float cardScale;
    int viewFlag;
    public int[] availableItems;

    public String labels[] = new String[3];
    public Texture[] buttons = new Texture[8];
    Texture[] backButton = new Texture[1];

    GameManager game;
    GameScreen dataStore;
    TextRenderer canvas;
    SoundManager soundPlayer;
    RankCardRenderer resources;
    AppHelper dialogs;
    AchievementFlags billing;
    AdManager adManager;

    void showReviewDialog() {
        // rewardState is set to 11 and saveAll runs at the end even when no dialog is shown;
        // checkReadyState refuses to move to 50 while the state is 11.
        rewardState = 11;
        // The prompt appears at most once while dialogs.messageShown stays false, and only when
        // the game is paused.
        if (!dialogs.messageShown) {
            if (game.isPaused) {
                // When freeFlag is 0, a two-button dialog is built on the UI thread and
                // messageShown is set to true. Any other value shows a plain message with the
                // score so far and leaves messageShown unchanged.
                if (freeFlag == 0) {
                    final String t0;
                    final String t1;
                    final String n0;
                    final String p0;
                    if (GameManager.isJapanese) {
                        t0 = formatText("【", labels[2], "】") + "";
                        t1 = formatText(new Object[]{"ゲームのレビューで即ゲット！\n率直なご意見をお待ちしております\n(または", labels[1], "のスコア\n", reviewPoints, "pでゲット)"}) + "";
                        p0 = "レビューする";
                        n0 = "閉じる";
                    } else if (GameManager.isKorean) {
                        t0 = formatText("【", labels[2], "】") + "";
                        t1 = formatText(new Object[]{"게임 리뷰로 즉시 GET!!\n솔직한 의견을 기다리고 있겠습니다\n(아니면　", labels[1], "의 스코어\n", reviewPoints, "p로 GET)"}) + "";
                        p0 = "리뷰를 쓴다";
                        n0 = "닫기";
                    } else {
                        t0 = formatText("[", labels[2], "]") + "";
                        t1 = formatText(new Object[]{"Write the game review to get\n[", labels[2], "]!\nYour honesty is appreciated:D\n(Or by scoring ", reviewPoints, "pts in ", labels[1], ".)"}) + "";
                        p0 = "REVIEW";
                        n0 = "CLOSE";
                    }
                    showDialog(t0, t1, n0, p0, 1);
                    dialogs.messageShown = true;
                } else {
                    final String t0;
                    final String t1;
                    // The running score shown to the player is the sum of doubleCount and rewardB.
                    int reviewed = doubleCount + rewardB;

                    if (GameManager.isJapanese) {
                        t0 = formatText("【", labels[2], "】ゲットのチャンス!!");
                        // The Japanese and Korean texts show totalScore in units of ten thousand,
                        // so 250000 is shown as 25. The English text shows the full number.
                        t1 = formatText(new Object[]{labels[1], "のスコア\n", reviewPoints, "pでゲット!!\n\n※またはトータルスコア\n", totalScore / 10000, "万でゲット\n(現在：", reviewed, "p)"});
                    } else if (GameManager.isKorean) {
                        t0 = formatText("【", labels[2], "】");
                        t1 = formatText(new Object[]{labels[1], "의　스코어\n", reviewPoints, "로 GET!!\n\n※아니면 토탈 스코어\n", totalScore / 10000, "만으로 GET\n(현재：", reviewed, "p)"});
                    } else {
                        t0 = formatText("[", labels[2], "]");
                        t1 = formatText(new Object[]{"Get by scoring\n", reviewPoints, "pts in ", labels[1], "!!\n\n※Or the total score of\n", totalScore, "pts to reveal.\n(Current:", reviewed, "pts)"});
                    }
                    dialogs.showMessage(t0, t1);
                }
                soundPlayer.play(1100);
            }
        }
        saveAll();
    }

    void showTweetDialog() {
        // State 51 marks that the tweet offer was shown, which blocks checkReadyState from moving
        // to 50 again.
        rewardState = 51;
        final String t0;
        final String t1;
        final String n0;
        final String p0;

        if (GameManager.isJapanese) {
            t0 = formatText("【", labels[2], "】GETのチャンス!!");
            n0 = formatText(new Object[]{"閉じる"});
            // A non-negative rank level for card 1 means a rank card exists, so the button offers
            // to tweet it. Otherwise the button points to the ranking instead.
            if (resources.cardRankLevels[1] >= 0) {
                t1 = formatText("【", labels[1], "】の\nランクカードツイートで即ゲット！\n\n※カード画面のTwitterから\nツイートしてみよう！");
                p0 = formatText(new Object[]{"ツイートする"});
            } else {
                t1 = formatText("【", labels[1], "】の\nランクカードツイートで即ゲット！\n\n※ランキング上位50％でカードGET!\nカード画面のTwitterから\nツイートしてみよう！");
                p0 = formatText(new Object[]{"ランキングを見る"});
            }
        } else if (GameManager.isKorean) {
            t0 = formatText("【", labels[2], "】");
            n0 = formatText(new Object[]{"닫는다"});
            if (resources.cardRankLevels[1] >= 0) {
                t1 = formatText("【", labels[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!");
                p0 = formatText(new Object[]{"트윗한다"});
            } else {
                t1 = formatText("【", labels[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!");
                p0 = formatText(new Object[]{"랭킹"});
            }
        } else {//English
            t0 = formatText("[", labels[2], "]");
            n0 = formatText(new Object[]{"cancel"});

            if (resources.cardRankLevels[1] >= 0) {
                t1 = formatText("Get by tweet with RANK CARD of [", labels[1], "]!");
                p0 = formatText(new Object[]{"tweet"});
            } else {
                t1 = formatText("Get by tweet with RANK CARD of [", labels[1], "]!");
                p0 = formatText(new Object[]{"ranking"});
            }
        }
        dialogs.showMessageBox(new Popup(this, t0, t1, n0, p0, null));
        soundPlayer.play(1100);
        // bonusMode is set to 1 every time this dialog is shown, whichever button text was chosen.
        bonusMode = 1;
        saveAll();
    }
//------------------------------------------------------------------------------------------------------

    public boolean checkReadyState() {
        // Returns true only when every condition holds. In that case rewardState also moves to 50
        // and is saved, so a true result has a side effect.
        boolean isEligible = true;

        // 現在のランク状態をコピー
        for (int i = 0; i < 3; i++) {
            // The snapshot is taken before the test, so it records the rank levels of all three
            // cards even when the check fails.
            previousCardSnapshot[i] = resources.cardRankLevels[i];
        }

        if (!(currentMode == 1 &&
                (hitCount == 0 || hitCount == 2) &&
                autoTimer < 0 &&
                (unlockLevel == 1 || bonusTimer > 0) &&
                previousCardSnapshot[1] >= 0 &&
                rewardState != 51 &&
                rewardState != 11 &&
                freeFlag == 1)) {
            isEligible = false;
        } else {
            rewardState = 50;
            saveAll();
        }

        return isEligible;
    }

    void layoutAdButtons() {
        // The count is reset first, so it stays 0 when ads are not loaded, the dialogs are not
        // ready, the view is closing, or fewer than three plays have happened with debug off.
        buttonCount = 0;
        if (!closing && adManager.isLoaded() && this.dialogs.isReady() && (playCount >= 3 || DebugFlags.enabled)) {
            // shift converts the canvas offset into screen space, so the buttons follow the canvas
            // when it is scrolled away from the origin.
            float left = 5.0f + (canvas.offsetX - GameManager.originX);
            float shift = canvas.offsetX - GameManager.originX;
            float right = GameManager.screenWidth + shift;
            float top = 105.0f + canvas.offsetY;
            if (game.isPortrait) {
                // In portrait the row sits 265 px below the vertical centre. In landscape it sits
                // 105 px from the top.
                top = GameManager.screenHeight / 2 + 260 + 5 + canvas.offsetY;
            }
            // two button rectangles on the left edge, two on the right edge
            float[][] rects = {{left, top, 60.0f, 60.0f}, {left + 15.0f + 60.0f, top, 60.0f, 60.0f},
                    {right - 5.0f - 60.0f, top, 60.0f, 60.0f}, {right - 20.0f - 2.0f * 60.0f, top, 60.0f, 60.0f}};
            // A normal result requests all four rectangles. A retry requests a count of 2, and
            // only when game.showSideButtons is set.
            if (!isRetry) {
                adManager.showButtons(rects, 4);
                buttonCount = 4;
            } else if (game.showSideButtons) {
                adManager.showButtons(rects, 2);
                buttonCount = 2;
            }
        }
    }

    public float drawShadowText(int stringIndex, float x, float y, int texColorR, int texColorG, int texColorB, int texAlpha, String format) {
        // The default digit spacing is half the width of sprite 0 in table 6.
        return drawShadowTextSpaced(stringIndex, x, y, texColorR, texColorG, texColorB, texAlpha, format, (float) (spriteRects[6][0][2] / 2));//char width half
    }

    float drawShadowTextSpaced(int stringIndex, float x, float y, int texColorR, int texColorG, int texColorB, int texAlpha, String format, float charSpacing) {

        // Two passes: a white pass with sprite base 0 at (x, y), then a pass tinted with the given
        // colour using base 12, shifted by one pixel right and down. The tinted pass is drawn
        // last, so it sits on top.
        canvas.setColor(255, 255, 255, texAlpha);
        canvas.setBlendMode(1);
        drawNumberSpaced(0, 6, 0, stringIndex, x, y, format, charSpacing);
        canvas.setBlendMode(0);
        canvas.setColor(texColorR, texColorG, texColorB, texAlpha);
        return drawNumberSpaced(0, 6, 12, stringIndex, x + 1.0f, y + 1.0f, format, charSpacing);
    }

    public float drawNumber(int textureIndex, int mode, int texIndex, int stringIndex, float x, float y, String format) {
        // Spacing comes from spriteRectsAlt for textureIndex 1 and from spriteRects for every
        // other index, including 2.
        return textureIndex == 1 ? drawNumberSpaced(textureIndex, mode, texIndex, stringIndex, x, y, format, (float) (spriteRectsAlt[mode][texIndex][2] / 2)) : drawNumberSpaced(textureIndex, mode, texIndex, stringIndex, x, y, format, (float) (spriteRects[mode][texIndex][2] / 2));
    }

    /**
     * Draws from the least significant digit. Digit sprites must be ten consecutive entries
     * starting at texIndex, because sprite texIndex + value % 10 is used.
     */
    public float drawNumberSpaced(int textureIndex, int mode, int texIndex, int value, float x, float y, String format, float charWidth) {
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
                drawTileSized(textureIndex, mode, texIndex + value % 10, x + offset, y, (float) (spriteRects[mode][texIndex][2] / 2), (float) (spriteRects[mode][texIndex][3] / 2));
            }
            if (textureIndex == 1) {
                drawTileSized(textureIndex, mode, texIndex + value % 10, x + offset, y, (float) (spriteRectsAlt[mode][texIndex][2] / 2), (float) (spriteRectsAlt[mode][texIndex][3] / 2));
            }
            if (textureIndex == 2) {
                drawTileSized(textureIndex, mode, texIndex + value % 10, x + offset, y, (float) (dataStore.getSpriteSlot(mode, texIndex, 2) / 2), (float) (dataStore.getSpriteSlot(mode, texIndex, 3) / 2));
            }

            ++i;
            // Integer division drops the digit that was just drawn. The loop runs once per
            // character of the original decimal string.
            value /= 10;
        }

        // The draw width is chained by textureIndex: the spriteRects half-width for 0, the
        // spriteRectsAlt half-width for 1, or the dataStore slot half-width for 2.
        int width0 = textureIndex == 0 ? spriteRects[mode][texIndex][2] / 2 : 0;
        int width1 = textureIndex == 1 ? spriteRectsAlt[mode][texIndex][2] / 2 : width0;
        int digitWidth = textureIndex == 2 ? dataStore.getSpriteSlot(mode, texIndex, 2) / 2 : width1;

        // Format "0" returns the right edge (x plus length times charWidth). Format "1" returns
        // the left edge, since the last offset is -length times charWidth. Any other format
        // returns only the total width, without x.
        return format.equals("0") ? length * charWidth + x :
                format.equals("1") ? offset + x :
                        length * digitWidth;
    }

    String formatText(Object... args) {
        return dataStore.joinValues(args);
    }
//------------------------------------------------------------------------------------------------------

    public void drawCardCounts() {
        // This method does nothing once firstFrame is false.
        if (!firstFrame) return;
        // With difficulty 0, the horizontal scroll comes from elapsedTime. Otherwise it is a whole
        // number of screens set by currentMode.
        float offsetX = difficulty == 0 ? (float) GameProgress.elapsedTime : GameProgress.currentMode * GameManager.screenWidth;
        for (int i = 0; i < game.config.count; ++i) {
            // Each card is first moved to the far corner (twice the half-size), so cards with a
            // zero best score stay parked there.
            resources.setCardPosition(i, GameManager.halfWidth * 2.0f, GameManager.halfHeight * 2.0f, 0.0f);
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
            if (game.isPortrait) {
                y = 133;
            } else {
                y = 0;
            }
            // One extra character width is reserved beside the digits. For bestScore1 = 1234,
            // length becomes 5, and x is halfWidth minus (5 times the sprite width) / 2, minus 47,
            // minus the scroll, plus one screen width.
            length++;
            float x = GameManager.halfWidth - length * spriteRects[0][13][2] / 2 - 5.0f - 42.0f - offsetX + GameManager.screenWidth * i;
            // The final y is 137 in landscape or 270 in portrait, plus screenHeight, so the card
            // is placed one screen below.
            y += 137;
            resources.setCardPosition(i, x, y + GameManager.screenHeight, 0.0f);
        }
    }


    void resetAll(int i) {
        // Only the fields listed here take the value i. For example, hitCount, missCount,
        // scrollOffset and rewardState keep their current values.
        bestScore0 = bestScore1 = bestScore2 = menuState = unlockLevel = currentMode = hoverIndex = slotX = fadeStep = hellPlayCount = gaugeValue = flagOne = achieveStageA = achieveStageB = autoTimer = flagTwo = bonusTimer = bonusCount = bannerTimer = animTimer = hintIndex = frameIndex = columnCount = animFrame = quadCount = freeFlag = doubleCount = rewardB = bestScoreSnapshot = i;
    }

    void playSfx(int soundId, int p3) {
        // The first argument is scaled by fadeCount as a percentage. For example, 80 with
        // fadeCount 50 gives 40.
        soundPlayer.playAtVolume((float) soundId * (((float) fadeCount) / 100), p3);
    }

    void showDialog(final String title, final String message, final String n0, final String p0, final int opt) {
        // Android dialogs must be created on the UI thread, so the dialog is posted to the
        // activity instead of being built on the calling thread.
        game.activity.runOnUiThread(new ErrorRetryDialog(this, title, message, n0, p0, opt));
    }

    public void drawSprite(int textureIndex, int slot, float tx, float ty) {
        // The tile is drawn at half the slot's size (fields 2 and 3). All four slot fields are
        // passed as the source rectangle.
        canvas.drawGlyphRaw(dataStore.digitSprites[textureIndex],
                tx,
                ty,
                (float) (dataStore.getSlot(textureIndex, slot, 2) / 2),
                (float) (dataStore.getSlot(textureIndex, slot, 3) / 2),
                (float) (dataStore.getSlot(textureIndex, slot, 0)),
                (float) (dataStore.getSlot(textureIndex, slot, 1)),
                (float) (dataStore.getSlot(textureIndex, slot, 2)),
                (float) (dataStore.getSlot(textureIndex, slot, 3)));
    }

    public void drawSpriteSized(int textureIndex, int mode, float tx, float ty, float w, float h) {
        // Same as drawSprite, but the caller gives the drawn width and height instead of half the
        // slot size.
        canvas.drawGlyphRaw(dataStore.digitSprites[textureIndex],
                tx,
                ty,
                w,
                h,
                (float) (dataStore.getSlot(textureIndex, mode, 0)),
                (float) (dataStore.getSlot(textureIndex, mode, 1)),
                (float) (dataStore.getSlot(textureIndex, mode, 2)),
                (float) (dataStore.getSlot(textureIndex, mode, 3)));
    }

    public void drawTile(int textureIndex, int mode, int texIndex, float tx, float ty) {
        // Each texture source reads its half-size from its own table. An index other than 0, 1 or
        // 2 draws nothing.
        if (textureIndex == 0) {
            drawTileSized(textureIndex, mode, texIndex, tx, ty, (float) (spriteRects[mode][texIndex][2] / 2), (float) (spriteRects[mode][texIndex][3] / 2));
        }
        if (textureIndex == 1) {
            drawTileSized(textureIndex, mode, texIndex, tx, ty, (float) (spriteRectsAlt[mode][texIndex][2] / 2), (float) (spriteRectsAlt[mode][texIndex][3] / 2));
        }
        if (textureIndex == 2) {
            drawTileSized(textureIndex, mode, texIndex, tx, ty, (float) (dataStore.getSpriteSlot(mode, texIndex, 2) / 2), (float) (dataStore.getSpriteSlot(mode, texIndex, 3) / 2));
        }
    }

    public void drawTileSized(int textureIndex, int mode, int texIndex, float tx, float ty, float w, float h) {
        if (textureIndex == 0) {
            canvas.drawGlyphRaw(buttons[mode],
                    tx,
                    ty,
                    w,
                    h,
                    (float) (spriteRects[mode][texIndex][0]),
                    (float) (spriteRects[mode][texIndex][1]),
                    (float) (spriteRects[mode][texIndex][2]),
                    (float) (spriteRects[mode][texIndex][3]));
        }
        if (textureIndex == 1) {
            // backButton has a single element, so mode must be 0 on this path.
            canvas.drawGlyphRaw(backButton[mode],
                    tx,
                    ty,
                    w,
                    h,
                    (float) (spriteRectsAlt[mode][texIndex][0]),
                    (float) (spriteRectsAlt[mode][texIndex][1]),
                    (float) (spriteRectsAlt[mode][texIndex][2]),
                    (float) (spriteRectsAlt[mode][texIndex][3]));
        }
        if (textureIndex == 2) {
            // This source always draws from numberSprites[0], whatever mode is. mode only selects
            // the slot geometry.
            canvas.drawGlyphRaw(dataStore.numberSprites[0],
                    tx,
                    ty,
                    w,
                    h,
                    (float) (dataStore.getSpriteSlot(mode, texIndex, 0)),
                    (float) (dataStore.getSpriteSlot(mode, texIndex, 1)),
                    (float) (dataStore.getSpriteSlot(mode, texIndex, 2)),
                    (float) (dataStore.getSpriteSlot(mode, texIndex, 3)));
        }
    }

    public void drawTextOutline(String text, float tx, float ty, float r, float g, float b, float a, float bR, float bG, float bB, float bA) {
        // The border is three copies in the border colour, shifted by (1, 0), (0, 1) and (1, 1).
        // The main text is drawn over them at the original position.
        canvas.setColor(bR, bG, bB, bA);
        canvas.drawText(text, 1.0f + tx, 0 + ty);
        canvas.drawText(text, 0 + tx, 1.0f + ty);
        canvas.drawText(text, 1.0f + tx, 1.0f + ty);
        canvas.setColor(r, g, b, a);
        canvas.drawText(text, tx, ty);
        // The colour is reset to opaque white so that later draws are not tinted by this call.
        canvas.setColor(255, 255, 255, 255);
    }

    public void scrollToRank(String activityName, int fromFlag) {
        // Unlocks are refreshed first, so the achievement stages and the item list below see the
        // current unlockLevel.
        updateUnlocks();
        // Each stage moves from 0 to 1 only once, when its unlock level is reached. A stage
        // already past 0 is left as it is.
        if (unlockLevel >= 1 && achieveStageA == 0) achieveStageA = 1;
        if (unlockLevel >= 2 && achieveStageB == 0) achieveStageB = 1;
        listAvailableItems();

        // Ranks below 3 or from 7 up are matched directly. Ranks 3 to 6 are matched against the
        // next rank, currentRank + 1.
        if (currentRank < 3 || currentRank >= 7)
            for (int i = 0; i < game.billingManager.count; ++i) {
                selectedIndex = i;
                if (availableItems[selectedIndex] == currentRank) {
                    // A match at index 2 with columnSpacing 120 gives scrollOffset -240. If
                    // nothing matches, scrollOffset keeps its old value and selectedIndex ends on
                    // the last index.
                    scrollOffset = -selectedIndex * columnSpacing;
                    break;
                }
            }
        else for (int i = 0; i < game.billingManager.count; ++i) {
            selectedIndex = i;
            if (availableItems[selectedIndex] == currentRank + 1) {
                scrollOffset = -selectedIndex * columnSpacing;
                break;
            }
        }
        drawItem();
    }

    public void setCardSlot(int nPos, String title, int labelType, float width) {
        // Any label already at nPos is replaced. nPos must be 0 to 3, and the width is truncated
        // to an int.
        cardSlots[nPos] = null;
        cardSlots[nPos] = new Label(title, 0, (int) width, labelType);
    }
}
