/*
 * This is a prompt button. Cancelling saves tweetPromptState as 1 and then shares a result card,
 * while the neutral button saves -1.
 */
package jp.brironor;

import jp.obdeTia.AbstractButtonInfo;

class PlayStageButton extends AbstractButtonInfo {
    final GameProgress outer;

    PlayStageButton(GameProgress gameProgress, String title, String message, String label0, String label1, String label2) {
        super(title, message, label0, label1, label2);
        this.outer = gameProgress;
    }

    @Override
    public void onCancel() {
        outer.tweetPromptState = 1;
        outer.saveAll();
        // The card for currentMode is preferred; if that slot has no texture, the first of slots 0
        // to 2 with one is used. For example, if mode 2 and slot 0 are empty and slot 1 is filled,
        // card becomes 1.
        int card = outer.rankCards.cardTextures[GameProgress.currentMode] != null ? GameProgress.currentMode : 3;
        if (card == 3) {
            // first filled slot, or 3 if none
            for (card = 0; card < 3 && outer.rankCards.cardTextures[card] == null; card++) {
            }
        }
        // 3 means no slot has a texture, so the score is shared through the PlayScreen instead of
        // through a card.
        if (card == 3) {
            ((PlayScreen) outer.screen).tweetScore();
            outer.platform.sendIconPushZero();
            return;
        }
        outer.rankCards.buildShareText(card);
    }

    @Override
    public void onNeutral() {
        outer.tweetPromptState = -1;
        outer.saveAll();
    }
}
