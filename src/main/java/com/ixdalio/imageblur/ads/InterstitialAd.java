/*
 * Wraps one mediated interstitial for an activity and placement. It is preloaded on creation and
 * later shown in front of a navigation. showThenStart either navigates at once or shows the ad and
 * navigates when it closes. Both paths end in startIntent, which starts the target, optionally
 * finishes the current activity and then releases the ad.
 */
package com.ixdalio.imageblur.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ads.mediation.AdEventLogger;
import com.ads.mediation.AdManager;
import com.ads.mediation.AdNetwork;
import com.ads.mediation.AdShowListener;
import com.ads.mediation.AdType;
import com.ads.mediation.MediationAd;

import java.lang.ref.WeakReference;

public class InterstitialAd {

    /**
     * Held weakly, so this object does not keep the activity alive between creation and
     * showThenStart.
     */
    WeakReference<Activity> activityRef = null;
    /**
     * Null when no ad was built and after destroy(); a null ad sends showThenStart straight to
     * navigation.
     */
    MediationAd interstitial = null;

    String placement = "";

    public InterstitialAd(Activity activity, String placement) {

        // Preloads by default.
        this(activity, placement, true);
    }

    /**
     * An empty placement or a null activity returns before the placement is set or an ad is built.
     * With preload false no ad is built either, so showThenStart always navigates directly.
     */
    public InterstitialAd(Activity activity, String placement, boolean preload) {

        activityRef = new WeakReference<>(activity);

        if(TextUtils.isEmpty(placement) || activity == null) return;

        this.placement = placement;

        if(preload) {

            if(!AdManager.isInitialized())return;
            interstitial = new MediationAd.Builder()
                    .setPlacement(placement)
                    .setConfig(AdConfig.interstitialConfig)
                    .build();
            // Loaded with no listener, so readiness is only checked later through isLoaded().
            if(interstitial != null)interstitial.load(activity, null);
        }
    }

    private void startIntent(Activity activity, Intent intent, boolean finish) {

        activity.startActivity(intent);

        if(finish) {
            activity.finish();
        }

        // The ad is destroyed after every navigation, so a second showThenStart on the same object
        // navigates without an ad.
        destroy();
    }

    private void startClassWithBundle(Activity activity, Class<? extends Activity> cls, Bundle bundle, boolean finish) {

        Intent intent = new Intent(activity, cls);
        // A null bundle adds no extras.
        if(bundle != null)intent.putExtras(bundle);

        startIntent(activity, intent, finish);
    }

    private void startClass(Activity activity, Class<? extends Activity> cls, boolean finish) {

        startClassWithBundle(activity, cls, null, finish);
    }

    public void destroy() {

        if(interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    /**
     * Navigates immediately when the ad is missing, not yet loaded, or the activity is destroyed or
     * finishing. Otherwise navigation waits for the ad to close. A collected activity leaves nothing
     * to start from, so then nothing happens.
     */
    public void showThenStart(final Intent intent, final boolean finish) {

        final Activity activity = activityRef.get();
        if(activity == null) return;

        if(interstitial == null || !interstitial.isLoaded() || activity.isDestroyed() || activity.isFinishing()) {
            startIntent(activity, intent, finish);
        } else {

            interstitial.show(null, new AdShowListener() {
                @Override
                public void onImpression(AdNetwork network, AdType type, String ad, Object... extras) {

                    AdEventLogger.reportImpression(placement, network, type);
                }

                @Override
                public void onClick(AdNetwork network, AdType type, String ad, Object... extras) {

                    AdEventLogger.reportClick(placement, network, type);
                }

                @Override
                public void onClosed(AdNetwork network, AdType type, String ad, Object... extras) {

                    startIntent(activity, intent, finish);
                }
            });
        }
    }

    /**
     * Makes the same decision as the Intent overload, but navigates with an Intent for cls that
     * carries no extras.
     */
    public void showThenStart(final Class<? extends Activity> cls, final boolean finish) {

        final Activity activity = activityRef.get();
        if(activity == null) return;

        if(interstitial == null || !interstitial.isLoaded() || activity.isDestroyed() || activity.isFinishing()) {
            startClass(activity, cls, finish);
        } else {

            interstitial.show(null, new AdShowListener() {
                @Override
                public void onImpression(AdNetwork network, AdType type, String ad, Object... extras) {

                    AdEventLogger.reportImpression(placement, network, type);
                }

                @Override
                public void onClick(AdNetwork network, AdType type, String ad, Object... extras) {

                    AdEventLogger.reportClick(placement, network, type);
                }

                @Override
                public void onClosed(AdNetwork network, AdType type, String ad, Object... extras) {

                    // As in the Intent overload, navigation happens only when the ad reports that
                    // it closed, not when it is shown.
                    startClass(activity, cls, finish);
                }
            });
        }
    }
}
