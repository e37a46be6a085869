package com.ixdalio.imageblur.view;

import android.content.Context;

public class DensityUtils {

    /** dp in pixels for the display. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
