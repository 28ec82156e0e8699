/*
 * Opens a URL in an external viewer, or shows a localized error dialog when the device has no app
 * for it.
 */
package jp.obdeTia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

class OpenWebsiteTask implements Runnable {
    final AppHelper owner;
    private final String url;

    OpenWebsiteTask(AppHelper appHelper, String url) {
        this.owner = appHelper;
        this.url = url;
    }

    public void run() {
        PackageManager packageManager = this.owner.game.activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking for a matching activity first avoids the exception that startActivity throws
        // when none exists; the Korean branch shows the English text.
        if (packageManager.queryIntentActivities(intent, 0).size() > 0) {
            this.owner.game.activity.startActivity(intent);
        } else if (GameManager.isJapanese) {
            this.owner.game.dataManager.showDialogMessage("ウェブサイトを開けませんでした", "しばらくしてから再度お試しください");
        } else if (GameManager.isKorean) {
            this.owner.game.dataManager.showDialogMessage("cannot conect web site", "sorry,please try again later");
        } else {
            this.owner.game.dataManager.showDialogMessage("cannot conect web site", "sorry,please try again later");
        }
    }
}
