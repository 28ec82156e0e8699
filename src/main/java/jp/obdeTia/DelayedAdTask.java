/*
 * Timer task from scheduleDelayedRestart; it runs on the timer thread and moves the restart to the
 * UI thread through DelayedAdRunnable.
 */
package jp.obdeTia;

import java.util.TimerTask;

class DelayedAdTask extends TimerTask {

    final AdBanner owner;

    DelayedAdTask(final AdBanner bannerInstance) {
        owner = bannerInstance;
    }

    @Override
    public void run() {
        owner.host.activity.runOnUiThread(new DelayedAdRunnable(this));
    }
}
