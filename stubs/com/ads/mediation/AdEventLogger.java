/*
 * Stand-in for the ad mediation SDK, which no registry serves. It serves no ads and uses no
 * network: see MediationAd for what it does instead.
 */
package com.ads.mediation;

import android.util.Log;

public class AdEventLogger {

    private static final String TAG = "AdEventLogger";

    public static void reportImpression(String placement, AdNetwork network, AdType type) {
        Log.i(TAG, "impression " + placement + " " + network + " " + type);
    }

    public static void reportClick(String placement, AdNetwork network, AdType type) {
        Log.i(TAG, "click " + placement + " " + network + " " + type);
    }
}
