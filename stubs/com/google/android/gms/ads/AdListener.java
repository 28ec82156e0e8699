// Stand-in for the Google Mobile Ads SDK, which can't be had here: the callbacks a banner reports through.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
