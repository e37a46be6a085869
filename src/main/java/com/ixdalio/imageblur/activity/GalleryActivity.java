/*
 * Shows a grid of the images in the Image Blur folder on external storage. loadWithProgress
 * decodes them off the UI thread into parallel path and bitmap lists, which GalleryAdapter reads
 * by position. Tapping a cell opens KeepActivity with that file's path, and back goes to
 * MainActivity. Both go through the interstitial and finish this activity. A RESULT_OK for request
 * code 1001 reloads the folder.
 */
package com.ixdalio.imageblur.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.ads.AdConfig;
import com.ixdalio.imageblur.ads.BannerAd;
import com.ixdalio.imageblur.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

    private GridView gridView;
    private TextView emptyText;

    //Banner Ad
    private final String bannerPlacement = "collectInner";
    private BannerAd bannerAd = null;

    //Interstitial Ad
    private final String interstitialPlacement = "collectInt";
    private InterstitialAd interstitialAd = null;

    private GalleryAdapter adapter;

    /**
     * Index-aligned with bitmaps, so entry i is the path of the file decoded into bitmaps.get(i).
     * Both lists are replaced together on the UI thread and never edited in place.
     */
    private List<String> imagePaths = new ArrayList<String>();
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    private boolean isLoading = false;

    private void initViews() {

        emptyText = findViewById(R.id.no_image);

        gridView = findViewById(R.id.gridView);
        adapter = new GalleryAdapter();
        gridView.setAdapter(adapter);

        loadWithProgress();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                interstitialAd.showThenStart(MainActivity.class, true);
            }
        });
    }

    private void initAds() {

        interstitialAd = new InterstitialAd(this, interstitialPlacement);

        bannerAd = new BannerAd(findViewById(R.id.banner_holder), bannerPlacement, AdConfig.bannerNativeSmallConfig);
    }

    /**
     * Decodes on a background thread behind a non-cancelable dialog. The grid is refreshed when
     * loadImages hands it the new lists, and again in the dismiss listener, after loading ends.
     */
    private void loadWithProgress() {

        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.plzwait), true);
        progressDialog.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    loadImages();
                    // Keeps the dialog up for one more second after decoding, so it shows briefly
                    // even for an empty folder.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Also reached after an exception, since the catch only prints it.
                progressDialog.dismiss();
            }
        }).start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                adapter.notifyDataSetChanged();
            }
        });
    }

    public void loadImages() {

        final String extStorageDirectory = Environment
                .getExternalStorageDirectory().getPath();

        // The path is the external storage root plus "/Image Blur", space included.
        File file = new File(extStorageDirectory + "/Image Blur");
        // If the folder does not exist, both lists are left untouched, so on first load they stay
        // empty. A folder that cannot be listed loads as an empty one.
        if (file.isDirectory()) {
            File listFile[] = file.listFiles();
            // Filled here, off the UI thread, and handed to the grid on the UI thread below, so
            // the adapter never reads lists that are being cleared or filled.
            final List<String> paths = new ArrayList<String>();
            final List<Bitmap> decoded = new ArrayList<Bitmap>();
            int count = listFile == null ? 0 : listFile.length;

            // Walks listFile from the last index down, so the grid shows the files in the reverse
            // of the order listFiles returned.
            for (int i = count - 1; i >= 0; i--) {
                paths.add(listFile[i].getAbsolutePath());
                Log.e("count =", "" + listFile.length);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory rounds inSampleSize down to a power of two, so 5 decodes at a
                // quarter per side. A 4000x3000 photo becomes 1000x750.
                options.inSampleSize = 5;

                Bitmap bitmap = BitmapFactory.decodeFile(
                        listFile[i].getAbsolutePath(), options);

                // decodeFile returns null for a file it cannot decode. The null is still added so
                // indices stay aligned with paths, and that cell shows no image.
                decoded.add(bitmap);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    imagePaths = paths;
                    bitmaps = decoded;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                // Only request code 1001 with RESULT_OK reloads; any other result is ignored.
                case 1001:
                    loadWithProgress();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        initAds();
        initViews();
    }

    @Override
    protected void onDestroy() {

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
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            interstitialAd.showThenStart(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds each cell by position from the activity's two lists. bitmaps supplies the image and
     * imagePaths supplies the path used on tap.
     */
    private class GalleryAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater
                .from(GalleryActivity.this);

        @Override
        public int getCount() {
            // Counted from bitmaps, which gets one entry per file even when decoding fails, so the
            // count matches imagePaths.
            return bitmaps.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; item data is read from the lists by position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ThumbHolder holder;
            if (view == null) {
                holder = new ThumbHolder();

                view = inflater.inflate(R.layout.item_grid, null);
                holder.imageView = view.findViewById(R.id.image);
                view.setTag(holder);
            } else {
                holder = (ThumbHolder) view.getTag();
            }
            // Replaces the image view's id with the position on every bind.
            holder.imageView.setId(position);

            Log.e("position =", "" + position);

            // The empty text is set here, on each bind, from the count at that moment.
            if (this.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                Log.e("VISIBLE att ", "" + position);
            } else {
                emptyText.setVisibility(View.INVISIBLE);
                Log.e("INVISIBLE att ", "" + position);
            }

            holder.imageView.setImageBitmap(bitmaps.get(position));
            // A new listener that captures this position is set on every bind, so a recycled cell
            // opens the path of the item it now shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent keepIntent = new Intent(
                            GalleryActivity.this, KeepActivity.class);

                    keepIntent.putExtra("imageSaveLocation",
                            imagePaths.get(position));

                    // Passing true finishes the gallery once KeepActivity starts, whether or not
                    // the ad is shown first.
                    interstitialAd.showThenStart(keepIntent, true);
                }
            });

            return view;
        }
    }

    /**
     * Holder cached in the cell's tag, so a recycled cell skips findViewById.
     */
    class ThumbHolder {
        ImageView imageView;
    }
}
