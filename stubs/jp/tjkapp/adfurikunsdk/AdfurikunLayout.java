// Stand-in for the Adfurikun SDK, which can't be had here: the banner shows a plain placeholder once it rotates
// with an app key; nothing is fetched.
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdfurikunLayout extends TextView {
    private String appKey = "";
    private boolean rotating;

    public AdfurikunLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setAdfurikunAppKey(String key) {
        appKey = key == null ? "" : key;
    }

    // a placeholder doesn't rotate, so it has no transition
    public void setTransitionType(int type) {
    }

    public void startRotateAd() {
        rotating = true;
        onResume();
    }

    public void onResume() {
        if (rotating && appKey.length() > 0) {
            setText("Adfurikun");
            setBackgroundColor(0xFFEF6C00);
        }
    }

    public void destroy() {
        rotating = false;
        setText("");
        setBackgroundColor(Color.TRANSPARENT);
    }
}
