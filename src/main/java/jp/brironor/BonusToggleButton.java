package jp.brironor;

import jp.obdeTia.AbstractButtonInfo;

class BonusToggleButton extends AbstractButtonInfo {
    final GameProgress outer;

    BonusToggleButton(GameProgress gameProgress, String str, String str2, String str3, String str4, String str5) {
        super(str, str2, str3, str4, str5);
        this.outer = gameProgress;
    }

    @Override
    public void onAccept() {
        outer.tweetPromptState = -1;
        outer.saveAll();
    }

    @Override
    public void onCancel() {
        outer.tweetPromptState = 1;
        outer.saveAll();
    }
}
