package org.cocos2dx.cpp;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the app as Android would and reads what reached the game: the game's stand-in logs each
 * native call under the tag "Game".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    protected AppActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** The lines a tag logged, in order. */
    protected static List<String> logged(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Waits for the game to be called with a line that starts with call, and returns the line. */
    protected static String game(String call) {
        for (int i = 0; i < 500; i++) {
            for (String line : logged("Game")) {
                if (line.startsWith(call)) {
                    return line;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("the game was not called with " + call + "; it got " + logged("Game"));
        return null;
    }
}
