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
        outer.bonusMode = -1;
        outer.redraw();
    }

    @Override
    public void onCancel() {
        outer.bonusMode = 1;
        outer.redraw();
    }
}
