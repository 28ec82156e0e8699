/*
 * Holds the configuration and has no logic of its own. MainActivity.settings fills the instance
 * fields before GameManager.init. The static switches and keys are shared by every instance.
 * Defaults are empty strings, false or zero, except the two banner positions, which start at -1.
 */
package jp.obdeTia;

/**
 * The game's configuration (GameManager.config), set by the start before GameManager.init.
 * The statics are switches and keys read throughout the engine.
 */
public class GameSettings {
	/**
	 * These are static, so they hold one value for the whole process, whichever settings object is
	 * in use.
	 */
	public static boolean devMode = false;
	public static boolean debugUser = false;
	public static boolean testMode = false;
	public static boolean amoadOnly = false;
	public static boolean soundEnabled = true;

	public static String consumerKey = "";
	public static String consumerSecret = "";
	public static String oauthVerifierParam = "oauth_verifier";
	public static String tokenKey = "token";
	public static String tokenSecretKey = "tokenSecret";

	public int designWidth;
	public int designHeight;
	public int width;
	public int height;
	public boolean allowX;
	public boolean allowY;
	public int maxTouches;
	public int frameRate;

	public boolean offline;
	public boolean amazonStore;
	public boolean requestsDisabled;
	public boolean altSite;
	public String appName = "";
	public int digitOffset;
	public int xorKey;
	public String charCodes1 = "";
	public String charCodes2 = "";
	public String charCodes3 = "";

	/**
	 * stageCount is 3 here, matching the three entries that MainActivity gives stageLinks and
	 * stageNames.
	 */
	public int stageCount;
	public int[] stageLinks;
	public String[] stageNames;
	public String japaneseLabel = "";
	public String englishLabel = "";
	/**
	 * AdManager.init uses this value. Below zero, the title banner is built with the (1, 1, true)
	 * constructor. At zero or above, it is placed at this y with size 50.
	 */
	public float bannerY = -1.0F;
	public float bannerYOverride = -1.0F;
	public boolean useBigLogo;

	public int cardCount;
	public String titleJp = "";
	public String titleEn = "";
	public String[] modeNames;
	public int widthJp;
	public int widthEn;

	public boolean bonusUnlocked;
	public boolean freeUnlock;
	public boolean wideMode;
	public boolean showSideButtons;

	public String callbackUrl = "";
	public String publicKey = "";

	public String configUrl = "";
	public String astKey = "";
	public String exchangerKey = "";
	public String astaWallId = "";
	public String astaIconId = "";
	/**
	 * AdManager.loadInterstitial sets this as the interstitial's unit id the first time it creates
	 * the ad.
	 */
	public String adMobUnitId = "";
	public String adfuriKey = "";
	public String amazonAdfuriKey = "";
	/**
	 * showImobileFullScreen passes this one id to start, to the listener and to showAd.
	 */
	public String imobileSpotId = "";
	public String amoadSlotId = "";
	public String nendApiKey = "";
	public String nendApiKey250 = "";
	public int nendAppId;
	public int nendAppId250;
	public int nendSpotId;
}
