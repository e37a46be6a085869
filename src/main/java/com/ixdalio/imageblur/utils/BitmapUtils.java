/*
 * Loads images from content URIs at a bounded size: a bounds-only decode measures the image, a
 * power-of-two sample size cuts the real decode, camera shots are rotated upright from EXIF, and a
 * last scale brings the result inside the target box.
 */
package com.ixdalio.imageblur.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.ixdalio.imageblur.view.DensityUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * The bitmap scaled to fit inside width by height with its aspect ratio kept; null for null.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        // The smaller ratio wins so both sides fit; 4000x3000 into 1000x1000 gives min(0.25,
        // 0.333) = 0.25, so the result is 1000x750.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Rounding can reach 0 on a very thin image, and createScaledBitmap needs at least one
        // pixel per side.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static int dpToPx(Context context, int dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /**
     * Decodes the image behind the uri, sampled and scaled down to fit inside width by height. A
     * camera shot is first turned upright by its EXIF orientation. null when it cannot be decoded.
     */
    public static Bitmap loadScaledBitmap(boolean fromCamera, Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated.
            decode(context, uri, options);
            // An unreadable or non-image source leaves the sizes at zero or below.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            // The largest power of two that still leaves at least the size to fit.
            float fit = Math.min((float) width / options.outWidth, (float) height / options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Worked case: 4000x3000 into 1000x1000 gives fit 0.25; 2*0.25 <= 1 makes 2, 4*0.25 <=
            // 1 makes 4, 8*0.25 > 1 stops, so the decode is 1000x750. When fit is 1 or more the
            // sample stays 1.
            while (options.inSampleSize * 2 * fit <= 1) {
                options.inSampleSize *= 2;
            }
            // A second stream is opened because the first was read and then closed.
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null) return null;
            if (fromCamera) {
                // Rotation runs before the size check because a 90 or 270 degree turn swaps width
                // and height.
                bitmap = rotate(bitmap, orientation(context, uri));
            }
            // Sampling lands only within a factor of two of the box, so one more scale may be
            // needed; a smaller image is never enlarged.
            if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
                bitmap = scaleToFit(bitmap, width, height);
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // Each call opens its own stream, and try-with-resources closes it.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static int orientation(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A missing tag reads as normal; flips and transposes also fall to the default, so
            // they turn out 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Zero hands back the same bitmap instead of a copy.
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the new bitmap is height by width.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
