// Stand-in for the nend SDK, which can't be had here: the callbacks a banner reports through.
package net.nend.android;

public interface NendAdListener {
    void onReceiveAd(NendAdView view);

    void onFailedToReceiveAd(NendAdView view);
}
