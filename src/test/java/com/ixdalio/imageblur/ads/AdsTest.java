/*
 * Drives real screens through Robolectric to check the ad wrappers. A banner's placeholder appears
 * in the screen's holder and leaves when the screen is destroyed. showThenStart opens its target
 * whether or not an ad shows, and finishes the caller only when asked. Impressions are checked
 * through the log lines tagged AdEventLogger.
 */
package com.ixdalio.imageblur.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.activity.CutActivity;
import com.ixdalio.imageblur.activity.GalleryActivity;
import com.ixdalio.imageblur.activity.KeepActivity;
import com.ixdalio.imageblur.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerReachesItsHolderUntilTheScreenCloses() {
        ActivityController<CutActivity> controller = Robolectric.buildActivity(CutActivity.class).setup();
        ViewGroup holder = controller.get().findViewById(R.id.banner_holder);
        assertEquals(1, holder.getChildCount());
        // The label is "Ad · " plus the network of the unit that loaded, so this also fixes the
        // banner's network as FACEBOOK.
        assertEquals("Ad · FACEBOOK", ((TextView) holder.getChildAt(0)).getText().toString());
        // A collection runs first, so the removal checked below must still work once anything held
        // only weakly is gone.
        System.gc();
        controller.destroy();
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void showThenStartOpensTheTargetWithAndWithoutAnAd() {
        MainActivity withAd = Robolectric.setupActivity(MainActivity.class);
        new InterstitialAd(withAd, "testInt").showThenStart(GalleryActivity.class, true);
        assertEquals(GalleryActivity.class.getName(), shadowOf(withAd).getNextStartedActivity().getComponent().getClassName());
        assertTrue(withAd.isFinishing());
        // The first entry for the tag is the impression, written as placement, network and type.
        assertTrue(ShadowLog.getLogsForTag("AdEventLogger").get(0).msg.contains("testInt FACEBOOK INTERSTITIAL"));

        MainActivity withoutAd = Robolectric.setupActivity(MainActivity.class);
        new InterstitialAd(withoutAd, "noAdInt", false).showThenStart(new Intent(withoutAd, KeepActivity.class), false);
        assertEquals(KeepActivity.class.getName(), shadowOf(withoutAd).getNextStartedActivity().getComponent().getClassName());
        assertFalse(withoutAd.isFinishing());
        // There is still one entry, because the call with the ad turned off logged no impression.
        assertEquals(1, ShadowLog.getLogsForTag("AdEventLogger").size());

        new InterstitialAd(withoutAd, "").showThenStart(GalleryActivity.class, false);
        assertEquals(GalleryActivity.class.getName(), shadowOf(withoutAd).getNextStartedActivity().getComponent().getClassName());
        // A collected activity: nothing to start from, and no crash.
        InterstitialAd gone = new InterstitialAd(withoutAd, "goneInt");
        gone.activityRef.clear();
        gone.showThenStart(GalleryActivity.class, true);
        gone.showThenStart(new Intent(withoutAd, KeepActivity.class), true);
        // getNextStartedActivity takes intents off the queue, and the one from the empty placement
        // was already taken. So null shows that neither call on the cleared reference started
        // anything.
        assertNull(shadowOf(withoutAd).getNextStartedActivity());
    }
}
