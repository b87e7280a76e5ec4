/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: an Activity that loads the game's native
 * library (here the C stand-in built from stubs/native/game.c) and gives Cocos2dxHelper its context.
 * It draws nothing: the engine's renderer is not here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("game");
        Cocos2dxHelper.init(this);
    }
}
