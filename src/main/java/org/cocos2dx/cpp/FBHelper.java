package org.cocos2dx.cpp;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class FBHelper {
    /**
     * The Bundle's values as a JSON object string; "{}" for no Bundle.
     */
    public static String toJsonString(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    // a key is never null here
                }
            }
        }
        return json.toString();
    }
}
