/*
 * Background task that downloads an in-house banner image named by the cache key and a language
 * suffix. It stores the image in the shared imageCache and passes it to showBanner. Any failure
 * sets needsLoad, so the slot falls back to a network ad.
 */
package jp.obdeTia;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class BannerImageLoader extends AsyncTask {

    final AdBanner owner;
    private final String cacheKey;
    private final String bannerName;

    BannerImageLoader(AdBanner parent, String key, String name) {
        super();
        owner = parent;
        cacheKey = key;
        bannerName = name;
    }

    protected Void loadImage(Object... args) {
        Drawable drawable = null;
        URL imageUrl;

        try {
            // The file name is the cache key, then "_j" or "_e" depending on
            // GameManager.isJapanese, then ".jpg".
            imageUrl = new URL("http://ap.examplestudio.example/php/newApp/adBannerImage/" + cacheKey + "_" + (GameManager.isJapanese ? "j" : "e") + ".jpg");
            InputStream stream;
            stream = imageUrl.openStream();
            drawable = Drawable.createFromStream(stream, "");
            stream.close();
            if (drawable != null) {
                owner.adManager.imageCache.put(cacheKey, drawable.mutate());
                owner.showBanner(drawable, bannerName);
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }

        // A malformed address, an I/O error or an undecodable stream all leave drawable null and
        // end here.
        if (drawable == null) {
            owner.needsLoad = true;
            DebugLog.log("loadExampleStudioBanner doInBackground NG");
        }

        return null;
    }

    /**
     * Runs off the UI thread, which is why showBanner posts its view work with runOnUiThread.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return loadImage(params);
    }
}
