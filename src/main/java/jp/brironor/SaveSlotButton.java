/*
 * On accept, this shares result card 1 when its rank level is 0 or higher and the network is up,
 * then saves. When offline it shows a network error instead. When the rank level is negative it
 * only sets saveRequested and does not call saveAll.
 */
package jp.brironor;

import jp.obdeTia.AbstractButtonInfo;

class SaveSlotButton extends AbstractButtonInfo {
    final GameProgress outer;

    SaveSlotButton(GameProgress gameProgress, String title, String message, String label0, String label1, String label2) {
        super(title, message, label0, label1, label2);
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
