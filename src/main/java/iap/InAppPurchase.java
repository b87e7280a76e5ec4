/*
 * Bridges Google Play in-app billing to native game code through one static IabHelper. initialize
 * builds the helper from the activity stored in AppActivity.s_Activity and reports setup as
 * onStarted. buy, consume and queryInventory start asynchronous helper operations, and the three
 * listener fields turn each outcome into a named callback passed to call, which forwards it to
 * native code. Callbacks are posted to the UI thread, and failure details travel as JSON strings
 * built by hand. initialize must run before any other method, because each one dereferences the
 * helper or mainActivity, and onDestroy clears the helper so listeners that finish late can tell
 * it is gone.
 */
package iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import iap.util.IabHelper;
import iap.util.IabResult;
import iap.util.Inventory;
import iap.util.Purchase;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;

public class InAppPurchase {
    /**
     * Set only by initialize; every listener and UI-thread post uses it, so it must be non-null
     * before any operation starts.
     */
    private static Activity mainActivity = null;

    // The helper object
    private static IabHelper inAppPurchaseHelper;

    /**
     * Stored by setPublicKey; initialize hands its own argument to IabHelper rather than reading
     * this field back.
     */
    private static String publicKey = "";
    private static String TAG = "InAppPurchase";

    /**
     * Starts the purchase flow for productID tagged with RC_REQUEST, and the outcome arrives in
     * mPurchaseFinishedListener. Activity results reach the helper only through onActivityResult.
     * If another helper operation is running, the attempt is only logged and no callback reaches
     * native code.
     */
    public static void buy(String productID, String devPayload) {
        try {
            inAppPurchaseHelper.launchPurchaseFlow(mainActivity, productID, RC_REQUEST,
                    mPurchaseFinishedListener, devPayload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Rebuilds a Purchase from the three strings that onPurchase delivered, in the same order
     * (original JSON, item type, signature), and consumes it on the UI thread. The result comes
     * back through mConsumeFinishedListener. The two local failure paths report onFailedConsume
     * directly with a product of null, using response -998 when the helper is busy and -999 when
     * the JSON cannot be parsed.
     */
    public static void consume(final String purchaseJson, final String itemType, final String signature) {
        try {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Purchase purchase = new Purchase(itemType, purchaseJson, signature);
                        inAppPurchaseHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.d(TAG, "Error consuming gas. Another async operation in progress.");
                        // Already on the UI thread here, and runOnUiThread runs its action at once
                        // in that case, so this behaves like a direct call.
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                String result = "{\"response\": -998, \"message\":\"Another async operation in progress \"}";
                                call("onFailedConsume",
                                        new Object[] { "{\"result\":" + result + ", \"product\":null}" });
                            }
                        });
                    } catch (JSONException e) {
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                String result = "{\"response\": -999, \"message\":\"Json Parse Error \"}";
                                call("onFailedConsume",
                                        new Object[] { "{\"result\":" + result + ", \"product\":null}" });
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            // Reached only if posting itself throws, for example when mainActivity is still null
            // before initialize; errors inside the runnable are handled there.
            Log.i("IAP purchase", "consume error");
        }
    }

    /**
     * Asks the helper, on the UI thread, for the items the user owns; the answer is delivered by
     * mGotInventoryListener as onQueryInventoryComplete. An exception while starting the query is
     * only logged, so native code then gets no callback.
     */
    public static void queryInventory() {
        try {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Log.d("queryInventory", "mainActivity.runOnUiThread 111");
                        inAppPurchaseHelper.queryInventoryAsync(mGotInventoryListener);
                        Log.d("queryInventory", "end");
                    } catch (Exception ex) {
                        Log.d("queryInventory", "error : " + ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Catches only a failure to post the runnable, such as a null mainActivity.
            Log.i("IAP", "failed when init IAP service,WTF may TRUNG QUOC!!");
            e.printStackTrace();
        }
    }

    /**
     * Request code given to launchPurchaseFlow to tag the purchase flow's Activity result.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Returns the google play public key
     */
    public static String getPublicKey() {
        return publicKey;
    }

    /**
     * Forwards a callback to native code.
     *
     * @param methodName
     *            :method's name
     * @param objs
     *            :call back info
     */
    public static void call(String methodName, Object[] objs) {
        // Only the first element is logged, so objs must hold at least one entry or this line
        // throws before the native call.
        Log.i("IAP purchase", "callback str: " + methodName + " obj: " + objs[0]);
        nativeCallback(methodName, objs);
    }

    // native code to callback
    private static native void nativeCallback(String methodName, Object[] objs);

    /**
     * Can be called again: any earlier helper is disposed first, and a dispose error is only
     * logged and does not stop the new helper from being built. Setup runs asynchronously, and its
     * outcome reaches native code as onStarted with the string Success or Failure.
     */
    public static void initialize(String publicKey) {
        try {
            Log.i("IAP", "Initializing billing service");
            setPublicKey(publicKey);
            // The activity must already be created and stored in AppActivity before this runs.
            mainActivity = AppActivity.s_Activity;

            if (inAppPurchaseHelper != null) {
                try {
                    inAppPurchaseHelper.dispose();
                } catch (Exception ex) {
                    Log.d(TAG, "Error :" + ex.getMessage());
                }
            }
            // Uses the parameter, which shadows the field of the same name; after setPublicKey
            // both hold the same key.
            inAppPurchaseHelper = new IabHelper(mainActivity, publicKey);
            inAppPurchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    call("onStarted", new Object[] { "Success" });
                                } catch (Exception e) {
                                    Log.i("IAP", "failed when init IAP service,WTF may TRUNG QUOC!!");
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // fail to init, notify native

                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    call("onStarted", new Object[] { "Failure" });
                                } catch (Exception e) {
                                    Log.i("IAP", "failed when init IAP service,WTF may TRUNG QUOC!!");
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Log.i("IAP", "failed when init IAP service,WTF may TRUNG QUOC!!");
        }
    }

    /**
     * Carries the inventory JSON from the listener to its posted runnable; an empty string means
     * nothing is waiting.
     */
    static String mCurrentInventory = "";

    // Listener that's called when we finish querying the items and subscriptions we
    // own
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Native code receives either the literal Failure or inventory JSON under the same
        // callback name, so it must tell them apart by content.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (inAppPurchaseHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        call("onQueryInventoryComplete", new Object[] { "Failure" });
                    }
                });

                return;
            }
            Log.d(TAG, "Query inventory was successful. [" + mCurrentInventory + "]");
            Log.d(TAG, "Query inventory was successful. [" + mCurrentInventory.isEmpty() + "]");
            // The runnable reads the field when it runs and clears it only afterwards, so if
            // another query finishes before then, it sees a non-empty value and its inventory is
            // dropped with no callback.
            if (mCurrentInventory.isEmpty()) { // skip while a previous result is still pending
                mCurrentInventory = inventory.toJsonString();
                Log.d(TAG, "Initial inventory query finished; enabling main UI:\n" + mCurrentInventory);
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(TAG, "InAppPurchase.call onQueryInventoryComplete:\n" + mCurrentInventory);
                        call("onQueryInventoryComplete", new Object[] { mCurrentInventory });
                        mCurrentInventory = "";
                    }
                });

                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure the purchase may be null, so the product becomes the literal null, giving
        // {"result":<result JSON>, "product":null}. On success native code receives original JSON,
        // item type and signature as three separate arguments, the same order consume takes them
        // back.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        call(
                                "onFailedPurchase",
                                new Object[] { "{\"result\":" + result.toJsonString() + ", \"product\":"
                                        + (purchase != null ? purchase.getOriginalJson() : "null") + "}" });
                    }
                });
            } else {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        call("onPurchase",
                                new Object[] { purchase.getOriginalJson(), purchase.getItemType(),
                                                purchase.getSignature() });
                    }
                });
            }
            // Runs right after the callbacks are posted, whether or not they have run yet; the
            // null check covers a helper cleared by onDestroy while the operation was pending.
            if (inAppPurchaseHelper != null) {
                inAppPurchaseHelper.flagEndAsync();
            }
        }
    };

    /**
     * Verifies the developer payload of a purchase.
     *
     * @param p the purchase to check
     * @return always true; the payload is not checked
     */
    static boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    // Called when consumption is complete
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Both branches dereference purchase, so this listener expects a non-null Purchase on
        // failure as well as on success.
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (result.isFailure()) {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        call("onFailedConsume", new Object[] { "{\"result\":" + result.toJsonString() + ", \"product\":"
                                + purchase.getOriginalJson() + "}" });
                    }
                });

            } else {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        call("onConsume", new Object[] { purchase.getOriginalJson() });
                    }
                });

            }
            // Same end-of-operation step as in the purchase listener, skipped once onDestroy has
            // cleared the helper.
            if (inAppPurchaseHelper != null) {
                inAppPurchaseHelper.flagEndAsync();
            }
        }
    };

    public static void setPublicKey(String publicKey) {
        InAppPurchase.publicKey = publicKey;
    }

    // Disposes the billing helper
    public static void onDestroy() {
        // The field is cleared after dispose even when dispose throws, so pending listeners see
        // the helper is gone and a later initialize builds a fresh one.
        if (inAppPurchaseHelper != null) {
            try {

                inAppPurchaseHelper.dispose();
            } catch (Exception ex) {
                Log.d(TAG, "Error :" + ex.getMessage());
            }
            inAppPurchaseHelper = null;
        }
    }

    /**
     * Returns false when the helper recognized and handled the result, and true when there is no
     * helper or the helper did not handle it.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (inAppPurchaseHelper != null && inAppPurchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        }
        return true;

    }

}
