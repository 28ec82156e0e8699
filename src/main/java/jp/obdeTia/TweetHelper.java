/*
 * Entry point for tweeting. showInputDialog posts TweetDialogRunnable to the UI thread. Its OK
 * button calls tweet, which runs TwitterPostTask on a new thread. showTweetResult reports the
 * outcome as a toast, and isLoggedIn tells whether a token and token secret are stored.
 */
package jp.obdeTia;

import android.content.Context;
import android.content.SharedPreferences;

class TweetHelper
{
    GameManager host;

    public TweetHelper(GameManager manager)
    {
        this.host = manager;
    }

    void showTweetResult(boolean success)
    {
        String message;

        if (success)
            message = GameManager.isJapanese ? "tweetに成功しました" : GameManager.isKorean ? "tweet success" : "tweet success";
        else
            message = GameManager.isJapanese ? "tweetに失敗しました。時間を空けてもう一度お試しください" : GameManager.isKorean ? "tweet에 실패했습니다...나중에 다시 시도하십시오" : "tweet failed.Please try again later";

        host.dataManager.showToastAt(message, 1, 0, 0, (int)(GameManager.gameHeight / 2 * host.viewport.scale));
    }

    public static boolean isLoggedIn(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("twitterToken", Context.MODE_PRIVATE);
        // Both strings must be present and non-empty in the "twitterToken" preferences. A missing
        // key reads as null and counts as logged out.
        String token = preferences.getString(GameSettings.tokenKey, null);
        String tokenSecret = preferences.getString(GameSettings.tokenSecretKey, null);

        return token != null && token.length() > 0 && tokenSecret != null && tokenSecret.length() > 0;
    }

    public void showInputDialog()
    {
        DebugLog.log("createTexstBox");
        host.activity.runOnUiThread(new TweetDialogRunnable(this));
    }

    public void tweet(String text)
    {
        // Each call starts its own thread, so the post runs off the calling thread.
        new Thread(new TwitterPostTask(this, text)).start();
    }
}
