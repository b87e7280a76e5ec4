/*
 * Binds Google Play's billing service, then runs one operation at a time against it. A purchase
 * leaves through the Play Store's screen and returns via handleActivityResult, while inventory
 * queries and consumes run on fresh threads and report through a main-looper Handler. startSetup
 * must succeed before any operation, since checkSetupDone rejects calls until isBillingSupported
 * has answered OK. The mAsyncInProgress flag is the shared lock: flagStartAsync sets it, and the
 * result paths call flagEndAsync before handing their result to the listener. Purchase JSON from
 * the service must pass verifyPurchase before it counts as a success or enters an Inventory.
 */
package iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Speaks to Google Play's in-app billing service, version 3. One asynchronous operation runs at a
 * time. Every purchase the service reports is checked against the app's public key: the RSA
 * signature of the purchase JSON must verify, else the purchase is not reported as bought.
 */
public class IabHelper {
    /**
     * IabResult.isSuccess tests for exactly this value.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also startSetup's result when the service interface is null or the bind fails.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own codes are negative, apart from the service's codes; -1001 stands for a
     * RemoteException from any of the four service calls here.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * The only item type used; every service call and every Purchase built here pass it.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    static final int API_VERSION = 3;
    static final String TAG = "IabHelper";

    /**
     * Called on the main thread through onServiceConnected, or synchronously inside startSetup
     * when the bind fails.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * info is null on failures before the purchase data is parsed; on a verification failure it is
     * the parsed purchase, so callers must check result first.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Receives the Inventory even when result is a failure, holding the verified purchases read
     * before it.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Argument order is purchase first, unlike the other listeners.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown synchronously by flagStartAsync; no listener is called for the rejected operation.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Holds the application context rather than the one passed in; dispose sets it to null.
     */
    Context mContext;
    /**
     * Base64 X.509 public key, decoded again on every verifyPurchase call.
     */
    String mSignatureBase64;
    /**
     * Set when the service connects, cleared on disconnect and by dispose; operations call it
     * directly once mSetupDone is true.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Worker threads post their listener calls here so they run on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True only after isBillingSupported returned 0; dispose resets it, so operations after
     * dispose throw IllegalStateException.
     */
    boolean mSetupDone = false;
    /**
     * One-operation guard read and written from the caller's thread and the worker threads;
     * mAsyncOperation names the holder for the exception message.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    /**
     * Set just before the purchase screen opens; handleActivityResult claims only results with
     * this request code.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the Play Store's billing service and checks that it supports in-app items. Without the
     * service, or when it can't be bound, the listener gets a failure.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // The default covers a null interface, so setup then fails with code 3.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    // A RemoteException fails setup with -1001 instead of the default.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Example: isBillingSupported returning 3 leaves mSetupDone false and the listener
                // gets response 3 with the unavailable message; only 0 gives success.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Billing service unavailable on device."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package makes the bind intent explicit, so only the Play Store's service answers it.
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false the listener is called at once on this thread with code
        // 3, and the connection is dropped so dispose has nothing to unbind.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            // Unbinding is skipped when no connection was made or dispose already ran, so a second
            // dispose does nothing here.
            mContext.unbindService(mServiceConn);
        }
        mContext = null;
        mServiceConn = null;
        mService = null;
        // Clearing the listener makes a late purchase result fall through handleActivityResult as
        // not this helper's.
        mPurchaseListener = null;
    }

    /**
     * Throws unchecked before any async flag is set, so a rejected call leaves the helper free.
     */
    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // e.g. consume while "launchPurchaseFlow" holds the flag fails here with both names in the
        // message.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    /**
     * Public so a caller can release the guard itself; inside this class it runs on each result
     * path before the listener.
     */
    public void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Opens the Play Store's purchase screen for sku; its answer comes back through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) throws IabAsyncInProgressException {
        // Setup is checked before the flag is set, so an IllegalStateException leaves no flag
        // behind.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP,
                    extraData);
            // Bundle.getInt yields 0 for a missing key, so a Bundle without RESPONSE_CODE counts
            // as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // The flag is released before the listener, so the listener may start another
                // operation.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen opens so handleActivityResult can match the result; the
            // async flag stays set until that result arrives.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the purchase screen's answer. Returns false when the result is not this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign result, or one with no purchase pending, is left to the caller and does not
        // touch the async flag.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared first, so a repeated result with the same code returns
        // false.
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data.getIntExtra("RESPONSE_CODE", 0) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // Parsed before verification so a failed check can still name its sku and hand the
                // purchase back.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                // A null or malformed signature also gives false here, through verifyPurchase's
                // catch.
                if (verifyPurchase(purchaseData, dataSignature)) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } else {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED,
                            "Signature verification failed for sku " + purchase.getSku());
                }
            } catch (JSONException | NullPointerException e) {
                // A parse failure reports -1002 with no purchase; a null data extra is caught here
                // too.
                purchase = null;
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        // Runs synchronously on the thread that delivered the activity result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Lists the owned in-app purchases on a background thread; the listener is called on the main
     * thread. Purchases whose signature does not verify are left out.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    String continueToken = null;
                    do {
                        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                                continueToken);
                        int response = owned.getInt("RESPONSE_CODE");
                        // A failing page ends the loop but keeps earlier pages: page one OK with
                        // two purchases and page two answering 6 give the listener result 6 and an
                        // Inventory of those two.
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                            break;
                        }
                        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        for (int i = 0; i < dataList.size(); i++) {
                            if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                                // JSON that does not parse throws JSONException and ends the whole
                                // query with -1002.
                                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                            } else {
                                Log.w(TAG, "Purchase signature verification FAILED, not adding: " + dataList.get(i));
                            }
                        }
                        continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (continueToken != null && !continueToken.isEmpty());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Released on the worker thread before the post, so the listener may start the
                // next operation.
                flagEndAsync();
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes the purchase on a background thread; the listener is called on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                try {
                    // Purchase reads the token with optString, so JSON without purchaseToken gives
                    // "" and fails here with -1007 without a service call.
                    if (token == null || token.isEmpty()) {
                        result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: "
                                + purchase.getSku());
                    } else {
                        // The service's code becomes the result code unchanged.
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                flagEndAsync();
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    // The RSA signature (SHA1withRSA, as Play signs) of signedData under the app's public key.
    boolean verifyPurchase(String signedData, String signature) {
        try {
            // Decoded and built on every call; a key that fails to decode or parse throws into the
            // catch below.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }
}
