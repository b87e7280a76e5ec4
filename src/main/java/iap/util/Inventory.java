package iap.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchases the user owns, by product id.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    /**
     * A JSON array with, for each owned purchase, the three values that InAppPurchase.consume
     * takes back: {"json": ..., "itemType": ..., "signature": ...}.
     */
    public String toJsonString() {
        JSONArray list = new JSONArray();
        try {
            for (Purchase p : mPurchaseMap.values()) {
                list.put(new JSONObject().put("json", p.getOriginalJson()).put("itemType", p.getItemType())
                        .put("signature", p.getSignature()));
            }
        } catch (JSONException e) {
            // values are plain strings: nothing to fail on
        }
        return list.toString();
    }
}
