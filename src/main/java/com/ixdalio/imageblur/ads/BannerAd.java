/*
 * Wraps one mediated banner or native ad for a holder view. The constructor builds it from a
 * placement and config, loads it at once, and shows it in the holder when loading completes.
 * Impressions and clicks are reported under the placement. destroy() releases the ad, and a load
 * that completes afterwards is ignored.
 */
package com.ixdalio.imageblur.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.ads.mediation.AdEventLogger;
import com.ads.mediation.AdLoadListener;
import com.ads.mediation.AdManager;
import com.ads.mediation.AdNetwork;
import com.ads.mediation.AdRequestConfig;
import com.ads.mediation.AdShowListener;
import com.ads.mediation.AdType;
import com.ads.mediation.MediationAd;

import java.lang.ref.WeakReference;

public class BannerAd {

    private WeakReference<MediationAd> adRef = null;
    private WeakReference<Context> contextRef = null;

    private String placement = "";

    public BannerAd(ViewGroup holder, String placement, AdRequestConfig config) {

        contextRef = new WeakReference<>(holder.getContext());

        this.placement = placement;

        // Until AdManager is initialized no ad is built and adRef stays null, so destroy() then
        // does nothing.
        if(!AdManager.isInitialized())return;
        adRef = new WeakReference<>(new MediationAd.Builder()
                .setPlacement(placement)
                .setConfig(config)
                .build());

        if(adRef.get() == null)return;
        adRef.get().load(holder.getContext(), new AdLoadListener() {
            @Override
            public void onLoaded(AdNetwork network, AdType type, Object result, Object... extras) {
                super.onLoaded(network, type, result, extras);

                // Returns without showing if destroy() has already nulled adRef, or if either weak
                // reference was cleared while loading.
                if(adRef == null || adRef.get() == null || contextRef == null || contextRef.get() == null) return;
                adRef.get().show(holder, new AdShowListener() {
                    @Override
                    public void onImpression(AdNetwork network, AdType type, String ad, Object... extras) {
                        AdEventLogger.reportImpression(placement, network, type);
                    }

                    @Override
                    public void onClick(AdNetwork network, AdType type, String ad, Object... extras) {
                        AdEventLogger.reportClick(placement, network, type);
                    }
                });

                if (AdNetwork.ADMOB.equals(network) && AdType.BANNER.equals(type)) { // AdMob banners are reported as shown once loaded
                    AdEventLogger.reportImpression(placement, network, type);
                }
            }
        });
    }

    public void destroy() {

        // Acts only while the ad is still reachable. Nulling adRef is what makes a later onLoaded
        // return early.
        if(adRef != null && adRef.get() != null) {
            adRef.get().destroy();
            adRef = null;
        }
    }
}
