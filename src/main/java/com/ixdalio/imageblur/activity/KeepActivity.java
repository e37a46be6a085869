/*
 * Displays the image whose file path arrives in the intent, and sends both the on-screen back
 * button and the device back key to MainActivity through an interstitial that is created in
 * onCreate and released in onDestroy.
 */
package com.ixdalio.imageblur.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.ads.InterstitialAd;

/**
 * Shows the saved image at the "imageSaveLocation" extra. Back returns to MainActivity, since
 * both callers finish themselves.
 */
public class KeepActivity extends AppCompatActivity {

    private final String interstitialPlacement = "keepInt";
    private InterstitialAd interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep);

        // Created before any listener can fire, because both back routes below call it.
        interstitialAd = new InterstitialAd(this, interstitialPlacement);

        String path = getIntent().getStringExtra("imageSaveLocation");
        // Without the extra, the image view keeps whatever the layout gives it.
        if (path != null) {
            ((ImageView) findViewById(R.id.saved_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same call as the back key below, so both exits take one route.
                interstitialAd.showThenStart(MainActivity.class, true);
            }
        });
    }

    @Override
    protected void onDestroy() {

        // The null check and the reset mean destroy runs at most once for this activity.
        if(interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips super.onKeyDown, so the activity's default back handling never starts
        // from this press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            interstitialAd.showThenStart(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
