/*
 * When Cancel is pressed, the dialog's text is kept in host.tweetText, so TweetDialogRunnable
 * pre-fills it the next time the dialog opens.
 */
package jp.obdeTia;

import android.content.DialogInterface;

class TweetCancelListener implements android.content.DialogInterface.OnClickListener
{
    final TweetDialogRunnable owner;

    TweetCancelListener(TweetDialogRunnable runnable)
    {
        this.owner = runnable;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.owner.host.tweetText = owner.input.getText().toString();
    }
}
