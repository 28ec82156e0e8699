/*
 * Click handler for a message-box button: it plays the game's click sound, runs the item's
 * onCancel hook, then clears the owner's messageShown flag unless the item sets staysShown, which
 * keeps the box counted as open.
 */
package jp.obdeTia;

import android.content.DialogInterface;

class ButtonOneClickListener implements DialogInterface.OnClickListener {
    final ShowMessageBoxTask holder;
    private final AbstractButtonInfo item;

    ButtonOneClickListener(ShowMessageBoxTask showMessageBoxTask, AbstractButtonInfo abstractButtonInfo) {
        this.holder = showMessageBoxTask;
        this.item = abstractButtonInfo;
    }

    public void onClick(DialogInterface diag, int which) {
        this.holder.owner.game.soundManager.play(this.holder.owner.game.gameLogic.clickSoundId);
        this.item.onCancel();
        if (!this.item.staysShown) {
            this.holder.owner.messageShown = false;
        }
    }
}
