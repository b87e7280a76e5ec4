/*
 * Bridges the Facebook Android SDK to a native game layer through static state and JNI calls. The
 * host activity must call onCreate first: it stores the activity, initializes the SDK, creates the
 * shared CallbackManager and registers loginCallback. After that, onActivityResult, onResume,
 * onPause and onDestroy forward lifecycle events. start reports the initial login state through
 * nativeInit, and later changes are sent with nativeUpdateState. Graph requests and web dialogs
 * return their results through nativeCallback and nativeCompleteAppRequest, keyed by the caller's
 * request code, while photo uploads report through AppActivity.do_call_c.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.WebDialog;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    /**
     * Link and preview image placed in the app invite that showAppInvite builds.
     */
    public static final String AppLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
    public static final String AppLinkImageUrl = "";

    /**
     * SharedPreferences key stored once checkInstallFrom has examined an inbound app link, so that
     * check runs only once while the preference is kept.
     */
    public static final String CHECK_INSTALL_SOURCE = "installSource";

    /**
     * Shared by the login manager, the app invite dialog and onActivityResult; it is null until
     * onCreate runs, so every forwarding call depends on onCreate having run first.
     */
    static CallbackManager callbackManager;

    public final static int DEBUG = 0;

    /**
     * State codes passed to native code; this class sends only three of them: STATE_CREATED when
     * no token exists, STATE_OPENED_TOKEN_UPDATED when one does, and STATE_CLOSED after close.
     */
    public final static int STATE_INVALID = 0;
    public final static int STATE_CREATED = 1;
    public final static int STATE_CREATED_TOKEN_LOADED = 2;
    public final static int STATE_OPENING = 3;
    public final static int STATE_OPENED = 4;
    public final static int STATE_OPENED_TOKEN_UPDATED = 5;
    public final static int STATE_CLOSED_LOGIN_FAILED = 6;
    public final static int STATE_CLOSED = 7;

    /**
     * Result codes that uploadLocalImage hands to AppActivity.do_call_c.
     */
    public final static int SNS_SHARE_SUCCESS = 10;
    public final static int SNS_SHARE_FAIL = 11;
    public final static int FACEBOOK_TAG_FRIEND_SUCCESS = 24;


    public static final String TAG = "hoaphat";

    /**
     * Host activity set by onCreate; it is the context for the SDK, the target for UI-thread
     * posting, and is cast to AppActivity when share results are reported.
     */
    static Activity activity = null;
    /**
     * Created by start and stopped by onDestroy; it stays null if start never ran.
     */
    static AccessTokenTracker accessTokenTracker = null;

    /**
     * Implemented in native code: nativeInit reports the first state together with the app id,
     * nativeUpdateState reports later changes, and the two callbacks deliver Graph request and web
     * dialog results with the caller's request code.
     */
    private native static void nativeInit(int status, String appId, String[] permissions );
    private native static void nativeUpdateState(int status, String[] permissions );
    private native static void nativeCallback(long requestCode, int errorCode, String errorMessage, String body );
    private native static void nativeCompleteAppRequest(long requestCode, int errorCode, String errorMessage, String body );

    /**
     * Set by start on its first run.
     */
    private static boolean started = false;

    static Bitmap pendingBitmap = null;

    /**
     * App events logger created in onCreate and used by logPurchased.
     */
    static AppEventsLogger logger = null;

    public static void onCreate(Activity act) {
        activity = act;

        // The SDK is initialized before the callback manager, event logger and login registration
        // that depend on it; activity is assigned first because every later call uses it.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        AppEventsLogger.activateApp(activity);
        logger = AppEventsLogger.newLogger(activity);

        // Login outcomes reach loginCallback only after the activity forwards its results through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

        checkInstallFrom(activity.getIntent());
    }

    public static void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Passes results from login, invite and share activities to whichever callbacks were
        // registered on callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void onResume() {
        // Paired with onPause so app events see foreground sessions.
        AppEventsLogger.activateApp(activity);
    }

    public static void onPause() {
        AppEventsLogger.deactivateApp(activity);
    }

    public static void onDestroy() {
        // The guard covers the case where start, which creates the tracker, never ran.
        if( accessTokenTracker != null ) {
            accessTokenTracker.stopTracking();
        }
    }

    /**
     * Returns the current token string, or an empty string when nobody is logged in, so native
     * callers never receive null.
     */
    public static String getAccessToken() {

        AccessToken accToken = AccessToken.getCurrentAccessToken();

        if ( accToken != null ) {
            return accToken.getToken();
        }

        return "";
    }

    static  boolean isSessionOpened() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Audience and behavior are set on the shared LoginManager before the login starts, so they
     * apply to it; the outcome arrives later in loginCallback.
     */
    static void login( String[] permissions, DefaultAudience defaultAudience, LoginBehavior loginBehavior ) {
        LoginManager.getInstance().setDefaultAudience(defaultAudience);
        LoginManager.getInstance().setLoginBehavior(loginBehavior);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions));
    }

    static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Reports the current login state to native code on the GL thread: the token's granted
     * permissions with STATE_OPENED_TOKEN_UPDATED, or STATE_CREATED with no permissions when there
     * is no token.
     */
    static void updateStatus()
    {
        // Captured as final so the runnable uses the token read at call time, even if the current
        // token changes before the GL thread runs it.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if( accessToken != null ) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Set<String> permissions = accessToken.getPermissions();
                    Log.i("Facebook", "permission: " + permissions);
                    // A presized array lets toArray fill it in place; permissions {public_profile,
                    // email} yield a two-element array in the set's iteration order.
                    String[] permissionsStr = new String[permissions.size()];
                    nativeUpdateState(STATE_OPENED_TOKEN_UPDATED, permissions.toArray(permissionsStr));
                }
            });
        }
        else {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeUpdateState(STATE_CREATED, new String[0]);
                }
            });
        }
    }

    @SuppressLint("Assert")
    public static void start() {
        assert (!started): "Facebook must be start only once";
        started = true;

        AccessToken accToken = AccessToken.getCurrentAccessToken();
        String appId = FacebookSdk.getApplicationId();

        Log.i( "Facebook", "Starting with appid = " + FacebookSdk.getApplicationId() );

        // The initial state mirrors updateStatus but goes through nativeInit, which also carries
        // the app id.
        if ( accToken != null ) {
            Set<String> permissions = accToken.getPermissions();
            String[] permissionsStr = new String[permissions.size()];
            Log.i("Facebook", "permission: " + permissions.toString());
            nativeInit(STATE_OPENED_TOKEN_UPDATED, appId, permissions.toArray(permissionsStr));
        }
        else {
            nativeInit(STATE_CREATED, appId, new String[0]);
        }

        // Listens for later token changes; only a non-null new token triggers updateStatus, so a
        // logout is reported by close rather than by this tracker.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if( currentAccessToken != null )
                {
                    updateStatus();
                }
            }
        };
    }

    /**
     * Posts the login to the UI thread with audience EVERYONE and native-app login that falls back
     * to web; the result arrives through loginCallback.
     */
    public static void open(final boolean allowUi, final String[] permissions, int defaultAudience, int loginBehavior) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                login( permissions, DefaultAudience.EVERYONE, LoginBehavior.NATIVE_WITH_FALLBACK);
            }
        });
    }

    /**
     * Same as open, except that the login goes through the web only (WEB_ONLY).
     */
    public static void reopen(final boolean allowUi, final String[] permissions, int defaultAudience, int loginBehavior) {

        Log.d(TAG, "reopen");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                login( permissions, DefaultAudience.EVERYONE, LoginBehavior.WEB_ONLY);
            }
        });
    }

    /**
     * Logs out on the UI thread, then tells native code the session is closed, with an empty
     * permission list.
     */
    public static void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logout();
                nativeUpdateState(STATE_CLOSED, new String[0]);
            }
        });
    }

    /**
     * Runs an asynchronous Graph API call with the current token and returns the result to native
     * code on the GL thread; with no token nothing is sent and no callback fires.
     */
    public static void request(final long requestCode, String graphPath, Bundle parameters, int method) {
        final HttpMethod httpMethod;
        // Maps the native method code: 1 is POST, 2 is DELETE, and 0 or any other value, such as
        // 7, is GET.
        switch(method)
        {
            case 0:
            default:
                httpMethod = HttpMethod.GET;
                break;
            case 1:
                httpMethod = HttpMethod.POST;
                break;
            case 2:
                httpMethod = HttpMethod.DELETE;
                break;
        }

        AccessToken acctoken = AccessToken.getCurrentAccessToken();
        if( acctoken != null ) {

            GraphRequest request = new GraphRequest(acctoken,
                    graphPath, parameters, httpMethod, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                    // Error code 0 and empty strings stand for success or missing data, so the
                    // native callback never receives null values.
                    final int errorCode = response.getError() == null ? 0 : response.getError().getErrorCode();
                    final String errorMessage = response.getError() == null ? "" : response.getError().getErrorMessage();
                    final String responseText = response.getJSONObject() == null ? "" : response.getJSONObject().toString();

                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeCallback( requestCode, errorCode, errorMessage, responseText);
                        }
                    });
                }
            });
            request.setParameters( parameters );
            request.executeAsync();
        }
    }

    /**
     * Opens a Facebook web dialog for the given action and reports its outcome to
     * nativeCompleteAppRequest with the request code; nothing happens without a token.
     */
    public static void show(final long requestCode, String action, final Bundle params) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            WebDialog.OnCompleteListener callback = new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    int errorCode = 0;
                    // The dialog's returned values are converted to JSON before the error check,
                    // so the JSON is sent even when an error occurred.
                    String json = FBHelper.toJsonString(values);

                    if (error != null)
                    {
                        // Any error, cancellation included, becomes error code 1.
                        errorCode = 1;
                        String message = "Something wrong !!! - Enable DEBUG in WebDialog for detail";
                        if (error instanceof FacebookOperationCanceledException) {
                            message += "Request cancelled";
                        }
                    }

                    final int errorCodeFinal = errorCode;

                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Makes sure the GL thread has a Looper before native code runs;
                            // prepare is skipped when one already exists, because preparing twice
                            // throws.
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }
                            nativeCompleteAppRequest( requestCode, errorCodeFinal, "", json);
                        }
                    });


                }
            };


            // The caller's bundle is changed in place so that it carries the app id and token the
            // dialog sends.
            params.putString("app_id", accessToken.getApplicationId());
            params.putString("access_token", accessToken.getToken());

            // The dialog is a UI object, so it is built and shown on the UI thread with a
            // translucent theme and no title bar.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    WebDialog dialog = new WebDialog(activity, action, params, android.R.style.Theme_Translucent_NoTitleBar, callback);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
            });

        }
    }

    /**
     * Posts uploadLocalImage to the UI thread and logs any exception it throws, so the exception
     * does not reach the thread.
     */
    public static void ShareFacebook(String[] friend_list, final String path, final String caption, final String relativeUrl){


        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    uploadLocalImage(friend_list, caption, path);
                }catch (Exception e){
                    Log.d("APPACT", "failed ShareFacebook ["+e.getMessage()+"]");
                }
            }
        });
    }

    /**
     * Posts the image file at path to me/photos with the caption, and does nothing without
     * a token. The outcome reaches AppActivity.do_call_c as SNS_SHARE_SUCCESS or SNS_SHARE_FAIL
     * with an empty list.
     */
    public static void uploadLocalImage(String[] friend_list, final String caption, final String path){

        final ArrayList<Integer> list = new ArrayList<Integer>();

        AccessToken accToken = AccessToken.getCurrentAccessToken();

        if(accToken != null){

            //----------------Image--------------------
            File imagefile = new File(path);
            FileInputStream fis = null;
            // A missing file is only printed here; fis stays null, and the bitmap check below
            // decides the outcome.
            try {
                fis = new FileInputStream(imagefile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap bm = BitmapFactory.decodeStream(fis);
            try {
                // The stream is closed as soon as decoding finishes, because the bitmap holds the
                // pixels from here on.
                if (fis != null) fis.close();
            } catch (IOException e) {
            }
            if (bm == null) {
                ((AppActivity) activity).do_call_c(SNS_SHARE_FAIL, list);
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The image is re-encoded as JPEG at quality 100 whatever its original format, so a
            // PNG file is uploaded as JPEG bytes.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            // Posts to the current user's photos; the callback reports success or failure to
            // AppActivity and logs the response or the error message.
            GraphRequest graphRequest = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/photos", null, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    FacebookRequestError error = graphResponse.getError();

                    if (error == null) { // No error
                        ((AppActivity) activity).do_call_c(SNS_SHARE_SUCCESS, list);

                        Log.d(TAG, "GraphResponse image: " + graphResponse.getJSONObject().toString());
                        try {
                            JSONObject jsonObj = graphResponse.getJSONObject();
                            String fbID = jsonObj.getString("id");

                        }catch(JSONException e) {
                            Log.d(TAG, "image id: " + e.toString());
                        }
                    } else { // Error!
                        String error_message = error.getErrorMessage();

                        Log.d(TAG, "GraphResponse error: " + error_message);

                        ((AppActivity) activity).do_call_c(SNS_SHARE_FAIL, list);
                    }
                }
            });

            // The picture bytes and caption are added to the request's own parameter bundle, which
            // is set back on the request before the asynchronous send.
            Bundle postParams = graphRequest.getParameters();
            postParams.putByteArray("picture", data);
            postParams.putString("caption", caption.toString());

            graphRequest.setParameters(postParams);
            graphRequest.executeAsync();
        }
    }

    /**
     * Both permission requests run on the caller's thread, unlike open and reopen, and report
     * through loginCallback.
     */
    public static void requestReadPermissions( String[] permissions ) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions));
    }

    public static void requestPublishPermissions( String[] permissions ) {
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(permissions));
    }

    /**
     * Shows the invite dialog only when the SDK says it can; its callback, registered on
     * callbackManager, only logs the result, a cancellation or an error.
     */
    public static void showAppInvite()
    {
        AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
        if( AppInviteDialog.canShow() ) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(AppLinkUrl)
                    .setPreviewImageUrl(AppLinkImageUrl)
                    .build();
            appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    Log.i("Facebook", "AppInvite: " + result.getData().toString());
                }

                @Override
                public void onCancel() {
                    Log.i("Facebook", "AppInvite: cancel");

                }

                @Override
                public void onError(FacebookException e) {
                    Log.i("Facebook", "AppInvite: cancel" + e.toString());
                }
            });
            appInviteDialog.show(content);
        }

    }


    /**
     * Reads the app link target from the activity's launch intent; when one exists and no earlier
     * check was stored, it records whether the link came from a user-to-user request and then
     * marks the check as done. Any exception is swallowed, leaving the preference unset.
     */
    static void checkInstallFrom( Intent intent ) {
        try
        {
            Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(activity, activity.getIntent());
            if( targetUrl != null ) {
                SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                boolean alreadyCheckInstall = settings.getBoolean(CHECK_INSTALL_SOURCE, false);
                if( !alreadyCheckInstall ) {
                    // The match ignores case, so a target URL with app_request_type=USER_TO_USER
                    // sets fb_app_request_source to true; any other value leaves that key
                    // untouched.
                    boolean isUserToUser = "user_to_user".equalsIgnoreCase(targetUrl.getQueryParameter("app_request_type"));
                    if( isUserToUser ) {
                        Cocos2dxHelper.setBoolForKey("fb_app_request_source", true);
                    }

                    // The flag is saved even when the link was not user-to-user, so later launches
                    // skip this block.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(CHECK_INSTALL_SOURCE, true);
                    editor.commit();
                }
            }
        }
        catch( Exception e )
        {
        }
    }

    public static void logoutFishingTargetFacebook() {
    }

    public static void shareOpenGraphStory(String actionId, String objectId,
                                           String title, String desc, String imgUrl, String message){




    }

    /**
     * Shows the share dialog only when link sharing is available and lets the SDK pick the mode;
     * no callback is registered for the outcome.
     */
    public static void shareFacebookLink(String title, String desc, String imgUrl, String contentUrl){
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog= new ShareDialog(activity);
            ShareLinkContent.Builder content= new ShareLinkContent.Builder();
            content.setContentUrl( Uri.parse(contentUrl));

            shareDialog.show( content.build(), ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Logs a purchase app event; Currency.getInstance throws IllegalArgumentException for a code
     * that is not an ISO 4217 code, so the currency passed in must be valid.
     */
    public static void logPurchased(String type, String currency, float value)
    {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, Currency.getInstance(currency).getCurrencyCode());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);

        // The float is widened to double, so 0.99f is logged as about 0.9900000095.
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, BigDecimal.valueOf(value).doubleValue(), parameters);
    }

    /**
     * Receives every login started through LoginManager, once results are forwarded from
     * onActivityResult.
     */
    static FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.i("Facebook", "Login success");
            // Success reports the new token and its permissions via updateStatus; the token
            // tracker may report the same change as well.
            updateStatus();
        }

        @Override
        public void onCancel() {
            Log.i("Facebook", "Login cancel");
            // Cancelling while a session already exists, for example during a permission request,
            // sends the existing permissions again; with no token nothing is reported.
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if( accessToken != null ) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Set<String> permissions = accessToken.getPermissions();
                        Log.d(TAG, "permission: " + permissions);
                        String[] permissionsStr = new String[permissions.size()];
                        nativeUpdateState(STATE_OPENED_TOKEN_UPDATED, permissions.toArray(permissionsStr));
                    }
                });
            }
        }

        @Override
        public void onError(FacebookException e) {
            // Errors are only logged; native code gets no state update.
            Log.i("Facebook", "Login error");
        }
    };

}
