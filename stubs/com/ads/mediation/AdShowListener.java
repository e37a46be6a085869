/*
 * Stand-in for the ad mediation SDK, which no registry serves. It serves no ads and uses no
 * network: see MediationAd for what it does instead.
 */
package com.ads.mediation;

public class AdShowListener {

    public void onImpression(AdNetwork network, AdType type, String ad, Object... extras) {
    }

    public void onClick(AdNetwork network, AdType type, String ad, Object... extras) {
    }

    public void onClosed(AdNetwork network, AdType type, String ad, Object... extras) {
    }
}
