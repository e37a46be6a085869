/*
 * Checks the image helpers against known pixels: the radial blur, the box, pixelation and glass
 * filters rendered by percentage, and scaled bitmap loading with and without camera orientation.
 * TestImages provides the test pictures and the pixel-difference counts.
 */
package com.ixdalio.imageblur.utils;

import static com.ixdalio.imageblur.TestImages.differences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import com.ixdalio.imageblur.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.a.ImageFilter;
import jp.co.cyberagent.android.gpuimage.a.aa;
import jp.co.cyberagent.android.gpuimage.a.d;
import jp.co.cyberagent.android.gpuimage.a.q;
import jp.co.cyberagent.android.gpuimage.b_2;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /** Renders as AutoActivity does: the filter set at the percentage. */
    static Bitmap render(ImageFilter filter, int percent, Bitmap source) {
        b_2 renderer = new b_2(RuntimeEnvironment.getApplication());
        renderer.a(filter);
        new FilterUtils.FilterIntensityAdjuster(filter).adjust(percent);
        // The adjuster changes the filter object itself, so it must run before a(source), which
        // reads the filter's settings as it draws.
        renderer.a();
        return renderer.a(source);
    }

    @Test
    public void radialBlurIsSharpAtItsCentreAndBlurredOutward() {
        Bitmap source = TestImages.checker(200, 200);
        Bitmap blurred = RadialBlur.apply(source, 100, 100, 0.02f);
        // The 10 by 10 square at the centre must match within 8, while the 20 by 20 corner of 400
        // pixels must show over 200 differences.
        assertEquals(0, differences(source, blurred, new Rect(95, 95, 105, 105), 8));
        assertTrue(differences(source, blurred, new Rect(0, 0, 20, 20), 8) > 200);
    }

    @Test
    public void boxAndPixelFiltersWorkAtTheirSetSizes() {
        // Box at 30 percent: a 3 by 3 square, so one white dot spreads one pixel as a ninth.
        Bitmap dot = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        dot.setPixel(3, 3, Color.WHITE);
        Bitmap box = render(new d(), 30, dot);
        // 255 / 9 is 28 by integer division, the same truncation the filter applies. The window at
        // (1, 3) spans x 0 to 2 and misses the dot.
        assertEquals(255 / 9, Color.red(box.getPixel(2, 4)));
        assertEquals(255 / 9, Color.red(box.getPixel(3, 3)));
        assertEquals(0, Color.red(box.getPixel(1, 3)));

        // Pixel at 10 percent: blocks of 11, each the average of its pixels.
        Bitmap blocks = render(new aa(), 10, TestImages.positions(30, 30));
        // The blocks start at the top left. The first spans 0 to 10 and averages 5, the next spans
        // 11 to 21 and averages 16, and the last is cut to 22 to 29, whose mean of 25.5 truncates
        // to 25.
        assertEquals(Color.rgb(5, 5, 128), blocks.getPixel(0, 0));
        assertEquals(blocks.getPixel(0, 0), blocks.getPixel(10, 10));
        assertEquals(Color.rgb(16, 5, 128), blocks.getPixel(11, 0));
        assertEquals(Color.rgb(25, 25, 128), blocks.getPixel(29, 29));
    }

    @Test
    public void glassShowsTheImageUpsideDownInsideTheBall() {
        Bitmap halves = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        for (int y = 0; y < 100; y++) {
            for (int x = 50; x < 100; x++) halves.setPixel(x, y, Color.BLUE);
        }
        Bitmap glass = render(new q(), 100, halves);
        // Inside the ball each point samples the mirror side of the centre, so the right half
        // shows red and the left half shows blue.
        assertEquals(Color.RED, glass.getPixel(80, 50));
        assertEquals(Color.BLUE, glass.getPixel(20, 50));
        // At 100 the ball reaches past the centred circle of half the shorter side: a corner turns.
        assertEquals(Color.RED, glass.getPixel(98, 2));
    }

    @Test
    public void loadScaledBitmapFitsAndTurnsCameraShotsUpright() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap fitted = BitmapUtils.loadScaledBitmap(false, context, TestImages.serve("wide", TestImages.positions(400, 200), 0), 100, 100);
        assertEquals(100, fitted.getWidth());
        // A 400 by 200 picture fitted into 100 by 100 keeps its 2 to 1 shape, so the width limits
        // it to 100 by 50.
        assertEquals(50, fitted.getHeight());
        assertNotEquals(fitted.getPixel(0, 0), fitted.getPixel(99, 0));

        Uri shot = TestImages.serve("shot", TestImages.positions(400, 200), ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap upright = BitmapUtils.loadScaledBitmap(true, context, shot, 100, 100);
        // The flag applies the quarter turn and swaps the sides; without the flag the picture
        // stays wide.
        assertEquals(50, upright.getWidth());
        assertEquals(100, upright.getHeight());
        assertEquals(100, BitmapUtils.loadScaledBitmap(false, context, shot, 100, 100).getWidth());

        // A URI that serves nothing gives null.
        assertNull(BitmapUtils.loadScaledBitmap(false, context, Uri.parse("content://test.images/none"), 100, 100));
    }
}
