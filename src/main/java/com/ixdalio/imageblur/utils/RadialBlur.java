package com.ixdalio.imageblur.utils;

import android.graphics.Bitmap;

/**
 * A zoom blur: each pixel averages the samples on its ray towards (cx, cy), each sample a further
 * strength of the way there, so the centre stays sharp and the blur grows outward.
 */
public class RadialBlur {

    private static final int SAMPLES = 10;

    public static Bitmap apply(Bitmap source, int cx, int cy, float strength) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] out = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sum = new int[4];
                for (int k = 0; k < SAMPLES; k++) {
                    int sx = Math.round(x + (cx - x) * strength * k);
                    int sy = Math.round(y + (cy - y) * strength * k);
                    int p = pixels[Math.min(height - 1, Math.max(0, sy)) * width + Math.min(width - 1, Math.max(0, sx))];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (p >>> (c * 8)) & 0xff;
                    }
                }
                out[y * width + x] = (sum[3] / SAMPLES) << 24 | (sum[2] / SAMPLES) << 16 | (sum[1] / SAMPLES) << 8 | sum[0] / SAMPLES;
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }
}
