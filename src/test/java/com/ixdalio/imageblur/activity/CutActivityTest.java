/*
 * Tests the crop screen: its ratio buttons, its edge and move drags, and the ways it returns. The
 * photo is served through a test content Uri with pixels coloured by position, so the colour of a
 * crop's corner tells where the crop lies. Finishing with done leaves the crop in CutActivity's
 * static croppedBitmap with RESULT_OK, while back, the back key and having nothing to crop end
 * with RESULT_CANCELED.
 */
package com.ixdalio.imageblur.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {

    /** Drags in the crop view from one point of the bitmap to another. */
    static void drag(CutActivity cut, float fromX, float fromY, float toX, float toY) {
        float[] points = {fromX, fromY, toX, toY};
        // mapPoints turns bitmap coordinates into view coordinates in place, so the drags hit the
        // same bitmap points however the view scales the photo.
        cut.cropView.getImageMatrix().mapPoints(points);
        cut.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        cut.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        cut.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, points[2], points[3], 0));
    }

    @Test
    public void ratioButtonsAndDragsShapeTheCropOfThePhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("key_uri", TestImages.serve("cut", TestImages.positions(300, 300), 0)).putExtra("from", false);
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // Drains the main looper so that work the activity posted while loading the photo has run.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup buttons = (ViewGroup) cut.findViewById(R.id.square).getParent();
        // Child 0 is skipped, and every other child must be a button labelled width:height, or the
        // split and parse fail.
        assertEquals(17, buttons.getChildCount());
        for (int i = 1; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            String[] ratio = button.getText().toString().split(":");
            button.performClick();
            Bitmap crop = cut.cropView.getCroppedImage();
            float expected = Float.parseFloat(ratio[0]) / Float.parseFloat(ratio[1]);
            // The 0.02 tolerance allows for crop sides rounded to whole pixels.
            assertEquals(button.getText().toString(), expected, (float) crop.getWidth() / crop.getHeight(), 0.02f);
        }

        // 16:9 is the middle 300 by 169 of the photo: its top left pixel is the photo's (0, 66).
        cut.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertEquals(300, CutActivity.croppedBitmap.getWidth());
        assertEquals(169, CutActivity.croppedBitmap.getHeight());
        // 169 is 300 × 9 / 16 = 168.75 rounded up, and 66 is (300 − 169) / 2 = 65.5 rounded, so
        // pixel (10, 10) has red 10 and green 66 + 10 = 76.
        assertEquals(Color.rgb(10, 76, 128), CutActivity.croppedBitmap.getPixel(10, 10));

        // A fixed ratio holds while an edge is dragged; free lets the edge go alone.
        cut.findViewById(R.id.square).performClick();
        // Square on the 300 by 300 photo covers all of it, and pulling the right edge from x 300
        // to 150 shrinks the width to 150, with the ratio taking the height down too.
        drag(cut, 300, 150, 150, 150);
        assertEquals(150, cut.cropView.getCroppedImage().getWidth());
        assertEquals(150, cut.cropView.getCroppedImage().getHeight());
        cut.findViewById(R.id.cutom).performClick();
        // The assertions show the square ending at (0, 0) to (150, 150): in free mode, dragging
        // its bottom edge from y 150 to 100 leaves the width at 150.
        drag(cut, 75, 150, 75, 100);
        assertEquals(150, cut.cropView.getCroppedImage().getWidth());
        assertEquals(100, cut.cropView.getCroppedImage().getHeight());
        // A drag from the crop's centre (75, 50) moves it by (100, 50) without resizing, so its
        // top left pixel becomes the photo's (100, 50).
        drag(cut, 75, 50, 175, 100);
        assertEquals(Color.rgb(100, 50, 128), cut.cropView.getCroppedImage().getPixel(0, 0));
    }

    @Test
    public void nothingToCropAndBackCancel() {
        // The static field can still hold an earlier test's crop, so it is cleared first.
        CutActivity.croppedBitmap = null;
        CutActivity cut = Robolectric.setupActivity(CutActivity.class);
        cut.findViewById(R.id.done).performClick();
        // With no photo and no crop, done shows the pick-an-image toast and cancels.
        assertEquals(cut.getString(R.string.picUpImg), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());

        CutActivity.croppedBitmap = TestImages.positions(40, 40);
        CutActivity back = Robolectric.setupActivity(CutActivity.class);
        back.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());

        CutActivity key = Robolectric.setupActivity(CutActivity.class);
        // onKeyDown is called directly with the back key, and the screen cancels just as the back
        // button does.
        key.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(key).getResultCode());
        assertTrue(key.isFinishing());
    }
}
