/*
 * Static ad unit id arrays for each network, type and size, which App registers with AdManager. It
 * also holds preset AdRequestConfig objects that pick ad types and a size for one request.
 */
package com.ixdalio.imageblur.ads;

import com.ads.mediation.AdRequestConfig;
import com.ads.mediation.AdSize;
import com.ads.mediation.AdType;

public class AdConfig {

    public static String[] admobBannerIds = {
            "YOUR_ADMOB_BANNER_ID_1",
            "YOUR_ADMOB_BANNER_ID_2"
    };
    public static String[] admobInterstitialIds = {
            "YOUR_ADMOB_INTERSTITIAL_ID_1",
            "YOUR_ADMOB_INTERSTITIAL_ID_2",
            "YOUR_ADMOB_INTERSTITIAL_ID_3"
    };
    /**
     * Empty, yet App registers it for both the small and the medium AdMob native units.
     */
    public static String[] admobNativeIds = {
    };

    public static String[] facebookBannerSmallIds = {
    };
    public static String[] facebookBannerMediumIds = {
    };
    public static String[] facebookInterstitialIds = {
            "YOUR_FACEBOOK_INTERSTITIAL_ID_1",
            "YOUR_FACEBOOK_INTERSTITIAL_ID_2"
    };
    public static String[] facebookNativeSmallIds = {
            "YOUR_FACEBOOK_NATIVE_SMALL_ID"
    };
    public static String[] facebookNativeMediumIds = {
            "YOUR_FACEBOOK_NATIVE_MEDIUM_ID"
    };

    public static String[] mopubBannerSmallIds = {
    };
    public static String[] mopubBannerMediumIds = {
    };
    /**
     * App uses its first entry as the MoPub unit id. It falls back to the first mopubNativeIds
     * entry only when this array is empty.
     */
    public static String[] mopubInterstitialIds = {
            "YOUR_MOPUB_INTERSTITIAL_ID"
    };
    public static String[] mopubNativeIds = {
            "YOUR_MOPUB_NATIVE_ID"
    };

    public static AdRequestConfig bannerSmallConfig = new AdRequestConfig.Builder().setTypes(AdType.BANNER).setSize(AdSize.SMALL).build();
    public static AdRequestConfig bannerMediumConfig = new AdRequestConfig.Builder().setTypes(AdType.BANNER).setSize(AdSize.MEDIUM).build();

    public static AdRequestConfig nativeSmallConfig = new AdRequestConfig.Builder().setTypes(AdType.NATIVE).setSize(AdSize.SMALL).build();
    public static AdRequestConfig nativeMediumConfig = new AdRequestConfig.Builder().setTypes(AdType.NATIVE).setSize(AdSize.MEDIUM).build();

    /**
     * Accepts either a banner or a native ad at small size. CutActivity and GalleryActivity both
     * pass it to BannerAd.
     */
    public static AdRequestConfig bannerNativeSmallConfig = new AdRequestConfig.Builder().setTypes(AdType.BANNER,AdType.NATIVE).setSize(AdSize.SMALL).build();
    public static AdRequestConfig bannerNativeMediumConfig = new AdRequestConfig.Builder().setTypes(AdType.BANNER,AdType.NATIVE).setSize(AdSize.MEDIUM).build();

    /**
     * The config InterstitialAd uses when it preloads.
     */
    public static AdRequestConfig interstitialConfig = new AdRequestConfig.Builder().setTypes(AdType.INTERSTITIAL).setSize(AdSize.FULLSCREEN).build();
}
