package jp.brironor;

import jp.obdeTia.AbstractButtonInfo;

class SaveSlotButton extends AbstractButtonInfo {
    final GameProgress outer;

    SaveSlotButton(GameProgress gameProgress, String str, String str2, String str3, String str4, String str5) {
        super(str, str2, str3, str4, str5);
        this.outer = gameProgress;
    }

    @Override
    public void onAccept() {
        if (outer.rankCards.cardRankLevels[1] >= 0) {
            if (outer.platform.isNetworkConnected()) {
                outer.rankCards.buildShareText(1);
                outer.saveAll();
                return;
            }
            outer.platform.showNetworkError();
            return;
        }
        outer.saveRequested = true;
    }
}
