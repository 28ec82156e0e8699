// Stand-in for the DirectTap SDK, which can't be had here: how a full-screen ad goes.
package com.directtap;

import android.app.Activity;

public interface DirectTapListener {
    void onStartWaiting(Activity activity);

    void onShow(Activity activity);

    boolean onShowNotPossible(Activity activity, int reason);

    void onDismiss(Activity activity, int reason);
}
