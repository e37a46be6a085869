/*
 * Stand-in for the GPU image filter library: the pixelation filter, in software. The image is cut
 * into squares of the set size from its top left corner, and each square takes its average colour.
 */
package jp.co.cyberagent.android.gpuimage.a;

import java.util.Arrays;

public class aa extends ImageFilter {

    private float pixel = 1f;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }

    @Override
    public int[] filter(int[] pixels, int width, int height) {
        int size = Math.max(1, Math.round(pixel));
        int[] out = new int[width * height];
        for (int top = 0; top < height; top += size) {
            for (int left = 0; left < width; left += size) {
                int bottom = Math.min(height, top + size), right = Math.min(width, left + size);
                long[] sum = new long[4];
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        for (int c = 0; c < 4; c++) {
                            sum[c] += (pixels[y * width + x] >>> (c * 8)) & 0xff;
                        }
                    }
                }
                int count = (bottom - top) * (right - left), p = 0;
                for (int c = 0; c < 4; c++) {
                    p |= (int) (sum[c] / count) << (c * 8);
                }
                for (int y = top; y < bottom; y++) {
                    Arrays.fill(out, y * width + left, y * width + right, p);
                }
            }
        }
        return out;
    }
}
