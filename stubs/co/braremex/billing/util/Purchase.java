// Stand-in for an in-app billing purchase, which can't be had here: the purchase JSON it is given,
// parsed for its order id, product id (the SKU), purchase token and developer payload.
package co.braremex.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String token;
    private final String developerPayload;

    /**
     * Takes only the JSON; the helper's Purchase also takes the item type and the signature.
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        originalJson = jsonPurchaseInfo;
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        token = json.optString("purchaseToken");
        developerPayload = json.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(orderId: " + orderId + ", sku: " + sku + ", token: " + token
                + ", payload: " + developerPayload + ")";
    }
}
