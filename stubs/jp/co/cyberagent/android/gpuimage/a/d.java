/*
 * Stand-in for the GPU image filter library: the box blur filter, in software. Each pixel becomes
 * the average of the square of the set size around it, cut to the image.
 */
package jp.co.cyberagent.android.gpuimage.a;

public class d extends ImageFilter {

    /** The square's side in pixels, taken to the odd number at or above it. */
    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    public int[] filter(int[] pixels, int width, int height) {
        int r = Math.max(0, Math.round(blurSize) / 2);
        // Sums of each channel over the rectangle from (0, 0) to (x, y), one row and column more.
        long[][] sums = new long[4][(width + 1) * (height + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int i = (y + 1) * (width + 1) + x + 1;
                for (int c = 0; c < 4; c++) {
                    sums[c][i] = ((p >>> (c * 8)) & 0xff) + sums[c][i - 1] + sums[c][i - width - 1] - sums[c][i - width - 2];
                }
            }
        }
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            int top = Math.max(0, y - r), bottom = Math.min(height, y + r + 1);
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - r), right = Math.min(width, x + r + 1);
                long count = (long) (bottom - top) * (right - left);
                int p = 0;
                for (int c = 0; c < 4; c++) {
                    long sum = sums[c][bottom * (width + 1) + right] - sums[c][top * (width + 1) + right]
                            - sums[c][bottom * (width + 1) + left] + sums[c][top * (width + 1) + left];
                    p |= (int) (sum / count) << (c * 8);
                }
                out[y * width + x] = p;
            }
        }
        return out;
    }
}
