package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import iap.InAppPurchase;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The app's start: the engine's activity, joined to Facebook, Firebase, AppsFlyer and billing.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity s_Activity = null;

    // Reached by the game for the AppsFlyer events.
    public static AppsFlyerFunc appsFlyer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_Activity = this;

        Facebook.onCreate(this);
        FirebaseAnalyticsController.onCreate(this);

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        appsFlyer = new AppsFlyerFunc(getApplication(), this, androidId, deviceId());

        FirebaseNotification.checkIncomingIntentFromNotification(getIntent());
    }

    // The device id needs a permission that the app may not hold; without it the id is null.
    private String deviceId() {
        try {
            return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Log.d("AppActivity", "no device id: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        FirebaseNotification.checkIncomingIntentFromNotification(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Facebook.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Facebook.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing answers false when the result was its own purchase screen's.
        if (InAppPurchase.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            Facebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        Facebook.onDestroy();
        InAppPurchase.onDestroy();
        super.onDestroy();
    }

    /**
     * Hands a result, such as Facebook.SNS_SHARE_SUCCESS with its list, to the game on the GL
     * thread.
     */
    public void do_call_c(final int type, final ArrayList<Integer> list) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeDoCallC(type, list);
            }
        });
    }

    private static native void nativeDoCallC(int type, ArrayList<Integer> list);
}
