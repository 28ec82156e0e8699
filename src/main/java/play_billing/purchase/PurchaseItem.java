package play_billing.purchase;

/**
 * One product of the shop: its store id, the store's price text (empty until loaded), its own price in
 * yen (-1 when unknown) and its name and three description lines in Japanese, Korean and English.
 */
public class PurchaseItem {
    public String productId;
    public String priceText = "";
    public int priceValue = -1;
    public String[] names = {"", "", ""};
    public String[][] descriptions = {{"", "", ""}, {"", "", ""}, {"", "", ""}};

    public PurchaseItem(String productId) {
        this.productId = productId;
    }
}
