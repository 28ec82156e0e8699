/*
 * Builds and shows the tweet text dialog; TweetHelper.showInputDialog posts it to the UI thread.
 * The EditText is made anew on each run and kept in input so that both button listeners can read
 * it. Text saved from a cancelled dialog is restored.
 */
package jp.obdeTia;

import android.app.AlertDialog;
import android.widget.EditText;

class TweetDialogRunnable implements Runnable
{
    public EditText input;
    final TweetHelper owner;

    TweetDialogRunnable(TweetHelper helper)
    {
        this.owner = helper;
    }

    public void run()
    {
        this.input = new EditText(owner.host.activity);

        if (owner.host.tweetText != null)
        {
            this.input.setText(owner.host.tweetText);
        }

        (new AlertDialog.Builder(owner.host.activity)).setTitle("tweet").setView(this.input).setPositiveButton("OK", new TweetConfirmListener(this)).setNegativeButton("Cancel", new TweetCancelListener(this)).show();
    }
}
