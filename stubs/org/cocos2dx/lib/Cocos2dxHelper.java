/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: the UserDefault values live in the app's
 * SharedPreferences as the engine keeps them, and the main looper stands for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static SharedPreferences prefs;

    public static void init(Activity activity) {
        prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringForKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
