// Stand-in for the Google Mobile Ads SDK, which can't be had here: the banner shows a plain placeholder, fetches
// nothing, and reports loaded when it has a unit id and a size, else failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final int INVALID_REQUEST = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId = "";
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String id) {
        adUnitId = id == null ? "" : id;
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId.length() > 0 && adSize != null) {
                    setText("AdMob");
                    setTextColor(Color.WHITE);
                    setBackgroundColor(0xFF2E7D32);
                    if (listener != null) listener.onAdLoaded();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(INVALID_REQUEST);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        setText("");
        setBackgroundColor(Color.TRANSPARENT);
    }
}
