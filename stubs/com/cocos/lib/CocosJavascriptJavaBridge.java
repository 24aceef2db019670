package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's script bridge. No script engine is behind it: each script is
 * logged under the tag "CocosJavascriptJavaBridge", which is how a run or a test sees what the
 * app sent to script.
 */
public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
