/*
 * Stand-in for the GPU image filter library: the filter type that q, d and aa share, worked in
 * software on ARGB pixels.
 */
package jp.co.cyberagent.android.gpuimage.a;

public abstract class ImageFilter {

    /** The filtered pixels of a width by height image, as a new array. */
    public abstract int[] filter(int[] pixels, int width, int height);
}
