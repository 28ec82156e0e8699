/*
 * When OK is pressed, shows a "tweeting" toast and hands the typed text to TweetHelper.tweet,
 * which posts it on a new thread.
 */
package jp.obdeTia;

import android.content.DialogInterface;

class TweetConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final TweetDialogRunnable owner;

    TweetConfirmListener(TweetDialogRunnable runnable)
    {
        this.owner = runnable;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        String message = GameManager.isJapanese ? "tweetしています..." : GameManager.isKorean ? "now tweeting..." : "now tweeting...";
        // The toast's y offset is half the game height times the viewport scale.
        owner.owner.host.dataManager.showToastAt(message, 0, 0, 0, (int)(GameManager.gameHeight / 2 * owner.owner.host.viewport.scale));
        owner.owner.tweet(owner.input.getText().toString());
    }
}
