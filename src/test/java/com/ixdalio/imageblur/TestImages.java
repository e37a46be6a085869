package com.ixdalio.imageblur;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Images for the tests, and a wait for work that ends on the main looper. */
public class TestImages {

    /** Black and white squares of 10 pixels, on a red to green gradient in the white ones. */
    public static Bitmap checker(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean white = (x / 10 + y / 10) % 2 == 0;
                bitmap.setPixel(x, y, white ? Color.rgb(255 * x / width, 255 * y / height, 255) : Color.BLACK);
            }
        }
        return bitmap;
    }

    /** Red across and green down, both from 0, so a pixel tells where it came from. */
    public static Bitmap positions(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, 128));
            }
        }
        return bitmap;
    }

    /** How many pixels of the area differ by more than the tolerance in any channel. */
    public static int differences(Bitmap a, Bitmap b, Rect area, int tolerance) {
        int count = 0;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                if (!near(a.getPixel(x, y), b.getPixel(x, y), tolerance)) count++;
            }
        }
        return count;
    }

    /** A content Uri that serves the bitmap as a PNG, or a JPEG with the given EXIF orientation. */
    public static Uri serve(String name, Bitmap bitmap, int orientation) throws IOException {
        File file = File.createTempFile(name, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(orientation == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        Uri uri = Uri.parse("content://test.images/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    public static boolean near(int p, int q, int tolerance) {
        return Math.abs(Color.red(p) - Color.red(q)) <= tolerance && Math.abs(Color.green(p) - Color.green(q)) <= tolerance
                && Math.abs(Color.blue(p) - Color.blue(q)) <= tolerance;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
