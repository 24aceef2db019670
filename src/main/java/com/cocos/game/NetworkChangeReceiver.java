/*
 * On each connectivity broadcast, reads the active network, logs its state and, once
 * MAppActivity.cocosHasInit is true, passes that state to the script function onNetworkChange. A
 * broadcast that arrives before then is logged and then dropped, not queued for later.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

//网络变化时通知js，"1"有网络，"0"无网络
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network at all, the state is "0", the same as a network that
        // exists but is not connected.
        final String state = networkInfo != null && networkInfo.isConnected() ? "1" : "0";
        Log.i("js", "onNetworkChange: " + state);
        if (MAppActivity.cocosHasInit) {
            // The script call goes through runOnGameThread rather than running on the receiver's
            // thread. The state is final so the Runnable can capture it.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(String.format("globalThis.onNetworkChange(\"%s\")", state));
                }
            });
        }
    }
}
