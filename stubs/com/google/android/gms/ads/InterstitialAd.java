// Stand-in for the Google Mobile Ads SDK, which can't be had here: the interstitial is a plain placeholder dialog,
// loaded when it has a unit id; nothing is fetched.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {
    private final Context context;
    private String adUnitId = "";
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String id) {
        adUnitId = id == null ? "" : id;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing unit id only leaves the ad unloaded in this stub, whereas the Google
                // Mobile Ads SDK throws IllegalStateException when loadAd runs before a unit id is
                // set.
                loaded = adUnitId.length() > 0;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        final Dialog dialog = new Dialog(context);
        TextView text = new TextView(context);
        text.setText("AdMob interstitial");
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xFF2E7D32);
        text.setGravity(Gravity.CENTER);
        text.setMinHeight(300);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
        dialog.show();
    }
}
