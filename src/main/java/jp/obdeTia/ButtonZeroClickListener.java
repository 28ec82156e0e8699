/*
 * Click handler for a message-box button: it plays the click sound, calls the item's onAccept
 * hook, then marks the owner's message as closed unless staysShown asks for the box to remain.
 */
package jp.obdeTia;

import android.content.DialogInterface;

class ButtonZeroClickListener implements DialogInterface.OnClickListener {
    final ShowMessageBoxTask holder;
    private final AbstractButtonInfo item;

    ButtonZeroClickListener(ShowMessageBoxTask showMessageBoxTask, AbstractButtonInfo abstractButtonInfo) {
        this.holder = showMessageBoxTask;
        this.item = abstractButtonInfo;
    }

    public void onClick(DialogInterface diag, int which) {
        this.holder.owner.game.soundManager.play(this.holder.owner.game.gameLogic.clickSoundId);
        this.item.onAccept();
        if (!this.item.staysShown) {
            this.holder.owner.messageShown = false;
        }
    }
}
