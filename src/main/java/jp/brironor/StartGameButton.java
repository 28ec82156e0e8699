package jp.brironor;

import jp.obdeTia.AbstractButtonInfo;

class StartGameButton extends AbstractButtonInfo {
    final GameProgress outer;

    StartGameButton(GameProgress gameProgress, String str, String str2, String str3, String str4, String str5) {
        super(str, str2, str3, str4, str5);
        this.outer = gameProgress;
    }

    @Override
    public void onAccept() {
        if (outer.platform.isNetworkConnected()) {
            int i;
            if (outer.rankCards.cardTextures[GameProgress.currentMode] != null) {
                i = GameProgress.currentMode;
            } else {
                i = 3;
            }
            if (i == 3) {
                // first filled slot, or 3 if none
                for (i = 0; i < 3 && outer.rankCards.cardTextures[i] == null; i++) {
                }
            }
            if (i == 3) {
                ((PlayScreen) outer.screen).tweetScore();
                outer.platform.sendIconPushZero();
            } else {
                outer.rankCards.buildShareText(i);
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
