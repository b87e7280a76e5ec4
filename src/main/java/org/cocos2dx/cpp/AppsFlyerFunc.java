/*
 * Sets up AppsFlyer attribution tracking and offers thin wrappers for reporting in-app events. The
 * constructor stores the activity and application, enables Android ID and IMEI collection with
 * identifiers the caller supplies, fixes the currency to USD, registers conversionListener, and
 * then starts tracking and sends deep link data. When install conversion data arrives, the
 * listener replaces each missing or empty attribution value with the string "null", logs the
 * values, and saves the media source and campaign name in Cocos2dx key-value storage. The event
 * methods build maps of af_ keys and all pass through trackEvent, which needs the stored
 * application, so an instance must be constructed first.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AppsFlyerFunc {
    /**
     * Key passed to startTracking in the constructor.
     */
    private static final String APPFLYER_DEVKEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Keys looked up in the install conversion map; the listener normalizes every value read with
     * them in the same way.
     */
    private static final String APPFLYER_MEDIA_SOURCE_KEY = "media_source";

    private static final String APPFLYER_CAMPAIGN_NAME_KEY = "campaign";

    private static final String APPFLYER_CAMPAIGN_ID_KEY = "campaign_id";

    private static final String APPFLYER_IS_FB_KEY = "is_fb";

    private static final String APPFLYER_ADGROUP_NAME_KEY = "adgroup";

    private static final String APPFLYER_ADGROUP_ID_KEY = "adgroup_id";

    private static final String APPFLYER_ADSET_NAME_KEY = "adset";

    private static final String APPFLYER_ADSET_ID_KEY = "adset_id";

    private static final String APPFLYER_AD_ID_KEY = "ad_id";

    private static final String APPFLYER_AF_SITEID_KEY = "af_siteid";

    private static final String APPFLYER_AF_SUB1_KEY = "af_sub1";

    private static final String APPFLYER_AF_SUB2_KEY = "af_sub2";

    private static final String APPFLYER_AF_SUB3_KEY = "af_sub3";

    private static final String APPFLYER_AF_SUB4_KEY = "af_sub4";

    private static final String APPFLYER_AF_SUB5_KEY = "af_sub5";

    private static final String APPFLYER_INSTALL_TIME_KEY = "install_time";

    /**
     * Static but assigned by the constructor, so each new instance replaces it; trackUninstall and
     * sendDeepLinkData read it.
     */
    public static Activity s_Activity = null;

    /**
     * Supplies the application context to trackEvent; assigned by the constructor.
     */
    Application mApplication = null;

    /**
     * Registered with AppsFlyerLib in the constructor; of its four callbacks, only
     * onInstallConversionDataLoaded does more than log.
     */
    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

        // A null or empty value becomes the four-letter string null, so later steps can call
        // equals without a null check. For example, a map with no campaign_id entry logs
        // campaign_id = null.
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            for (String attrName : conversionData.keySet()) {
                Log.d("AppsFlyerTest", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded START");

            // Collects the UID followed by the sixteen attribute values in a fixed order,
            // seventeen entries in all.
            ArrayList<String> paramList = new ArrayList<String>();
            // The UID is read with AppActivity.s_Activity, not this class's s_Activity, and gets
            // the same null placeholder when missing.
            String appUniqueUID = AppsFlyerLib.getInstance().getAppsFlyerUID(AppActivity.s_Activity);
            if ((appUniqueUID == null) || (appUniqueUID.equals(""))) {
                appUniqueUID = "null";
            }
            paramList.add(appUniqueUID);

            String media_source = conversionData.get(APPFLYER_MEDIA_SOURCE_KEY);
            if ((media_source == null) || (media_source.equals(""))) {
                media_source = "null";
            }
            paramList.add(media_source);

            String campaign_name = conversionData.get(APPFLYER_CAMPAIGN_NAME_KEY);
            if ((campaign_name == null) || (campaign_name.equals(""))) {
                campaign_name = "null";
            }
            paramList.add(campaign_name);

            String campaign_id = conversionData.get(APPFLYER_CAMPAIGN_ID_KEY);
            if ((campaign_id == null) || (campaign_id.equals(""))) {
                campaign_id = "null";
            }
            paramList.add(campaign_id);

            String is_fb = conversionData.get(APPFLYER_IS_FB_KEY);
            if ((is_fb == null) || (is_fb.equals(""))) {
                is_fb = "null";
            }
            paramList.add(is_fb);

            String adgroup_name = conversionData.get(APPFLYER_ADGROUP_NAME_KEY);
            if ((adgroup_name == null) || (adgroup_name.equals(""))) {
                adgroup_name = "null";
            }
            paramList.add(adgroup_name);

            String adgroup_id = conversionData.get(APPFLYER_ADGROUP_ID_KEY);
            if ((adgroup_id == null) || (adgroup_id.equals(""))) {
                adgroup_id = "null";
            }
            paramList.add(adgroup_id);

            String adset_name = conversionData.get(APPFLYER_ADSET_NAME_KEY);
            if ((adset_name == null) || (adset_name.equals(""))) {
                adset_name = "null";
            }
            paramList.add(adset_name);

            String adset_id = conversionData.get(APPFLYER_ADSET_ID_KEY);
            if ((adset_id == null) || (adset_id.equals(""))) {
                adset_id = "null";
            }
            paramList.add(adset_id);

            String ad_id = conversionData.get(APPFLYER_AD_ID_KEY);
            if ((ad_id == null) || (ad_id.equals(""))) {
                ad_id = "null";
            }
            paramList.add(ad_id);

            String af_siteid = conversionData.get(APPFLYER_AF_SITEID_KEY);
            if ((af_siteid == null) || (af_siteid.equals(""))) {
                af_siteid = "null";
            }
            paramList.add(af_siteid);

            String af_sub1 = conversionData.get(APPFLYER_AF_SUB1_KEY);
            if ((af_sub1 == null) || (af_sub1.equals(""))) {
                af_sub1 = "null";
            }
            paramList.add(af_sub1);

            String af_sub2 = conversionData.get(APPFLYER_AF_SUB2_KEY);
            if ((af_sub2 == null) || (af_sub2.equals(""))) {
                af_sub2 = "null";
            }
            paramList.add(af_sub2);

            String af_sub3 = conversionData.get(APPFLYER_AF_SUB3_KEY);
            if ((af_sub3 == null) || (af_sub3.equals(""))) {
                af_sub3 = "null";
            }
            paramList.add(af_sub3);

            String af_sub4 = conversionData.get(APPFLYER_AF_SUB4_KEY);
            if ((af_sub4 == null) || (af_sub4.equals(""))) {
                af_sub4 = "null";
            }
            paramList.add(af_sub4);

            String af_sub5 = conversionData.get(APPFLYER_AF_SUB5_KEY);
            if ((af_sub5 == null) || (af_sub5.equals(""))) {
                af_sub5 = "null";
            }
            paramList.add(af_sub5);

            String install_time = conversionData.get(APPFLYER_INSTALL_TIME_KEY);
            if ((install_time == null) || (install_time.equals(""))) {
                install_time = "null";
            }
            paramList.add(install_time);

            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: appUniqueUID:" + appUniqueUID);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: media_source = " + media_source);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: campaign = " + campaign_name);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: campaign_id = " + campaign_id);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: is_fb = " + is_fb);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: adgroup = " + adgroup_name);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: adgroup_id = " + adgroup_id);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: adset = " + adset_name);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: adset_id = " + adset_id);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: ad_id = " + ad_id);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_siteid = " + af_siteid);

            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub1 = " + af_sub1);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub2 = " + af_sub2);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub3 = " + af_sub3);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub4 = " + af_sub4);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub5 = " + af_sub5);
            Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: install_time = " + install_time);

            // Only real values are stored; when the key was missing nothing is written, so a value
            // saved earlier under media_source stays in place.
            if (!media_source.equals("null") && !media_source.equals("")) {
                Cocos2dxHelper.setStringForKey("media_source", media_source);
            }
            // The campaign value is read under the key campaign but stored under campaign_name.
            if (!campaign_name.equals("null") && !campaign_name.equals(""))
                Cocos2dxHelper.setStringForKey("campaign_name", campaign_name);
        }

        // Conversion and attribution failures are only logged; nothing is stored and no native
        // code is called.
        @Override
        public void onInstallConversionFailure(String errorMessage) {
            Log.d("AppsFlyerTest", "onInstallConversionFailure error getting : " + errorMessage);

        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("AppsFlyerTest", "onAttributionFailure error getting : " + errorMessage);
        }

        // The attribution map is only logged, not stored.
        @Override
        public void onAppOpenAttribution(Map<String, String> stringStringMap) {
            Log.d("AppsFlyerTest", "onAppOpenAttribution " + stringStringMap.toString());

        }
    };

    /**
     * The collection flags, identifiers, currency and listener are all set before startTracking is
     * called with the dev key; android_id and tm_id are handed to the SDK unchanged.
     */
    public AppsFlyerFunc(Application application, Activity activity, String android_id, String tm_id) {
        s_Activity = activity;
        mApplication = application;
        Log.d("AppsFlyerTest", "AppsFlyerFunc NEW - " + android_id);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        AppsFlyerLib.getInstance().setImeiData(tm_id);
        // Sets the SDK-wide currency code; trackEventPurchase still sends its own af_currency with
        // each event.
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
        AppsFlyerLib.getInstance().registerConversionListener(application.getApplicationContext(), conversionListener);
        AppsFlyerLib.getInstance().startTracking(application, APPFLYER_DEVKEY);
        // Uses the static s_Activity assigned at the top of this constructor.
        AppsFlyerLib.getInstance().sendDeepLinkData(s_Activity);
    }

    /**
     * Uses the activity passed in, not the stored s_Activity.
     */
    public void sendPushNotificationMeasure(Activity activity) {
        AppsFlyerLib.getInstance().sendPushNotificationData(activity);
    }

    /**
     * Set on the shared AppsFlyerLib instance, so it applies no matter which instance of this
     * class makes the call.
     */
    public void setUserID(String uid) {
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    /**
     * Every event helper below ends here, with the map passed to the SDK as given and the
     * application context saved by the constructor.
     */
    public void trackEvent(String eventName, Map eventValues) {
        AppsFlyerLib.getInstance().trackEvent(mApplication.getApplicationContext(), eventName, eventValues);
    }

    /**
     * The single price is sent as both af_price and af_revenue, with af_quantity fixed at 1. For
     * example, price 4.99 yields af_price 4.99, af_revenue 4.99 and af_quantity 1 under the event
     * af_purchase.
     */
    public void trackEventPurchase(String transactionID, String contentID, String contentType, String currencyType,
            float price) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_receipt_id", transactionID);
        eventValue.put("af_content_id", contentID);
        eventValue.put("af_content_type", contentType);
        eventValue.put("af_currency", currencyType);
        eventValue.put("af_price", price);
        eventValue.put("af_revenue", price);
        eventValue.put("af_quantity", 1);

        trackEvent("af_purchase", eventValue);
    }

    /**
     * The rank argument is sent under af_score, next to the level under af_level.
     */
    public void trackEventAchievedLevel(int level, int rank) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        eventValue.put("af_score", rank);

        trackEvent("af_level_achieved", eventValue);
    }

    /**
     * The map is empty, so the event carries only its name.
     */
    public void trackEventOpenedFromPushNotification() {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        trackEvent("af_opened_from_push_notification", eventValue);
    }

    /**
     * Static, so it depends on s_Activity from an earlier constructor call; before that s_Activity
     * is null and this call throws.
     */
    public static void trackUninstall(String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(s_Activity.getApplicationContext(), token);
    }

    public static native void updateConversionInfo(String appUniqueUID, String params);

}
