package com.ixdalio.imageblur.utils;

import jp.co.cyberagent.android.gpuimage.a.ImageFilter;
import jp.co.cyberagent.android.gpuimage.a.aa;
import jp.co.cyberagent.android.gpuimage.a.d;
import jp.co.cyberagent.android.gpuimage.a.q;

public class FilterUtils {

    /**
     * Maps a percentage onto the filter's own setting: for the glass sphere its radius, 0 to the
     * whole shorter side; for the box blur its size, 0 to 10 pixels; for pixelation its block, 1 to
     * 100 pixels. Percentages above 100 go on past the end.
     */
    public static class FilterIntensityAdjuster {

        private final ImageFilter filter;

        public FilterIntensityAdjuster(ImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percent) {
            if (filter instanceof q) {
                ((q) filter).setRadius(range(percent, 0.0f, 1.0f));
            } else if (filter instanceof d) {
                ((d) filter).setBlurSize(range(percent, 0.0f, 10.0f));
            } else if (filter instanceof aa) {
                ((aa) filter).setPixel(range(percent, 1.0f, 100.0f));
            }
        }

        private float range(int percent, float start, float end) {
            return (end - start) * percent / 100.0f + start;
        }
    }
}
