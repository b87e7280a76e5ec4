/*
 * Drives the InAppPurchase bridge through a fake Play Store billing service that Robolectric binds
 * in place of the real one, then checks the line that reached the game, which game(prefix)
 * returns. Each test starts the activity with the store installed and disposes billing afterward.
 * The cases cover setup with and without the store, inventory filtering by signature, purchase
 * results for a cancelled screen and failed verification, and consume outcomes including a busy
 * helper and JSON that does not parse.
 */
package iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBilling;

import org.cocos2dx.cpp.GameTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class InAppPurchaseTest extends GameTest {
    /**
     * No signature in these tests verifies under this key, and the query and purchase tests rely
     * on that.
     */
    static final String KEY = "not-the-app-key";
    /**
     * Purchase reads productId as the sku and purchaseToken as the token; the non-empty token lets
     * consume reach the store.
     */
    static final String GEMS = "{\"orderId\":\"o1\",\"productId\":\"gems\",\"purchaseToken\":\"t1\"}";

    PlayStoreBilling store;

    @Before
    public void installPlayStoreAndStart() {
        store = new PlayStoreBilling(RuntimeEnvironment.getApplication());
        // Same action and package as the intent IabHelper.startSetup binds, so setup finds the
        // fake store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        launch(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void dispose() {
        InAppPurchase.onDestroy();
    }

    void initialize() {
        InAppPurchase.initialize(KEY);
        // Success needs the store's isBillingSupported to answer 0.
        assertEquals("InAppPurchase.nativeCallback(onStarted, [Success])", game("InAppPurchase.nativeCallback(onStarted"));
    }

    /** Answers the Play Store's purchase screen that buy opened. */
    void answerPurchaseScreen(int resultCode, Intent data) {
        // Checks the screen buy opened and then delivers its result, which reaches
        // IabHelper.handleActivityResult through the activity.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayStoreBilling.PURCHASE_SCREEN, screen.intent.getAction());
        assertEquals("gems", screen.intent.getStringExtra("sku"));
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    @Test
    public void initializeStarts() {
        initialize();
    }

    @Test
    public void initializeWithoutPlayStoreFails() {
        // bindService now returns false, so setup fails synchronously with code 3.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        InAppPurchase.initialize(KEY);
        assertEquals("InAppPurchase.nativeCallback(onStarted, [Failure])", game("InAppPurchase.nativeCallback(onStarted"));
    }

    @Test
    public void queryInventoryReportsOnlyVerifiedPurchases() throws Exception {
        store.addOwnedPurchase(GEMS, "bm90IHNpZ25lZA==");
        initialize();
        InAppPurchase.queryInventory();
        // The one owned purchase fails verification, so the inventory array is empty.
        assertEquals("InAppPurchase.nativeCallback(onQueryInventoryComplete, [[]])",
                game("InAppPurchase.nativeCallback(onQueryInventoryComplete"));
    }

    @Test
    public void buyThatThePlayStoreDoesNotSellFails() {
        initialize();
        InAppPurchase.buy("gems", "payload");
        answerPurchaseScreen(Activity.RESULT_CANCELED, null);
        String failed = game("InAppPurchase.nativeCallback(onFailedPurchase");
        // A RESULT_CANCELED answer maps to -1005 in handleActivityResult.
        assertTrue(failed, failed.contains("\"response\":-1005"));
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsNotBought() {
        initialize();
        InAppPurchase.buy("gems", "payload");
        answerPurchaseScreen(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", GEMS).putExtra("INAPP_DATA_SIGNATURE", "bm90IHNpZ25lZA=="));
        String failed = game("InAppPurchase.nativeCallback(onFailedPurchase");
        // The data parses but the signature fails, so the result is -1003 and the purchase JSON
        // still comes back.
        assertTrue(failed, failed.contains("\"response\":-1003") && failed.contains("\"product\":" + GEMS));
    }

    @Test
    public void consumeOfAnOwnedPurchase() throws Exception {
        // consumeAsync checks no signature, so "sig" is enough; token t1 is what the store
        // consumes.
        store.addOwnedPurchase(GEMS, "sig");
        initialize();
        InAppPurchase.consume(GEMS, "inapp", "sig");
        assertEquals("InAppPurchase.nativeCallback(onConsume, [" + GEMS + "])", game("InAppPurchase.nativeCallback(onConsume"));
    }

    @Test
    public void consumeOfAPurchaseNotOwnedFails() {
        initialize();
        InAppPurchase.consume(GEMS, "inapp", "sig");
        String failed = game("InAppPurchase.nativeCallback(onFailedConsume");
        // The store's response 8 is passed through as the result code.
        assertTrue(failed, failed.contains("\"response\":8") && failed.contains("\"product\":" + GEMS));
    }

    @Test
    public void consumeWhileAPurchaseIsUnderWayIsBusy() {
        initialize();
        InAppPurchase.buy("gems", "payload");
        InAppPurchase.consume(GEMS, "inapp", "sig");
        // The purchase screen is never answered, so its async flag is still held when consume
        // runs.
        assertTrue(game("InAppPurchase.nativeCallback(onFailedConsume").contains("\"response\": -998"));
    }

    @Test
    public void consumeOfJsonThatDoesNotParseFails() {
        initialize();
        InAppPurchase.consume("not json", "inapp", "sig");
        assertTrue(game("InAppPurchase.nativeCallback(onFailedConsume").contains("\"response\": -999"));
    }
}
