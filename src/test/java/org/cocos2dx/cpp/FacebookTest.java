/*
 * Exercises the Facebook bridge against fake login, share and Graph screens. Each test launches
 * the activity first, answers any screen a call opened through answer(), and checks the line that
 * reached the game or the log. State carries forward within a test: login must happen before Graph
 * requests and dialogs, and later logins add permissions to the token.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends GameTest {
    @Before
    public void start() {
        launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Answers the screen that the last call opened, after checking its action. */
    void answer(String screenAction, int resultCode, Intent data) {
        // Fails if the call opened a different screen, then delivers the result back through the
        // activity.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screenAction, screen.intent.getAction());
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    void logIn(String... permissions) {
        // Opens the login screen with the given permissions and answers it with success.
        Facebook.open(true, permissions, 0, 0);
        answer(LoginManager.LOGIN_SCREEN, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void startReportsTheStateAndThenTokenChanges() {
        Facebook.start();
        // Before login the state is 1, with the placeholder app id and no permissions.
        assertEquals("Facebook.nativeInit(1, YOUR_FACEBOOK_APP_ID, [])", game("Facebook.nativeInit"));

        Facebook.requestPublishPermissions(new String[] { "publish_actions" });
        answer(LoginManager.LOGIN_SCREEN, Activity.RESULT_OK, new Intent());
        // A granted permission request reports state 5 with the permissions held.
        assertEquals("Facebook.nativeUpdateState(5, [publish_actions])", game("Facebook.nativeUpdateState"));
    }

    @Test
    public void loginKeepsTheTokenWithItsPermissionsAndCloseLogsOut() {
        logIn("email");
        assertEquals("Facebook.nativeUpdateState(5, [email])", game("Facebook.nativeUpdateState(5"));
        Facebook.reopen(true, new String[] { "user_friends" }, 0, 0);
        answer(LoginManager.LOGIN_SCREEN, Activity.RESULT_OK, new Intent());
        // reopen adds user_friends after email rather than replacing it.
        assertEquals("Facebook.nativeUpdateState(5, [email, user_friends])", game("Facebook.nativeUpdateState(5, [email, "));
        assertTrue(Facebook.getAccessToken().length() > 0);

        Facebook.close();
        assertEquals("Facebook.nativeUpdateState(7, [])", game("Facebook.nativeUpdateState(7"));
        // After close the state is 7 and the token is the empty string.
        assertEquals("", Facebook.getAccessToken());
    }

    @Test
    public void cancelledLoginKeepsNoToken() {
        Facebook.requestReadPermissions(new String[] { "email" });
        answer(LoginManager.LOGIN_SCREEN, Activity.RESULT_CANCELED, null);
        assertTrue(logged("Facebook").contains("Login cancel"));
        assertEquals("", Facebook.getAccessToken());
    }

    @Test
    public void graphRequestsPostGetAndDelete() {
        logIn("publish_actions");
        Bundle post = new Bundle();
        post.putString("message", "hello");
        // Here the last argument chooses the method: 1 posts, 0 reads and 2 deletes, as the later
        // requests show.
        Facebook.request(1, "me/feed", post, 1);
        String posted = game("Facebook.nativeCallback(1, 0, , {\"id\":");
        // Takes the text between the first ":\"" and the last quote; a reply ending {"id":"abc"})
        // gives abc.
        String id = posted.substring(posted.indexOf(":\"") + 2, posted.lastIndexOf('"'));

        Facebook.request(2, id, new Bundle(), 0);
        assertTrue(game("Facebook.nativeCallback(2, 0,").contains("\"message\":\"hello\""));
        Facebook.request(3, id, new Bundle(), 2);
        assertEquals("Facebook.nativeCallback(3, 0, , {\"success\":true})", game("Facebook.nativeCallback(3,"));
        Facebook.request(4, "me/feed", new Bundle(), 0);
        // After the delete the feed reads back empty.
        assertEquals("Facebook.nativeCallback(4, 0, , {\"data\":[]})", game("Facebook.nativeCallback(4,"));
    }

    @Test
    public void graphRequestForAnUnknownPathAnswersAnError() {
        logIn("email");
        Facebook.request(3, "nothing/here", new Bundle(), 2);
        // An unknown path answers error code 100 with its message and an empty body.
        assertEquals("Facebook.nativeCallback(3, 100, Unsupported DELETE request: nothing/here, )",
                game("Facebook.nativeCallback(3,"));
    }

    @Test
    public void appRequestDialogCompletesWithTheRequest() {
        logIn("email");
        Bundle params = new Bundle();
        params.putString("to", "11,12");
        Facebook.show(7, "apprequests", params);
        logged("Game");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The Send button is the first child of the dialog's content view.
        Button send = (Button) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Send", send.getText().toString());
        send.performClick();
        String line = game("Facebook.nativeCompleteAppRequest(7");
        // The "to" value 11,12 comes back split into indexed keys, so to[1] is 12.
        assertTrue(line, line.startsWith("Facebook.nativeCompleteAppRequest(7, 0, , {") && line.contains("\"to[1]\":\"12\""));
    }

    @Test
    public void cancelledDialogCompletesWithAnError() {
        logIn("email");
        Facebook.show(8, "apprequests", new Bundle());
        logged("Game");
        ShadowDialog.getLatestDialog().cancel();
        // A cancelled dialog completes with code 1 and an empty object.
        assertEquals("Facebook.nativeCompleteAppRequest(8, 1, , {})", game("Facebook.nativeCompleteAppRequest(8"));
    }

    @Test
    public void uploadLocalImagePostsThePhotoAndTellsTheGame() throws Exception {
        logIn("publish_actions");
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4x4 PNG in the cache directory stands as the image to upload.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Facebook.ShareFacebook(new String[0], image.getPath(), "my catch", "");
        // A finished upload reaches the game as type 10 with an empty list.
        assertEquals("AppActivity.nativeDoCallC(10, [])", game("AppActivity.nativeDoCallC"));
    }

    @Test
    public void appInviteOpensTheInviteScreen() {
        Facebook.showAppInvite();
        answer(AppInviteDialog.INVITE_SCREEN, Activity.RESULT_OK, new Intent().putExtra("didComplete", true));
        assertTrue(logged("Facebook").toString(), logged("Facebook").contains("AppInvite: Bundle[{didComplete=true}]"));
    }

    @Test
    public void shareFacebookLinkOpensTheShareScreenWithTheUrl() {
        Facebook.shareFacebookLink("title", "desc", "", "https://example.com/catch");
        // The share screen is started without a result, and the link rides as the intent's data.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDialog.SHARE_SCREEN, screen.getAction());
        assertEquals(Uri.parse("https://example.com/catch"), screen.getData());
    }

    @Test
    public void logPurchasedLogsThePurchaseEvent() {
        Facebook.logPurchased("gems", "USD", 2.5f);
        // Takes the third AppEventsLogger line.
        String event = logged("AppEventsLogger").get(2);
        assertTrue(event, event.startsWith("logEvent purchased valueToSum=2.5 Bundle[{") && event.contains("currency=USD")
                && event.contains("content_type=gems"));
    }

    @Test
    public void userToUserAppLinkOnFirstOpenSetsTheInstallSource() {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://example.com/open?app_request_type=user_to_user");
        // A user_to_user app link on first launch must set fb_app_request_source to true.
        launch(new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink));
        assertTrue(activity.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("fb_app_request_source", false));
    }
}
