/*
 * This is the negative-button handler for ErrorRetryDialog. It declines the retry by resetting
 * messageShown alone, so no store URL is opened and no unlock value changes.
 */
package jp.brironor;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener {
    final ErrorRetryDialog outer;

    ErrorDismissListener(ErrorRetryDialog errorRetryDialog) {
        this.outer = errorRetryDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.platform.messageShown = false;
    }
}
