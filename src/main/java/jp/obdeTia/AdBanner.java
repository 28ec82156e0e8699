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
    BannerAdListener listeners;

    float posX = -1.0F, posY = -1.0F, adWidth = 0.0F, adHeight = 0.0F, scale = 1.0F;

    View adView = null;
    LinearLayout bannerLayout = null;

    RelativeLayout adContainer = null;
    FrameLayout fixedContainer = null;

    boolean loaded = false, deleteRequested = false, needsLoad = false, showAnimPending = false,
            opAnimPending = false, needsReposition = false, layoutPending = false, enabled = true, destroyed = false;

    AdView adMobView = null;
    NendAdView nendView = null;
    FrameLayout iMobileView = null;
    AdfurikunLayout adfuriView = null;
    Timer fakeTimer;

    ClickableIconView bannerView = null;
    String bannerName = null;

    int adSize = 50, horizontalAlign = -1, verticalAlign = -1, slideDirection, failCount = 0;

    String currentNetwork = "";

    void showBanner(Drawable frame, String storeQuery) {

        DebugLog.log("setExampleStudioBanner  market://details?id=examplestudio.app." + storeQuery);

        if (frame != null && storeQuery != null)
            host.activity.runOnUiThread(new BannerDisplayTask(this, storeQuery, frame));
    }

    private void loadBanner(final String query) {
        DebugLog.log("loadExampleStudioBanner", query);

        bannerName = null;
        String cacheKey = query + adSize;

        if (adManager.extras.containsKey(cacheKey))
            showBanner((Drawable) adManager.extras.get(cacheKey), query);
        else
            new BannerImageLoader(this, cacheKey, query).execute(this);
    }

    private void refreshPosition() {

        if (adView != null) {
            posX = computeX();
            posY = computeY();

            host.activity.runOnUiThread(new AdPositionUpdater(this));
        }
    }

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

    private boolean prepareBannerName() {

        DebugLog.log("getLoadExampleStudioBannerName",bannerView);
        if (bannerView == null) {

            AdEntry currentBanner = AdRequestController.pickAd(host.bufferedEvents,
                    adManager.lastShown, adManager.jishaAdMode, "banner" + adSize);

            adManager.lastShown++;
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

        if (fakeTimer == null) {
            DebugLog.log("setFakeAd");
            fakeTimer = new Timer();
            host.activity.runOnUiThread(new PrImageRunnable(this));
        }
    }

    float computeY() {
        return verticalAlign == 0 ? 0 : verticalAlign == 1 ? (GameManager.screenHeight / host.viewport.scale) - 50: posY;
    }

    public void setPosY(float y) {
        posY = y;
        setVerticalAlign(-1);
    }

    void applyPosition(float cpX, float cpY) {
        if (bannerLayout != null
                && host.rootLayout.indexOfChild(bannerLayout) >= 0) {
            if (scale != 1) {

                // スケール調整
                if (adSize == 250) {
                    bannerLayout.setPadding((int) (cpX * host.viewport.scale), (int) (cpY * host.viewport.scale), (int) ((GameManager.viewWidth + 300 - cpX - 300 * scale) * host.viewport.scale), (int) ((GameManager.viewHeight + 250 - cpY - 250 * scale) * host.viewport.scale));
                }

            } else {
                bannerLayout.setPadding((int) (cpX * host.viewport.scale), (int) (cpY * host.viewport.scale), 0, 0);
            }

        }
    }

    public void setHorizontalAlign(int align) {
        horizontalAlign = align;
        refreshPosition();
    }

    void addAdView(View ad) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) (320 * host.viewport.scale + 0.5F), (int) (50 * host.viewport.scale + 0.5F));
        initLayout(ad, lp);
    }

    void initLayout(View ad, ViewGroup.LayoutParams lp) {

        DebugLog.log("initLayout", loaded);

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
            adView.setVisibility(View.INVISIBLE);

            if (bannerLayout.getParent() == null) {
                bannerLayout.setLayoutParams(new FrameLayout.LayoutParams((int) ((GameManager.viewWidth + getBannerWidth()) * host.viewport.scale), (int) ((GameManager.viewHeight + adSize) * host.viewport.scale)));
                bannerLayout.setBackgroundColor(Color.argb(1, 255, 255, 255));
                host.rootLayout.addView(bannerLayout);
            }

            bannerLayout.addView(adView, lp);

        }
    }


    AdBanner(AdManager m, float offsetY, boolean anim,
             int size) {


        init(m);

        setHorizontalAlign(1);

        setPosY(offsetY);

        enabled = anim;
        adSize = size;

    }

    AdBanner(AdManager m, int hAlign, int vAlign, boolean anim) {

        init(m);

        setHorizontalAlign(hAlign);
        setVerticalAlign(vAlign);

        enabled = anim;

    }

    void init(AdManager m) {

        adManager = m;
        listeners = new BannerAdListener(this);

        config = adManager.adHost.config;
        host = adManager.adHost;

        bannerLayout = new LinearLayout(host.activity);
    }

    void createNendAd(final boolean isRotatable) {
        int nId = config.nendAppId;
        String nKey = config.nendApiKey;

        if (adSize == 250) {
            nId = config.nendAppId250;
            nKey = config.nendApiKey250;
        }

        if (nKey.length() == 0) {
            DebugLog.log("nend no key");
            reStartAdsense();

        } else {

            if (nendView == null) {
                DebugLog.log("nend 作成開始");
                nendView = new NendAdView(host.activity.getApplicationContext(), nId, nKey);
                nendView.setListener(listeners.setAdName("nend"));
                nendView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                initLayout(nendView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                nendView.b();
            }

        }

    }

    float computeX() {
        return horizontalAlign == 0 ? 0 : horizontalAlign == 1 ? (GameManager.screenWidth - adWidth) / 2
                / host.viewport.scale : horizontalAlign == 2 ? (GameManager.screenWidth - adWidth) / host.viewport.scale : posX;
    }

    public void setVerticalAlign(int align) {
        verticalAlign = align;
        slideDirection = verticalAlign == 0 ? -1 : verticalAlign == 1 ? 1 : 0;
        refreshPosition();
    }

    void createContainers() {
        fixedContainer = new FrameLayout(host.activity);
        adContainer = new RelativeLayout(host.activity);
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * host.viewport.scale + 0.5F));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fixedContainer.addView(adContainer, layoutParams);
    }

    void scheduleDelayedRestart(final int seconds) {
        new Timer().schedule(new DelayedAdTask(this), seconds * 1000);
    }

    void startOpAnimation2() {

        DebugLog.log("startOpAnimation()",adView);

        if (adView != null) opAnimPending = true;

    }

    void animateAd() {
        DebugLog.log("startOpAnimation2", adView.getWidth(), adView.getHeight());

        if (adView != null) {

            adWidth = adView.getWidth();
            adHeight = adView.getHeight();

            if (adWidth == 0) {

                adWidth = getBannerWidth() * host.viewport.scale;
                adHeight = adSize * host.viewport.scale;
            }

            if (adHeight > (adSize + 10) * host.viewport.scale) {

                DebugLog.log(
                        "adHeightは", adSize, "であるべき", adSize * host.viewport.scale,
                        adHeight);
                reStartAdsense();
            } else {
                posX = computeX();
                posY = computeY();
                applyPosition(posX, posY);

                if (verticalAlign != -1) {

                    TranslateAnimation tAnim = new TranslateAnimation(0, 0, adHeight * slideDirection, 0);

                    tAnim.setDuration(1000);

                    tAnim.setAnimationListener(new AnimationEndListener(this));
                    adView.startAnimation(tAnim);

                }

                if (!loaded)
                    adView.setVisibility(View.VISIBLE);
            }
        }
    }

    void createAdMob() {
        if (adMobView == null) {

            AdRequest normalreq = new AdRequest.Builder().build();
            AdRequest testreq;

            if (GameSettings.testMode) {

                testreq = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("56027DB08C1E07942E7DC5E99EAA212F")
                        .addTestDevice("9A36D80C848F5EF466AA10C562157AB9").build();
            } else {
                testreq = normalreq;
            }

            adMobView = new AdView(host.activity);

            adMobView.setAdUnitId(config.adMobUnitId);
            adMobView.setAdSize(AdSize.BANNER);
            adMobView.setAdListener(listeners.setAdName("adMob"));

            adMobView.loadAd(testreq);

            addAdView(adMobView);

        }
    }

    void createIMobile() {

        if (config.imobileSpotId.length() == 0) {
            reStartAdsense();

        } else {


            if (iMobileView == null) {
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
            placeNonRotatedAd();
        }

    }

    public void startAdsense() {

        if (!adManager.imobileShowing) {
            DebugLog.log("startAdsense", loaded);
            adManager.pendingCount = 0;

            for (int i = 0; i < adManager.adOrder.length; i++) {

                int adProb = adManager.getAdWeight(adManager.adOrder[i]);
                adManager.pendingCount += adProb;

                if (adProb > 0)
                    adManager.adStates.put(adManager.adOrder[i], true);
                else
                    adManager.adStates.put(adManager.adOrder[i], false);
            }

            DebugLog.log("adAllprobability", adManager.pendingCount);

            reStartAdsense();
        }

    }

    void reStartAdsense() {

        boolean isEnd;

        if (!adManager.imobileShowing && !destroyed) {

            if (adView != null) {
                deleteRequested = true;
                DebugLog.log("isDeleteAdsence=true in reStartAdsense");
            }

            if (failCount > 10) {
                deleteRequested = true;
                DebugLog.log("isDeleteAdsence=true in reStartAdsense 01");
                failCount = 0;
                scheduleDelayedRestart(30);
            } else {

                DebugLog.log(adManager.adPaused, adManager.adsenseStopped, adManager.suspended,
                        !adManager.adEnabled, adManager.pendingCount);
                // adAllprobabilityが０の場合
                if (!adManager.adPaused && !adManager.adsenseStopped
                        && !adManager.suspended && adManager.adEnabled
                        && adManager.pendingCount <= 0) {
                    isEnd = false;
                    for (int i = 0; i < adManager.adOrder.length; i++) {

                        if (adManager.getAdWeight(adManager.adOrder[i]) != 0)
                            isEnd = true;
                    }

                    if (isEnd) {
                        startAdsense();
                        return;
                    }
                }

                if (!adManager.adPaused && !adManager.adsenseStopped
                        && !adManager.suspended && adManager.adEnabled
                        && adManager.pendingCount > 0) {

                    currentNetwork = "";
                    for (int i = 0; i < adManager.adOrder.length; i++) {

                        int ap = adManager.getAdWeight(adManager.adOrder[i]);

                        boolean lapEnabled = (Boolean) adManager.adStates.get(adManager.adOrder[i]);

                        if (lapEnabled
                                && (adManager.pendingCount <= 0 || ap > host.dataManager
                                .randomBelow(adManager.pendingCount))) {

                            adManager.pendingCount -= ap;
                            currentNetwork = adManager.adOrder[i];
                            adManager.adStates.put(adManager.adOrder[i], false);
                            break;
                        }

                        if (lapEnabled)
                            adManager.pendingCount -= ap;
                    }

                    if (host.sdkVersion <= 7) {
                        currentNetwork = "nend";

                    } else if (currentNetwork.equals("adMob") && !enabled) {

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

                    if (currentNetwork.equals("")) {
                        failCount++;
                        startAdsense();
                        return;
                    }

                    needsLoad = true;

                    if (prepareBannerName())
                        needsLoad = false;

                    startFakeAd();

                } else {
                    deleteRequested = true;
                    DebugLog.log("isDeleteAdsence=true in reStartAdsense 02");
                }

            }

        }

    }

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
                    if (adView != null)
                        deleteAds();

                    DebugLog.log("アド作成=" + currentNetwork + " 残り確率=" + adManager.pendingCount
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

                if (fixedContainer == null && adView != null) {

                    if (showAnimPending) {
                        if (!opAnimPending) {
                            startOpAnimation2();
                        }
                        showAnimPending = false;
                    } else if (opAnimPending) {
                        animateAd();
                        opAnimPending = false;
                    }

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

        destroyed = true;
        listeners = null;
        host.activity.runOnUiThread(new DestroyRunnable(this));
    }

    public void onStop() {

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
