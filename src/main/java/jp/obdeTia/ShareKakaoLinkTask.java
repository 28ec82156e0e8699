/*
 * Shares a message through a kakaolink send intent. The caller's message is followed by a fixed,
 * already URL-encoded promotion text chosen by language, then the package name as app id and app
 * version 1.
 */
package jp.obdeTia;

import android.content.Intent;
import android.net.Uri;

class ShareKakaoLinkTask implements Runnable {
    final AppHelper owner;
    private final String message;

    ShareKakaoLinkTask(AppHelper appHelper, String message) {
        this.owner = appHelper;
        this.message = message;
    }

    public void run() {
        String linkMessage;
        if (GameManager.isJapanese) {
            linkMessage = "EXAMPLEGAMES%20%28%ef%bd%80%28%28%e3%82%a8%29%c2%b4%29%e3%82%9e%e7%84%a1%e6%96%99%e3%82%b2%e3%83%bc%e3%83%a0%21%20iPhone%20%26%20Android%0d%0ahttp%3a%2f%2fexamplegames%2eexample";
        } else {
            linkMessage = "EXAMPLEGAMES%20%28%ef%bd%80%28%28%e3%82%a8%29%c2%b4%29%e3%82%9eFREE%20GAME%21%20iPhone%20%26%20Android%0d%0ahttp%3a%2f%2fexamplegames%2eexample%2fe";
        }
        // message is inserted as given, so it must already be URL-encoded for the URI to stay
        // valid.
        Intent kakaoIntent = new Intent("android.intent.action.SEND", Uri.parse("kakaolink://sendurl?msg=" + this.message + linkMessage + "&appid=[" + this.owner.game.packageName + "]&appver=[1]"));
        this.owner.game.activity.startActivity(kakaoIntent);
    }
}
