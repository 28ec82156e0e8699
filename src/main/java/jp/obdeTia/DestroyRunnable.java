/*
 * Stops the banner, then removes its layout from its parent. A layout that has no parent is left
 * untouched.
 */
package jp.obdeTia;

import android.view.ViewGroup;

class DestroyRunnable implements Runnable {

    final AdBanner owner;

    DestroyRunnable(final AdBanner bannerInstance) {
        owner = bannerInstance;
    }

    @Override
    public void run() {
        owner.onStop();
        if (owner.bannerLayout.getParent() != null) {
            ((ViewGroup) owner.bannerLayout.getParent()).removeView(owner.bannerLayout);
        }
    }
}
