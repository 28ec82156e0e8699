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
        if (outer.dialogs.isOnline()) {
            int i;
            if (outer.resources.slots[GameProgress.currentMode] != null) {
                i = GameProgress.currentMode;
            } else {
                i = 3;
            }
            if (i == 3) {
                // first filled slot, or 3 if none
                for (i = 0; i < 3 && outer.resources.slots[i] == null; i++) {
                }
            }
            if (i == 3) {
                outer.dataStore.resetSlots();
                outer.dialogs.showNoSlots();
            } else {
                outer.resources.selectSlot(i);
            }
            outer.bonusMode = 10;
            outer.redraw();
            return;
        }
        outer.dialogs.showNetworkError();
        outer.bonusMode = 1;
        outer.redraw();
    }

    @Override
    public void onCancel() {
        outer.bonusMode++;
        outer.redraw();
    }
}
