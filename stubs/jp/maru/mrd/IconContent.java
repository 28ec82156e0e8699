// Stand-in for the Asta icon-ad SDK core (jp.maru.mrd), which can't be had here: one icon ad, a single still image.
package jp.maru.mrd;

import android.graphics.Bitmap;

public class IconContent {
    private final Bitmap icon;
    private final String title;

    IconContent(Bitmap icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getImageCount() {
        return 1;
    }

    public Bitmap getImageAt(int index) {
        return icon;
    }

    public int getDelayAt(int index) {
        return 0;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
