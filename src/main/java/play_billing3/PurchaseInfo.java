/*
 * Parses one purchase JSON string from the billing service into fields, keeping the raw JSON and
 * its signature.
 */
package play_billing3;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseInfo {
    String developerPayload;
    String signature;
    String productId;
    String json;
    String orderId;
    String packageName;
    long purchaseTime;
    int purchaseState;
    String token;

    public PurchaseInfo(String jsonPurchaseInfo, String signature)
            throws JSONException {

        this.json = jsonPurchaseInfo;
        // Only malformed JSON throws; missing keys get opt defaults, which are empty strings and 0
        // for purchaseTime and purchaseState.
        JSONObject o = new JSONObject(json);
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        this.productId = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.purchaseState = o.optInt("purchaseState");
        this.developerPayload = o.optString("developerPayload");
        // Uses the "token" key if present, otherwise "purchaseToken".
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + json;
    }
}
