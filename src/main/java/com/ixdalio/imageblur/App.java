/*
 * Registers every ad unit with the mediation AdManager before any activity runs and keeps the
 * running Application in a static field. The unit id arrays come from AdConfig. BannerAd and
 * InterstitialAd check AdManager.isInitialized() and build no ad when it reports false, so the
 * activities' ads depend on this setup.
 */
package com.ixdalio.imageblur;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.ads.mediation.AdManager;
import com.ads.mediation.AdNetwork;
import com.ads.mediation.AdSize;
import com.ads.mediation.AdType;
import com.ixdalio.imageblur.ads.AdConfig;

public class App extends Application {

    /**
     * Passed to the builder's with() call in onCreate, so it only has an effect if it is set
     * before onCreate runs.
     */
    public static boolean testMode = false;

    public static App instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installed right after the base context is attached, so the secondary dex files are
        // available before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the ad setup, so it is set even when that setup throws.
        instance = this;

        try {

            // Native units get a number five above the banner and interstitial units of the same
            // network: 75 against 70 for MoPub, 85 against 80 for AdMob, 95 against 90 for
            // Facebook. The MoPub unit id is the first interstitial id when that array is
            // non-empty, otherwise the first native id. Arrays that are empty in AdConfig are
            // still passed.
            new AdManager.Builder()
                    .with(this, testMode)

                    .addUnits(AdNetwork.ADMOB, AdType.BANNER, AdSize.SMALL, 80, AdConfig.admobBannerIds)
                    .addUnits(AdNetwork.ADMOB, AdType.BANNER, AdSize.MEDIUM, 80, AdConfig.admobBannerIds)
                    .addUnits(AdNetwork.ADMOB, AdType.INTERSTITIAL, AdSize.FULLSCREEN, 80, AdConfig.admobInterstitialIds)
                    .addUnits(AdNetwork.ADMOB, AdType.NATIVE, AdSize.SMALL, 85, AdConfig.admobNativeIds)
                    .addUnits(AdNetwork.ADMOB, AdType.NATIVE, AdSize.MEDIUM, 85, AdConfig.admobNativeIds)

                    .addUnits(AdNetwork.FACEBOOK, AdType.BANNER, AdSize.SMALL, 90, AdConfig.facebookBannerSmallIds)
                    .addUnits(AdNetwork.FACEBOOK, AdType.BANNER, AdSize.MEDIUM, 90, AdConfig.facebookBannerMediumIds)
                    .addUnits(AdNetwork.FACEBOOK, AdType.INTERSTITIAL, AdSize.FULLSCREEN, 90, AdConfig.facebookInterstitialIds)
                    .addUnits(AdNetwork.FACEBOOK, AdType.NATIVE, AdSize.SMALL, 95, AdConfig.facebookNativeSmallIds)
                    .addUnits(AdNetwork.FACEBOOK, AdType.NATIVE, AdSize.MEDIUM, 95, AdConfig.facebookNativeMediumIds)

                    .setMopubAdUnitId(AdConfig.mopubInterstitialIds.length > 0?AdConfig.mopubInterstitialIds[0]:AdConfig.mopubNativeIds[0])
                    .addUnits(AdNetwork.MOPUB, AdType.BANNER, AdSize.SMALL, 70, AdConfig.mopubBannerSmallIds)
                    .addUnits(AdNetwork.MOPUB, AdType.BANNER, AdSize.MEDIUM, 70, AdConfig.mopubBannerMediumIds)
                    .addUnits(AdNetwork.MOPUB, AdType.INTERSTITIAL, AdSize.FULLSCREEN, 70, AdConfig.mopubInterstitialIds)
                    .addUnits(AdNetwork.MOPUB, AdType.NATIVE, AdSize.SMALL, 75, AdConfig.mopubNativeIds)
                    .addUnits(AdNetwork.MOPUB, AdType.NATIVE, AdSize.MEDIUM, 75, AdConfig.mopubNativeIds)

                    .setApiKey("YOUR_API_KEY").build();

        } catch (Throwable e) {
            // Any Throwable from building is only printed, so startup goes on without ads.
            e.printStackTrace();
        }
    }
}
