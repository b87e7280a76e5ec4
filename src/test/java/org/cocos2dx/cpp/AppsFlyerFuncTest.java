/*
 * Launches the activity with and without an attribution link and checks what the AppsFlyer wrapper
 * saves in the game's shared preferences and sends to the AppsFlyer library, which the tests read
 * back through logged("AppsFlyerLib"). The event test relies on the last five logged lines being
 * its five events in call order.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

public class AppsFlyerFuncTest extends GameTest {
    /**
     * Reads the preferences file named Cocos2dxHelper.PREFS_NAME, where the wrapper saves
     * attribution.
     */
    SharedPreferences userDefault() {
        return activity.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void installFromALinkSavesItsMediaSourceAndCampaign() {
        // The link's media_source and campaign parameters are expected under the keys media_source
        // and campaign_name.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?media_source=ads&campaign=spring")));
        assertEquals("ads", userDefault().getString("media_source", null));
        assertEquals("spring", userDefault().getString("campaign_name", null));
    }

    @Test
    public void organicInstallSavesNeither() {
        launch(new Intent(Intent.ACTION_MAIN));
        // A launch without a link must leave both keys absent rather than empty.
        assertFalse(userDefault().contains("media_source"));
        assertFalse(userDefault().contains("campaign_name"));
    }

    @Test
    public void eventsAreSentWithTheirValues() {
        launch(new Intent(Intent.ACTION_MAIN));
        AppActivity.appsFlyer.setUserID("player-7");
        AppActivity.appsFlyer.trackEventPurchase("tx-1", "gems", "iap", "USD", 0.99f);
        AppActivity.appsFlyer.trackEventAchievedLevel(12, 3);
        AppActivity.appsFlyer.trackEventOpenedFromPushNotification();
        AppActivity.appsFlyer.trackEvent("custom", Collections.singletonMap("k", "v"));
        AppActivity.appsFlyer.sendPushNotificationMeasure(activity);

        // The user id line is logged by setUserID, before the five events counted from the end.
        List<String> sent = logged("AppsFlyerLib");
        assertTrue(sent.contains("customer user id: player-7"));
        String purchase = sent.get(sent.size() - 5);
        // The purchase event must carry the id, revenue, currency and the customer id set earlier.
        assertTrue(purchase, purchase.startsWith("event af_purchase {") && purchase.contains("af_receipt_id=tx-1")
                && purchase.contains("af_revenue=0.99") && purchase.contains("currency=USD customer=player-7"));
        assertTrue(sent.get(sent.size() - 4).contains("af_level=12"));
        assertTrue(sent.get(sent.size() - 3).startsWith("event af_opened_from_push_notification {}"));
        assertTrue(sent.get(sent.size() - 2).startsWith("event custom {k=v}"));
        assertTrue(sent.get(sent.size() - 1).startsWith("push notification opened"));
    }

    @Test
    public void trackUninstallSendsTheToken() {
        launch(new Intent(Intent.ACTION_MAIN));
        AppsFlyerFunc.trackUninstall("push-token");
        assertTrue(logged("AppsFlyerLib").contains("uninstall token: push-token"));
    }
}
