package jp.brironor;

import jp.obdeTia.GameManager;
import jp.obdeTia.GameScreen;

/**
 * The game's screen (GameManager.gameLogic). GameProgress runs the shell around the round and reaches
 * this screen through game.gameLogic for the round's drawing, the result and the tweet text.
 */
public class PlayScreen extends GameScreen {
    /** The player's account; the review dialog asks whether it is signed in. */
    public final Account account = new Account();
    GameProgress progress;

    public static class Account {
        public boolean signedIn;
    }

    /** Draws the round. */
    public void draw() {
    }

    /** Draws the round's part of the result screen. */
    public void drawResult() {
    }

    /** Puts the best score of the current mode into the text that the next tweet offers. */
    public void tweetScore() {
        int mode = GameProgress.currentMode;
        int[] best = {progress.bestScore0, progress.bestScore1, progress.bestScore2};
        rankData.buildShareMessage(progress.labels[mode] + " " + best[mode] + (GameManager.isJapanese ? stageData.japaneseLabel : stageData.englishLabel));
    }
}
