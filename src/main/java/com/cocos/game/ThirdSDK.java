/*
 * Fetches two device identifiers and stores them with JavaUtils: the advertising id under
 * advertisingId, read on a new thread, and the Firebase messaging token under firebaseToken, read
 * through an asynchronous task. Both methods return at once and the values reach storage later.
 * Until then a reader gets the empty string.
 */
package com.cocos.game;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class ThirdSDK {
    public static MAppActivity app;

    //广告id不能在主线程获取
    public static void getAdvertisingIdInfoId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // app must already be set when this worker thread runs, since it is the context
                // for the lookup.
                String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
                Log.i("js", "advertisingId: " + advertisingId);
                JavaUtils.setLcoalDataByKey("advertisingId", advertisingId);
            }
        }).start();
    }

    public static void getGoogleFCMToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure nothing is stored, so any token kept from an earlier run stays in
                // place.
                if (!task.isSuccessful()) {
                    Log.i("js", "getGoogleFCMToken failed");
                    return;
                }
                String token = task.getResult();
                Log.i("js", "firebaseToken: " + token);
                JavaUtils.setLcoalDataByKey("firebaseToken", token);
            }
        });
    }
}
