/*
 * Exercises AutoActivity's blur previews, its remembered blur choice and the sharp shape cut out
 * of the blurred overlay. Each test opens the editor through open, which sets the activity up and
 * drains the main looper, and feeds it images through load, which stands in for CutActivity
 * returning a crop. Because the AsyncTask executor runs tasks inline, a load finishes rendering
 * before its looper idle returns, so the assertions can read the preview bitmaps at once.
 * EditorFlowsTest reuses open and load.
 */
package com.ixdalio.imageblur.activity;

import static com.ixdalio.imageblur.TestImages.differences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.TestImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AutoActivityTest {

    @Before
    public void renderOnTheCallingThread() {
        // Runs each AsyncTask's work on the thread that executes it, so the previews exist by the
        // time the assertions read them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static AutoActivity open() {
        AutoActivity activity = Robolectric.buildActivity(AutoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Loads an image as a crop coming back from CutActivity (request 106). */
    static void load(AutoActivity activity, Bitmap image) {
        // The crop travels in CutActivity's static field rather than in the result intent, which
        // is why the result data can be null.
        CutActivity.croppedBitmap = image;
        activity.onActivityResult(106, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap overlay(AutoActivity activity) {
        // This cast fails with ClassCastException unless the overlay's drawable is a
        // BitmapDrawable.
        return ((BitmapDrawable) activity.overlayImage.getDrawable()).getBitmap();
    }

    @Test
    public void newImageRendersFiveDistinctPreviewsOfItsSize() {
        AutoActivity activity = open();
        Bitmap image = TestImages.checker(200, 300);
        load(activity, image);

        Bitmap source = activity.sourceBitmap;
        // The 200 by 300 image arrives 220 wide, a factor of 1.1, so it is 330 high, as the shape
        // test assumes.
        assertEquals(220, source.getWidth());
        Rect all = new Rect(0, 0, source.getWidth(), source.getHeight());
        Bitmap[] previews = {activity.simpleBlurBitmap, activity.lineBlurBitmap, activity.glassBlurBitmap,
                activity.boxBlurBitmap, activity.pixelBlurBitmap};
        for (int i = 0; i < previews.length; i++) {
            assertEquals(source.getWidth(), previews[i].getWidth());
            assertEquals(source.getHeight(), previews[i].getHeight());
            // With a tolerance of 8 per channel, more than 1000 of the 72,600 pixels must differ,
            // first from the source, then from each earlier preview, so each of the 10 pairs is
            // checked once.
            assertTrue("preview " + i, differences(source, previews[i], all, 8) > 1000);
            for (int j = 0; j < i; j++) {
                assertTrue("previews " + j + " and " + i, differences(previews[j], previews[i], all, 8) > 1000);
            }
        }
        assertEquals(activity.pixelBlurBitmap, ((BitmapDrawable) activity.pixelThumb.getDrawable()).getBitmap());
        // With no choice made yet, the glass option is the selected one.
        assertTrue(activity.findViewById(R.id.imag_blur_glassrine).isSelected());
    }

    @Test
    public void chosenBlurOptionTakesTheOverlayAndComesBackOnTheNextEditor() {
        AutoActivity activity = open();
        activity.findViewById(R.id.imag_blur_pixl).performClick();

        assertTrue(activity.findViewById(R.id.imag_blur_pixl).isSelected());
        assertFalse(activity.findViewById(R.id.imag_blur_glassrine).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_pixcel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.seek_line).getVisibility());
        assertEquals(activity.pixelBlurBitmap.getPixel(0, 0), overlay(activity).getPixel(0, 0));

        ((SeekBar) activity.findViewById(R.id.seek_pixcel)).setProgress(100);
        // Progress 100 on the pixel bar gives the overlay an image alpha of 101.
        assertEquals(101, activity.overlayImage.getImageAlpha());

        // A fresh editor in the same test restores the pixel choice and its overlay, so the choice
        // outlives the activity instance.
        AutoActivity next = open();
        assertTrue(next.findViewById(R.id.imag_blur_pixl).isSelected());
        assertEquals(next.pixelBlurBitmap.getPixel(0, 0), overlay(next).getPixel(0, 0));

        next.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Sends one down, one move and one up event, 10 ms apart, in view coordinates; the single
        // move makes the gesture jump straight to its end point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    static int alpha(AutoActivity activity, int x, int y) {
        // An alpha of 0 means the overlay is transparent at that point, which is the sharp area,
        // and 255 means fully blurred.
        return Color.alpha(overlay(activity).getPixel(x, y));
    }

    @Test
    public void shapeKeepsItsAreaSharpAndFollowsDragsAndTheHandle() {
        AutoActivity activity = open();
        load(activity, TestImages.checker(200, 300));
        // 220 by 330 with a circle of radius 110 in the middle.
        assertEquals(0, alpha(activity, 110, 165));
        // The point (15, 165) is 95 from the centre, inside the radius, while (5, 5) lies outside
        // the circle.
        assertEquals(0, alpha(activity, 15, 165));
        assertEquals(255, alpha(activity, 5, 5));

        // Dragging from the centre 40 to the right moves the circle to (150, 165): (15, 165) is
        // now 135 away and blurred, and (215, 165) only 65 away and sharp.
        drag(activity.circleDrawView, 110, 165, 150, 165);
        assertEquals(255, alpha(activity, 15, 165));
        assertEquals(0, alpha(activity, 215, 165));

        // This drag starts on the circle's right edge (150 + 110 = 260) and ends at 200, shrinking
        // the radius to about 50: (150, 130) is 35 from the centre and (150, 100) is 65 from it.
        drag(activity.circleDrawView, 260, 165, 200, 165);
        assertEquals(0, alpha(activity, 150, 130));
        assertEquals(255, alpha(activity, 150, 100));

        // The linear mode swaps the circle for a band across the full width: it is sharp at x 2
        // and x 218 out of 220 and at y 60, but blurred at y 40, which is 125 above the centre.
        activity.findViewById(R.id.tvLinear).performClick();
        assertEquals(View.VISIBLE, activity.rectDrawView.getVisibility());
        assertEquals(View.GONE, activity.circleDrawView.getVisibility());
        assertEquals(0, alpha(activity, 2, 165));
        assertEquals(0, alpha(activity, 218, 60));
        assertEquals(255, alpha(activity, 110, 40));
        // Dragging the band up by 40 centres it at 125, so y 40 falls inside and y 260, now 135
        // below, falls outside.
        drag(activity.rectDrawView, 110, 165, 110, 125);
        assertEquals(0, alpha(activity, 110, 40));
        assertEquals(255, alpha(activity, 110, 260));
    }
}
