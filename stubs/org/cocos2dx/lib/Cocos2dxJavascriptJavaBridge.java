package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the script engine's bridge. No script engine runs here: each script handed to it
 * is logged under the tag "evalString", so a run shows what the game was handed.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "evalString";

    /**
     * This stub only logs the script and returns 0; the real bridge evaluates it.
     */
    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
