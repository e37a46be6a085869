/*
 * Stand-in for the ad mediation SDK, which no registry serves. It serves no ads and uses no
 * network: see MediationAd for what it does instead.
 */
package com.ads.mediation;

public class AdLoadListener {

    public void onLoaded(AdNetwork network, AdType type, Object result, Object... extras) {
    }
}
