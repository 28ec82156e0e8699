/*
 * Sends the network requests for cross-promotion ads, title icons, version checks and player
 * records, and routes each result to the game host. Every request stores a tag in requestTag
 * before it starts. Each result method (handleResponse, the drawable and array handlers,
 * onRequestFailed) acts only on the tags it recognises, so one instance should carry one request
 * at a time. For that reason icon fetches for several ads each create a fresh controller. An icon
 * download that fails on the primary server is retried once with usePlainServer set, which
 * switches to the alternate base address.
 */
package jp.obdeTia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obdeTia.util.Tokenizer;

public class AdRequestController {
    /**
     * 0 for the source type "akunososhiki", 1 for any other, and -1 until an op-ad fetch sets it;
     * it is handed back to opAdPanel with each result.
     */
    private int sourceIndex;
    /**
     * Selects the alternate base address instead of the primary one; onRequestFailed retries only
     * while this is false, so each icon gets at most one retry.
     */
    private boolean usePlainServer;
    private String iconName;
    /**
     * Overwritten by every request start and read by all result handlers to decide what a result
     * means.
     */
    String requestTag;
    GameManager host;

    public AdRequestController(GameManager host) {
        this.sourceIndex = -1;
        this.iconName = "";
        this.requestTag = "";
        this.host = host;
    }

    /**
     * A null drawable yields null with no side effect; for a title icon the image is first
     * attached to the matching gallery items, and the drawable is returned unchanged.
     */
    Object processDrawableResult(Drawable drawable) {
        DebugLog.log(this.requestTag, "doInBackgroundDrawable");
        if (drawable == null) {
            return null;
        }
        if (isCurrentTag("initWithGetTitleIconImage")) {
            applyIconToAds(drawable);
        }
        return drawable;
    }

    /**
     * For the op-ad tag, the CSV lines go to opAdPanel together with the source index and the
     * server choice; null yields null.
     */
    Object processArrayResult(ArrayList<String> entries) {
        DebugLog.log(this.requestTag, "doInBackgroundArray");
        if (entries == null) {
            return null;
        }
        if (isCurrentTag("initWithGetOpAd")) {
            this.host.opAdPanel.onAdListLoaded(entries, this.sourceIndex, this.usePlainServer);
        }
        return entries;
    }

    /**
     * Eligible entries are repeated by weight, and one is picked every period levels, cycling
     * through the list. With A of weight 2 and B of weight 1 the list is [A, A, B]; for period 3,
     * level 6 gives index (6/3)%3 = 2, so B, and level 7 gives null.
     */
    public static AdEntry pickAd(ArrayList<AdEntry> entries, int level, int period, String adType) {
        // A zero period would make the modulo below divide by zero, so it means no ad.
        if (period == 0) {
            return null;
        }
        ArrayList<AdEntry> eligible = new ArrayList<>();
        for (AdEntry entry : entries) {
            DebugLog.log("getAdAppData", entry.key, Boolean.valueOf(entry.installed), Boolean.valueOf(entry.forced), "  ", Boolean.valueOf(entry.opAd), Boolean.valueOf(entry.banner50), Boolean.valueOf(entry.banner250));
            // Skips an entry that lacks the flag for the requested ad type, or that is installed
            // and not forced; any other adType applies only the installed test.
            if ((adType.equals("opAd") && !entry.opAd) || ((adType.equals("banner50") && !entry.banner50) || ((adType.equals("banner250") && !entry.banner250) || ((adType.equals("icon") && !entry.hasIconInterval) || (entry.installed && !entry.forced))))) {
                continue;
            }
            // an entry is added once per weight point, so heavier entries come up more often
            for (int i = 0; i < entry.weight; i++) {
                eligible.add(entry);
            }
        }
        // Returning here also keeps the modulo by size from dividing by zero.
        if (eligible.size() == 0) {
            return null;
        }
        return level % period == 0 ? eligible.get((level / period) % eligible.size()) : null;
    }

    /**
     * Stores the tag and runs the POST on the UI thread; params must come as key/value pairs.
     */
    private void postRequest(String tag, String url, String... params) {
        this.requestTag = tag;
        this.host.activity.runOnUiThread(new PostRequestTask(this, url, params));
    }

    /**
     * The first token is the player-creation reply; exactly "1" marks this device as a test user
     * and saves that as the int 1.
     */
    private void handleFirstRun(Tokenizer tok) {
        String flag = tok.nextToken("~");
        if (flag != null && flag.equals("1")) {
            DebugLog.log("??????shokika????????????", this.host.uuid);
            this.host.dataManager.saveInt("testdaze", 1);
            this.host.isTestUser = true;
        }
    }

    private boolean isCurrentTag(String tag) {
        return (this.requestTag == null || tag == null) ? false : this.requestTag.equals(tag);
    }

    /**
     * Op-ad icons go to opAdPanel with the source index, and title upper icons go to the touch
     * overlay; title icons are handled earlier, in processDrawableResult.
     */
    void applyDrawableResult(Drawable drawable) {
        DebugLog.log(this.requestTag, "onPostExecuteDrawable");
        if (isCurrentTag("initWithGetOpAdIconImage")) {
            this.host.opAdPanel.onIconLoaded(drawable, this.sourceIndex, this.usePlainServer);
        }
        if (isCurrentTag("initWithGetTitleUpperIcon")) {
            setTitleUpperIcon(drawable);
        }
    }

    /**
     * Parses the reply according to the tag: title ads, version and settings values, or the
     * first-run flag. Other tags, such as the player update, are only logged.
     */
    void handleResponse(String response) {
        DebugLog.log(this.requestTag, " res=" + response);
        if (isCurrentTag("initWithGetTitleAdData")) {
            parseAdList(new Tokenizer(response));
        }
        if (isCurrentTag("initWithGetOtherValue")) {
            parseVersionInfo(new Tokenizer(response));
        }
        if (isCurrentTag("initWithPostPlayerDataMake")) {
            handleFirstRun(new Tokenizer(response));
        }
    }

    /**
     * A null URL fails at once through onRequestFailed, so callers get the same path as a failed
     * download.
     */
    private void startRequest(String tag, String targetUrl) {
        this.requestTag = tag;
        if (targetUrl == null) {
            onRequestFailed();
        } else {
            new ContentFetchTask(this, targetUrl).execute(this);
        }
    }

    void applyArrayResult(ArrayList<String> entries) {
        DebugLog.log(this.requestTag, "onPostExecuteArray");
    }

    /**
     * Reads alternating key and value tokens into a map, with a trailing key stored against null.
     * It shows an update alert when the server's versionNumber exceeds the installed version code
     * and the date test allows it, then always hands the map to the game logic.
     */
    private void parseVersionInfo(Tokenizer tok) {
        HashMap<String, String> metaMap = new HashMap();
        while (true) {
            String key = tok.nextToken("~");
            if (key == null) {
                break;
            }
            metaMap.put(key, tok.nextToken("~"));
        }
        Time now = new Time("Asia/Tokyo");
        now.setToNow();
        int lastY = this.host.dataManager.readPrefInt("versionUPAlertTime", "y", 0);
        int lastM = this.host.dataManager.readPrefInt("versionUPAlertTime", "m", 0);
        int lastD = this.host.dataManager.readPrefInt("versionUPAlertTime", "d", 0);
        // The alert is due when any of the stored year, month or day is smaller than today's in
        // the Asia/Tokyo zone; before the first alert all three read 0, so the year test alone
        // makes it due.
        if (metaMap.containsKey("versionNumber") && (lastY < now.year || lastM < now.month || lastD < now.monthDay)) {
            try {
                PackageInfo info = this.host.activity.getPackageManager().getPackageInfo(this.host.packageName, PackageManager.GET_META_DATA);
                // A missing package throws NameNotFoundException, which skips the alert; the map
                // is still passed on below.
                if (info.versionCode < Integer.parseInt(metaMap.get("versionNumber"))) {
                    String title = "Updata version available";
                    String cancel = "close";
                    String accept = "Updata new version";
                    if (GameManager.isJapanese) {
                        title = "最新アップデートがあります";
                        cancel = "閉じる";
                        accept = "アップデートする";
                    }
                    String message = metaMap.get("versionDisc");
                    if (message == null) {
                        message = "";
                    }
                    // The server writes line breaks as "@n"; a missing description becomes an
                    // empty message.
                    message = message.replaceAll("@n", "\n");
                    this.host.dataManager.showMessageBox(new ScoreReportTask(this, title, message, cancel, accept, null));
                    // The date is recorded only after an alert is shown, so a check that finds no
                    // newer version leaves it unchanged.
                    this.host.dataManager.putPrefInt("versionUPAlertTime", "y", now.year);
                    this.host.dataManager.putPrefInt("versionUPAlertTime", "m", now.month);
                    this.host.dataManager.putPrefInt("versionUPAlertTime", "d", now.monthDay);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        this.host.gameLogic.onRestore(metaMap);
    }

    private void setTitleUpperIcon(Drawable drawable) {
        this.host.touchOverlay.setUpperView(drawable, AdEntry.findByKey(this.host.adEntries, this.iconName));
    }

    /**
     * Failures of the op-ad list and the op-ad icon go to opAdPanel. Title and upper-icon failures
     * on the primary server are retried on the alternate server through a new controller, and an
     * upper icon that fails on both servers resets the overlay's loading state.
     */
    void onRequestFailed() {
        DebugLog.log(this.requestTag, "onPostExecuteFailed", this.iconName);
        if (isCurrentTag("initWithGetOpAd") || this.requestTag.equals("initWithGetOpAdIconImage")) {
            this.host.opAdPanel.onInitCallback(this.requestTag, this.sourceIndex, this.usePlainServer);
        }
        if (isCurrentTag("initWithGetTitleIconImage") && !this.usePlainServer) {
            new AdRequestController(this.host).fetchTitleIcon(this.iconName, true);
        }
        if (isCurrentTag("initWithGetTitleUpperIcon")) {
            if (!this.usePlainServer) {
                new AdRequestController(this.host).fetchTitleUpperIcon(this.iconName, true);
            } else {
                this.host.touchOverlay.resetLoading();
            }
        }
    }

    /**
     * Each gallery item whose image name matches the fetched icon gets a new clickable view that
     * carries the host, the item's id and the type "icon".
     */
    private void applyIconToAds(Drawable drawable) {
        Iterator it = this.host.galleryItems.iterator();
        while (it.hasNext()) {
            GalleryItem item = (GalleryItem) it.next();
            if (item.imageName.equals(this.iconName)) {
                ClickableIconView view = new ClickableIconView(this.host.activity, drawable, item.url);
                view.owner = this.host;
                view.adId = item.id;
                view.adType = "icon";
                item.view = view;
            }
        }
    }

    void logMiss(String method) {
        DebugLog.log(this.requestTag, "MISS=" + method);
        isCurrentTag("getNetworkData_adAllApp");
    }

    private void fetchTitleIcon(String iconName, boolean usePlainServer) {
        this.iconName = iconName;
        this.usePlainServer = usePlainServer;
        startRequest("initWithGetTitleIconImage", (usePlainServer ? "http://203.0.113.10/php/" : "http://ap.examplegames.example/php/") + "newApp/icon/" + iconName + ".jpg");
    }

    /**
     * Each record is a leading token followed by key~value pairs up to "end". For example,
     * "r~ID~5~pow~2~end~" yields one record with ID 5 and pow 2.
     */
    private void parseAdList(Tokenizer tok) {
        ArrayList<HashMap<String, String>> list = new ArrayList();
        // This check consumes the leading token of each record, whose value is not used.
        while (tok.nextToken("~") != null) {
            HashMap map = new HashMap();
            while (true) {
                String tag = tok.nextToken("~");
                if (tag == null || tag.equals("end")) {
                    break;
                }
                map.put(tag, tok.nextToken("~"));
            }
            list.add(map);
        }
        Iterator it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            GalleryItem newItem;
            Map item = (Map) it.next();
            // A value under aPow overrides pow, and an aURL other than "-1" overrides URL.
            if (item.get("aPow") != null) {
                item.put("pow", item.get("aPow"));
            }
            if (item.get("aURL") != null) {
                if (!((String) item.get("aURL")).equals("-1")) {
                    item.put("URL", item.get("aURL"));
                }
            }
            newItem = new GalleryItem((String) item.get("ID"), (String) item.get("URL"), (String) item.get("imgName"), (String) item.get("pow"));
            // an already loaded entry with the same id is replaced, keeping its icon view
            Iterator it2 = this.host.galleryItems.iterator();
            while (true) {
                if (it2.hasNext()) {
                    GalleryItem oldItem = (GalleryItem) it2.next();
                    if (oldItem.id.equals(newItem.id)) {
                        newItem.view = oldItem.view;
                        this.host.galleryItems.remove(oldItem);
                        break;
                    }
                } else {
                    break;
                }
            }
            this.host.galleryItems.add(newItem);
            // Icons are fetched only for items that have a nonzero weight, a real image name and
            // no view yet, so a reloaded item keeps its icon. Each fetch uses its own controller
            // because a shared one would overwrite the pending tag and icon name.
            if (newItem.weight != 0 && !newItem.imageName.equals("-1") && newItem.view == null) {
                new AdRequestController(this.host).fetchTitleIcon(newItem.imageName, false);
            }
        }
    }

    /**
     * Appends the UUID and appName pairs: ["score","9"] becomes
     * ["score","9","UUID",uuid,"appName",name].
     */
    private String[] buildParams(String... params) {
        String[] result = new String[(params.length + 4)];
        for (int i = 0; i < params.length; i++) {
            result[i] = params[i];
        }
        result[params.length + 0] = "UUID";
        result[params.length + 1] = this.host.uuid;
        result[params.length + 2] = "appName";
        result[params.length + 3] = this.host.config.appName;
        return result;
    }

    public void requestTitleAdData() {
        postRequest("initWithGetTitleAdData", "http://ap.examplegames.example/php/newApp/getTitleAd.php", new String[0]);
    }

    public void sendAdClick(String adIdentifier, String clickType) {
        postRequest("setAdClickData", "http://ap.examplegames.example/php/newApp/adClickNumSet.php", "platform", "a", "adName", adIdentifier, "type", clickType);
    }

    /**
     * Source 0 uses the built-in servers. Source 1 takes its base address from the packageId of
     * the entry keyed "goodiaICONURL"; if that entry is absent, no request starts and no callback
     * follows.
     */
    public void fetchOpAdIcon(String sourceType, String adName, boolean usePlainServer) {
        this.sourceIndex = sourceType.equals("akunososhiki") ? 0 : 1;
        this.usePlainServer = usePlainServer;
        if (this.sourceIndex == 0) {
            startRequest("initWithGetOpAdIconImage", (this.usePlainServer ? "http://203.0.113.10/php/" : "http://ap.examplegames.example/php/") + "newApp/icon/" + adName + ".jpg");
        } else if (this.sourceIndex == 1) {
            AdEntry appData = AdEntry.findByKey(this.host.adEntries, "goodiaICONURL");
            if (appData != null) {
                startRequest("initWithGetOpAdIconImage", appData.packageId + adName + ".jpg");
            }
        }
    }

    /**
     * Uses the kindle file name when the config targets the Amazon store; source 1 again needs the
     * "goodiaCSVURL" entry, or nothing happens.
     */
    public void fetchOpAdCsv(String sourceType, boolean usePlainServer) {
        this.sourceIndex = sourceType.equals("akunososhiki") ? 0 : 1;
        this.usePlainServer = usePlainServer;
        if (this.sourceIndex == 0) {
            if (this.host.config.amazonStore) {
                startRequest("initWithGetOpAd", (this.usePlainServer ? "http://203.0.113.10/php/" : "http://ap.examplegames.example/php/") + "newApp/opAdData_examplegames_kindle.csv");
                return;
            }
            startRequest("initWithGetOpAd", (this.usePlainServer ? "http://203.0.113.10/php/" : "http://ap.examplegames.example/php/") + "newApp/opAdData_examplegames_a.csv");
        } else if (this.sourceIndex == 1) {
            AdEntry appData = AdEntry.findByKey(this.host.adEntries, "goodiaCSVURL");
            if (appData != null) {
                if (this.host.config.amazonStore) {
                    startRequest("initWithGetOpAd", appData.packageId + "opAdData_goodia_kindle.csv");
                } else {
                    startRequest("initWithGetOpAd", appData.packageId + "opAdData_goodia_a.csv");
                }
            }
        }
    }

    public void postPlayerDataMake(String... params) {
        postRequest("initWithPostPlayerDataMake", "http://ap.examplegames.example/php/playerDataMake.php", buildParams(params));
    }

    /**
     * Sends platform "k" for the Amazon store or "a" otherwise, plus a locale code of jp, kr or
     * en; the reply feeds parseVersionInfo.
     */
    public void requestOtherValue() {
        String[] params = new String[6];
        params[0] = "appName";
        params[1] = this.host.config.appName;
        params[2] = "platform";
        params[3] = this.host.config.amazonStore ? "k" : "a";
        params[4] = "local";
        params[5] = GameManager.isJapanese ? "jp" : GameManager.isKorean ? "kr" : "en";
        postRequest("initWithGetOtherValue", "http://ap.examplegames.example/php/otherValueSet.php", params);
    }

    /**
     * The same download as fetchTitleIcon, but under the upper-icon tag, so the result goes to the
     * touch overlay.
     */
    public void fetchTitleUpperIcon(String iconName, boolean usePlainServer) {
        this.usePlainServer = usePlainServer;
        this.iconName = iconName;
        startRequest("initWithGetTitleUpperIcon", (this.usePlainServer ? "http://203.0.113.10/php/" : "http://ap.examplegames.example/php/") + "newApp/icon/" + iconName + ".jpg");
    }

    public void postPlayerDataUpdate(String... params) {
        postRequest("initWithPostPlayerDataUPDATE", "http://ap.examplegames.example/php/playerDataUPDATE.php", buildParams(params));
    }
}
