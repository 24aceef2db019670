/*
 * Reads and writes strings in one private preferences file named JavaUtils. The file is opened
 * through app on every call, so app must be set before either method runs.
 */
package com.cocos.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept for the app in its SharedPreferences.
 */
public class JavaUtils {
    public static MAppActivity app;

    private static SharedPreferences preferences() {
        return app.getSharedPreferences("JavaUtils", Context.MODE_PRIVATE);
    }

    //读取本地保存的值，没有时返回空串
    public static String getLcoalDataByKey(String key) {
        return preferences().getString(key, "");
    }

    public static void setLcoalDataByKey(String key, String value) {
        // apply writes to disk in the background, but a read made right after still sees the new
        // value.
        preferences().edit().putString(key, value).apply();
    }
}
