package com.ixdalio.imageblur.utils;

import android.content.Context;
import android.content.res.Resources;

public class DeviceUtils {

    /**
     * True when the device draws an on-screen navigation bar, which takes more of the screen
     * from the image area.
     */
    public static boolean needsExtraSpace(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
