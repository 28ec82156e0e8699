/*
 * Runnable posted by refreshPosition that reapplies the banner's stored posX and posY on the UI
 * thread.
 */
package jp.obdeTia;

class AdPositionUpdater implements Runnable {

    final AdBanner owner;

    AdPositionUpdater(final AdBanner bannerInstance) {
        owner = bannerInstance;
    }

    @Override
    public void run() {
        owner.applyPosition(owner.posX, owner.posY);
    }
}
