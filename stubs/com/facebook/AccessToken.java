/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): the current token, kept in the app's
 * SharedPreferences so that it lasts across a relaunch; each change is told to the trackers. */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {
    static final String PREFS_NAME = "com.facebook.AccessTokenStore";
    static final String PREFS_KEY = "current";

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new TreeSet<String>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    private static SharedPreferences store() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AccessToken getCurrentAccessToken() {
        // Each call reads and parses the stored JSON again, so two calls give two objects; the
        // Facebook SDK keeps the current token in memory.
        String saved = store().getString(PREFS_KEY, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(saved);
            JSONArray list = o.getJSONArray("permissions");
            Set<String> permissions = new TreeSet<String>();
            for (int i = 0; i < list.length(); i++) {
                permissions.add(list.getString(i));
            }
            return new AccessToken(o.getString("token"), o.getString("applicationId"), o.getString("userId"), permissions);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = getCurrentAccessToken();
        if (accessToken == null) {
            store().edit().remove(PREFS_KEY).commit();
        } else {
            try {
                JSONObject o = new JSONObject().put("token", accessToken.token)
                        .put("applicationId", accessToken.applicationId).put("userId", accessToken.userId)
                        .put("permissions", new JSONArray(accessToken.permissions));
                store().edit().putString(PREFS_KEY, o.toString()).commit();
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        // Trackers are called at once on this thread, even when the token did not change; the
        // Facebook SDK announces a change by local broadcast, and only when old and new differ.
        AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
    }
}
