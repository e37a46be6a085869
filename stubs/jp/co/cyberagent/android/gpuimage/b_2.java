/*
 * Stand-in for the GPU image filter library under its shrunk names. The library renders through
 * OpenGL ES, which does not run here, so this one applies its filters in software, on the
 * bitmap's pixels.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.a.ImageFilter;

public class b_2 {

    private ImageFilter filter;

    public b_2(Context context) {
    }

    /** Sets the filter that the render applies. */
    public void a(ImageFilter filter) {
        this.filter = filter;
    }

    /** The library asks its GL thread for a render here; in software a(Bitmap) does the work. */
    public void a() {
    }

    /** A new bitmap of the same size with the filter applied; the source stays as it was. */
    public Bitmap a(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (filter != null) {
            pixels = filter.filter(pixels, width, height);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
