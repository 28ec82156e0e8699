/*
 * Runnable that wraps a single call hiding the game's touch overlay.
 */
package jp.obdeTia;

class TouchOverlayHideTask implements Runnable {
    final AppHelper owner;

    TouchOverlayHideTask(AppHelper appHelper) {
        this.owner = appHelper;
    }

    public void run() {
        this.owner.game.touchOverlay.hide();
    }
}
