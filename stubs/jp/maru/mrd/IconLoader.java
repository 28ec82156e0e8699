// Stand-in for the Asta icon-ad SDK core (jp.maru.mrd), which can't be had here: while loading, it hands each
// registered slot a plain placeholder icon (or a failure, for an invalid media code) on the main thread, again every
// refresh interval; nothing is fetched, and a touched placeholder leads nowhere.
package jp.maru.mrd;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class IconLoader {
    private final String mediaCode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<Integer, IconHandler> handlers = new LinkedHashMap<Integer, IconHandler>();
    private int refreshSeconds;
    private boolean loading;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            for (Map.Entry<Integer, IconHandler> entry : new LinkedHashMap<Integer, IconHandler>(handlers).entrySet()) {
                if (isValidMediaCode(mediaCode)) {
                    Bitmap icon = Bitmap.createBitmap(57, 57, Bitmap.Config.ARGB_8888);
                    icon.eraseColor(0xFFAD1457);
                    entry.getValue().iconLoaderDidReceiveContent(IconLoader.this, entry.getKey(), new IconContent(icon, "AD"));
                } else {
                    entry.getValue().iconLoaderDidFailToLoad(IconLoader.this, entry.getKey());
                }
            }
            if (loading && refreshSeconds > 0) handler.postDelayed(this, refreshSeconds * 1000L);
        }
    };

    public IconLoader(String mediaCode, Context context) {
        this.mediaCode = mediaCode;
    }

    public static boolean isValidMediaCode(String mediaCode) {
        return mediaCode != null && mediaCode.length() > 0;
    }

    public void setRefreshInterval(int seconds) {
        refreshSeconds = seconds;
    }

    public void startLoading() {
        if (!loading) {
            loading = true;
            handler.post(deliver);
        }
    }

    public void stopLoading() {
        loading = false;
        handler.removeCallbacks(deliver);
    }

    public void processTouch(int key) {
    }

    public void putIconHandler(int key, IconHandler iconHandler) {
        handlers.put(key, iconHandler);
        // a slot added while loading gets its icon now, not at the next refresh
        if (loading) {
            handler.removeCallbacks(deliver);
            handler.post(deliver);
        }
    }

    public void removeIconHandler(int key) {
        IconHandler iconHandler = handlers.remove(key);
        if (iconHandler != null) iconHandler.iconLoaderClearContent(this, key);
    }
}
