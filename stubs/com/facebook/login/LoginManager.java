/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): the login screen is started for result;
 * its answer comes back through the app's onActivityResult and the CallbackManager. OK makes a new
 * current token with the permissions asked plus those already held; anything else is a cancel. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    public static final String LOGIN_SCREEN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private DefaultAudience defaultAudience = DefaultAudience.EVERYONE;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private Collection<String> pendingPermissions = new ArrayList<String>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any result but OK counts as a cancel; the SDK reports login failures through
                // onError, which this stub never calls.
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                AccessToken old = AccessToken.getCurrentAccessToken();
                Set<String> permissions = new HashSet<String>(pendingPermissions);
                String userId = UUID.randomUUID().toString();
                if (old != null) {
                    permissions.addAll(old.getPermissions());
                    userId = old.getUserId();
                }
                // The token string, and on a first login the user id, are random here, where the
                // SDK gets both from the server's answer.
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), userId,
                        permissions);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        pendingPermissions = new ArrayList<String>(permissions);
        Intent screen = new Intent(LOGIN_SCREEN)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions))
                .putExtra("publish", publish)
                .putExtra("audience", defaultAudience.name())
                .putExtra("behavior", loginBehavior.name());
        activity.startActivityForResult(screen, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
