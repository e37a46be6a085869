/*
 * Walks the home, gallery and saved-image activities through their buttons and back keys, checking
 * which activity each one starts. The gallery reads JPEGs from the Image Blur folder of external
 * storage, written here by saveJpeg at widths that tell them apart. It fills its grid
 * asynchronously, so the tests wait with idleUntil. A tapped grid cell opens KeepActivity with the
 * file path in the imageSaveLocation extra, and KeepActivity shows that file.
 */
package com.ixdalio.imageblur.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The home screen, the gallery of saved images and the saved image. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static String started(Activity activity) {
        // Each call consumes one recorded start of the given activity.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void saveJpeg(File file, int width) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 40-pixel-high checker at JPEG quality 90; the tests rely only on its width.
            TestImages.checker(width, 40).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void homeOpensTheEditorAndTheGallery() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.start).performClick();
        assertEquals(AutoActivity.class.getName(), started(main));
        // Start finishes the home screen, while the gallery button is checked only for what it
        // starts.
        assertTrue(main.isFinishing());

        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), started(main));
    }

    @Test
    public void galleryListsSavedImagesAndOpensTheTappedOne() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Image Blur");
        folder.mkdirs();
        for (int i = 0; i < 2; i++) {
            // Widths of 60 and 80 let a decoded image reveal which file it came from.
            saveJpeg(new File(folder, i + ".jpg"), 60 + 20 * i);
        }
        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        GridView grid = gallery.findViewById(R.id.gridView);
        TestImages.idleUntil(() -> grid.getChildCount() == 2);
        // The empty marker is INVISIBLE, not GONE, once images are listed.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.no_image).getVisibility());

        grid.getChildAt(0).performClick();
        Intent keep = shadowOf(gallery).getNextStartedActivity();
        // The first grid cell opens the file that listFiles gives second. The width check below
        // derives the expected width from that file's name: 80 for 1.jpg and 60 otherwise.
        String path = folder.listFiles()[1].getPath();
        assertEquals(path, keep.getStringExtra("imageSaveLocation"));
        assertTrue(gallery.isFinishing());

        KeepActivity shown = Robolectric.buildActivity(KeepActivity.class, keep).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.saved_image)).getDrawable()).getBitmap();
        assertEquals(path.endsWith("1.jpg") ? 80 : 60, bitmap.getWidth());
        shown.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), started(shown));

        gallery = Robolectric.setupActivity(GalleryActivity.class);
        // The back key sends the gallery to the home screen.
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), started(gallery));
    }

    @Test
    public void emptyGalleryShowsNoImage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Image Blur");
        folder.mkdirs();
        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog shown during the scan closes when the scan ends; with no files, the
        // grid stays empty and the empty marker shows.
        TestImages.idleUntil(() -> !loading.isShowing());
        assertEquals(0, ((GridView) gallery.findViewById(R.id.gridView)).getChildCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_image).getVisibility());

        // A load off the main thread hands its lists to the grid on the main thread only.
        saveJpeg(new File(folder, "0.jpg"), 60);
        Thread load = new Thread(gallery::loadImages);
        load.start();
        load.join();
        GridView grid = gallery.findViewById(R.id.gridView);
        // Even after the background load has ended, the adapter reports nothing until the main
        // looper runs the handoff, which then shows the one saved image.
        assertEquals(0, grid.getAdapter().getCount());
        TestImages.idleUntil(() -> grid.getChildCount() == 1);
    }
}
