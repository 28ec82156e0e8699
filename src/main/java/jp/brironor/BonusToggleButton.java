/*
 * This is a two-outcome prompt button tied to GameProgress. Accepting sets tweetPromptState to -1
 * and cancelling sets it to 1; each path then calls saveAll so the chosen state is written right
 * away.
 */
package jp.brironor;

import jp.obdeTia.AbstractButtonInfo;

class BonusToggleButton extends AbstractButtonInfo {
    final GameProgress outer;

    BonusToggleButton(GameProgress gameProgress, String title, String message, String label0, String label1, String label2) {
        super(title, message, label0, label1, label2);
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
