package jp.obdeTia;

import java.util.Timer;
import java.util.TimerTask;

// Ends the pause that startFakeAd begins: updateAd creates the next ad once fakeTimer is null again.
class PrImageRunnable implements Runnable {

    final AdBanner owner;

    PrImageRunnable(final AdBanner bannerInstance) {
        owner = bannerInstance;
    }

    @Override
    public void run() {
        final Timer timer = owner.fakeTimer;
        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if (owner.fakeTimer == timer) owner.fakeTimer = null;
                }
            }, 1000);
        }
    }
}
