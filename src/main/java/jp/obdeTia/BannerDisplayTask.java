/*
 * Builds a clickable in-house banner on the UI thread from a downloaded drawable, for the entry
 * whose key matches. It sizes the banner to the slot, attaches it through initLayout and requests
 * the slide-in. If no entry matches, it sets needsLoad so the slot uses a network ad instead.
 */
package jp.obdeTia;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Timer;

class BannerDisplayTask implements Runnable {

    final AdBanner owner;
    private final String adKey;
    private final Drawable bannerDrawable;

    BannerDisplayTask(AdBanner banner, String key, Drawable drawable) {
        owner = banner;
        adKey = key;
        bannerDrawable = drawable;
    }

    @Override
    public void run() {
        AdEntry target = AdEntry.findByKey(owner.host.adEntries, adKey);
        if (target != null) {
            // The store flag chooses which app-store link the click opens, built from the entry's
            // package id.
            if (owner.config.amazonStore) {
                owner.adView = new ClickableIconView(owner.host.activity, bannerDrawable,
                        "amzn://apps/android?p=" + target.packageId);
                owner.bannerView = (ClickableIconView) owner.adView;
            } else {
                owner.adView = new ClickableIconView(owner.host.activity, bannerDrawable,
                        "market://details?id=" + target.packageId);
                owner.bannerView = (ClickableIconView) owner.adView;
            }
            owner.bannerView.adId = adKey;
            owner.bannerView.adType = "banner" + owner.adSize;
            owner.bannerView.owner = owner.host;
            // The minimum size is the slot scaled, for example 320x50 at scale 2 gives 640x100.
            owner.bannerView.setMinimumWidth((int) (owner.getBannerWidth() * owner.host.viewport.scale));
            owner.bannerView.setMinimumHeight((int) (owner.adSize * owner.host.viewport.scale));
            owner.initLayout(owner.bannerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // updateAd turns this into a slide-in on its following passes.
            owner.showAnimPending = true;
            // AdsenseDeleteTask is scheduled for this view after 10000 ms.
            new Timer().schedule(new AdsenseDeleteTask(this, owner.bannerView), 10000);
        } else {
            owner.needsLoad = true;
        }
    }
}
