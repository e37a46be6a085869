/*
 * Shows a blurred copy of a picture in overlayImage above the unblurred picture in originalImage,
 * with a circle or rectangle draw view on top, and saves the composite as a JPEG. onCreate sets up
 * the ads and views, then loads a bundled picture through loadImage, which starts BlurTask to
 * render five blurred previews on a worker thread; showResult then gives the chosen preview to
 * overlayImage and to both draw views. The selected blur type is stored in the MY_PREFS_NAME
 * preferences: the option clicks write it, and initBlurTabs and BlurTask read it. New pictures
 * come from the gallery or the camera, pass through CutActivity, and come back as
 * CutActivity.croppedBitmap. Saving draws saveLayout into a bitmap, writes the file, and opens
 * KeepActivity through interstitialAd.
 */
package com.ixdalio.imageblur.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.ads.AdConfig;
import com.ixdalio.imageblur.ads.BannerAd;
import com.ixdalio.imageblur.ads.InterstitialAd;
import com.ixdalio.imageblur.utils.BitmapUtils;
import com.ixdalio.imageblur.utils.DeviceUtils;
import com.ixdalio.imageblur.utils.DialogUtils;
import com.ixdalio.imageblur.utils.FilterUtils;
import com.ixdalio.imageblur.utils.ImagePicker;
import com.ixdalio.imageblur.utils.MediaScanCallback;
import com.ixdalio.imageblur.utils.RadialBlur;
import com.ixdalio.imageblur.utils.SimpleBlur;
import com.ixdalio.imageblur.view.DensityUtils;
import com.ixdalio.imageblur.view.DrawerCircleView;
import com.ixdalio.imageblur.view.DrawerRectView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.cyberagent.android.gpuimage.a.aa;
import jp.co.cyberagent.android.gpuimage.a.d;
import jp.co.cyberagent.android.gpuimage.a.q;
import jp.co.cyberagent.android.gpuimage.b_2;

/**
 * One onClick handles every tab, blur option, add, save and back click, and one onProgressChanged
 * handles all five seek bars, so both dispatch on the view id.
 */
public class AutoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{

    /**
     * blurShape is either "circle" or "Ract". The two shape tabs set it, and it is read when the
     * overlay alpha changes and when the draw views are restored after a save.
     */
    String blurShape, savedImagePath, pendingFlag, saveDirectory;
    /**
     * screenWidth and availableHeight bound every scaleToFit call. blurSize is handed to both draw
     * views in initValues.
     */
    float blurSize, screenWidth, availableHeight;
    /**
     * needsRender stops a second BlurTask from starting while one is pending: loadImage clears it
     * right after execute and showResult sets it back. blurNotComputed makes the next BlurTask
     * render all five previews instead of only the selected one.
     */
    boolean needsRender, blurNotComputed;
    /**
     * sizeDivisor divides the shorter side of the source to give blurSize. imageWidth and
     * imageHeight keep the last measured source size and are reused when no source exists.
     */
    int drawOffset, imageWidth, imageHeight, sizeDivisor, baseLevel;
    /**
     * sourceBitmap is the picture fitted to the screen, and BlurTask makes all five previews from
     * it. blurredBitmap is the copy currently shown and shared with the draw views.
     */
    Bitmap sourceBitmap, blurredBitmap, lineBlurBitmap, simpleBlurBitmap, glassBlurBitmap;
    Bitmap boxBlurBitmap, pixelBlurBitmap;
    /**
     * Index i of blurOptionViews is paired with index i of seekBarViews, and selectBlurOption
     * depends on that pairing.
     */
    View[] seekBarViews, blurOptionViews;
    RelativeLayout saveLayout, blurTypeLayout;
    ImageView simpleThumb;
    ImageView lineThumb;
    ImageView glassThumb;
    ImageView boxThumb;
    ImageView saveButton, addButton, pixelThumb;

    ImageView overlayImage;

    TextView circleTab, linearTab, blurTypeTab;
    DrawerCircleView circleDrawView;
    DrawerRectView rectDrawView;
    ImageView originalImage;
    SharedPreferences defaultPrefs, blurPrefs;
    SharedPreferences.Editor prefsEditor;
    ProgressDialog progressDialog;

    private final String bannerPlacement = "quickInner";
    private BannerAd bannerAd = null;

    private final String interstitialPlacement = "quickInt";
    private InterstitialAd interstitialAd = null;
    private boolean isReady;
    private View[] spareViews;
    private TextView[] spareTextViews;

    /**
     * These defaults apply before onCreate. initViews replaces drawOffset with 65 dp converted to
     * pixels, and loadImage replaces sizeDivisor with baseLevel + 1.
     */
    public AutoActivity()
    {
        baseLevel = 1;
        drawOffset = 2;
        pendingFlag = "no";
        blurShape = "circle";
        needsRender = true;
        imageWidth = 0;
        spareViews = new View[3];
        spareTextViews = new TextView[3];
        seekBarViews = new View[5];
        blurOptionViews = new View[5];
        blurSize = 60;
        sizeDivisor = 4;
        blurNotComputed = true;
        imageHeight = 0;
        // Saved JPEGs go to an Image Blur folder at the root of external storage. initViews
        // creates the folder if it is missing.
        saveDirectory = Environment.getExternalStorageDirectory().getPath() + "/Image Blur";
        isReady = false;
    }

    private void initAds()
    {
        // interstitialAd must exist before any click is handled, because the back button, the back
        // key and a finished save all leave through its showThenStart.
        interstitialAd = new InterstitialAd(this, interstitialPlacement);
        bannerAd = new BannerAd(findViewById(R.id.banner_holder), bannerPlacement, AdConfig.bannerNativeSmallConfig);
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // The layout is set before initAds and initViews because both look up views in it.
        setContentView(R.layout.activity_auto);
        initAds();
        initViews();
    }

    /**
     * Fits the picture to the screen, derives blurSize, shows the unblurred picture in both image
     * views, and starts a BlurTask when none is pending. A null from either fit ends with the
     * picUpImg toast.
     */
    private void loadImage(Bitmap src)
    {
        sourceBitmap = BitmapUtils.scaleToFit(src, (int) screenWidth, (int) availableHeight);
        if (sourceBitmap != null)
        {
            // With baseLevel 1, sizeDivisor is 2, so a fitted 1080 by 720 picture gives a blurSize
            // of 720 / 2 = 360.
            sizeDivisor = baseLevel + 1;
            blurSize = computeBlurSize();
            // Posted so that the resize runs on the UI thread after the current work there, when
            // saveLayout has its layout params.
            saveLayout.post(new LayoutUpdater());

            // Until BlurTask finishes, the unblurred picture fills the overlay and the draw views.
            // showResult later swaps in the blurred result and calls initValues again.
            blurredBitmap = BitmapUtils.scaleToFit(sourceBitmap, (int) screenWidth, (int) availableHeight);
            if (blurredBitmap != null)
            {
                overlayImage.setImageBitmap(blurredBitmap);
                originalImage.setImageBitmap(sourceBitmap);
                circleDrawView.initValues(drawOffset, blurredBitmap, overlayImage, blurSize, screenWidth);
                rectDrawView.initValues(drawOffset, blurredBitmap, overlayImage, blurSize, screenWidth);
                // needsRender stays false until showResult sets it back to true, so only one
                // BlurTask is started at a time.
                if (needsRender)
                {
                    new BlurTask().execute(new String[]{""});
                    needsRender = false;
                }
                return;
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
    }

    /**
     * Looks up the views and measures the screen, sets up the tabs and the stored blur type, and
     * then loads the bundled picture. This order matters because loadImage needs screenWidth,
     * availableHeight and the views, and BlurTask needs the stored type.
     */
    private void initViews()
    {
        findViewById(R.id.back).setOnClickListener(this);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        drawOffset = DensityUtils.dpToPx(this, 65);
        addButton = findViewById(R.id.add);
        addButton.setOnClickListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The usable height is the screen height minus 190 dp when DeviceUtils.needsExtraSpace is
        // true, and minus 140 dp otherwise. On a 1920 px screen at 3x density the results are 1350
        // and 1500.
        availableHeight = DeviceUtils.needsExtraSpace(this) ? dm.heightPixels - BitmapUtils.dpToPx(this, 190) : dm.heightPixels - BitmapUtils.dpToPx(this, 140);
        overlayImage = findViewById(R.id.overlay_image);
        saveLayout = findViewById(R.id.complete_image);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        circleDrawView = findViewById(R.id.drawView);
        rectDrawView = findViewById(R.id.drawRectView);
        originalImage = findViewById(R.id.imageView);
        blurTypeLayout = findViewById(R.id.lay_blrType);
        // initBlurTabs runs before loadImage so that the glass default is committed before
        // BlurTask reads the preferences.
        initBlurTabs();
        // A bundled picture is shown first, so the screen has an image before the user picks one.
        // A failed decode leaves the views empty and the circle tab unselected.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album);
        if (bitmap != null)
        {
            loadImage(bitmap);
            circleTab.setSelected(true);
        }
        // The save folder is created here, and saveImage writes into it without creating it again.
        File dir = new File(saveDirectory);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
    }

    /**
     * Called by every seek bar. It changes the overlay only in the two shape modes, so any other
     * blurShape leaves the overlay as it is.
     */
    private void updateOverlayAlpha(int progress)
    {
        if (blurShape.equals("circle") || blurShape.equals("Ract"))
        {
            overlayImage.setVisibility(View.VISIBLE);
            // The int argument selects the ImageView overload that takes 0 to 255. A progress of 0
            // to 254 plus a baseLevel of 1 gives 1 to 255, so the overlay never becomes fully
            // transparent.
            overlayImage.setAlpha(baseLevel + progress);
        }
    }

    /**
     * Shows one of the rendered previews. It is fitted to the screen and then given to
     * overlayImage and to both draw views, so all three use the same pixels.
     */
    private void setOverlayBitmap(Bitmap bitmap)
    {
        blurredBitmap = BitmapUtils.scaleToFit(bitmap, (int) screenWidth, (int) availableHeight);
        overlayImage.setImageBitmap(blurredBitmap);
        circleDrawView.setBlurredBitmap(blurredBitmap);
        rectDrawView.setBlurredBitmap(blurredBitmap);
    }

    private void showProgress()
    {
        // Created once and reused. It cannot be cancelled, so the user waits for BlurTask, and
        // showResult or onDestroy dismisses it.
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Looks up the shape tabs, the five thumbnails, the five options and their seek bars, and then
     * selects the stored blur type.
     */
    private void initBlurTabs()
    {
        circleTab = findViewById(R.id.tvCircle);
        circleTab.setOnClickListener(this);
        linearTab = findViewById(R.id.tvLinear);
        linearTab.setOnClickListener(this);
        blurTypeTab = findViewById(R.id.tvBlurType);
        blurTypeTab.setOnClickListener(this);
        simpleThumb = findViewById(R.id.img11);
        lineThumb = findViewById(R.id.img22);
        glassThumb = findViewById(R.id.img33);
        boxThumb = findViewById(R.id.img44);
        pixelThumb = findViewById(R.id.img55);
        blurOptionViews[0] = findViewById(R.id.imag_blur_line);
        blurOptionViews[1] = findViewById(R.id.imag_blur_simple);
        blurOptionViews[2] = findViewById(R.id.imag_blur_glassrine);
        blurOptionViews[3] = findViewById(R.id.imag_blur_box);
        blurOptionViews[4] = findViewById(R.id.imag_blur_pixl);
        for (View option : blurOptionViews) option.setOnClickListener(this);
        // The seek bars are stored in the same index order as the options, so option i shows seek
        // bar i: line with motion, simple with gausian, glassrine with line, box with box, and
        // pixl with pixcel.
        seekBarViews[0] = findViewById(R.id.seek_motion);
        seekBarViews[1] = findViewById(R.id.seek_gausian);
        seekBarViews[2] = findViewById(R.id.seek_line);
        seekBarViews[3] = findViewById(R.id.seek_box);
        seekBarViews[4] = findViewById(R.id.seek_pixcel);
        SeekBar motionSeek = findViewById(R.id.seek_motion);
        SeekBar simpleBlurSeek = findViewById(R.id.seek_gausian);
        SeekBar lineBlurSeek = findViewById(R.id.seek_line);
        SeekBar boxSeek = findViewById(R.id.seek_box);
        SeekBar pixcelSeek = findViewById(R.id.seek_pixcel);
        // Each bar runs from 0 to 254 and starts full. The listeners are attached after
        // setProgress, so these settings do not reach onProgressChanged.
        motionSeek.setMax(254);
        motionSeek.setProgress(254);
        simpleBlurSeek.setMax(254);
        simpleBlurSeek.setProgress(254);
        lineBlurSeek.setMax(254);
        lineBlurSeek.setProgress(254);
        boxSeek.setMax(254);
        boxSeek.setProgress(254);
        pixcelSeek.setMax(254);
        pixcelSeek.setProgress(254);
        motionSeek.setOnSeekBarChangeListener(this);
        simpleBlurSeek.setOnSeekBarChangeListener(this);
        lineBlurSeek.setOnSeekBarChangeListener(this);
        boxSeek.setOnSeekBarChangeListener(this);
        pixcelSeek.setOnSeekBarChangeListener(this);
        // prefs and blurPrefs open the same MY_PREFS_NAME file, so values committed through
        // prefsEditor are read back through blurPrefs.
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        blurPrefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // The first key equal to "yes" wins, in the order line, simple, glass, box, pixl. When
        // none matches, glass is selected and stored as the default.
        if (blurPrefs.getString("line", "").equals("yes"))
        {
            selectBlurOption(R.id.imag_blur_line);
        }
        else if (blurPrefs.getString("simple", "").equals("yes"))
        {
            selectBlurOption(R.id.imag_blur_simple);
        }
        else if (blurPrefs.getString("glass", "").equals("yes"))
        {
            selectBlurOption(R.id.imag_blur_glassrine);
        }
        else if (blurPrefs.getString("box", "").equals("yes"))
        {
            selectBlurOption(R.id.imag_blur_box);
        }
        else if (blurPrefs.getString("pixl", "").equals("yes"))
        {
            selectBlurOption(R.id.imag_blur_pixl);
        }
        else
        {
            selectBlurOption(R.id.imag_blur_glassrine);
            prefsEditor.putString("glass", "yes");
            prefsEditor.commit();
        }
    }

    /**
     * Returns the shorter side of sourceBitmap divided by sizeDivisor and also stores it in
     * blurSize. The division is on ints before the float conversion, so an 801 by 1200 picture
     * with sizeDivisor 2 gives 400, not 400.5.
     */
    private float computeBlurSize()
    {
        if (sourceBitmap != null)
        {
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            if (imageWidth > imageHeight)
            {
                blurSize = imageHeight / sizeDivisor;
            }
            else
            {
                blurSize = imageWidth / sizeDivisor;
            }
        }
        else
        {
            // Without a source, the last measured height is reused. If nothing has been measured
            // yet, both sizes are 0 and the result is 0.
            blurSize = imageHeight / sizeDivisor;
            Log.e("complete else  <200 , w=" + imageWidth, "h=" + imageHeight);
        }
        return blurSize;
    }

    /**
     * Draws saveLayout into a bitmap and writes it as a JPEG at quality 100 under saveDirectory.
     * When the write fails, the partial file is deleted and nothing more happens.
     */
    private void saveImage()
    {
        // Each save gets a new name made of the current time in milliseconds plus .jpg.
        savedImagePath = saveDirectory + "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(savedImagePath);
        try
        {
            // Both draw views are hidden so they are not painted into the capture.
            circleDrawView.setVisibility(View.GONE);
            rectDrawView.setVisibility(View.GONE);
            // saveLayout is measured with UNSPECIFIED specs and laid out at its measured size, so
            // getWidth and getHeight give the capture size.
            saveLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            saveLayout.layout(0, 0, saveLayout.getMeasuredWidth(), saveLayout.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(saveLayout.getWidth(), saveLayout.getHeight(), Bitmap.Config.ARGB_4444);
            saveLayout.draw(new Canvas(bitmap));
            // Visibility is restored to match blurShape, so only the view for the current shape
            // comes back.
            if (blurShape.equals("circle"))
            {
                circleDrawView.setVisibility(View.VISIBLE);
                rectDrawView.setVisibility(View.GONE);
            }
            else if (blurShape.equals("Ract"))
            {
                circleDrawView.setVisibility(View.GONE);
                rectDrawView.setVisibility(View.VISIBLE);
            }
            else
            {
                circleDrawView.setVisibility(View.GONE);
                rectDrawView.setVisibility(View.GONE);
            }
            // The stream is closed on every path. A JPEG that compress could not write whole
            // throws, and the catch removes the part that was written.
            OutputStream out = new FileOutputStream(file);
            try
            {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                {
                    throw new IOException("JPEG not written: " + savedImagePath);
                }
                out.flush();
            }
            finally
            {
                out.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            file.delete();
        }

        // Runs only when the file was written. The media scan lets the new JPEG be found by other
        // apps, then KeepActivity gets the path through interstitialAd.
        if (file.exists())
        {
            // The callback is given the connection before connect is called, so it holds the
            // connection when the scanner calls back.
            MediaScanCallback mediaScanCallback = new MediaScanCallback(savedImagePath);
            MediaScannerConnection msc = new MediaScannerConnection(this, mediaScanCallback);
            mediaScanCallback.setConnection(msc);
            msc.connect();
            Intent intent = new Intent(this, KeepActivity.class);
            intent.putExtra("imageSaveLocation", savedImagePath);
            interstitialAd.showThenStart(intent, true);
            Toast.makeText(this, getString(R.string.save_success_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called only from BlurTask, so it runs on the worker thread. It sets a q on a b_2, sets its
     * strength to 100 through FilterIntensityAdjuster, and returns what a gives for sourceBitmap.
     */
    private Bitmap createGlassBitmap()
    {
        b_2 glass = new b_2(this);
        q glassFilter = new q();
        glass.a(glassFilter);
        new FilterUtils.FilterIntensityAdjuster(glassFilter).adjust(100);
        glass.a();
        return glass.a(sourceBitmap);
    }

    /**
     * Works the same way as createGlassBitmap, but with a d whose strength is set to 200.
     */
    private Bitmap createBoxBitmap()
    {
        b_2 box = new b_2(this);
        d boxFilter = new d();
        box.a(boxFilter);
        new FilterUtils.FilterIntensityAdjuster(boxFilter).adjust(200);
        box.a();
        return box.a(sourceBitmap);
    }

    /**
     * Works the same way as createGlassBitmap, but with an aa whose strength is set to 10.
     */
    private Bitmap createPixelBitmap()
    {
        b_2 pixel = new b_2(this);
        aa pixelFilter = new aa();
        pixel.a(pixelFilter);
        new FilterUtils.FilterIntensityAdjuster(pixelFilter).adjust(10);
        pixel.a();
        return pixel.a(sourceBitmap);
    }

    /**
     * Items are matched by their text, not their position. Gallery goes to openGallery. The camera
     * opens here only when ImagePicker's camera check passes; otherwise a grant of request 104 in
     * onRequestPermissionsResult opens it.
     */
    private void showAddPhotoDialog()
    {
        final CharSequence[] items = new CharSequence[]{getString(R.string.pick_gallery), getString(R.string.pick_camera), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                if (items[item].equals(AutoActivity.this.getString(R.string.pick_camera)))
                {
                    if (ImagePicker.getInstance().checkCameraPermission(AutoActivity.this))
                    {
                        ImagePicker.getInstance().openCamera(AutoActivity.this);
                    }
                }
                else if (items[item].equals(AutoActivity.this.getString(R.string.pick_gallery)))
                {
                    AutoActivity.this.openGallery();
                }
                else if (items[item].equals(AutoActivity.this.getString(R.string.cancel)))
                {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Builds an intent for any image type that can be opened as a stream, and sends it the way the
     * platform version needs.
     */
    private void openGallery()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // From KitKat on, ACTION_OPEN_DOCUMENT is sent through ImagePicker after a read check.
        // When the check fails, nothing starts here, and a later grant of request 105 starts
        // ImagePicker's pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            if (ImagePicker.getInstance().checkReadPermission(this))
            {
                ImagePicker.getInstance().startGalleryPicker(this, intent);
                return;
            }
            return;
        }
        // Older versions show a chooser for ACTION_GET_CONTENT, and its result comes back as
        // request 101.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 101);
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so both showResult and
     * onDestroy can call it.
     */
    private void dismissProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Selects the option whose id equals resId and shows its paired seek bar, and hides the
     * others. An id that matches no option deselects every option and hides every bar.
     */
    public void selectBlurOption(int resId)
    {
        for (int i = 0; i < blurOptionViews.length; i++)
        {
            if (blurOptionViews[i].getId() == resId)
            {
                blurOptionViews[i].setSelected(true);
                seekBarViews[i].setVisibility(View.VISIBLE);
            }
            else
            {
                blurOptionViews[i].setSelected(false);
                seekBarViews[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pick, camera and crop results are ignored.
        if (resultCode == RESULT_OK)
        {
            Intent intent;
            Uri uri;
            // Request 101 comes from the chooser in openGallery and request 100 is handled as the
            // camera result. Both go to CutActivity with from set to false for gallery and true
            // for camera, and the crop comes back as request 106.
            if (requestCode == 101)
            {
                intent = new Intent(this, CutActivity.class);
                intent.putExtra("from", false);
                uri = data.getData();
                intent.putExtra("key_uri", uri);
                startActivityForResult(intent, 106);
            }
            else if (requestCode == 100)
            {
                intent = new Intent(this, CutActivity.class);
                intent.putExtra("from", true);
                uri = ImagePicker.getInstance().getCameraImageUri();
                intent.putExtra("key_uri", uri);
                startActivityForResult(intent, 106);
            }
            else if (requestCode == 106)
            {
                // The cropped picture is read from the static CutActivity.croppedBitmap, not from
                // data. Setting blurNotComputed makes BlurTask redo all five previews for it.
                if (CutActivity.croppedBitmap != null)
                {
                    blurNotComputed = true;
                    sourceBitmap = CutActivity.croppedBitmap;
                    loadImage(sourceBitmap);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the view id: add, back, the five blur options, save, and the three tabs.
        switch (v.getId())
        {
            case R.id.add:
                showAddPhotoDialog();
                return;
            case R.id.back:
                interstitialAd.showThenStart(MainActivity.class, true);
                return;
            // Each blur option writes all five keys, one yes and four no, so initBlurTabs and
            // BlurTask find a single yes on the next read. The preview shown is the last one
            // BlurTask stored in that field.
            case R.id.imag_blur_box:
                selectBlurOption(R.id.imag_blur_box);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "yes");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setOverlayBitmap(boxBlurBitmap);
                return;
            case R.id.imag_blur_glassrine:
                selectBlurOption(R.id.imag_blur_glassrine);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "yes");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setOverlayBitmap(glassBlurBitmap);
                return;
            case R.id.imag_blur_line:
                selectBlurOption(R.id.imag_blur_line);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "yes");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setOverlayBitmap(lineBlurBitmap);
                return;
            case R.id.imag_blur_pixl:
                selectBlurOption(R.id.imag_blur_pixl);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "yes");
                prefsEditor.commit();
                setOverlayBitmap(pixelBlurBitmap);
                return;
            case R.id.imag_blur_simple:
                selectBlurOption(R.id.imag_blur_simple);
                prefsEditor.putString("simple", "yes");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                setOverlayBitmap(simpleBlurBitmap);
                return;
            case R.id.save:
                // Asks for confirmation before saving; No only closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(getString(R.string.confirm));
                dialog.setMessage(getString(R.string.save_question));
                // Without write permission the save is not done here; a grant for request 102
                // calls saveImage.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        if (ImagePicker.getInstance().checkWritePermission(AutoActivity.this))
                        {
                            AutoActivity.this.saveImage();
                        }
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            // Opens the blur type panel for the current shape. Running fade animators are
            // cancelled and all three paints are set fully opaque, so the draw view shows in full
            // at once.
            case R.id.tvBlurType:
                circleTab.setSelected(false);
                linearTab.setSelected(false);
                blurTypeTab.setSelected(true);
                if (blurShape.equals("circle"))
                {
                    if (rectDrawView.fadeAnimator != null)
                    {
                        rectDrawView.fadeAnimator.cancel();
                    }
                    if (circleDrawView.fadeAnimator != null)
                    {
                        circleDrawView.fadeAnimator.cancel();
                    }
                    circleDrawView.setVisibility(View.VISIBLE);
                    circleDrawView.fillPaint.setAlpha(255);
                    circleDrawView.strokePaint.setAlpha(255);
                    circleDrawView.handlePaint.setAlpha(255);
                    circleDrawView.invalidate();
                    overlayImage.setVisibility(View.VISIBLE);
                    circleDrawView.setVisibility(View.VISIBLE);
                    rectDrawView.setVisibility(View.GONE);
                }
                else if (blurShape.equals("Ract"))
                {
                    if (rectDrawView.fadeAnimator != null)
                    {
                        rectDrawView.fadeAnimator.cancel();
                    }
                    if (circleDrawView.fadeAnimator != null)
                    {
                        circleDrawView.fadeAnimator.cancel();
                    }
                    rectDrawView.fillPaint.setAlpha(255);
                    rectDrawView.strokePaint.setAlpha(255);
                    rectDrawView.handlePaint.setAlpha(255);
                    rectDrawView.invalidate();
                    overlayImage.setVisibility(View.VISIBLE);
                    rectDrawView.setVisibility(View.VISIBLE);
                    circleDrawView.setVisibility(View.GONE);
                }
                // slide_up plays only when the panel is hidden, so a second tap does not replay
                // it.
                if (blurTypeLayout.getVisibility() == View.GONE)
                {
                    blurTypeLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
                    blurTypeLayout.setVisibility(View.VISIBLE);
                }
                Log.e("s6", "" + blurPrefs.getString("blurtype", ""));
                return;
            // Switches to the circle. The blur type panel slides down if it is open, the rectangle
            // view is hidden, and the circle view is reset to full opacity after any fade is
            // cancelled.
            case R.id.tvCircle:
                blurShape = "circle";
                pendingFlag = "no";
                if (blurTypeLayout.getVisibility() == View.VISIBLE)
                {
                    blurTypeLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down));
                    blurTypeLayout.setVisibility(View.GONE);
                }
                overlayImage.setVisibility(View.VISIBLE);
                circleTab.setSelected(true);
                linearTab.setSelected(false);
                blurTypeTab.setSelected(false);
                rectDrawView.setVisibility(View.GONE);
                if (rectDrawView.fadeAnimator != null)
                {
                    rectDrawView.fadeAnimator.cancel();
                }
                if (circleDrawView.fadeAnimator != null)
                {
                    circleDrawView.fadeAnimator.cancel();
                }
                circleDrawView.setVisibility(View.VISIBLE);
                circleDrawView.fillPaint.setAlpha(255);
                circleDrawView.strokePaint.setAlpha(255);
                circleDrawView.handlePaint.setAlpha(255);
                circleDrawView.invalidate();
                Log.e("s1", "" + blurPrefs.getString("circle", ""));
                return;
            // Switches to the rectangle in the same way as the circle tab, with the two draw views
            // swapped.
            case R.id.tvLinear:
                blurShape = "Ract";
                pendingFlag = "no";
                if (blurTypeLayout.getVisibility() == View.VISIBLE)
                {
                    blurTypeLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down));
                    blurTypeLayout.setVisibility(View.GONE);
                }
                circleTab.setSelected(false);
                linearTab.setSelected(true);
                blurTypeTab.setSelected(false);
                if (rectDrawView.fadeAnimator != null)
                {
                    rectDrawView.fadeAnimator.cancel();
                }
                if (circleDrawView.fadeAnimator != null)
                {
                    circleDrawView.fadeAnimator.cancel();
                }
                overlayImage.setVisibility(View.VISIBLE);
                circleDrawView.setVisibility(View.GONE);
                rectDrawView.setVisibility(View.VISIBLE);
                rectDrawView.fillPaint.setAlpha(255);
                rectDrawView.strokePaint.setAlpha(255);
                rectDrawView.handlePaint.setAlpha(255);
                rectDrawView.invalidate();
                Log.e("s2", "" + blurPrefs.getString("ract", ""));
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back leaves through interstitialAd to MainActivity, the same as the back button, and
        // does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            interstitialAd.showThenStart(MainActivity.class, true);
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Continues the action that was waiting on a permission, or shows the permission dialog after
     * a denial the system will no longer prompt for. Example: for request 104 with storage granted
     * and camera denied with no rationale due, the first branch fails, storage is not denied, the
     * camera is denied, and the camera_permission message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request 104 carries two results, with storage at index 0 and camera at index 1, and needs
        // both granted.
        if (requestCode == 104 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
        {
            ImagePicker.getInstance().openCamera(this);
        }
        else if (requestCode == 105 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            ImagePicker.getInstance().startGalleryPicker(this, ImagePicker.getInstance().getPendingIntent());
        }
        else
        {
            String message;
            // A granted 102 saves here and then reaches the 105 or 102 branch below, where the
            // grant returns before any dialog is shown.
            if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                saveImage();
            }
            if (requestCode == 104 && grantResults.length > 1)
            {
                // shouldShowRequestPermissionRationale is false after a denial the user asked not
                // to be prompted about again, so that case gets the storage message. A camera
                // denial that can still be prompted for returns without a dialog.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    message = getString(R.string.external_storage_permission);
                }
                else if (grantResults[1] != PackageManager.PERMISSION_DENIED || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                {
                    return;
                }
                else
                {
                    message = getString(R.string.camera_permission);
                }
            }
            else if (requestCode == 105 || requestCode == 102)
            {
                // A dialog is shown only for a denial where the rationales for write and read
                // storage are not both due.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_DENIED || (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)))
                {
                    return;
                }
                else
                {
                    message = getString(R.string.external_storage_permission);
                }
            }
            else
            {
                return;
            }
            DialogUtils.showPermissionDialog(this, message);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     * All five bars have the same effect, so the value of whichever bar moved sets the overlay
     * alpha.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        switch (seekBar.getId())
        {
            case R.id.seek_line:
                updateOverlayAlpha(progress);
                return;
            case R.id.seek_box:
                updateOverlayAlpha(progress);
                return;
            case R.id.seek_gausian:
                updateOverlayAlpha(progress);
                return;
            case R.id.seek_motion:
                updateOverlayAlpha(progress);
                return;
            case R.id.seek_pixcel:
                updateOverlayAlpha(progress);
                return;
            default:
                return;
        }
    }

    /**
     * Releases both ads and closes the progress dialog before the activity goes away.
     */
    @Override
    protected void onDestroy()
    {
        if (interstitialAd != null)
        {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (bannerAd != null)
        {
            bannerAd.destroy();
            bannerAd = null;
        }
        // The dialog is dismissed before super.onDestroy so it is not left on the window of a
        // destroyed activity.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Sizes saveLayout to the fitted source, so the capture in saveImage covers the picture, and
     * makes both image views visible.
     */
    class LayoutUpdater implements Runnable
    {
        @Override
        public void run()
        {
            saveLayout.getLayoutParams().width = sourceBitmap.getWidth();
            saveLayout.getLayoutParams().height = sourceBitmap.getHeight();
            saveLayout.requestLayout();
            saveLayout.postInvalidate();
            originalImage.setVisibility(View.VISIBLE);
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A raw AsyncTask. onPreExecute shows the progress dialog, doInBackground renders on a worker
     * thread, and onPostExecute hands the bitmap to showResult on the UI thread.
     */
    private class BlurTask extends AsyncTask
    {
        Bitmap result;

        // Renders the saved blur type first; the other blur previews are rendered once per source image.
        protected Bitmap computeBlurs(String... strings)
        {
            // Only four keys are read, in the order simple, line, glass, box. When none of them is
            // yes, the pixel preview becomes the result.
            String s = blurPrefs.getString("simple", "");
            String l = blurPrefs.getString("line", "");
            String bx = blurPrefs.getString("box", "");
            String gl = blurPrefs.getString("glass", "");
            if (s.equals("yes"))
            {
                simpleBlurBitmap = SimpleBlur.apply(sourceBitmap, 1.0f, 60);
                result = simpleBlurBitmap;
                // The other four previews are made only in the first pass after a new source, and
                // later passes redo only the selected one.
                if (blurNotComputed)
                {
                    lineBlurBitmap = RadialBlur.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = createGlassBitmap();
                    boxBlurBitmap = createBoxBitmap();
                    pixelBlurBitmap = createPixelBitmap();
                    blurNotComputed = false;
                }
            }
            else if (l.equals("yes"))
            {
                lineBlurBitmap = RadialBlur.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                result = lineBlurBitmap;
                if (blurNotComputed)
                {
                    simpleBlurBitmap = SimpleBlur.apply(sourceBitmap, 1.0f, 60);
                    glassBlurBitmap = createGlassBitmap();
                    boxBlurBitmap = createBoxBitmap();
                    pixelBlurBitmap = createPixelBitmap();
                    blurNotComputed = false;
                }
            }
            else if (gl.equals("yes"))
            {
                glassBlurBitmap = createGlassBitmap();
                result = glassBlurBitmap;
                if (blurNotComputed)
                {
                    simpleBlurBitmap = SimpleBlur.apply(sourceBitmap, 1.0f, 60);
                    lineBlurBitmap = RadialBlur.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                    boxBlurBitmap = createBoxBitmap();
                    pixelBlurBitmap = createPixelBitmap();
                    blurNotComputed = false;
                }
            }
            else if (bx.equals("yes"))
            {
                boxBlurBitmap = createBoxBitmap();
                result = boxBlurBitmap;
                if (blurNotComputed)
                {
                    simpleBlurBitmap = SimpleBlur.apply(sourceBitmap, 1.0f, 60);
                    lineBlurBitmap = RadialBlur.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = createGlassBitmap();
                    pixelBlurBitmap = createPixelBitmap();
                    blurNotComputed = false;
                }
            }
            else
            {
                pixelBlurBitmap = createPixelBitmap();
                result = pixelBlurBitmap;
                if (blurNotComputed)
                {
                    simpleBlurBitmap = SimpleBlur.apply(sourceBitmap, 1.0f, 60);
                    lineBlurBitmap = RadialBlur.apply(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = createGlassBitmap();
                    boxBlurBitmap = createBoxBitmap();
                    blurNotComputed = false;
                }
            }
            return result;
        }

        /**
         * Shows the result and the thumbnails, and resets the draw views to the new blurredBitmap.
         * A null from scaleToFit gives the picUpImg toast, and needsRender then stays false.
         */
        protected void showResult(Bitmap result)
        {
            // All UI work is skipped once the activity is finishing, or, from API 17 on, once it
            // is destroyed, because the task can end after the user has left.
            if (!AutoActivity.this.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !AutoActivity.this.isDestroyed()))
            {
                dismissProgress();
                blurredBitmap = BitmapUtils.scaleToFit(result, (int) screenWidth, (int) availableHeight);
                if (blurredBitmap != null)
                {
                    // saveLayout takes the fitted size of the result, so the capture region
                    // matches the blurred picture.
                    saveLayout.getLayoutParams().width = blurredBitmap.getWidth();
                    saveLayout.getLayoutParams().height = blurredBitmap.getHeight();
                    saveLayout.requestLayout();
                    saveLayout.postInvalidate();
                    overlayImage.setImageBitmap(result);
                    simpleThumb.setImageBitmap(simpleBlurBitmap);
                    lineThumb.setImageBitmap(lineBlurBitmap);
                    glassThumb.setImageBitmap(glassBlurBitmap);
                    boxThumb.setImageBitmap(boxBlurBitmap);
                    pixelThumb.setImageBitmap(pixelBlurBitmap);
                    // Allows the next loadImage to start a new BlurTask.
                    needsRender = true;
                    circleDrawView.initValues(drawOffset, blurredBitmap, overlayImage, blurSize, screenWidth);
                    rectDrawView.initValues(drawOffset, blurredBitmap, overlayImage, blurSize, screenWidth);
                    circleDrawView.invalidate();
                    rectDrawView.invalidate();
                    return;
                }
                Toast.makeText(AutoActivity.this.getApplicationContext(), AutoActivity.this.getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The cast holds because loadImage passes a String[], which varargs hands on as the
            // params array itself.
            return computeBlurs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            showResult((Bitmap) result);
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so the dialog is showing while the
            // previews render.
            showProgress();
        }
    }
}
