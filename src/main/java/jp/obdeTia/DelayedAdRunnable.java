/*
 * The UI-thread step of the delayed restart: it refills and redraws through startAdsense.
 */
package jp.obdeTia;

class DelayedAdRunnable implements Runnable {

    final DelayedAdTask task;

    DelayedAdRunnable(final DelayedAdTask taskInstance) {
        task = taskInstance;
    }

    @Override
    public void run() {
        task.owner.startAdsense();
    }
}
