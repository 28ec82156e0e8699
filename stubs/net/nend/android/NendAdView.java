// Stand-in for the nend SDK, which can't be had here: the banner shows a plain placeholder, fetches nothing, and
// reports received when it has a spot id and an api key, else failed. b() starts the load, as the code calls it.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NendAdView extends RelativeLayout {
    private final int spotId;
    private final String apiKey;
    private NendAdListener listener;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey == null ? "" : apiKey;
    }

    public void setListener(NendAdListener adListener) {
        listener = adListener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (spotId > 0 && apiKey.length() > 0) {
                    TextView text = new TextView(getContext());
                    text.setText("nend");
                    text.setTextColor(Color.WHITE);
                    text.setGravity(Gravity.CENTER);
                    setBackgroundColor(0xFF1565C0);
                    // a banner's size, 320x50 dp
                    float dp = getResources().getDisplayMetrics().density;
                    addView(text, new LayoutParams((int) (320 * dp), (int) (50 * dp)));
                    if (listener != null) listener.onReceiveAd(NendAdView.this);
                } else if (listener != null) {
                    listener.onFailedToReceiveAd(NendAdView.this);
                }
            }
        });
    }
}
