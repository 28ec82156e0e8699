package jp.obdeTia;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.maru.mrd.IconLoader;
import jp.obdeTia.util.Tokenizer;
import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;

import net.nend.android.NendAdIconLoader;

/**
 * The ads: the banners (0 = the title banner, 1.. = the ranking list's slots), the icon ads, and the cut
 * (interstitial), wall and exit ads. The networks are weighted by adServerDataLoad.php's answer, name~value~ pairs.
 */
public class AdManager {
	static String[] iconNetworks = {"iconAST", "iconGFEAT", "iconNEND", "iconDTAP", "iconAMOAD"};
	private static final String[] cutNetworks = {"cutADFURI", "cutEXCHA", "cutGFEAT", "cutADMOB", "cutDTAP"};
	private static final String[] wallNetworks = {"wallGFEAT", "wallAMOAD", "wallADFURI", "wallIMOBILE", "wallAST"};

	GameManager adHost;
	GameSettings adConfig;
	Map<Integer, AdBanner> banners = new LinkedHashMap<Integer, AdBanner>();
	Map<Integer, FrameLayout> layouts = new HashMap<Integer, FrameLayout>();
	Map<String, Object> imageCache = new HashMap<String, Object>();
	IconLoader iconLoader;
	GameFeatAppController gameFeatController;
	NendAdIconLoader nendIconLoader;
	InterstitialAd interstitialAd;

	boolean imobileShowing = false;
	boolean pendingCut = false;
	boolean requestInFlight = false;
	// retries left after a failed config request; 1 once the config is loaded
	int adState = 3;
	boolean adPaused = false;
	public boolean adsenseStopped = false;
	public boolean suspended = false;
	boolean adEnabled = true;
	// a rank card or the ranking holds the banners back
	boolean overlayVisible = false;
	boolean asyncEnabled = false;
	public boolean useSecondary = false;
	// whether the banners ran until the last setAdsenseStopped
	public boolean adShown = false;

	String[] adOrder = {"adMob", "nend", "iMobile", "adfuri"};
	Map<String, Boolean> adStates = new HashMap<String, Boolean>();
	int remainingWeight = 0;
	int bannerPicks = 0;
	int jishaAdMode = 0;

	private Map<String, Integer> adWeights = new HashMap<String, Integer>();
	private int gamesSinceCut = 0;
	private boolean exitAdPending = false;

	public AdManager() {
	}

	public void init(GameManager host) {
		adHost = host;
		adConfig = host.config;
		banners.put(0, adConfig.bannerY < 0 ? new AdBanner(this, 1, 1, true) : new AdBanner(this, adConfig.bannerY, true, 50));
		loadInterstitial();
	}

	// at the splash: the config's answer starts the banners
	public void startAds() {
		requestAdData(adConfig.configUrl);
	}

	void requestAdData(String appName) {
		requestInFlight = true;
		adHost.activity.runOnUiThread(new AdServerFetchTask(this, appName));
	}

	// null (no answer) leaves every weight 0: no network ads
	void loadConfig(String data) {
		Map<String, Integer> weights = new HashMap<String, Integer>();
		if (data != null) {
			Tokenizer tokenizer = new Tokenizer(data);
			String name;
			String value;
			while ((name = tokenizer.nextToken("~")) != null && (value = tokenizer.nextToken("~")) != null) {
				weights.put(name.trim(), Integer.valueOf(value.trim()));
			}
		}
		adWeights = weights;
		jishaAdMode = getAdWeight("jishaAdMode");
		if (gameFeatController == null && getAdWeight("iconGFEAT") + getAdWeight("cutGFEAT") + getAdWeight("wallGFEAT") > 0) {
			gameFeatController = new GameFeatAppController();
			gameFeatController.activateGF(adHost.activity, false, false, false);
			adHost.activity.runOnUiThread(new IconAdLoader(this));
		}
	}

	public boolean isLoaded() {
		return !adWeights.isEmpty();
	}

	int getAdWeight(String name) {
		Integer weight = adWeights.get(name);
		return weight == null ? 0 : weight;
	}

	// a weighted pick among the names not excluded; null when none has a weight
	String pickNetwork(String[] names, ArrayList exclude) {
		int total = 0;
		for (String name : names) {
			if (!exclude.contains(name)) total += getAdWeight(name);
		}
		if (total <= 0) return null;
		int pick = adHost.dataManager.randomBelow(total);
		for (String name : names) {
			if (!exclude.contains(name)) {
				pick -= getAdWeight(name);
				if (pick < 0) return name;
			}
		}
		return null;
	}

	// the 300x250 banner takes the networks weighted under "<name>250"
	String pickCutAd() {
		String[] names = new String[adOrder.length];
		for (int i = 0; i < names.length; i++) names[i] = adOrder[i] + "250";
		String name = pickNetwork(names, new ArrayList());
		return name == null ? "" : name.substring(0, name.length() - 3);
	}

	public void startBanners() {
		for (AdBanner banner : banners.values()) {
			banner.failCount = 0;
			banner.startAdsense();
		}
	}

	public void stopBanners() {
		for (AdBanner banner : banners.values()) banner.onStop();
	}

	public void onStartResume() {
		adPaused = false;
		startBanners();
		if (pendingCut) {
			pendingCut = false;
			tickWallCut();
		}
	}

	public void onResumeLoad() {
		for (AdBanner banner : banners.values()) {
			if (banner.adfuriView != null) banner.adfuriView.onResume();
		}
		resumeAds();
	}

	public void onStopPause() {
		pauseAds();
	}

	public void onDestroyAds() {
		for (AdBanner banner : banners.values()) banner.destroy();
		pauseAds();
	}

	// the back key asks for the exit ad, which the next frame shows
	public boolean handleBackAd() {
		if (suspended || !AdfurikunIntersAd.isLoadFinished(0)) return false;
		exitAdPending = true;
		return true;
	}

	// each frame: the banners update on the UI thread, and a pending exit ad shows
	public void showExitAd() {
		adHost.activity.runOnUiThread(new ActiveUnitTicker(this));
		if (exitAdPending) {
			exitAdPending = false;
			adHost.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunIntersAd.showIntersAd(adHost.activity, 0, new InterstitialCloseListener(AdManager.this));
				}
			});
		}
	}

	public void resumeAds() {
		adHost.activity.runOnUiThread(new AdShowTask(this));
	}

	public void pauseAds() {
		adHost.activity.runOnUiThread(new AdHideTask(this));
	}

	// the wrappers stay in layouts for IconAdLoadTask to reuse
	void releaseLayouts() {
		for (FrameLayout layout : layouts.values()) {
			if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
		}
	}

	public void setIconRects(float[][] rects, int count) {
		if (!suspended) adHost.activity.runOnUiThread(new IconAdLoadTask(this, count, rects));
	}

	public void dismiss() {
		adHost.activity.runOnUiThread(new AdRefreshTask(this));
	}

	public void setBannerHidden(int id, boolean hidden) {
		AdBanner banner = banners.get(id);
		if (banner != null) {
			banner.hidden = hidden;
			adHost.activity.runOnUiThread(new ViewStateRunnable(this, banner));
		}
	}

	public void setBannerY(int id, float y) {
		AdBanner banner = banners.get(id);
		if (banner != null) banner.setPosY(y);
	}

	public void addAdSlot(int id, float y, int size, boolean adMobAllowed) {
		AdBanner slot = new AdBanner(this, y, adMobAllowed, size);
		slot.createContainers();
		AdBanner old = banners.put(id, slot);
		if (old != null) old.destroy();
		slot.startAdsense();
	}

	public void removeAdSlot(int id) {
		AdBanner slot = banners.remove(id);
		if (slot != null) slot.destroy();
	}

	// the ranking's views are new: place the banners now
	public void refresh() {
		new ActiveUnitTicker(this).run();
	}

	// the ranking opens
	public void prepare() {
		pauseAds();
	}

	public void setBusy(boolean busy) {
		overlayVisible = busy;
	}

	public void reset() {
		dismiss();
	}

	// the ranking closes
	public void restoreLayout() {
		adHost.activity.runOnUiThread(new ShowBannersTask(this));
	}

	public void setPaused(boolean paused) {
		adPaused = paused;
	}

	public void onRankingClosed() {
		hideOverlay();
		launchCut();
	}

	public void setCardShown(boolean shown) {
		overlayVisible = shown;
		for (Integer id : banners.keySet()) setBannerHidden(id, shown);
	}

	public void hideOverlay() {
		setCardShown(false);
	}

	public void onRankCardMissed() {
		setBusy(false);
	}

	public void continueAfterResult() {
		launchCut();
	}

	public void continueAfterCard() {
		launchCut();
	}

	public void countGame() {
		gamesSinceCut++;
	}

	// a cut ad once every "cutInterval" counted games (every game by default)
	private void launchCut() {
		if (suspended || gamesSinceCut < Math.max(1, getAdWeight("cutInterval"))) return;
		String name = pickNetwork(cutNetworks, new ArrayList());
		if (name != null) {
			gamesSinceCut = 0;
			adHost.activity.runOnUiThread(new InterstitialAdLaunchTask(this, name));
		}
	}

	// a wall or full-screen ad was seen: the count to the next cut ad starts again
	void tickWallCut() {
		gamesSinceCut = 0;
	}

	void loadInterstitial() {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(adHost.activity);
			interstitialAd.setAdUnitId(adConfig.adMobUnitId);
		}
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	void showImobileFullScreen() {
		imobileShowing = true;
		pauseAds();
		ImobileSdkAd.start(adConfig.imobileSpotId);
		ImobileSdkAd.setImobileSdkAdListener(adConfig.imobileSpotId, new ImobileAdListener(this));
		ImobileSdkAd.showAd(adHost.activity, adConfig.imobileSpotId);
	}

	public boolean hasWallAd() {
		for (String name : wallNetworks) {
			if (getAdWeight(name) > 0) return true;
		}
		return false;
	}

	public void showWall() {
		String name = pickNetwork(wallNetworks, new ArrayList());
		if (name != null) adHost.activity.runOnUiThread(new WallAdLaunchTask(this, name));
	}

	public void setSuspended(boolean suspend) {
		suspended = suspend;
		startBanners();
	}

	public void setAdsenseStopped(boolean stopped) {
		adShown = !adsenseStopped;
		adsenseStopped = stopped;
		startBanners();
	}

	public boolean isBannerVisible() {
		AdBanner banner = banners.get(0);
		return banner != null && banner.adView != null && !banner.hidden;
	}
}
