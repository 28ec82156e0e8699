// Stand-in for the Adfurikun SDK, which can't be had here: how an interstitial ends.
package jp.tjkapp.adfurikunsdk;

public interface OnAdfurikunIntersAdFinishListener {
    void onAdfurikunIntersAdMaxEnd(int index);

    void onAdfurikunIntersAdError(int index, int error);

    void onAdfurikunIntersAdSkip(int index);

    void onAdfurikunIntersAdClose(int index);

    void onAdfurikunIntersAdCustomClose(int index);
}
