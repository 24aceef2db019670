/*
 * Declares only two of the real listener's four callbacks; the app-open attribution pair is left
 * out.
 */
package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution service's listener. No attribution server is reached
 * here, so nothing calls it.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);
}
