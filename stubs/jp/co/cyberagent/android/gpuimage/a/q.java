/*
 * Stand-in for the GPU image filter library: the glass sphere filter, in software. A glass ball
 * in the middle of the image shows what lies behind it turned upside down; outside the ball the
 * image stays as it is.
 */
package jp.co.cyberagent.android.gpuimage.a;

public class q extends ImageFilter {

    /** The ball's radius as a part of the image's shorter side. */
    private float radius = 0.25f;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public int[] filter(int[] pixels, int width, int height) {
        int[] out = pixels.clone();
        float cx = width / 2f, cy = height / 2f;
        float r = radius * Math.min(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / r;
                if (d >= 1) continue;
                // Turned through the centre, and bent most near the rim, where the glass is most
                // oblique: half size in the middle, full size at the rim.
                float scale = 1f - 0.5f * (float) Math.sqrt(1 - d * d);
                int sx = Math.min(width - 1, Math.max(0, (int) (cx - dx * scale)));
                int sy = Math.min(height - 1, Math.max(0, (int) (cy - dy * scale)));
                out[y * width + x] = pixels[sy * width + sx];
            }
        }
        return out;
    }
}
