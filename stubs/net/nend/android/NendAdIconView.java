// Stand-in for the nend SDK, which can't be had here: an icon that NendAdIconLoader fills with a placeholder.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdIconView extends TextView {
    private boolean titleVisible = true;

    public NendAdIconView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
    }

    void showPlaceholder(boolean shown) {
        setBackgroundColor(shown ? 0xFF1565C0 : Color.TRANSPARENT);
        setText(shown && titleVisible ? "nend" : "");
    }
}
