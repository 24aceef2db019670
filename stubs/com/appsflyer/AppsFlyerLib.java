package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer attribution service, which can't be reached here. It logs what it is
 * given under the tag "AppsFlyerLib" and sends nothing.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey + " listener=" + (listener != null));
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public void setMinTimeBetweenSessions(int seconds) {
        Log.i(TAG, "setMinTimeBetweenSessions " + seconds);
    }
}
