/*
 * Crop screen. It loads the image from the key_uri extra, scaled to the display, into a
 * CropImageView. The user can pick a free crop or one of sixteen fixed aspect ratios. On done the
 * crop is stored in the static croppedBitmap before the activity finishes. The result code only
 * says whether a crop was produced, because the bitmap itself travels through the static field and
 * not through a result Intent. Banner and interstitial ads are created in onCreate and released in
 * onDestroy.
 */
package com.ixdalio.imageblur.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.ads.AdConfig;
import com.ixdalio.imageblur.ads.BannerAd;
import com.ixdalio.imageblur.ads.InterstitialAd;
import com.ixdalio.imageblur.utils.BitmapUtils;
import com.ixdalio.imageblur.view.CropImageView;

public class CutActivity extends AppCompatActivity {

    CropImageView cropView;
    /**
     * Field names give the ratio a button sets, but the layout ids run in sequence: ratio1 is 1:2,
     * ratio5 is 3:4 and ratio15 is 16:9. Check the mapping in initViews before editing the layout.
     */
    Button ratio34Button, ratio35Button, ratio43Button, ratio45Button,
            ratio47Button, ratio53Button, ratio54Button, ratio56Button,
            ratio57Button, ratio916Button, ratio169Button;
    Button squareButton, ratio12Button, ratio21Button, ratio23Button,
            ratio32Button;
    Button freeButton;
    /**
     * Static, so the crop outlives this activity. Until done replaces it, it holds the scaled
     * source image shown in the view.
     */
    public static Bitmap croppedBitmap;
    private Uri imageUri;
    /**
     * Read from the boolean "from" extra, default false, and only forwarded to loadScaledBitmap.
     */
    private boolean fromCamera;

    //Banner Ad
    private final String bannerPlacement = "cropInner";
    private BannerAd bannerAd = null;

    //Interstitial Ad
    private final String interstitialPlacement = "cropInt";
    private InterstitialAd interstitialAd = null;

    private void initViews() {

        cropView = findViewById(R.id.cropimage);
        freeButton = findViewById(R.id.cutom);
        squareButton = findViewById(R.id.square);
        ratio12Button = findViewById(R.id.ratio1);
        ratio21Button = findViewById(R.id.ratio2);
        ratio23Button = findViewById(R.id.ratio3);
        ratio32Button = findViewById(R.id.ratio4);
        ratio34Button = findViewById(R.id.ratio5);
        ratio35Button = findViewById(R.id.ratio6);
        ratio43Button = findViewById(R.id.ratio7);
        ratio45Button = findViewById(R.id.ratio8);
        ratio47Button = findViewById(R.id.ratio9);
        ratio53Button = findViewById(R.id.ratio10);
        ratio54Button = findViewById(R.id.ratio11);
        ratio56Button = findViewById(R.id.ratio12);
        ratio57Button = findViewById(R.id.ratio13);
        ratio916Button = findViewById(R.id.ratio14);
        ratio169Button = findViewById(R.id.ratio15);

        // Without a key_uri extra nothing is loaded. The view then shows whatever croppedBitmap
        // already holds, which is null on first use in the process.
        imageUri = getIntent().getParcelableExtra("key_uri");
        fromCamera = getIntent().getBooleanExtra("from", false);
        if (imageUri != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The bounds are the full display width and the display height minus 102 pixels. On a
            // 1080x1920 display that gives 1080x1818.
            croppedBitmap = BitmapUtils
                    .loadScaledBitmap(fromCamera, CutActivity.this, imageUri, dm.widthPixels,
                            dm.heightPixels - 102);
        }
        cropView.setImageBitmap(croppedBitmap);

        freeButton.setOnClickListener(new FreeAspectListener());
        squareButton.setOnClickListener(new Ratio11Listener());
        ratio12Button.setOnClickListener(new Ratio12Listener());
        ratio21Button.setOnClickListener(new Ratio21Listener());
        ratio23Button.setOnClickListener(new Ratio23Listener());
        ratio32Button.setOnClickListener(new Ratio32Listener());
        ratio34Button.setOnClickListener(new Ratio34Listener());
        ratio35Button.setOnClickListener(new Ratio35Listener());
        ratio43Button.setOnClickListener(new Ratio43Listener());
        ratio45Button.setOnClickListener(new Ratio45Listener());
        ratio47Button.setOnClickListener(new Ratio47Listener());
        ratio53Button.setOnClickListener(new Ratio53Listener());
        ratio54Button.setOnClickListener(new Ratio54Listener());
        ratio56Button.setOnClickListener(new Ratio56Listener());
        ratio57Button.setOnClickListener(new Ratio57Listener());
        ratio916Button.setOnClickListener(new Ratio916Listener());
        ratio169Button.setOnClickListener(new Ratio169Listener());

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CutActivity.this.finish();
            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static field is overwritten even when getCroppedImage() returns null, so a
                // failed crop also clears the previous bitmap.
                croppedBitmap = cropView.getCroppedImage();
                if (croppedBitmap != null) {
                    setResult(Activity.RESULT_OK);
                } else {
                    // With no crop the user sees the picUpImg message and the caller gets
                    // RESULT_CANCELED. The activity finishes in both branches.
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.picUpImg),
                            Toast.LENGTH_LONG).show();

                    setResult(Activity.RESULT_CANCELED);
                }

                CutActivity.this.finish();
            }
        });
    }

    private void initAds() {

        interstitialAd = new InterstitialAd(this, interstitialPlacement);

        bannerAd = new BannerAd(findViewById(R.id.banner_holder), bannerPlacement, AdConfig.bannerNativeSmallConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);

        // setContentView must run first because initAds looks up banner_holder in the inflated
        // layout.
        initAds();
        initViews();
    }

    @Override
    protected void onDestroy() {

        // Ads are released before super.onDestroy, and the fields are nulled so a repeated release
        // does nothing.
        if(interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if(bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly, the same as the back button, in place of the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            CutActivity.this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    class FreeAspectListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only switches the fixed mode off; no ratio is passed here.
            cropView.setFixedAspectRatio(false);
        }

    }

    class Ratio11Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Every fixed-ratio listener enables the fixed mode before passing its pair, so
            // choosing a ratio after Free locks the crop again. Pairs are passed in the order of
            // the class name, so Ratio916Listener passes 9 then 16.
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(1, 1);
        }

    }

    class Ratio12Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(1, 2);
        }

    }

    class Ratio21Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(2, 1);
        }

    }

    class Ratio23Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(2, 3);
        }

    }

    class Ratio32Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 2);
        }

    }

    class Ratio34Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 4);
        }

    }

    class Ratio43Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 3);
        }

    }

    class Ratio45Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 5);
        }

    }

    class Ratio47Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 7);
        }

    }

    class Ratio35Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 5);
        }

    }

    class Ratio53Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(5, 3);
        }

    }

    class Ratio54Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(5, 4);
        }

    }

    class Ratio56Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(5, 6);
        }

    }

    class Ratio57Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(5, 7);
        }

    }

    class Ratio916Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(9, 16);
        }

    }

    class Ratio169Listener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(16, 9);
        }

    }
}
