/* Stand-in for the AppsFlyer SDK (the client of an ad attribution service that is not reached
 * here). The install is attributed once, on the first launch, from the query parameters of the link
 * the app was opened with (organic when there is none); a later launch with a link is an app-open
 * attribution. What would be sent is written to the log. */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    static final String TAG = "AppsFlyerLib";
    static final String PREFS_NAME = "appsflyer-data";

    private static AppsFlyerLib instance;

    private AppsFlyerConversionListener conversionListener;
    private String devKey;
    private String androidId;
    private String imei;
    private boolean collectAndroidId;
    private boolean collectImei;
    private String currencyCode;
    private String customerUserId;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setImeiData(String imei) {
        this.imei = imei;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "customer user id: " + id);
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        Log.i(TAG, "start tracking " + application.getPackageName() + " uid=" + getAppsFlyerUID(application)
                + device());
    }

    private String device() {
        return " android_id=" + (collectAndroidId ? androidId : null) + " imei=" + (collectImei ? imei : null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One id for the install, made on first use and kept. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    /** Attributes the launch from the query parameters of the activity's intent data. */
    public void sendDeepLinkData(Activity activity) {
        Map<String, String> data = new HashMap<String, String>();
        Uri link = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (link != null && link.isHierarchical()) {
            for (String name : link.getQueryParameterNames()) {
                data.put(name, link.getQueryParameter(name));
            }
        }
        SharedPreferences prefs = prefs(activity);
        if (!prefs.getBoolean("attributed", false)) {
            prefs.edit().putBoolean("attributed", true).commit();
            data.put("af_status", data.containsKey("media_source") ? "Non-organic" : "Organic");
            data.put("install_time", String.valueOf(System.currentTimeMillis()));
            if (conversionListener != null) {
                conversionListener.onInstallConversionDataLoaded(data);
            }
        } else if (link != null && conversionListener != null) {
            conversionListener.onAppOpenAttribution(data);
        }
    }

    public void sendPushNotificationData(Activity activity) {
        Log.i(TAG, "push notification opened: " + activity.getIntent().getExtras());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues + " currency=" + currencyCode + " customer="
                + customerUserId + " key=" + devKey + device());
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "uninstall token: " + token);
    }
}
