/*
 * Checks under Robolectric that application startup leaves App as the application and the ad
 * manager initialized, then that MainActivity inflates its home buttons with their string
 * resources.
 */
package com.ixdalio.imageblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.ads.mediation.AdManager;
import com.ixdalio.imageblur.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsWithAdsAndShowsTheHomeControls() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Robolectric creates the application before the test body runs, so this reads the state
        // that startup left behind.
        assertTrue(AdManager.isInitialized());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Button start = main.findViewById(R.id.start);
        Button gallery = main.findViewById(R.id.gallery);
        // Only the start button's visibility is checked; the gallery button is checked by its text
        // alone.
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(main.getString(R.string.start), start.getText().toString());
        assertEquals(main.getString(R.string.gallery), gallery.getText().toString());
    }
}
