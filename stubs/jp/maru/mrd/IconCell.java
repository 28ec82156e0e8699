// Stand-in for the Asta icon-ad SDK core (jp.maru.mrd), which can't be had here: an icon slot (image over title)
// that shows what its IconLoader hands it.
package jp.maru.mrd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconCell extends LinearLayout implements IconHandler<Integer> {
    private final ImageView image;
    private final TextView title;

    public IconCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        image = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addToIconLoader(IconLoader loader) {
        loader.putIconHandler(System.identityHashCode(this), this);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setTitleShadowColor(int color) {
        title.setShadowLayer(1, 1, 1, color);
    }

    @Override
    public void iconLoaderDidReceiveContent(IconLoader loader, Integer key, IconContent content) {
        image.setImageBitmap(content.getIcon());
        title.setText(content.getTitle());
    }

    @Override
    public void iconLoaderDidFailToLoad(IconLoader loader, Integer key) {
        iconLoaderClearContent(loader, key);
    }

    @Override
    public void iconLoaderClearContent(IconLoader loader, Integer key) {
        image.setImageDrawable(null);
        title.setText("");
    }
}
