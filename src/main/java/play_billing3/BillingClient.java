/*
 * Connects the game to the Play Store in-app billing service (AIDL, API version 3). It binds to
 * the service, looks up SKU prices, starts purchases and restores owned items. Binding goes
 * through ensureConnected and connectService, and BillingServiceConnection later fills in service;
 * until then every method that needs service starts a bind, shows the connect error and reports
 * failure. A purchase runs startPurchase, then PlayBilling3Activity launches buyIntent, and its
 * result comes back to handlePurchaseResult, which parses and verifies it and unlocks the product
 * through the billing manager. Owned purchases are fetched on background threads by
 * QueryOwnedTask, which fills ownedSkus, and by RestoreTask, which unlocks them; the connecting
 * and bound flags gate rebinding.
 */
package play_billing3;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import jp.obdeTia.DebugLog;
import jp.obdeTia.GameManager;

import org.json.JSONException;

import play_billing.purchase.AchievementFlags;
import play_billing.purchase.error.PurchaseVerifier;

public class BillingClient {
    /**
     * Set by startPurchase from the buy-intent bundle and read by PlayBilling3Activity to launch
     * the purchase UI.
     */
    PendingIntent buyIntent;
    /**
     * Becomes true in the connection callback once isBillingSupported returns 0; reset clears it.
     */
    public boolean supported = false;
    /**
     * True from the bindService call until disconnectService; it stops double binds and stops
     * unbinding a connection that was never bound.
     */
    boolean bound = false;
    /**
     * Passed to startIntentSenderForResult by PlayBilling3Activity and compared there to recognise
     * the purchase result.
     */
    int requestCode = 1001;
    boolean retrying = false;
    /**
     * True from the first bind until the callback confirms support; while true, neither connect
     * path rebinds.
     */
    boolean connecting = false;
    /**
     * Product IDs of verified owned purchases. QueryOwnedTask clears and refills it on a worker
     * thread, and startPurchase reads it when a buy request is refused.
     */
    ArrayList ownedSkus = new ArrayList();
    /**
     * Null until the connection callback sets it, and null again after disconnectService or reset;
     * each service-using method checks it first.
     */
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    String packageName;
    /**
     * Catalogue whose product IDs are sent for price lookup and whose priceText fields
     * queryDetails fills.
     */
    AchievementFlags inventory;
    /**
     * Handed to PurchaseVerifier to check each purchase signature.
     */
    String publicKey;
    GameManager globalApp;

    /**
     * Only stores the arguments and reads the package name; binding waits for ensureConnected.
     */
    public BillingClient(AchievementFlags inventory, String publicKey,
                         GameManager app) {
        this.publicKey = publicKey;
        globalApp = app;
        this.inventory = inventory;
        packageName = globalApp.activity.getPackageName();

    }

    /**
     * Turns a purchase-activity result into a verified PurchaseInfo, or null. It returns null on a
     * null intent, cancellation, a non-zero response code, missing data or signature, bad JSON or
     * a failed signature check. Every case except cancellation (resultCode 0) also shows the
     * purchase-error dialog.
     */
    private PurchaseInfo parsePurchaseResult(int requestCode, int resultCode, Intent data) {
        PurchaseInfo purchase = null;
        if (data == null) {
            showPurchaseError();
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // RESPONSE_CODE may arrive as an Integer or a Long, so both are unboxed. A missing
            // value counts as 0, and any other type becomes -1, which fails the success test
            // below.
            Object responseCodeObj = data.getExtras().get("RESPONSE_CODE");
            int responseCode = 0;
            if (responseCodeObj == null) {
                responseCode = 0;
            } else if (responseCodeObj instanceof Integer) {
                responseCode = ((Integer) responseCodeObj).intValue();
            } else if (responseCodeObj instanceof Long) {
                responseCode = (int) ((Long) responseCodeObj).longValue();
            } else {
                responseCode = -1;
            }

            // resultCode -1 is Activity.RESULT_OK; the purchase counts as done only with that and
            // a zero response code.
            if (resultCode == -1 && responseCode == 0) {
                if (purchaseData != null && dataSignature != null) {
                    try {
                        purchase = new PurchaseInfo(purchaseData, dataSignature);
                        // Parsing comes first, so malformed JSON raises JSONException before the
                        // signature is checked; a failed check throws away the parsed object.
                        boolean verified = PurchaseVerifier.verifyPurchase(publicKey, purchaseData, dataSignature);
                        if (!verified) {
                            showPurchaseError();
                            purchase = null;
                        }
                    } catch (JSONException e) {
                        showPurchaseError();
                    }
                } else {
                    showPurchaseError();
                }

            } else if (resultCode == -1) {
                showPurchaseError();
            } else if (resultCode == 0) {
                // cancelled by the user: no message
            } else {
                showPurchaseError();
            }
        }
        return purchase;
    }

    /**
     * Moves fetchPurchases off the calling thread; the connection callback calls this once billing
     * is supported.
     */
    final void queryOwnedPurchases() {
        Thread th = new Thread(new QueryOwnedTask(this));
        th.start();
    }

    /**
     * Pages through getPurchases by continuation token and collects verified purchases whose
     * purchaseState is 0. It returns null when service is null, after starting a bind and showing
     * the connect error. Otherwise it returns a list that may be partial: a non-zero response
     * code, or a page missing any of the three lists, returns what was gathered so far. A
     * RemoteException or JSONException shows the purchase error and also returns the partial list.
     * Both callers shown run it on worker threads.
     */
    final ArrayList fetchPurchases() {
        ArrayList ret = null;

        if (service == null) {
            ensureConnected();
            showConnectError();
        } else {
            ret = new ArrayList();
            String ntoken = null;
            try {
                do {
                    // A null token asks for the first page; each later pass sends the token from
                    // the previous page.
                    Bundle ownedItems = service.getPurchases(3,
                            packageName, "inapp", ntoken);

                    if (ownedItems.getInt("RESPONSE_CODE") != 0) {
                        return ret;
                    }

                    if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                            || !ownedItems
                            .containsKey("INAPP_PURCHASE_DATA_LIST")
                            || !ownedItems
                            .containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                        return ret;
                    }

                    ArrayList purchaseDataList = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList signatureList = ownedItems
                            .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    // Data and signature lists are paired by index; an entry whose signature fails
                    // verification is skipped without a message.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = (String) purchaseDataList.get(i);
                        String signature = (String) signatureList.get(i);
                        boolean verified = PurchaseVerifier.verifyPurchase(publicKey,
                                purchaseData, signature);
                        if (verified) {
                            PurchaseInfo purchase = new PurchaseInfo(
                                    purchaseData, signature);

                            if (purchase.purchaseState == 0) {
                                ret.add(purchase);
                            }
                        }

                    }

                    // A null or empty token ends the loop. For example, a first page returning
                    // token "A" and a second returning none make two getPurchases calls.
                    ntoken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                } while (!TextUtils.isEmpty(ntoken));

            } catch (RemoteException e) {
                showPurchaseError();
            } catch (JSONException e) {
                showPurchaseError();
            }
        }

        return ret;
    }

    /**
     * Chooses the dialog language from the game flags: Japanese first, then Korean, otherwise
     * English.
     */
    private void showConnectError() {
        if (GameManager.isJapanese) {

            globalApp.dataManager.showDialogMessage("Google　Playに繋がりませんでした", "しばらく時間を空けてから、再度お試しください。");
        } else if (GameManager.isKorean) {
            globalApp.dataManager.showDialogMessage("Google　Play 처리에 실패했습니다", "잠시 시간을 비우고 다시 시도하십시오.");
        } else {
            globalApp.dataManager.showDialogMessage("failed to connect to Google Play",
                    "Please try again later");
        }

    }

    /**
     * Creates a new BillingServiceConnection and binds to the billing service by explicit package;
     * it does nothing while a bind is pending or active. Both flags are set before bindService, so
     * later calls skip binding until disconnectService or reset clears them.
     */
    private void connectService() {
        if (!connecting && !bound) {
            connecting = true;
            bound = true;
            serviceConnection = new BillingServiceConnection(this);

            Log.v("billing", "com.android.vending.billing.InAppBillingService.BIND");
            Intent serviceIntent = new Intent(
                    "com.android.vending.billing.InAppBillingService.BIND");
            // setPackage makes the intent explicit, which the platform requires for bindService on
            // newer Android versions.
            serviceIntent.setPackage("com.android.vending");
            globalApp.activity.bindService(serviceIntent,
                    serviceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * Shows the loading indicator, then lets RestoreTask fetch and unlock purchases on a
     * background thread; RestoreTask hides the indicator.
     */
    public void restorePurchases() {
        globalApp.dataManager.showLoading();

        Thread th = new Thread(new RestoreTask(this));
        th.start();
    }

    /**
     * PlayBilling3Activity calls this after the purchase UI returns. The bought product is
     * unlocked with false as the second argument, while both restore paths pass true.
     */
    void handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        PurchaseInfo purchase = parsePurchaseResult(requestCode, resultCode,
                data);
        if (purchase != null)
            globalApp.billingManager.unlockItem(
                    purchase.productId, false);
    }

    /**
     * Asks the service for a buy intent for one SKU and, on success, opens PlayBilling3Activity to
     * launch it; only that case returns true. If the request is refused and the SKU is in
     * ownedSkus, it unlocks every owned SKU and shows an already-purchased dialog instead. It
     * works on a copy of ownedSkus, which QueryOwnedTask clears and refills on another thread.
     */
    public boolean startPurchase(String sku) {
        boolean ret = true;
        if (service == null) {
            ensureConnected();
            showConnectError();
            ret = false;
        } else {
            try {
                if (ret) {
                    Bundle buyIntentBundle = service.getBuyIntent(3,
                            packageName, sku, "inapp", "");
                    int rc = buyIntentBundle.getInt("RESPONSE_CODE");
                    if (rc != 0) {
                        ret = false;
                        ArrayList tmp = new ArrayList(ownedSkus);
                        boolean exist = false;
                        // The scan doesn't stop at the first match; exist ends true if any entry
                        // equals sku.
                        for (int i = 0; i < tmp.size(); ++i) {
                            String haveSku = (String) tmp.get(i);
                            if (haveSku.equals(sku)) {
                                exist = true;
                            }
                        }
                        // already owned: restore every owned item instead
                        if (exist) {
                            for (int i = 0; i < tmp.size(); ++i) {
                                String haveSku = (String) tmp.get(i);
                                globalApp.billingManager.unlockItem(haveSku, true);
                            }
                            if (GameManager.isJapanese) {

                                globalApp.dataManager.showDialogMessage("すでに購入済みです", "購入情報を復元しました");
                            } else {
                                globalApp.dataManager.showDialogMessage(
                                        "This item has already been purchased",
                                        "Restore all purchase data");
                            }

                            // Refreshes game logic after the unlocks, with the same arguments
                            // RestoreTask uses.
                            globalApp.gameLogic.refresh((String) null, -1);
                            ret = false;
                        } else {
                            ret = false;
                        }
                    } else {
                        buyIntent = (PendingIntent) buyIntentBundle
                                .getParcelable("BUY_INTENT");
                        if (buyIntent == null) {
                            ret = false;
                        } else {
                            Intent intent = new Intent(
                                    globalApp.activity,
                                    PlayBilling3Activity.class);
                            // The GameManager is passed through a static field, which
                            // PlayBilling3Activity.onCreate reads and clears; buyIntent stays on
                            // this client for the activity to fetch.
                            PlayBilling3Activity.pendingApp = globalApp;
                            globalApp.activity.startActivity(intent);
                        }
                    }
                }
            } catch (RemoteException e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Sends every catalogue product ID in one getSkuDetails call and copies each returned price
     * string into the matching item's priceText. Any failure sets billingManager.itemDataError: no
     * service (after starting a bind), a reply without DETAILS_LIST, or a RemoteException or
     * JSONException. This method sets that flag but never clears it.
     */
    public void queryDetails() {
        DebugLog.log("getItemData", service, inventory.itemCount, packageName);
        if (service == null) {
            ensureConnected();
            showConnectError();
            globalApp.billingManager.itemDataError = true;
            return;
        }
        ArrayList updateList = new ArrayList();
        for (int i = 0; i < inventory.itemCount; ++i) {
            // itemKeys[i] gives the key into inventory.items for index i; itemCount bounds both
            // loops.
            String sku = inventory.items
                    .get(inventory.itemKeys[i]).productId;
            updateList.add(sku);
            DebugLog.log(i, "ID=", sku);
        }
        Bundle detailSkus = new Bundle();
        detailSkus.putStringArrayList("ITEM_ID_LIST", updateList);

        try {
            Bundle skuDetails = service.getSkuDetails(3,
                    packageName, "inapp", detailSkus);
            if (!skuDetails.containsKey("DETAILS_LIST")) {
                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response != 0) {
                    // Response code 6 drops the binding and binds again so a later call gets a
                    // fresh connection; the current call still fails.
                    if (response == 6) {
                        disconnectService();
                        ensureConnected();
                    }
                }
                DebugLog.log("NG ", skuDetails.toString());
                globalApp.billingManager.itemDataError = true;
                return;
            } else {
                DebugLog.log("ok?", skuDetails.toString());
            }
            ArrayList<String> detailsList = skuDetails
                    .getStringArrayList("DETAILS_LIST");

            // Each detail is compared with every catalogue item, so catalogue entries that share a
            // product ID all get the price; details for unknown IDs are ignored.
            for (String thisResponse : detailsList) {
                SkuDetails d = new SkuDetails(thisResponse);
                for (int i = 0; i < inventory.itemCount; ++i) {
                    String sku = inventory.items
                            .get(inventory.itemKeys[i]).productId;
                    if (d.productId.equals(sku)) {

                        inventory.items
                                .get(inventory.itemKeys[i]).priceText = d.price;

                        DebugLog.log(i, "d.p=", d.price);
                    }
                }
            }

        } catch (RemoteException e) {
            globalApp.billingManager.itemDataError = true;
        } catch (JSONException e) {
            globalApp.billingManager.itemDataError = true;
        }
        DebugLog.log("??", globalApp.billingManager.itemDataError);
    }

    /**
     * Also called from PlayBilling3Activity when launching the buy intent fails; it uses the same
     * language choice as showConnectError.
     */
    void showPurchaseError() {
        if (GameManager.isJapanese) {

            globalApp.dataManager.showDialogMessage("Google　playが処理に失敗しました", "しばらく時間を空けてから、再度お試しください。");
        } else if (GameManager.isKorean) {
            globalApp.dataManager.showDialogMessage("Google　play 처리에 실패했습니다", "잠시 시간을 비우고 다시 시도하십시오.");
        } else {
            globalApp.dataManager.showDialogMessage("Google　play failed to purchase process",
                    "Please try again later");
        }
    }

    /**
     * With no connection object yet, connectService creates one and binds. Otherwise the existing
     * connection is bound again, but only when no bind is pending or active.
     */
    public void ensureConnected() {
        if (serviceConnection == null) {
            connectService();
        } else {
            if (!connecting && !bound) {
                Intent serviceIntent = new Intent(
                        "com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");

                globalApp.activity.bindService(serviceIntent,
                        serviceConnection, Context.BIND_AUTO_CREATE);
                bound = true;
            }
        }
    }

    /**
     * Unbinds only when bound, so repeated calls never unbind twice; service and connecting are
     * cleared in every case.
     */
    public void disconnectService() {
        if (serviceConnection != null && bound) {
            globalApp.activity.unbindService(serviceConnection);
            bound = false;
        }
        this.service = null;
        connecting = false;
    }

    /**
     * Runs when billing is unsupported or the connection fails or drops. It clears support,
     * unbinds and discards the connection so the next ensureConnected builds a new one through
     * connectService.
     */
    public void reset() {
        supported = false;
        disconnectService();
        service = null;
        serviceConnection = null;
    }

}
