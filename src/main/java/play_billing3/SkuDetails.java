/*
 * Parses one SKU detail JSON string from getSkuDetails into fields; absent keys become empty
 * strings. queryDetails reads productId and price.
 */
package play_billing3;

import org.json.JSONException;
import org.json.JSONObject;

class SkuDetails {
    String type;
    String description;
    String price;
    String title;
    String productId;
    String json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        // The display price string from the service, copied as is into the item's priceText.
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
