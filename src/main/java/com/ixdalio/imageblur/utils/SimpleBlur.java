package com.ixdalio.imageblur.utils;

import android.graphics.Bitmap;

/**
 * A Gaussian-like blur: three box blurs in a row, across and down, worked on a copy of the
 * bitmap scaled by the given factor and scaled back to the source's size.
 */
public class SimpleBlur {

    public static Bitmap apply(Bitmap source, float scale, int radius) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap work = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        work.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three passes of a third of the radius reach about as far as the radius.
        int passRadius = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            blurLines(pixels, buffer, height, width, 1, width, passRadius);
            blurLines(buffer, pixels, width, height, width, 1, passRadius);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * Averages each of the lines over 2 * radius + 1 pixels, the edge pixel standing in for those
     * beyond the ends. step is the distance between two pixels of a line, lineStep between the
     * starts of two lines.
     */
    private static void blurLines(int[] in, int[] out, int lines, int length, int step, int lineStep, int radius) {
        int span = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[start + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (sum[3] / span) << 24 | (sum[2] / span) << 16 | (sum[1] / span) << 8 | sum[0] / span;
                add(sum, in[start + clamp(i - radius, length) * step], -1);
                add(sum, in[start + clamp(i + radius + 1, length) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * ((pixel >>> (c * 8)) & 0xff);
        }
    }

    private static int clamp(int i, int length) {
        return Math.min(length - 1, Math.max(0, i));
    }
}
