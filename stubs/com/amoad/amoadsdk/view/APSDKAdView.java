// Stand-in for the AMoAd SDK, which can't be had here: an icon ad that shows a plain placeholder when it has a
// slot id (text colour from the "itc" option); nothing is fetched.
package com.amoad.amoadsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class APSDKAdView extends TextView {
    public APSDKAdView(Context context, String slotId, int type, Map<String, String> options) {
        super(context);
        if (slotId != null && slotId.length() > 0) {
            setText("AMoAd");
            String textColor = options == null ? null : options.get("itc");
            setTextColor(textColor == null ? Color.WHITE : Color.parseColor(textColor));
            setBackgroundColor(0xFF6A1B9A);
            setGravity(Gravity.CENTER);
        }
    }
}
