/*
 * Worker started by restorePurchases. It fetches verified owned purchases, hides the loading
 * indicator and unlocks each product with the restore flag true. Then it shows a completion dialog
 * in the game's language and refreshes the game, or shows a nothing-to-restore dialog when nothing
 * was unlocked.
 */
package play_billing3;

import java.util.ArrayList;

import jp.obdeTia.GameManager;

class RestoreTask implements Runnable {
    final BillingClient client;

    RestoreTask(BillingClient billingClient) {
        client = billingClient;
    }

    @Override
    public void run() {
        ArrayList purchases = client.fetchPurchases();

        client.globalApp.dataManager.hideLoading();

        boolean restored = false;

        // A null result (no service) falls through to the nothing-to-restore dialog, after
        // fetchPurchases has already shown the connect error.
        for (int i = 0; (purchases != null)
                && (i < purchases.size()); i++) {
            PurchaseInfo purchase = (PurchaseInfo) purchases
                    .get(i);
            if (purchase != null) {

                client.globalApp.billingManager.unlockItem(
                        purchase.productId, true);
                restored = true;
            }
        }
        if (restored) {

            if (GameManager.isJapanese) {
                client.globalApp.dataManager.showDialogMessage("お待たせしました", "購入情報の復元が完了しました");
            } else if (GameManager.isKorean) {
                client.globalApp.dataManager.showDialogMessage("오래 기다리셨습니다!", "구입 정보 복원이 완료되었습니다");
            } else {
                client.globalApp.dataManager.showDialogMessage("Thank you!",
                        "Restore has been completed");
            }

            client.globalApp.gameLogic.refresh((String) null, -1);
        } else {

            // This branch has only Japanese and English text, so Korean users see English.
            if (GameManager.isJapanese) {
                client.globalApp.dataManager.showDialogMessage("リストアが完了しました",
                        "購入されているアイテムはありません");
            } else {
                client.globalApp.dataManager.showDialogMessage("restore done",
                        "no purchase item");
            }
        }

        client.globalApp.dataManager.hideLoading();
    }
}
