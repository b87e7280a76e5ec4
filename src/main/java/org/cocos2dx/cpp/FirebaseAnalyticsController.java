/*
 * Records game analytics in Firebase through static methods that share one FirebaseAnalytics
 * instance. onCreate must run first to create that instance; until then every logging method does
 * nothing, because each checks it for null. Events carry custom parameter names from the constants
 * below. Successful purchases also fill the standard VALUE parameter and mark the user as a
 * purchaser, and user properties are stored as strings. Each method swallows any exception, so
 * analytics failures never reach the caller.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsController {
    public static Activity activity;
    /**
     * Null until onCreate; the null check in every method relies on this.
     */
    public static FirebaseAnalytics firebaseAnalytics = null;

    /**
     * Event names and parameter keys sent to Firebase; the LOM and IAP events use parallel sets of
     * keys.
     */
    public static final String EVENT_LOM_SUCCESS = "lom_success";
    public static final String EVENT_LOM_SUCCESS_PARAM_PACKAGE_ID = "lom_package_id";
    public static final String EVENT_LOM_SUCCESS_PARAM_VALUE = "lom_value";
    public static final String EVENT_LOM_SUCCESS_PARAM_CURR = "lom_curr";
    public static final String EVENT_LOM_SUCCESS_PARAM_HAVE_PET = "lom_have_pet";
    public static final String EVENT_LOM_FAIL = "lom_fail";

    public static final String EVENT_IAP_SUCCESS = "iap_success";
    public static final String EVENT_IAP_SUCCESS_PARAM_PACKAGE_ID = "iap_package_id";
    public static final String EVENT_IAP_SUCCESS_PARAM_VALUE = "iap_value";
    public static final String EVENT_IAP_SUCCESS_PARAM_CURR = "iap_curr";
    public static final String EVENT_IAP_SUCCESS_PARAM_HAVE_PET = "iap_have_pet";
    public static final String EVENT_IAP_FAIL = "iap_fail";

    public static final String EVENT_CONNECT_WITH_FACEBOOK = "connect_with_facebook";
    public static final String EVENT_LOGIN_WITH_FACEBOOK = "login_with_facebook";
    public static final String EVENT_LOGIN_WITH_GUEST = "login_with_guest";

    public static final String EVENT_PET_UNLOCK_BY_LW = "pet_by_lw";
    public static final String EVENT_PET_CURRENT_MONEY = "pet_current_money";
    public static final String EVENT_PET_UNLOCKED = "pet_unlock";

    public static final String EVENT_INVITE_FB_FRIENDS = "fb_invite_friends";
    public static final String EVENT_INVITE_FB_FRIENDS_COUNT = "friends_count";

    //User properties
    public static final String USER_PROPERTIES_GAME_ID = "GameID";
    /**
     * These user properties are written as strings; updateUserProperties sets all of them
     * together.
     */
    public static final String USER_PROPERTIES_CLIENT_SRC = "ClientSource";
    public static final String USER_PROPERTIES_CLIENT_VS = "ClientVersion";
    public static final String USER_PROPERTIES_SNS = "SNS";
    public static final String USER_PROPERTIES_PURCHASER = "Purchaser";
    public static final String USER_PROPERTIES_HAVE_PET = "HavePet";
    public static final String USER_PROPERTIES_LEVEL = "Level";

    public static void onCreate(Activity act) {
        activity = act;

        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Logs a LOM success with package, currency and pet flag, and stores the amount both as a
     * float under lom_value and as a double under the standard VALUE parameter. It then sets the
     * Purchaser property.
     */
    public static void logLOMSuccess(String packageId, String currency, float value, boolean havePet)
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Bundle params = new Bundle();
                params.putString(EVENT_LOM_SUCCESS_PARAM_PACKAGE_ID, packageId);
                params.putFloat(EVENT_LOM_SUCCESS_PARAM_VALUE, value);
                params.putString(EVENT_LOM_SUCCESS_PARAM_CURR, currency);
                params.putBoolean(EVENT_LOM_SUCCESS_PARAM_HAVE_PET, havePet);

                // The float widens to double, so 4.99f is stored as about 4.98999977.
                params.putDouble(FirebaseAnalytics.Param.VALUE, value);

                firebaseAnalytics.logEvent(EVENT_LOM_SUCCESS, params);

                logPurchaser();
            }
        }
        catch ( Exception ex) {
        }
    }

    /**
     * Works like logLOMSuccess, with the iap_ keys and event.
     */
    public static void logIAPSuccess(String packageId, String currency, float value, boolean havePet)
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Bundle params = new Bundle();
                params.putString(EVENT_IAP_SUCCESS_PARAM_PACKAGE_ID, packageId);
                params.putFloat(EVENT_IAP_SUCCESS_PARAM_VALUE, value);
                params.putString(EVENT_IAP_SUCCESS_PARAM_CURR, currency);
                params.putBoolean(EVENT_IAP_SUCCESS_PARAM_HAVE_PET, havePet);

                params.putDouble(FirebaseAnalytics.Param.VALUE, value);

                firebaseAnalytics.logEvent(EVENT_IAP_SUCCESS, params);

                logPurchaser();
            }
        }
        catch ( Exception ex) {
        }
    }

    /**
     * Failure and login events carry an empty bundle, so only the event name is recorded.
     */
    public static void logIAPPurchaseFail()
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Bundle params = new Bundle();
                firebaseAnalytics.logEvent(EVENT_IAP_FAIL, params);
            }
        }
        catch ( Exception ex) {
        }
    }

    public static void logLOMFail()
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Bundle params = new Bundle();
                firebaseAnalytics.logEvent(EVENT_LOM_FAIL, params);
            }
        }
        catch ( Exception ex) {
        }
    }

    public static void logLoginWithFacebook()
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Bundle params = new Bundle();
                firebaseAnalytics.logEvent(EVENT_LOGIN_WITH_FACEBOOK, params);
            }
        }
        catch ( Exception ex) {
        }
    }

    public static void logLoginWithGuest()
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Bundle params = new Bundle();
                firebaseAnalytics.logEvent(EVENT_LOGIN_WITH_GUEST, params);
            }
        }
        catch ( Exception ex) {
        }
    }

    public static void logConnectFacebook()
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Bundle params = new Bundle();
                firebaseAnalytics.logEvent(EVENT_CONNECT_WITH_FACEBOOK, params);
            }
        }
        catch ( Exception ex) {
        }
    }

    /**
     * Stores the SNS code as a string user property, so 2 becomes "2".
     */
    public static void logSNS(int sns)
    {
        try
        {
            if( firebaseAnalytics != null ) {
                firebaseAnalytics.setUserProperty(USER_PROPERTIES_SNS, Integer.toString(sns));
            }
        }
        catch ( Exception ex) {
        }
    }

    public static void logLevel(int level)
    {
        try
        {
            if( firebaseAnalytics != null ) {
                firebaseAnalytics.setUserProperty(USER_PROPERTIES_LEVEL, Integer.toString(level));
            }
        }
        catch ( Exception ex) {
        }
    }

    /**
     * Records a pet unlock with whether it was by LW and the current money, for example true and
     * 1500.
     */
    public static void logUnlockPet(boolean byLW, int currentMoney)
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Bundle params = new Bundle();
                params.putInt(EVENT_PET_CURRENT_MONEY, currentMoney);
                params.putBoolean(EVENT_PET_UNLOCK_BY_LW, byLW);
                firebaseAnalytics.logEvent(EVENT_PET_UNLOCKED, params);
            }
        }
        catch ( Exception ex) {
        }
    }

    /**
     * The count goes both under friends_count as an int and under the standard VALUE as a double,
     * so 3 friends is stored as 3 and 3.0.
     */
    public static void logInviteFBFriends(int friendsCount)
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Bundle params = new Bundle();
                params.putInt(EVENT_INVITE_FB_FRIENDS_COUNT, friendsCount);

                params.putDouble(FirebaseAnalytics.Param.VALUE, friendsCount);
                firebaseAnalytics.logEvent(EVENT_INVITE_FB_FRIENDS, params);
            }
        }
        catch ( Exception ex) {
        }
    }

    /**
     * Sets Purchaser only to "true"; updateUserProperties can set it to "false".
     */
    public static void logPurchaser()
    {
        try
        {
            if( firebaseAnalytics != null ) {
                firebaseAnalytics.setUserProperty(USER_PROPERTIES_PURCHASER, Boolean.toString(true));
            }
        }
        catch ( Exception ex) {
        }
    }

    /**
     * Overwrites all seven user properties at once; ints become decimal strings and booleans
     * become "true" or "false", so level 12 is stored as "12".
     */
    public static void updateUserProperties(String userId, String clientSrc, String clientVersion, int sns, int level, boolean purchased, boolean havePet)
    {
        try
        {
            if( firebaseAnalytics != null ) {
                Log.i("FireBase", Integer.toString(sns) + " " + clientSrc);

                firebaseAnalytics.setUserProperty(USER_PROPERTIES_GAME_ID, userId);
                firebaseAnalytics.setUserProperty(USER_PROPERTIES_CLIENT_SRC, clientSrc);
                firebaseAnalytics.setUserProperty(USER_PROPERTIES_CLIENT_VS, clientVersion);
                firebaseAnalytics.setUserProperty(USER_PROPERTIES_SNS, Integer.toString(sns));
                firebaseAnalytics.setUserProperty(USER_PROPERTIES_PURCHASER, Boolean.toString(purchased));
                firebaseAnalytics.setUserProperty(USER_PROPERTIES_HAVE_PET, Boolean.toString(havePet));
                firebaseAnalytics.setUserProperty(USER_PROPERTIES_LEVEL, Integer.toString(level));
            }
        }
        catch ( Exception ex) {
        }
    }
}
