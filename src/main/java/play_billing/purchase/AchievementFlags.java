package play_billing.purchase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.obdeTia.GameManager;
import play_billing3.BillingClient;

/**
 * The game's billing manager (GameManager.billingManager): the shop's products, which of them are owned,
 * and the Play billing client that loads their prices, buys and restores them. An owned product is saved
 * as the number 2 in the file "tmp" + product id + "tmp", the form the game uses for its own unlocks.
 */
public class AchievementFlags {
    public BillingClient billingClient;
    public int itemCount;
    public String[] itemKeys;
    public Map<String, PurchaseItem> items = new HashMap<String, PurchaseItem>();
    public boolean itemDataError = false;
    public boolean[] purchased;
    public boolean[] visible;
    public int[] productSlots;
    public boolean[] productEnabled;
    /** The value the game saves under "tmp" + product id when it grants product i itself. */
    public String[] valueNames;
    GameManager game;

    public AchievementFlags(GameManager game, int itemCount) {
        this.game = game;
        this.itemCount = itemCount;
        itemKeys = new String[itemCount];
        purchased = new boolean[itemCount];
        visible = new boolean[itemCount];
        productSlots = new int[itemCount];
        productEnabled = new boolean[itemCount];
        valueNames = new String[itemCount];
        Arrays.fill(valueNames, "");
        billingClient = new BillingClient(this, game.config.publicKey, game);
    }

    /** Builds the catalog from itemKeys and productEnabled, and reads back which products are owned. */
    public void rebuild() {
        for (int i = 0; i < itemCount; i++) {
            if (!items.containsKey(itemKeys[i])) {
                items.put(itemKeys[i], new PurchaseItem(itemKeys[i]));
            }
            visible[i] = productEnabled[i];
            Number saved = game.dataManager.readNumberFile("tmp" + itemKeys[i] + "tmp");
            purchased[i] = saved != null && saved.intValue() == 2;
        }
    }

    /** Marks the product owned and saves it; after a fresh purchase the game refreshes its unlocks. */
    public void unlockItem(String sku, boolean restored) {
        for (int i = 0; i < itemCount; i++) {
            if (sku.equals(itemKeys[i])) {
                purchased[i] = true;
                game.dataManager.saveInt("tmp" + itemKeys[i] + "tmp", 2);
                if (!restored) {
                    game.gameLogic.refresh(sku, i);
                }
            }
        }
    }

    /** Loads the store's price text of every product; a failure sets itemDataError. */
    public void refreshPurchases() {
        billingClient.queryDetails();
    }

    public void onStart() {
        billingClient.ensureConnected();
    }

    /** The connection stays open while the store's buy screen covers the game. */
    public void onStop() {
    }

    public void onDestroy() {
        billingClient.disconnectService();
    }
}
