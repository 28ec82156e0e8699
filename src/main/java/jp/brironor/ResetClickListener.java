/*
 * This is the OK handler for NetworkErrorDialog. It zeroes the scroll offset and direction, hides
 * the loading indicator and sets shopCloseRequested on the current screen.
 */
package jp.brironor;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {
    final NetworkErrorDialog outer;

    ResetClickListener(NetworkErrorDialog networkErrorDialog) {
        this.outer = networkErrorDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.scrollOffset = 0;
        outer.outer.scrollDirection = 0;
        outer.outer.platform.hideLoading();
        outer.outer.screen.shopCloseRequested = true;
    }
}
