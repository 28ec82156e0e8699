/*
 * On accept while online, this shares the current mode's result card, or else the first filled
 * card, or else the bare score, and then saves tweetPromptState as 10. When offline it shows a
 * network error and saves 1. Cancelling raises tweetPromptState by one and saves.
 */
package jp.brironor;

import jp.obdeTia.AbstractButtonInfo;

class StartGameButton extends AbstractButtonInfo {
    final GameProgress outer;

    StartGameButton(GameProgress gameProgress, String title, String message, String label0, String label1, String label2) {
        super(title, message, label0, label1, label2);
        this.outer = gameProgress;
    }

    @Override
    public void onAccept() {
        if (outer.platform.isNetworkConnected()) {
            int card;
            // Card selection works the same way as in PlayStageButton, with 3 meaning no filled
            // slot. For example, if mode 0 is empty and slots 1 and 2 are filled, card becomes 1.
            if (outer.rankCards.cardTextures[GameProgress.currentMode] != null) {
                card = GameProgress.currentMode;
            } else {
                card = 3;
            }
            if (card == 3) {
                // first filled slot, or 3 if none
                for (card = 0; card < 3 && outer.rankCards.cardTextures[card] == null; card++) {
                }
            }
            if (card == 3) {
                ((PlayScreen) outer.screen).tweetScore();
                outer.platform.sendIconPushZero();
            } else {
                outer.rankCards.buildShareText(card);
            }
            outer.tweetPromptState = 10;
            outer.saveAll();
            return;
        }
        outer.platform.showNetworkError();
        outer.tweetPromptState = 1;
        outer.saveAll();
    }

    @Override
    public void onCancel() {
        outer.tweetPromptState++;
        outer.saveAll();
    }
}
