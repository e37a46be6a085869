/*
 * Boots the app the way the launcher would and saves a picture of its first screen. main runs the
 * single start test through JUnitCore and turns its outcome into the process exit code. start asks
 * the package manager for the launch intent that Robolectric builds from the manifest, and
 * resolves that intent's component to an Activity class. It drives the activity through setup,
 * then measures, lays out and draws the window's decor view at the display size into a bitmap that
 * it writes as a PNG.
 */
package com.ixdalio.imageblur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, in Robolectric: App from the manifest, then the launcher
 * activity, whose screen it writes to target/start.png. A runner, not a test (README: start).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // The exit status is 0 when the test passed and 1 when it failed.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException when the launcher component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out at exactly the display size gives the view a size and positions
        // to draw at.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, and the target folder must already
        // exist or FileOutputStream throws.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(context.getApplicationInfo().className + " started " + launcher.getSimpleName() + "; screen: " + file);
    }
}
