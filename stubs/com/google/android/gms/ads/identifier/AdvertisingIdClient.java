package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Google Play services' advertising-id service. It answers as a device whose user
 * opted out of ad tracking: the all-zero id.
 */
public class AdvertisingIdClient {
    /**
     * Returns at once and throws nothing, unlike the real call, which blocks and declares checked
     * exceptions.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return "00000000-0000-0000-0000-000000000000";
        }
    }
}
