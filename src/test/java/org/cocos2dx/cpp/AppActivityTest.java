/*
 * Launches the activity and checks that onCreate wires up its collaborators and that do_call_c
 * reaches the game on the GL thread.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class AppActivityTest extends GameTest {
    @Test
    public void launchSetsThePartsGoingAndReachesTheGame() {
        // The firebase_open extra must reach the game through FirebaseNotification.setFirstOpen.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("firebase_open", "mailbox"));

        assertSame(activity, AppActivity.s_Activity);
        assertNotNull(AppActivity.appsFlyer);
        assertNotNull(FirebaseAnalyticsController.firebaseAnalytics);
        assertTrue(logged("AppEventsLogger").contains("activateApp fishing.target"));
        assertEquals("FirebaseNotification.setFirstOpen(mailbox)", game("FirebaseNotification.setFirstOpen"));
    }

    @Test
    public void doCallCHandsTheResultToTheGame() {
        launch(new Intent(Intent.ACTION_MAIN));

        activity.do_call_c(Facebook.SNS_SHARE_SUCCESS, new ArrayList<Integer>(Arrays.asList(3, 4)));

        // Facebook.SNS_SHARE_SUCCESS arrives as type 10, with the list in its original order.
        assertEquals("AppActivity.nativeDoCallC(10, [3, 4])", game("AppActivity.nativeDoCallC"));
    }
}
