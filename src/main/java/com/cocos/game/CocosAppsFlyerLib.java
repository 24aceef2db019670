/*
 * Wraps the AppsFlyer attribution SDK. addConversionListener builds a listener that only logs
 * conversion results under the tag js and keeps it in conversionListener for other code to pass
 * on. startAppsFlyerLib starts the SDK with app as its context, so app must be set before that
 * call.
 */
package com.cocos.game;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class CocosAppsFlyerLib {
    public static MAppActivity app;

    public static AppsFlyerConversionListener conversionListener;

    public static void addConversionListener() {
        conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.i("js", "onConversionDataSuccess: " + conversionData);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.i("js", "onConversionDataFail: " + errorMessage);
            }
        };
    }

    public static void startAppsFlyerLib() {
        AppsFlyerLib.getInstance().start(app);
    }
}
