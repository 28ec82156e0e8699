/*
 * This is the cancel handler for ErrorRetryDialog. Like the negative button, it leaves the unlock
 * fields alone and only resets the platform's messageShown flag.
 */
package jp.brironor;

import android.content.DialogInterface;

class ErrorCancelListener implements DialogInterface.OnCancelListener {
    final ErrorRetryDialog outer;

    ErrorCancelListener(ErrorRetryDialog errorRetryDialog) {
        this.outer = errorRetryDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.outer.platform.messageShown = false;
    }
}
