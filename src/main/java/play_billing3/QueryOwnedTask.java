/*
 * Worker started by BillingClient.queryOwnedPurchases. It clears ownedSkus, then adds the product
 * ID of each verified owned purchase; if fetchPurchases returns null, ownedSkus stays empty.
 */
package play_billing3;

import java.util.ArrayList;

class QueryOwnedTask implements Runnable {
    final BillingClient client;

    QueryOwnedTask(BillingClient billingClient) {
        client = billingClient;
    }

    @Override
    public void run() {
        client.ownedSkus.clear();
        ArrayList purchases = client.fetchPurchases();
        if (purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                PurchaseInfo purchase = (PurchaseInfo) purchases
                        .get(i);
                if (purchase != null) {
                    client.ownedSkus.add(purchase.productId);
                }
            }
        }
    }
}
