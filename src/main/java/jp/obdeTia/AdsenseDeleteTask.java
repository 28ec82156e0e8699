package jp.obdeTia;

import java.util.TimerTask;

// After its time a house banner yields to the next ad, unless it was replaced already.
class AdsenseDeleteTask extends TimerTask {

    final BannerDisplayTask task;
    private final ClickableIconView view;

    AdsenseDeleteTask(final BannerDisplayTask displayTask, final ClickableIconView bannerView) {
        task = displayTask;
        view = bannerView;
    }

    @Override
    public void run() {
        if (task.owner.bannerView == view) {
            task.owner.host.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.owner.reStartAdsense();
                }
            });
        }
    }
}
