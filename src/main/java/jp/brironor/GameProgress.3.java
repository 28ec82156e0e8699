/*
 * Keeps a player's progress and touch state, and saves and loads it. saveAll writes thirty-three
 * encoded integers to the "timer" file in a fixed order, and loadState reads them back in the same
 * order, so the two lists must change together. Before writing, saveAll reads the stored best
 * scores; if any is higher than the one in memory, it merges the stored state in instead of
 * overwriting it. It also copies the best scores into preferences and reports when they disagree.
 * Touch handlers decide whether a gesture was a tap, slideUp and slideDown start one scroll step,
 * and handleTweetEvent grants presents or unlocks stage two through the billing flags.
 */
package jp.brironor;

import jp.obdeTia.AdManager;
import jp.obdeTia.AppHelper;
import jp.obdeTia.DebugFlags;
import jp.obdeTia.DebugLog;
import jp.obdeTia.FlaggedDataInputStream;
import jp.obdeTia.GameManager;
import jp.obdeTia.GameScreen;
import jp.obdeTia.PlainDataOutputStream;
import jp.obdeTia.RankCardRenderer;
import jp.obdeTia.SoundManager;
import jp.obdeTia.Texture;
import jp.obdeTia.TextRenderer;
import jp.obdeTia.TouchPath;
import play_billing.purchase.AchievementFlags;

public class GameProgress
{
    public static int resetCounter;
    public static boolean scoreDirty;
    /**
     * Static counter: slideUp adds one and slideDown subtracts one, so it holds their net count
     * for every instance. It is saved as the sixth number of the save file.
     */
    public static int scrollSteps;
    /**
     * Twelve values: the first four, then the same four negated, then the first four again.
     */
    static final float[] angleTable = {
        2.8F, 3.0F, 1.5F, 0.0F, -2.8F, -3.0F, -1.5F, 0.0F, 2.8F, 3.0F,
        1.5F, 0.0F
    };
    /**
     * Static; saveScore passes presentMode == 0 to loadFlick.
     */
    public static int presentMode = 0;
    GameManager game;
    GameScreen dataStore;
    TextRenderer canvas;
    SoundManager soundPlayer;
    RankCardRenderer resources;
    AppHelper dialogs;
    AchievementFlags billing;
    /**
     * Last point set by setTouchOrigin or recordTouch; endTouch compares it with the press point.
     */
    public float touchX;
    public float touchY;
    public float startX;
    public float startY;
    /**
     * Where the current gesture began; endTouch measures tap distance from here.
     */
    public float pressX;
    public float pressY;
    public int stageIndex;
    public int stageCount;
    public int slotX;
    public int fadeStep;
    public int hellPlayCount;
    public int gaugeValue;
    public boolean isCleared;
    public boolean isOver;
    public boolean isPaused;
    public int rankA;
    public int rankB;
    public int flashTicks;
    public int doubleCount = 0;
    public int rewardB = 0;
    public int quadCount = 0;
    /**
     * Saved as the fourth number, straight after the three best scores.
     */
    public int bestScoreSnapshot;
    public int unlockLevel;
    /**
     * Signed scroll speed: positive after slideUp and negative after slideDown.
     */
    public float fallSpeed2;
    public int flagOne;
    public int flagTwo;
    public int freeFlag;
    public int lastState;
    public int autoTimer = 0;
    public int bonusTimer = 0;
    public int bonusCount;
    public int bannerTimer = 0;
    public int animTimer;
    public int hintIndex;
    public int animFrame;
    public boolean firstFrame = true;
    public boolean isPlaying = false;
    public int menuState;
    public int hoverIndex;
    int frameTimer = 0;
    boolean canDragLeft = true;
    int blinkTick;
    /**
     * Value 10 makes handleTweetEvent grant a present and then set -2. saveAll stores it under the
     * heartPresentStat preference and loadAll reads it back.
     */
    public int bonusMode = 0;
    /**
     * Offset into billing flags past indexes 0 and 1. It is not part of the save file.
     */
    public int presentCount;
    public int ballCount = 0;
    /**
     * labels[2] is shown in the stage-two unlock message.
     */
    public String[] labels = new String[3];
    /**
     * Set while saveAll runs; a second saveAll waits on it.
     */
    public boolean isLoaded;
    public int achieveStageA;
    /**
     * handleTweetEvent unlocks stage two only while this equals 51; setStageTwo sets it to -1.
     */
    public int achieveStageB;
    Texture[] backButton = new Texture[1];
    TouchPath[] buttonArray;
    /**
     * Stored under the versionUpAlert preference by saveAll and read back by loadAll.
     */
    public int alertShown;
    /**
     * Touch samples in the current gesture: setTouchOrigin sets 1 and recordTouch adds one.
     */
    public int shotCount = 0;
    /**
     * endTouch accepts a tap only while this is below 8.
     */
    public int chainTick = 0;
    public int[][] cardCounts;
    public int[][] cardRanks;
    public CardSet[] cardSets;
    int cardTotal;
    /**
     * Value of bonusTick2 at the last addCheckScore call.
     */
    public int dragCount = 0;
    /**
     * bestScore0 to bestScore2 are the first three numbers in the save file. saveAll compares them
     * with the stored copy and with the s1tmp to s3tmp preferences.
     */
    public int bestScore0 = 0;
    public int bestScore1 = 0;
    public int bestScore2 = 0;
    /**
     * Running total whose growth addCheckScore records and verifyScoreSum checks.
     */
    public int bonusTick2 = 0;
    AdManager adManager;

    /**
     * Reads the fields in exactly the order saveAll writes them. Each null from readEncodedNumber
     * becomes 0 instead of keeping the field's previous value. The caller opens and closes the
     * stream.
     */
    void loadState(FlaggedDataInputStream input)
    {
        Number readNumber = dialogs.readEncodedNumber(input);
        this.bestScore0 = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.bestScore1 = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.bestScore2 = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.bestScoreSnapshot = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.unlockLevel = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        // scrollSteps is static, so loading it changes the value for every instance.
        scrollSteps = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.menuState = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.hoverIndex = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.slotX = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.fadeStep = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.hellPlayCount = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.gaugeValue = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.flagOne = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.flagTwo = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.autoTimer = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.lastState = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.bonusTimer = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.bonusCount = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.achieveStageA = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.bannerTimer = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.animTimer = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.hintIndex = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.stageIndex = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.stageCount = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.animFrame = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.freeFlag = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.rankA = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.rankB = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.flashTicks = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.doubleCount = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.rewardB = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.quadCount = readNumber == null ? 0 : readNumber.intValue();
        readNumber = dialogs.readEncodedNumber(input);
        this.achieveStageB = readNumber == null ? 0 : readNumber.intValue();
    }

    /**
     * Unlocks level one in three places: the fields in memory, billing flag 0, and a preference
     * named after the first billing key, set to 2. saveAll then saves the fields. Flag 0 pairs
     * with setStageTwo's flag 1, and presents start at flag 2.
     */
    public void setStageOne()
    {
        this.unlockLevel = 1;
        this.flagOne = 1;
        this.achieveStageA = -1;
        this.autoTimer = -2;
        this.lastState = -1;
        int index = 0;
        this.billing.flags[index] = true;
        this.dialogs.showDialogMessage("tmp" + this.game.billingManager.keyNames[index], this.game.billingManager.valueNames[index]);
        this.dialogs.saveInt("tmp" + this.game.billingManager.keyNames[index] + "tmp", 2);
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
     * Starts a gesture: the current, start and press points all take the first point, so later
     * distance tests measure from it. shotCount restarts at 1, so this point counts as the first
     * sample.
     */
    public void setTouchOrigin(int x, int y)
    {
        this.touchX = (float)x;
        this.touchY = (float)y;
        this.startX = (float)x;
        this.startY = (float)y;
        this.pressX = (float)x;
        this.pressY = (float)y;
        this.isCleared = true;
        this.isOver = true;
        this.shotCount = 1;
    }

    /**
     * Both branches are tested on their own, so one call can grant a present and also unlock stage
     * two. The result is true if either branch ran.
     */
    public boolean handleTweetEvent(String eventName, int eventId)
    {
        boolean handled = false;

        if (this.bonusMode == 10)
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

            this.dialogs.showDialogMessage(title, message);
            // Flags 0 and 1 belong to the stage unlocks, so the first present sets flag 2 and
            // presentCount becomes 1; the next present sets flag 3.
            this.billing.flags[this.presentCount + 2] = true;
            this.presentCount++;
            // -2 leaves the value 10, so this branch runs once. saveAll then stores -2 in the
            // heartPresentStat preference.
            this.bonusMode = -2;
            this.saveAll();
            handled = true;
        }

        // eventName is checked for null before equals is called. The unlock also needs a
        // non-negative cardRankLevels[1] and achieveStageB of exactly 51.
        if (eventName != null && eventName.equals("twitterImage") && this.resources.cardRankLevels[1] >= 0 && this.achieveStageB == 51)
        {
            String title = this.joinStrings(new Object[] {"Thank you for your tweet!"});
            String message = this.joinStrings("[", this.labels[2], "] available now!");

            if (GameManager.isJapanese)
            {
                title = this.joinStrings(new Object[] {"ツイートありがとう\nございます！"});
                message = this.joinStrings("\u3010", this.labels[2], "\u3011が\n解放されました！");
            }

            if (GameManager.isKorean)
            {
                title = this.joinStrings(new Object[] {"트윗해 주셔서 감사드립니다!"});
                message = this.joinStrings("\u3010", this.labels[2], "\u3011가\n해제되었습니다!!");
            }

            this.dialogs.showDialogMessage(title, message);
            this.setStageTwo();
            handled = true;
        }

        return handled;
    }

    /**
     * Works like setStageOne for level two, using billing index 1 and the second key and value
     * names. Setting achieveStageB to -1 stops handleTweetEvent's 51 test from matching again.
     */
    public void setStageTwo()
    {
        DebugLog.log(new Object[] {"getSHell"});
        this.unlockLevel = 2;
        this.flagTwo = 1;
        this.achieveStageB = -1;
        this.bonusTimer = -2;
        this.bonusCount = -1;
        int index = 1;
        this.billing.flags[index] = true;
        this.dialogs.showDialogMessage("tmp" + this.game.billingManager.keyNames[index], this.game.billingManager.valueNames[index]);
        this.dialogs.saveInt("tmp" + this.game.billingManager.keyNames[index] + "tmp", 2);
        this.saveAll();
    }

    /**
     * Starts one upward scroll step by setting fallSpeed2. It clears canDragLeft and sets
     * blinkTick to 7, the same values slideDown uses.
     */
    public void slideUp(int playSound)
    {
        float offset = 0.0F;

        if (this.game.config.wideMode)
        {
            // Integer division throughout. With maxPointers 640, (640 - 480) / 2 / 4 = 20, so
            // portrait speed is 80. With 480 the offset is 0 and the speed is 60. Below 480 the
            // offset turns negative.
            offset = (float)((GameManager.maxPointers - 480) / 2 / 4);
        }

        if (this.game.isPortrait)
        {
            this.fallSpeed2 = offset + 60.0F;
        }
        else
        {
            // Landscape ignores the wide-mode offset.
            this.fallSpeed2 = 40.0F;
        }

        this.resources.setNeedsRedraw(false);

        // Sound 1100 plays only when playSound is exactly 1.
        if (playSound == 1)
        {
            this.soundPlayer.play(1100);
        }

        this.canDragLeft = false;
        this.blinkTick = 7;
        ++scrollSteps;
    }

    /**
     * Each move sample raises shotCount, which endTouch uses to rule out long gestures as taps.
     */
    public void recordTouch(int x, int y)
    {
        this.touchX = (float)x;
        this.touchY = (float)y;
        ++this.shotCount;
    }

    /**
     * Saves the state, but first compares the stored best scores with those in memory. When the
     * store is ahead and not flagged, it merges and returns without writing. isLoaded works as the
     * in-progress guard and is cleared on every path that sets it.
     */
    public void saveAll()
    {
        long startTime = System.currentTimeMillis();

        // wait for a save already in progress, giving up after two seconds
        while (this.isLoaded)
        {
            // Spins without sleeping. After 2000 ms the call returns and nothing is saved.
            if (System.currentTimeMillis() - startTime > 2000L)
            {
                return;
            }
        }

        this.isLoaded = true;
        DebugLog.log(new Object[] {Integer.valueOf(this.bestScore0), Integer.valueOf(this.bestScore1), Integer.valueOf(this.bestScore2)});
        // Only the first three numbers, the stored best scores, are read here, and a null number
        // counts as 0.
        FlaggedDataInputStream reader = this.dialogs.openReader("timer");

        if (reader == null)
        {
            // With no file, code 5 is reported unless the save preference reads -1, and a new file
            // is then written.
            if (this.dialogs.getPrefInt("data", "save") != -1)
            {
                this.showSaveMessage(5);
            }
        }
        else
        {
            Number number = this.dialogs.readEncodedNumber(reader);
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
            number = this.dialogs.readEncodedNumber(reader);

            if (number == null)
            {
                savedScore1 = 0;
            }
            else
            {
                savedScore1 = number.intValue();
            }

            int savedScore2;
            number = this.dialogs.readEncodedNumber(reader);

            if (number == null)
            {
                savedScore2 = 0;
            }
            else
            {
                savedScore2 = number.intValue();
            }

            // compressed is read before the reader is closed. A flagged file is never merged, only
            // overwritten.
            boolean broken = reader.compressed;
            this.dialogs.closeReader(reader);
            DebugLog.log(new Object[] {Integer.valueOf(savedScore0), Integer.valueOf(savedScore1), Integer.valueOf(savedScore2)});

            // stored scores are higher: merge the stored state into the current one instead of overwriting it
            if ((this.bestScore0 < savedScore0 || this.bestScore1 < savedScore1 || this.bestScore2 < savedScore2) && !broken)
            {
                this.showSaveMessage(1);
                // Example: memory holds 500, 0, 0 and the file holds 300, 200, 0. Since 0 < 200
                // the merge runs: loadState replaces every field with the file's values, then
                // score 0 goes back to 500, giving 500, 200, 0. Only unlockLevel and the three
                // scores keep the larger value.
                int currentUnlockLevel = this.unlockLevel;
                int currentScore0 = this.bestScore0;
                int currentScore1 = this.bestScore1;
                int currentScore2 = this.bestScore2;
                FlaggedDataInputStream mergeReader = this.dialogs.openReader("timer");
                this.loadState(mergeReader);
                this.dialogs.closeReader(mergeReader);

                if (currentUnlockLevel > this.unlockLevel)
                {
                    this.unlockLevel = currentUnlockLevel;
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
                this.isLoaded = false;
                return;
            }

            if (broken)
            {
                this.showSaveMessage(3);
            }
        }

        // The write order must match loadState exactly.
        PlainDataOutputStream writer = this.dialogs.openWriter("timer");
        this.dialogs.writeEncodedNumber(this.bestScore0, writer);
        this.dialogs.writeEncodedNumber(this.bestScore1, writer);
        this.dialogs.writeEncodedNumber(this.bestScore2, writer);
        this.dialogs.writeEncodedNumber(this.bestScoreSnapshot, writer);
        this.dialogs.writeEncodedNumber(this.unlockLevel, writer);
        this.dialogs.writeEncodedNumber(scrollSteps, writer);
        this.dialogs.writeEncodedNumber(this.menuState, writer);
        this.dialogs.writeEncodedNumber(this.hoverIndex, writer);
        this.dialogs.writeEncodedNumber(this.slotX, writer);
        this.dialogs.writeEncodedNumber(this.fadeStep, writer);
        this.dialogs.writeEncodedNumber(this.hellPlayCount, writer);
        this.dialogs.writeEncodedNumber(this.gaugeValue, writer);
        this.dialogs.writeEncodedNumber(this.flagOne, writer);
        this.dialogs.writeEncodedNumber(this.flagTwo, writer);
        this.dialogs.writeEncodedNumber(this.autoTimer, writer);
        this.dialogs.writeEncodedNumber(this.lastState, writer);
        this.dialogs.writeEncodedNumber(this.bonusTimer, writer);
        this.dialogs.writeEncodedNumber(this.bonusCount, writer);
        this.dialogs.writeEncodedNumber(this.achieveStageA, writer);
        this.dialogs.writeEncodedNumber(this.bannerTimer, writer);
        this.dialogs.writeEncodedNumber(this.animTimer, writer);
        this.dialogs.writeEncodedNumber(this.hintIndex, writer);
        this.dialogs.writeEncodedNumber(this.stageIndex, writer);
        this.dialogs.writeEncodedNumber(this.stageCount, writer);
        this.dialogs.writeEncodedNumber(this.animFrame, writer);
        this.dialogs.writeEncodedNumber(this.freeFlag, writer);
        this.dialogs.writeEncodedNumber(this.rankA, writer);
        this.dialogs.writeEncodedNumber(this.rankB, writer);
        this.dialogs.writeEncodedNumber(this.flashTicks, writer);
        this.dialogs.writeEncodedNumber(this.doubleCount, writer);
        this.dialogs.writeEncodedNumber(this.rewardB, writer);
        this.dialogs.writeEncodedNumber(this.quadCount, writer);
        this.dialogs.writeEncodedNumber(this.achieveStageB, writer);
        this.dialogs.closeWriter(writer);
        // Marks that a save exists. loadAll and saveAll test this preference against -1 when the
        // file is missing.
        this.dialogs.putPrefInt("data", "save", 1);
        boolean scoreMismatch = false;
        // Each preference copy of a best score is only raised, never lowered. A copy above the
        // score in memory sets scoreMismatch and stays as it is.
        int storedScore0 = this.dialogs.getPrefInt("data", "s1tmp");

        if (storedScore0 < this.bestScore0)
        {
            this.dialogs.putPrefInt("data", "s1tmp", this.bestScore0);
        }
        else if (storedScore0 > this.bestScore0)
        {
            scoreMismatch = true;
        }

        int storedScore1 = this.dialogs.getPrefInt("data", "s2tmp");

        if (storedScore1 < this.bestScore1)
        {
            this.dialogs.putPrefInt("data", "s2tmp", this.bestScore1);
        }
        else if (storedScore1 > this.bestScore1)
        {
            scoreMismatch = true;
        }

        int storedScore2 = this.dialogs.getPrefInt("data", "s3tmp");

        if (storedScore2 < this.bestScore2)
        {
            this.dialogs.putPrefInt("data", "s3tmp", this.bestScore2);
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
        this.isLoaded = false;
        this.dialogs.putPrefInt("tweet", "heartPresentStat", this.bonusMode);
        this.dialogs.putPrefInt("data", "versionUpAlert", this.alertShown);
    }

    public void slideDown(int playSound)
    {
        float offset = 0.0F;

        if (this.game.config.wideMode)
        {
            offset = (float)((GameManager.maxPointers - 480) / 2 / 4);
        }

        if (this.game.isPortrait)
        {
            this.fallSpeed2 = -(offset + 60.0F);
        }
        else
        {
            this.fallSpeed2 = -40.0F;
        }

        this.resources.setNeedsRedraw(false);

        if (playSound == 1)
        {
            this.soundPlayer.play(1100);
        }

        this.canDragLeft = false;
        this.blinkTick = 7;
        --scrollSteps;
    }

    /**
     * Counts the gesture as a tap and sets isPaused when fewer than 10 samples were recorded, the
     * last point is within 20 px of the press point on each axis, and chainTick is below 8.
     * Example: press at 100,100, last sample 115,90 and shotCount 4 make a tap. The x and y
     * arguments are not read.
     */
    public void endTouch(int x, int y)
    {
        this.isCleared = false;

        if (this.shotCount < 10 && Math.abs(this.touchX - this.pressX) < 20.0F && Math.abs(this.touchY - this.pressY) < 20.0F && this.chainTick < 8)
        {
            this.isPaused = true;
        }
    }

    /**
     * Restores state from the timer file and from the two preferences that saveAll writes outside
     * it.
     */
    void loadAll()
    {
        FlaggedDataInputStream reader = this.dialogs.openReader("timer");

        if (reader == null)
        {
            if (this.dialogs.getPrefInt("data", "save") != -1)
            {
                this.showSaveMessage(4);
            }
        }
        else
        {
            this.loadState(reader);

            // The flag is tested after loadState has already filled the fields; the dialog shows
            // and then resetAll(0) runs.
            if (reader.compressed)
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

                this.dialogs.showDialogMessage(title, message);
                this.resetAll(0);
            }

            // The reader is closed on both the normal path and the flagged path.
            this.dialogs.closeReader(reader);
        }

        // Limited to at most 1, so a stored 2 or higher loads as 1.
        if (this.menuState > 1)
        {
            this.menuState = 1;
        }

        this.bonusMode = this.dialogs.readPrefInt("tweet", "heartPresentStat", 0);
        this.alertShown = this.dialogs.readPrefInt("data", "versionUpAlert", 0);
    }

    /**
     * Copies the three best scores into dataStore.scores and compares each with sumNumbersInFile
     * for global_sc0 to global_sc2; any difference sets dialogs.flag. The flag is cleared first,
     * so an earlier result does not carry over.
     */
    void saveScore(int flickId)
    {
        int[] currentScores = new int[] {this.bestScore0, this.bestScore1, this.bestScore2};
        this.dialogs.flag = false;

        for (int index = 0; index < 3; index++)
        {
            this.dataStore.scores[index] = currentScores[index];

            if (this.dialogs.sumNumbersInFile("global_sc" + index) != currentScores[index])
            {
                this.dialogs.flag = true;
            }
        }

        this.firstFrame = true;
        this.dialogs.loadFlick(flickId, presentMode == 0, false);

        // The request is sent only when every sum matched and randomBelow(4) returns 0.
        if (!this.dialogs.flag && this.dialogs.randomBelow(4) == 0)
        {
            this.dialogs.sendRequest("score1", "" + this.bestScore0, "score2", "" + this.bestScore1, "score3", "" + this.bestScore2, "pc1", "" + this.fadeStep, "pc2", "" + this.hellPlayCount, "pc3", "" + this.gaugeValue, "pt1", "" + this.rankA, "pt2", "" + this.rankB, "pt3", "" + this.flashTicks);
        }

        // Debug builds show the copied scores next to the scores in memory.
        if (DebugFlags.enabled)
        {
            this.dialogs.showDialogMessage(this.dataStore.joinValues(Long.valueOf(this.dataStore.scores[0]), ",", Long.valueOf(this.dataStore.scores[1]), ",", Long.valueOf(this.dataStore.scores[2])), this.dataStore.joinValues(Integer.valueOf(this.bestScore0), ",", Integer.valueOf(this.bestScore1), ",", Integer.valueOf(this.bestScore2)));
        }
    }

    /**
     * Frees the back button and digitSprites slot 0, then loads the title sprite for the current
     * language into numberSprites. The null test stops it from loading a second time.
     */
    public void loadRanking()
    {
        this.dataStore.unloadSprites(this.backButton);
        this.dataStore.unloadSpritesAt(this.dataStore.digitSprites, 0);

        if (this.dataStore.numberSprites[0] == null)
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

            this.dataStore.addAndLoadSprites(this.dataStore.numberSprites, 1, titleName);
        }
    }

    /**
     * Frees the title sprites and reloads digitSprites slot 0, undoing loadRanking.
     */
    void releaseTextures()
    {
        this.dataStore.unloadSprites(this.dataStore.numberSprites);
        this.dataStore.loadSprites(this.dataStore.digitSprites, 0);
    }

    /**
     * Frees the title sprites and loads the back button sprite "s" only if slot 0 is still empty.
     */
    void loadAssets()
    {
        this.dataStore.unloadSprites(this.dataStore.numberSprites);

        if (this.backButton[0] == null)
        {
            this.dataStore.addAndLoadSprites(this.backButton, this.dataStore.countSprites(this.backButton), "s");
        }
    }

    /**
     * Records how much bonusTick2 has grown since the last call and moves dragCount up to it.
     * Example: dragCount 120 and bonusTick2 150 add 30.
     */
    public void addCheckScore()
    {
        DebugLog.log(new Object[] {"addCheckScore", Integer.valueOf(this.bonusTick2), Integer.valueOf(this.dragCount)});

        // If bonusTick2 has dropped below dragCount, the entry becomes 0 instead of negative.
        if (this.bonusTick2 < this.dragCount)
        {
            this.dragCount = this.bonusTick2;
        }

        this.dataStore.pendingAlerts.add(Integer.valueOf(this.bonusTick2 - this.dragCount));
        this.dragCount = this.bonusTick2;
    }

    /**
     * Example: entries 30, 40 and 30 sum to 100, which allows 100 / 10 = 10, so bonusTick2 108
     * passes and 115 fails. With no entries the sum is 0, and only a bonusTick2 of 0 passes. The
     * log line runs once per entry.
     */
    boolean verifyScoreSum()
    {
        int size = this.dataStore.pendingAlerts.size();
        int sum = 0;

        for (int index = 0; index < size; ++index)
        {
            sum += ((Integer)this.dataStore.pendingAlerts.get(index)).intValue();
            DebugLog.log(new Object[] {"tmp1", Integer.valueOf(this.bonusTick2), Integer.valueOf(sum), Integer.valueOf(size)});
        }

        // the recorded increments must add up to the score within ten percent
        return Math.abs(this.bonusTick2 - sum) <= sum / 10;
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
}
