package iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a billing operation: the service's response code (or one of IabHelper's own
 * negative codes) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * {"response": code, "message": "..."}, the shape the game reads.
     */
    public String toJsonString() {
        try {
            return new JSONObject().put("response", mResponse).put("message", mMessage).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
