// Stand-in for the Metaps SDK, which can't be had here: an icon ad that shows a plain placeholder of the
// configured size (in dp); nothing is fetched.
package com.metaps;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ExchangerPrelude extends TextView {
    // the code passes no listener, so the stand-in takes none
    public ExchangerPrelude(Activity activity, Object listener, ExchangerPreludeConfig config) {
        super(activity);
        int size = (int) (config.iconSize * activity.getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
        setText("Metaps");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF4E342E);
        setGravity(Gravity.CENTER);
    }
}
