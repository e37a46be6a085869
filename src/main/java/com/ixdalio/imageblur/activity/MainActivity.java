/*
 * The home screen: each of its two buttons passes its target screen, AutoActivity or
 * GalleryActivity, to a single interstitial that the activity creates in onCreate and releases in
 * onDestroy.
 */
package com.ixdalio.imageblur.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.ads.InterstitialAd;

/**
 * Home screen: opens the blur editor or the gallery through the interstitial, and finishes, since
 * both come back to a new MainActivity.
 */
public class MainActivity extends AppCompatActivity {

    private final String interstitialPlacement = "homeInt";
    private InterstitialAd interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both click listeners share this one instance, so it must exist before either button can
        // be tapped.
        interstitialAd = new InterstitialAd(this, interstitialPlacement);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The editor and the gallery use the same call with true, and differ only in the
                // target screen.
                interstitialAd.showThenStart(AutoActivity.class, true);
            }
        });

        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                interstitialAd.showThenStart(GalleryActivity.class, true);
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Releases the ad with the activity; clearing the field makes a second pass skip destroy.
        if(interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }
}
