/*
 * Runnable that wraps a single call to the touch overlay's tick method.
 */
package jp.obdeTia;

class TouchOverlayShowTask implements Runnable {
    final AppHelper owner;

    TouchOverlayShowTask(AppHelper appHelper) {
        this.owner = appHelper;
    }

    public void run() {
        this.owner.game.touchOverlay.tick();
    }
}
