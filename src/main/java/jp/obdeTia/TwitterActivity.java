/*
 * This runs a Twitter OAuth sign-in through twitter4j in a blank white activity. onCreate takes
 * its GameManager from the static pendingApp, clears that static, shows a progress dialog and
 * starts DialogCheckTask on a new thread. startOAuth gets a request token for the app's callback
 * URL and opens the authorization page. handleCallback then exchanges the verifier from the
 * redirect URI for an access token, stores it in the twitterToken preferences and opens the tweet
 * input dialog. onNewIntent passes each new intent to HandleIntentTask on its own thread.
 */
package jp.obdeTia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterActivity extends Activity {
    /**
     * This is read and set to null in onCreate, so one stored manager is used by one activity
     * instance.
     */
    public static GameManager pendingApp;
    public GameManager app;
    ProgressDialog progressDialog;
    /**
     * startOAuth sets this field, and handleCallback needs it to exchange the verifier, so both
     * must run on the same instance.
     */
    RequestToken requestToken;
    Twitter twitter;

    /**
     * The URI is rejected and the activity finishes when it is null, lacks the verifier parameter,
     * or (when app is set) does not start with the app's callback URL. When app is null, the
     * prefix check is skipped.
     */
    final void handleCallback(Uri uri) {
        DebugLog.log("ただいま");
        if (uri == null || uri.toString().indexOf(GameSettings.oauthVerifierParam) == -1 || !(this.app == null || uri.toString().startsWith(this.app.config.callbackUrl))) {
            finish();
            return;
        }
        DebugLog.log("認証できてる");
        try {
            String verifier = uri.getQueryParameter(GameSettings.oauthVerifierParam);
            // This is a network call to Twitter, which Android does not allow on the main thread.
            AccessToken accessToken = this.twitter.getOAuthAccessToken(this.requestToken, verifier);
            SharedPreferences.Editor editor = getSharedPreferences("twitterToken", MODE_PRIVATE).edit();
            editor.putString(GameSettings.tokenKey, accessToken.getToken());
            editor.putString(GameSettings.tokenSecretKey, accessToken.getTokenSecret());
            // commit writes synchronously, so the token is stored before the activity finishes and
            // the input dialog appears.
            editor.commit();
            DebugLog.log("finish");
            if (this.app != null) {
                TweetHelper tweetHelper = new TweetHelper(this.app);
                finish();
                tweetHelper.showInputDialog();
                return;
            }
            finish();
        } catch (TwitterException e) {
            finish();
            if (GameManager.isJapanese) {
                this.app.dataManager.showDialogMessage("エラー", "もう一度お試しください");
            } else if (GameManager.isKorean) {
                this.app.dataManager.showDialogMessage("error", "Please  try again");
            } else {
                this.app.dataManager.showDialogMessage("error", "Please  try again");
            }
            Log.e("TwitterException", e.toString());
        }
    }

    /**
     * This sets HTTPS OAuth endpoints as system properties and sets the consumer key and secret.
     * It then fetches a request token for app's callback URL and opens the authorization URL with
     * an ACTION_VIEW intent.
     */
    protected void startOAuth() {
        System.setProperty("oauth.requestTokenURL", "https://twitter.com/oauth/request_token");
        System.setProperty("oauth.accessTokenURL", "https://twitter.com/oauth/access_token");
        System.setProperty("oauth.authorizationURL", "https://twitter.com/oauth/authorize");
        System.setProperty("oauth.authenticationURL", "https://twitter.com/oauth/authenticate");
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setUseSSL(true);
        this.twitter = new TwitterFactory(configurationBuilder.build()).getInstance();
        this.twitter.setOAuthConsumer(GameSettings.consumerKey, GameSettings.consumerSecret);
        DebugLog.log("doOAuth");
        try {
            DebugLog.log("a");
            this.requestToken = this.twitter.getOAuthRequestToken(this.app.config.callbackUrl);
            DebugLog.log("b");
            String authorizationURL = this.requestToken.getAuthorizationURL();
            DebugLog.log("doOAuth", authorizationURL);
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(authorizationURL)));
        } catch (TwitterException e) {
            DebugLog.log("TwitterException", e);
            if (GameManager.isJapanese) {
                this.app.dataManager.showDialogMessage("エラー", "twitterに接続出来ませんでした");
            } else if (GameManager.isKorean) {
                this.app.dataManager.showDialogMessage("에러", "twitter에 접속하지 못하였습니다");
            } else {
                this.app.dataManager.showDialogMessage("error", "cannot connect to network,Try again later");
            }
            // On failure, the progress dialog is closed before finish so it does not outlive the
            // activity.
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.app = pendingApp;
        pendingApp = null;
        // requestWindowFeature must run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);
        // The loading dialog is shown only when a manager was handed over and no dialog exists
        // yet.
        if (!(this.app == null || this.progressDialog != null)) {
            this.progressDialog = new ProgressDialog(this);
            if (GameManager.isJapanese) {
                this.progressDialog.setMessage("通信中・・・");
            } else if (GameManager.isKorean) {
                this.progressDialog.setMessage("통신중・・・");
            } else {
                this.progressDialog.setMessage("Now Loading・・・");
            }
            this.progressDialog.show();
        }
        new Thread(new DialogCheckTask(this)).start();
        DebugLog.log("Twitter START");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.log("Twitter onNewIntent");
        new Thread(new HandleIntentTask(this, intent)).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.log("Twitter onStart!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        DebugLog.log("Twitter ONSTOP");
    }
}
