// Stand-in for AdMob's MobileAds (the ad service is not rebuilt): initialisation does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Does nothing here, unlike AdMob, which starts its ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
