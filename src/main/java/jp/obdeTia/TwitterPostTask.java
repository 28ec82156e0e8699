/*
 * Posts a tweet with twitter4j, using the access token and secret saved in the twitterToken
 * preferences and the app's consumer key. An empty host.tweetImage means a text-only status;
 * otherwise the PNG with that name in the files directory is attached. Success or a
 * TwitterException is reported through owner.showTweetResult.
 */
package jp.obdeTia;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

class TwitterPostTask implements Runnable {
	final TweetHelper owner;
	private final String tweetText;

	TwitterPostTask(TweetHelper owner, String tweetText) {
		this.owner = owner;
		this.tweetText = tweetText;
	}

	public void run() {
		String token;
		String tokenSecret;
		SharedPreferences preferences = owner.host.activity.getSharedPreferences("twitterToken", Context.MODE_PRIVATE);
		token = preferences.getString(GameSettings.tokenKey, null);
		tokenSecret = preferences.getString(GameSettings.tokenSecretKey, null);
		AccessToken accessToken = new AccessToken(token, tokenSecret);
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setUseSSL(true);
		Configuration conf = builder.build();
		Twitter twitter = new TwitterFactory(conf).getInstance();
		twitter.setOAuthConsumer(GameSettings.consumerKey, GameSettings.consumerSecret);
		twitter.setOAuthAccessToken(accessToken);
		StatusUpdate status;

		if (owner.host.tweetImage.equals("")) {
			owner.host.gameLogic.canOpen("twitter", -1);
			try {
				twitter.updateStatus(tweetText);
				owner.showTweetResult(true);
			} catch (TwitterException e) {
				DebugLog.log("TwitterException", e.toString());
				owner.showTweetResult(false);
			}
		} else {

			status = new StatusUpdate(tweetText);
			File mediaFile = new File(owner.host.activity.getFilesDir() + "/" +
					owner.host.tweetImage + ".png");

			status.setMedia(mediaFile);

			// The image name must have a decimal digit at index 3; that digit goes to canOpen, and
			// a true result refreshes the rank card textures. A shorter name or a non-digit throws
			// here, outside the try.
			if (owner.host.gameLogic.canOpen("twitterImage", Integer.parseInt(owner.host.tweetImage.substring(3, 4)))) {
				owner.host.rankCard.refreshTextures();
			}

			try {
				twitter.updateStatus(status);
				owner.showTweetResult(true);
			} catch (TwitterException e) {
				DebugLog.log("TwitterException", e.toString());
				owner.showTweetResult(false);
			}
		}
	}
}
