// Stand-in for the GameFeat SDK, which can't be had here: an icon that its controller fills with a placeholder.
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;

public class GameFeatIconView extends TextView {
    public GameFeatIconView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void addLoader(GameFeatAppController controller) {
        controller.addIcon(this);
    }

    public void showPlaceholder(boolean shown) {
        setBackgroundColor(shown ? 0xFF00838F : Color.TRANSPARENT);
        setText(shown ? "GameFeat" : "");
    }
}
