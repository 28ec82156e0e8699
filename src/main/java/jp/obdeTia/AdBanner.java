/*
 * Runs one banner ad slot laid over the game view. It picks an ad network by a weighted random
 * draw, builds that network's view or an in-house image banner, places it by alignment or by
 * explicit coordinates, and slides it in. Calls such as reStartAdsense, startOpAnimation and
 * BannerDisplayTask only set request flags. updateAd, which is expected to be called repeatedly,
 * acts on those flags in a fixed order. The weights, the remaining draw pool and each network's
 * availability live in the shared AdManager, so every draw changes what later draws can pick.
 */
package jp.obdeTia;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import net.nend.android.NendAdView;

class AdBanner {
    GameSettings config;
    GameManager host;
    AdManager adManager;
    BannerAdListener listener;

    /**
     * posX and posY are in unscaled game units, and applyPosition multiplies them by the viewport
     * scale. adWidth and adHeight hold screen pixels. A scale other than 1 only changes the
     * padding of 250-high ads.
     */
    float posX = -1.0F, posY = -1.0F, adWidth = 0.0F, adHeight = 0.0F, scale = 1.0F;

    View adView = null;
    LinearLayout bannerLayout = null;

    RelativeLayout adContainer = null;
    FrameLayout fixedContainer = null;

    /**
     * deleteRequested, needsLoad, showAnimPending, opAnimPending and needsReposition are requests
     * that updateAd consumes and then clears. destroyed stops both updateAd and reStartAdsense.
     */
    boolean hidden = false, deleteRequested = false, needsLoad = false, showAnimPending = false,
            opAnimPending = false, needsReposition = false, layoutPending = false, adMobAllowed = true, destroyed = false;

    AdView adMobView = null;
    NendAdView nendView = null;
    FrameLayout iMobileView = null;
    AdfurikunLayout adfuriView = null;
    /**
     * While fakeTimer is non-null, updateAd skips all loading, animation and repositioning.
     * startFakeAd creates it only once, and onStop cancels and clears it.
     */
    Timer fakeTimer;

    ClickableIconView bannerView = null;
    String bannerName = null;

    /**
     * adSize is the banner height, 50 or 250. horizontalAlign is 0 left, 1 center, 2 right, and
     * anything else uses posX. verticalAlign is 0 top, 1 bottom, and -1 uses posY. failCount
     * counts draws that chose no network.
     */
    int adSize = 50, horizontalAlign = -1, verticalAlign = -1, slideDirection, failCount = 0;

    /**
     * An empty string means no network is chosen. updateAd picks the view to build by comparing
     * this value with "adMob", "nend", "iMobile" and "adfuri".
     */
    String currentNetwork = "";

    /**
     * Builds the view on the UI thread through BannerDisplayTask and ignores a null drawable or
     * name. It is reached both from a cache hit in loadBanner and from BannerImageLoader's
     * background thread.
     */
    void showBanner(Drawable drawable, String name) {

        DebugLog.log("setExampleStudioBanner  market://details?id=examplestudio.app." + name);

        if (drawable != null && name != null)
            host.activity.runOnUiThread(new BannerDisplayTask(this, name, drawable));
    }

    private void loadBanner(final String name) {
        DebugLog.log("loadExampleStudioBanner", name);

        // bannerName is cleared first so that updateAd starts only one load per pick.
        bannerName = null;
        // The key joins the name and the size, for example "abc" with adSize 50 gives "abc50". A
        // hit shows the cached image at once, and a miss downloads it in the background.
        String cacheKey = name + adSize;

        if (adManager.imageCache.containsKey(cacheKey))
            showBanner((Drawable) adManager.imageCache.get(cacheKey), name);
        else
            new BannerImageLoader(this, cacheKey, name).execute(this);
    }

    private void refreshPosition() {

        // With no view yet, the new alignment is only stored; animateAd uses it when the view
        // appears.
        if (adView != null) {
            posX = computeX();
            posY = computeY();

            host.activity.runOnUiThread(new AdPositionUpdater(this));
        }
    }

    /**
     * Width in unscaled units: 300 for a 250-high banner and 320 otherwise, so adSize 50 gives
     * 320.
     */
    final int getBannerWidth() {
        if (adSize != 50) {
            if (adSize == 250) {
                return 300;
            } else {
                return 320;
            }

        } else {
            return 320;
        }

    }

    /**
     * Uses a fixed 320x50 size whatever adSize is, and shows the view at once with no slide-in;
     * createAdfuri relies on this.
     */
    private void placeNonRotatedAd() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            adWidth = 320 * host.viewport.scale;
            adHeight = 50 * host.viewport.scale;

            posX = computeX();
            posY = computeY(); // スクリーン端からの余白

            applyPosition(posX, posY);
            System.out.println("setNonLotationAdPos " + posX + "," + posY);
        }

    }

    /**
     * Releases each network view, with its SDK teardown where one is called, then empties the
     * layouts. It clears the animation and placement flags so that updateAd cannot act on a view
     * that has been removed. needsLoad and currentNetwork are left unchanged.
     */
    private void deleteAds() {

        DebugLog.log("deleteAdsense");

        if(adMobView != null) {
            DebugLog.log("deleteAdsense adMobView");
            adMobView.destroy();
            adMobView.setAdListener(null);
            adMobView = null;
        }

        if(nendView != null) {
            DebugLog.log("deleteAdsense nadView");
            nendView = null;
        }

        if(iMobileView != null) {
            DebugLog.log("deleteAdsense iMobileView");
            ImobileSdkAd.stop(config.imobileSpotId);
            iMobileView = null;
        }

        if (adfuriView != null) {
            DebugLog.log("deleteAdsense adfuriView");
            adfuriView.destroy();
            adfuriView = null;
        }

        bannerView = null;

        DebugLog.log("aasliamjsmklaj",bannerLayout);
        if (bannerLayout != null) {

            DebugLog.log("aasliamjsmklaj",bannerLayout.getChildCount());
            if (adView != null) {
                // Stops a slide-in that may still be running before the view is detached.
                adView.clearAnimation();
                adView.invalidate();
            }
            bannerLayout.removeAllViews();

        }

        if (fixedContainer != null)
            adContainer.removeAllViews();

        adView = null;
        DebugLog.log("deleteisStartOpAnimation");
        needsReposition = opAnimPending = showAnimPending = layoutPending = false;
    }

    /**
     * Returns true only when no in-house banner is showing and pickAd finds an entry for "banner"
     * plus adSize; bannerName is then set for updateAd to load. A null pick sets needsLoad so a
     * network ad is used instead. bannerPicks grows on every pick.
     */
    private boolean prepareBannerName() {

        DebugLog.log("getLoadExampleStudioBannerName",bannerView);
        if (bannerView == null) {

            AdEntry currentBanner = AdRequestController.pickAd(host.adEntries,
                    adManager.bannerPicks, adManager.jishaAdMode, "banner" + adSize);

            adManager.bannerPicks++;
            bannerName = currentBanner != null ? currentBanner.key : null;
            DebugLog.log("getLoadExampleStudioBannerName",bannerName);

            if (bannerName == null) {
                needsLoad = true;
            } else
                return true;
        }

        return false;
    }

    private void startFakeAd() {

        // The timer is created only once, and PrImageRunnable is posted to the UI thread.
        if (fakeTimer == null) {
            DebugLog.log("setFakeAd");
            fakeTimer = new Timer();
            host.activity.runOnUiThread(new PrImageRunnable(this));
        }
    }

    float computeY() {
        // Top gives 0, bottom gives screenHeight divided by scale minus 50, and anything else
        // gives the stored posY. For example, screen height 1920 at scale 2 gives 960 - 50 = 910.
        // The 50 is subtracted for every adSize.
        return verticalAlign == 0 ? 0 : verticalAlign == 1 ? (GameManager.screenHeight / host.viewport.scale) - 50: posY;
    }

    public void setPosY(float y) {
        posY = y;
        // Turns vertical alignment off so that computeY returns this explicit value.
        setVerticalAlign(-1);
    }

    /**
     * Moves the ad by padding the oversized bannerLayout rather than the view itself. It only acts
     * once that layout is attached to rootLayout.
     */
    void applyPosition(float x, float y) {
        if (bannerLayout != null
                && host.rootLayout.indexOfChild(bannerLayout) >= 0) {
            if (scale != 1) {

                // スケール調整
                if (adSize == 250) {
                    // All four sides are padded so that a space of exactly 300*scale by 250*scale
                    // viewport units remains. The layout is (viewWidth+300) wide, minus x on the
                    // left and minus (viewWidth+300-x-300*scale) on the right.
                    bannerLayout.setPadding((int) (x * host.viewport.scale), (int) (y * host.viewport.scale), (int) ((GameManager.viewWidth + 300 - x - 300 * scale) * host.viewport.scale), (int) ((GameManager.viewHeight + 250 - y - 250 * scale) * host.viewport.scale));
                }

            } else {
                // For example, x = 10 at viewport scale 2 gives 20 px of left padding.
                bannerLayout.setPadding((int) (x * host.viewport.scale), (int) (y * host.viewport.scale), 0, 0);
            }

        }
    }

    public void setHorizontalAlign(int align) {
        horizontalAlign = align;
        refreshPosition();
    }

    void addAdView(View ad) {

        // Fixed 320x50 size; adding 0.5 before the int cast rounds to the nearest pixel, so at
        // scale 1.5 the size is 480x75.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) (320 * host.viewport.scale + 0.5F), (int) (50 * host.viewport.scale + 0.5F));
        initLayout(ad, lp);
    }

    /**
     * Attaches a new ad view even when ads are paused, stopped, suspended, disabled or destroyed.
     * In those states it sets deleteRequested, so the next updateAd removes the view again.
     */
    void initLayout(View ad, ViewGroup.LayoutParams lp) {

        DebugLog.log("initLayout", hidden);

        if (adManager.adPaused || adManager.adsenseStopped || adManager.suspended
                || !adManager.adEnabled || destroyed) {
            deleteRequested = true;
            DebugLog.log("isDeleteAdsence=true in initLayout");
        }

        layoutPending = false;

        adView = ad;

        if (fixedContainer != null) {
            DebugLog.log("ad initLayout in fixView");
            RelativeLayout.LayoutParams layoutParams = new
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adContainer.addView(adView, layoutParams);
        } else {
            // Kept invisible until animateAd has measured it, positioned it and made it VISIBLE.
            adView.setVisibility(View.INVISIBLE);

            // bannerLayout is attached to rootLayout only once. It is sized to the game view plus
            // one banner, so padding can push the ad to any edge. Its background is white at alpha
            // 1, which is nearly transparent.
            if (bannerLayout.getParent() == null) {
                bannerLayout.setLayoutParams(new FrameLayout.LayoutParams((int) ((GameManager.viewWidth + getBannerWidth()) * host.viewport.scale), (int) ((GameManager.viewHeight + adSize) * host.viewport.scale)));
                bannerLayout.setBackgroundColor(Color.argb(1, 255, 255, 255));
                host.rootLayout.addView(bannerLayout);
            }

            bannerLayout.addView(adView, lp);

        }
    }


    /**
     * Centers horizontally and uses offsetY as an explicit y. init must run first because the
     * setters read the objects it resolves. adSize is assigned last; no view exists yet, so
     * nothing is positioned before then.
     */
    AdBanner(AdManager manager, float offsetY, boolean adMobAllowed,
             int size) {


        init(manager);

        setHorizontalAlign(1);

        setPosY(offsetY);

        this.adMobAllowed = adMobAllowed;
        adSize = size;

    }

    /**
     * Keeps the default adSize of 50.
     */
    AdBanner(AdManager manager, int hAlign, int vAlign, boolean adMobAllowed) {

        init(manager);

        setHorizontalAlign(hAlign);
        setVerticalAlign(vAlign);

        this.adMobAllowed = adMobAllowed;

    }

    /**
     * Resolves config and host from the manager and creates the bannerLayout that initLayout and
     * applyPosition use.
     */
    void init(AdManager manager) {

        adManager = manager;
        listener = new BannerAdListener(this);

        config = adManager.adHost.config;
        host = adManager.adHost;

        bannerLayout = new LinearLayout(host.activity);
    }

    void createNendAd(final boolean isRotatable) {
        int nendId = config.nendAppId;
        String nendKey = config.nendApiKey;

        // A 250-high slot uses its own app id and key.
        if (adSize == 250) {
            nendId = config.nendAppId250;
            nendKey = config.nendApiKey250;
        }

        // With no key, another network is drawn at once.
        if (nendKey.length() == 0) {
            DebugLog.log("nend no key");
            reStartAdsense();

        } else {

            if (nendView == null) {
                DebugLog.log("nend 作成開始");
                nendView = new NendAdView(host.activity.getApplicationContext(), nendId, nendKey);
                nendView.setListener(listener.setAdName("nend"));
                nendView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                // The view is attached before b() is called on it.
                initLayout(nendView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                nendView.b();
            }

        }

    }

    float computeX() {
        // Left gives 0, center gives (screenWidth - adWidth) / 2 / scale, right gives (screenWidth
        // - adWidth) / scale, and anything else gives posX. For example, width 1080, adWidth 640
        // and scale 2 center at 110.
        return horizontalAlign == 0 ? 0 : horizontalAlign == 1 ? (GameManager.screenWidth - adWidth) / 2
                / host.viewport.scale : horizontalAlign == 2 ? (GameManager.screenWidth - adWidth) / host.viewport.scale : posX;
    }

    public void setVerticalAlign(int align) {
        verticalAlign = align;
        // The slide-in starts adHeight times this value away: -1 enters from above for top, 1 from
        // below for bottom, and 0 means no offset.
        slideDirection = verticalAlign == 0 ? -1 : verticalAlign == 1 ? 1 : 0;
        refreshPosition();
    }

    /**
     * Alternative placement: a frame holding a centered row one scaled 50 units high. When it
     * exists, initLayout centers ads in it and updateAd skips animation.
     */
    void createContainers() {
        fixedContainer = new FrameLayout(host.activity);
        adContainer = new RelativeLayout(host.activity);
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * host.viewport.scale + 0.5F));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fixedContainer.addView(adContainer, layoutParams);
    }

    void scheduleDelayedRestart(final int seconds) {
        // Each call makes its own Timer; seconds are turned into milliseconds, so 30 becomes
        // 30000.
        new Timer().schedule(new DelayedAdTask(this), seconds * 1000);
    }

    void startOpAnimation() {

        DebugLog.log("startOpAnimation()",adView);

        // Only sets a flag; updateAd runs animateAd on a later pass.
        if (adView != null) opAnimPending = true;

    }

    void animateAd() {
        DebugLog.log("startOpAnimation2", adView.getWidth(), adView.getHeight());

        if (adView != null) {

            adWidth = adView.getWidth();
            adHeight = adView.getHeight();

            // A width of 0 means the view has not been laid out, so the nominal banner size is
            // scaled instead.
            if (adWidth == 0) {

                adWidth = getBannerWidth() * host.viewport.scale;
                adHeight = adSize * host.viewport.scale;
            }

            // An ad taller than its slot plus 10 units is rejected and another network is drawn.
            // With adSize 50 at scale 2, that means taller than 120 px.
            if (adHeight > (adSize + 10) * host.viewport.scale) {

                DebugLog.log(
                        "adHeightは", adSize, "であるべき", adSize * host.viewport.scale,
                        adHeight);
                reStartAdsense();
            } else {
                posX = computeX();
                posY = computeY();
                applyPosition(posX, posY);

                // Slides in over 1000 ms only when a vertical alignment is set; with an explicit
                // y, the view simply appears.
                if (verticalAlign != -1) {

                    TranslateAnimation animation = new TranslateAnimation(0, 0, adHeight * slideDirection, 0);

                    animation.setDuration(1000);

                    animation.setAnimationListener(new AnimationEndListener(this));
                    adView.startAnimation(animation);

                }

                // hidden keeps a placed ad invisible.
                if (!hidden)
                    adView.setVisibility(View.VISIBLE);
            }
        }
    }

    void createAdMob() {
        if (adMobView == null) {

            AdRequest normalRequest = new AdRequest.Builder().build();
            AdRequest request;

            // Test mode registers the emulator and two fixed devices as test devices.
            if (GameSettings.testMode) {

                request = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("56A992FA5D12D8989DD10DED65EF9014")
                        .addTestDevice("9AC9E6924AF601F31C81D9B5C4361469").build();
            } else {
                request = normalRequest;
            }

            adMobView = new AdView(host.activity);

            adMobView.setAdUnitId(config.adMobUnitId);
            // The size is always BANNER, matching the 320x50 that addAdView reserves.
            adMobView.setAdSize(AdSize.BANNER);
            adMobView.setAdListener(listener.setAdName("adMob"));

            adMobView.loadAd(request);

            addAdView(adMobView);

        }
    }

    void createIMobile() {

        // An empty spot id makes the draw move on at once.
        if (config.imobileSpotId.length() == 0) {
            reStartAdsense();

        } else {


            if (iMobileView == null) {
                // The SDK is started and given a listener before showAd fills the FrameLayout.
                ImobileSdkAd.start(config.imobileSpotId);
                ImobileSdkAd.setImobileSdkAdListener(config.imobileSpotId,
                        new IMobileAdListener(this));
                iMobileView = new FrameLayout(host.activity);
                ImobileSdkAd.showAd(host.activity, config.imobileSpotId, iMobileView);
                initLayout(iMobileView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    void createAdfuri() {

        if (adfuriView == null) {

            adfuriView = new AdfurikunLayout(host.activity);

            // The key depends on the store setting; an empty key leaves the view without one.
            if (config.amazonStore) {
                if (config.amazonAdfuriKey.length() > 0) {
                    adfuriView.setAdfurikunAppKey(config.amazonAdfuriKey);
                }
            } else {
                if (config.adfuriKey.length() > 0) {
                    adfuriView.setAdfurikunAppKey(config.adfuriKey);
                }
            }

            addAdView(adfuriView);
            adfuriView.setTransitionType(-2);
            adfuriView.startRotateAd();
            adfuriView.onResume();
            // Placed at once instead of through animateAd.
            placeNonRotatedAd();
        }

    }

    /**
     * Refills the draw pool: remainingWeight becomes the sum of all weights, and each network with
     * a positive weight becomes available. For example, weights 3, 1 and 0 give a pool of 4 with
     * the first two available. It then draws through reStartAdsense.
     */
    public void startAdsense() {

        if (!adManager.imobileShowing) {
            DebugLog.log("startAdsense", hidden);
            adManager.remainingWeight = 0;

            for (int i = 0; i < adManager.adOrder.length; i++) {

                int weight = adManager.getAdWeight(adManager.adOrder[i]);
                adManager.remainingWeight += weight;

                if (weight > 0)
                    adManager.adStates.put(adManager.adOrder[i], true);
                else
                    adManager.adStates.put(adManager.adOrder[i], false);
            }

            DebugLog.log("adAllprobability", adManager.remainingWeight);

            reStartAdsense();
        }

    }

    /**
     * Asks for the current ad to be removed, then either backs off or draws the next network. It
     * does nothing while iMobile is showing or after destroy.
     */
    void reStartAdsense() {

        boolean hasWeight;

        if (!adManager.imobileShowing && !destroyed) {

            if (adView != null) {
                deleteRequested = true;
                DebugLog.log("isDeleteAdsence=true in reStartAdsense");
            }

            // After more than 10 empty draws, it drops the ad, resets the count and tries again 30
            // seconds later.
            if (failCount > 10) {
                deleteRequested = true;
                DebugLog.log("isDeleteAdsence=true in reStartAdsense 01");
                failCount = 0;
                scheduleDelayedRestart(30);
            } else {

                DebugLog.log(adManager.adPaused, adManager.adsenseStopped, adManager.suspended,
                        !adManager.adEnabled, adManager.remainingWeight);
                // adAllprobabilityが０の場合
                if (!adManager.adPaused && !adManager.adsenseStopped
                        && !adManager.suspended && adManager.adEnabled
                        && adManager.remainingWeight <= 0) {
                    hasWeight = false;
                    for (int i = 0; i < adManager.adOrder.length; i++) {

                        if (adManager.getAdWeight(adManager.adOrder[i]) != 0)
                            hasWeight = true;
                    }

                    if (hasWeight) {
                        startAdsense();
                        return;
                    }
                }

                if (!adManager.adPaused && !adManager.adsenseStopped
                        && !adManager.suspended && adManager.adEnabled
                        && adManager.remainingWeight > 0) {

                    currentNetwork = "";
                    // Weighted draw without replacement. An available network wins when its weight
                    // exceeds randomBelow(remainingWeight), and losers' weights leave the pool.
                    // With weights 3 and 1 and a pool of 4, the first is tried against the pool of
                    // 4; if it loses, the second is tried against a pool of 1. The winner stays
                    // unavailable until the next refill.
                    for (int i = 0; i < adManager.adOrder.length; i++) {

                        int weight = adManager.getAdWeight(adManager.adOrder[i]);

                        boolean available = adManager.adStates.get(adManager.adOrder[i]);

                        if (available
                                && (adManager.remainingWeight <= 0 || weight > host.dataManager
                                .randomBelow(adManager.remainingWeight))) {

                            adManager.remainingWeight -= weight;
                            currentNetwork = adManager.adOrder[i];
                            adManager.adStates.put(adManager.adOrder[i], false);
                            break;
                        }

                        if (available)
                            adManager.remainingWeight -= weight;
                    }

                    // Overrides applied in order: SDK level 7 or lower forces "nend", and a
                    // disallowed "adMob" becomes "adfuri" from level 10 up, otherwise "nend". The
                    // store flag then forces "adfuri", and a 250-high slot finally takes
                    // pickCutAd's choice.
                    if (host.sdkVersion <= 7) {
                        currentNetwork = "nend";

                    } else if (currentNetwork.equals("adMob") && !adMobAllowed) {

                        if (host.sdkVersion >= 10) {
                            currentNetwork = "adfuri";
                        } else {
                            currentNetwork = "nend";
                        }


                    }

                    if (host.config.amazonStore) {
                        currentNetwork = "adfuri";
                    }

                    if (adSize == 250) {
                        currentNetwork = adManager.pickCutAd();
                    }

                    DebugLog.log("アド作成する？= ", currentNetwork);

                    // No network chosen counts as a failure and refills the pool, which feeds the
                    // backoff above.
                    if (currentNetwork.equals("")) {
                        failCount++;
                        startAdsense();
                        return;
                    }

                    // needsLoad asks updateAd for a network ad. It is cleared when an in-house
                    // banner is picked instead.
                    needsLoad = true;

                    if (prepareBannerName())
                        needsLoad = false;

                    startFakeAd();

                } else {
                    // Reached when ads are paused, stopped, suspended or disabled, or when the
                    // pool is empty and every weight is zero.
                    deleteRequested = true;
                    DebugLog.log("isDeleteAdsence=true in reStartAdsense 02");
                }

            }

        }

    }

    /**
     * Runs one step of the slot in order: pending deletion, in-house banner load, network ad
     * creation, animation, then repositioning. Deleting first removes the old view before a new
     * one is built in the same pass.
     */
    public void updateAd() {

        if (!destroyed) {

            if (deleteRequested) {
                deleteAds();
                deleteRequested = false;
            }

            if (fakeTimer == null) {
                if (bannerName != null)
                    loadBanner(bannerName);

                if (needsLoad) {
                    // cleared first: a network without its key hands on at once (reStartAdsense sets it again)
                    needsLoad = false;
                    // A network view that is still showing is removed before the new one is
                    // created.
                    if (adView != null)
                        deleteAds();

                    DebugLog.log("アド作成=" + currentNetwork + " 残り確率=" + adManager.remainingWeight
                            + "  adView=" + adView);

                    if (currentNetwork.equals("adMob")) {
                        createAdMob();
                    } else if (currentNetwork.equals("nend")) {
                        createNendAd(false);
                    } else if (currentNetwork.equals("iMobile")) {
                        createIMobile();
                    } else if (currentNetwork.equals("adfuri")) {
                        createAdfuri();
                    } else
                        startAdsense();
                }

                // Animation applies only to bannerLayout placement.
                if (fixedContainer == null && adView != null) {

                    // showAnimPending only sets opAnimPending, so animateAd runs at least one
                    // updateAd call later.
                    if (showAnimPending) {
                        if (!opAnimPending) {
                            startOpAnimation();
                        }
                        showAnimPending = false;
                    } else if (opAnimPending) {
                        animateAd();
                        opAnimPending = false;
                    }

                    // Reapplies the stored coordinates without recomputing them from alignment.
                    if (needsReposition) {
                        applyPosition(posX, posY);
                        needsReposition = false;
                    }
                }

            }

        }

    }

    public void destroy() {
        DebugLog.log("destroydestroydestroy");

        // Setting destroyed stops updateAd and reStartAdsense; DestroyRunnable does its work on
        // the UI thread.
        destroyed = true;
        listener = null;
        host.activity.runOnUiThread(new DestroyRunnable(this));
    }

    public void onStop() {

        // Removes the ads and clears fakeTimer, currentNetwork and needsLoad. No ad is created
        // again until another draw sets them.
        deleteAds();

        if (fakeTimer != null) {
            fakeTimer.cancel();
            fakeTimer = null;
        }

        currentNetwork = "";
        needsLoad = false;

        DebugLog.log("onStop fakeTimer=null");
    }

}
