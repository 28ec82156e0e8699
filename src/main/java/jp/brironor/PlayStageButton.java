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
        int i = outer.rankCards.cardTextures[GameProgress.currentMode] != null ? GameProgress.currentMode : 3;
        if (i == 3) {
            // first filled slot, or 3 if none
            for (i = 0; i < 3 && outer.rankCards.cardTextures[i] == null; i++) {
            }
        }
        if (i == 3) {
            ((PlayScreen) outer.screen).tweetScore();
            outer.platform.sendIconPushZero();
            return;
        }
        outer.rankCards.buildShareText(i);
    }

    @Override
    public void onNeutral() {
        outer.tweetPromptState = -1;
        outer.saveAll();
    }
}
