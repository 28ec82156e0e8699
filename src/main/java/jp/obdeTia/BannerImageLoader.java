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
    private final String networkName;

    BannerImageLoader(AdBanner parent, String key, String network) {
        super();
        owner = parent;
        cacheKey = key;
        networkName = network;
    }

    protected Void loadImage(Object... args) {
        Drawable bmp = null;
        URL imageUrl;

        try {
            imageUrl = new URL("http://ap.examplestudio.example/php/newApp/adBannerImage/" + cacheKey + "_" + (GameManager.isJapanese ? "j" : "e") + ".jpg");
            InputStream imgStream;
            imgStream = imageUrl.openStream();
            bmp = Drawable.createFromStream(imgStream, "");
            imgStream.close();
            if (bmp != null) {
                owner.adManager.imageCache.put(cacheKey, bmp.mutate());
                owner.showBanner(bmp, networkName);
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }

        if (bmp == null) {
            owner.needsLoad = true;
            DebugLog.log("loadExampleStudioBanner doInBackground NG");
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        return loadImage(arg0);
    }
}
