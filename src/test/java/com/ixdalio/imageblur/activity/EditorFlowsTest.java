/*
 * Drives AutoActivity's add, crop, permission and save paths through Robolectric's recording
 * shadows instead of real screens. Started activities, permission requests, dialogs and toasts are
 * read back from the shadows and answered by hand. Request codes tie the steps together: 101 opens
 * the document picker, 100 the camera and 106 the crop screen. Code 105 asks for reading, 104 for
 * writing plus the camera, and 102 for writing to save. A crop reaches the editor through
 * CutActivity's static field, and saved JPEGs land in the Image Blur folder of external storage,
 * which savedFiles lists.
 */
package com.ixdalio.imageblur.activity;

import static com.ixdalio.imageblur.TestImages.differences;
import static com.ixdalio.imageblur.activity.AutoActivityTest.load;
import static com.ixdalio.imageblur.activity.AutoActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.ixdalio.imageblur.R;
import com.ixdalio.imageblur.TestImages;
import com.ixdalio.imageblur.utils.ImagePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** Adding a photo, the permission answers and saving, through AutoActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditorFlowsTest {

    /**
     * The permission names are kept as plain strings. REQUEST is the action of the intent Android
     * starts for a runtime permission request, which Robolectric records as a started activity.
     */
    static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static final String CAMERA = "android.permission.CAMERA";
    static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Before
    public void renderOnTheCallingThread() throws Exception {
        // As in AutoActivityTest, AsyncTask work runs inline so that renders finish before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots across tests, and each test has other folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is a static map reached by reflection, and clearing it makes FileProvider
        // rebuild its roots from the current test's storage folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void press(AlertDialog dialog, int button) {
        // Clicks the dialog button, then drains the main looper so that work posted by the
        // button's handler has run before the caller checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File[] savedFiles() {
        // The lengths asserted on this result assume the folder exists by then, since listFiles
        // returns null for a missing folder.
        return new File(Environment.getExternalStorageDirectory(), "Image Blur").listFiles();
    }

    @Test
    public void saveAsksThenWritesTheFramedImageAndOpensIt() {
        // With the write permission granted up front, saving goes straight to the confirmation
        // question.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        AutoActivity activity = open();
        load(activity, TestImages.checker(200, 300));
        // Choosing the box blur makes boxBlurBitmap the expected look of the blurred part of the
        // saved image.
        activity.findViewById(R.id.imag_blur_box).performClick();

        activity.findViewById(R.id.save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.save_question), shadowOf(dialog).getMessage());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Declining the question writes nothing.
        assertEquals(0, savedFiles().length);

        activity.findViewById(R.id.save).performClick();
        // Accepting writes exactly one file, opens KeepActivity on its path, finishes the editor
        // and shows the success toast.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        Intent keep = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeepActivity.class.getName(), keep.getComponent().getClassName());
        assertEquals(saved[0].getPath(), keep.getStringExtra("imageSaveLocation"));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());

        // The circle (radius 110 in the middle of 220 by 330) is the original, the corner the box blur.
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(220, jpeg.getWidth());
        assertEquals(330, jpeg.getHeight());
        // The inside rectangle lies within the circle, since its farthest corner (40, 95) is about
        // 99 from (110, 165). The far point of the corner square, (30, 30), is about 157 away, so
        // that whole square is outside.
        Rect inside = new Rect(40, 95, 180, 235), corner = new Rect(0, 0, 30, 30);
        // JPEG and the 4444 frame blur the squares' edges, so a part of the pixels may differ.
        int area = inside.width() * inside.height();
        // The area is 140 × 140 = 19,600, so fewer than 3,920 pixels may stray from the source and
        // more than 9,800 must differ from the box blur. The 900-pixel corner allows fewer than
        // 180 and needs more than 450.
        assertTrue(differences(jpeg, activity.sourceBitmap, inside, 40) < area / 5);
        assertTrue(differences(jpeg, activity.boxBlurBitmap, inside, 40) > area / 2);
        assertTrue(differences(jpeg, activity.boxBlurBitmap, corner, 40) < 900 / 5);
        assertTrue(differences(jpeg, activity.sourceBitmap, corner, 40) > 900 / 2);
    }

    @Test
    public void pickedPhotoIsCroppedAndLoadedIntoTheEditor() throws Exception {
        // All three permissions are granted, so no request interrupts the picker or the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, WRITE, CAMERA);
        AutoActivity activity = open();
        Uri uri = TestImages.serve("picked", TestImages.positions(300, 200), 0);

        activity.findViewById(R.id.add).performClick();
        // Item 0 of the add dialog is the document picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

        // Returning the picked Uri starts the crop screen for request 106, with that Uri and with
        // from set to false.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(106, crop.requestCode);
        assertEquals(uri, crop.intent.getParcelableExtra("key_uri"));
        assertFalse(crop.intent.getBooleanExtra("from", true));

        // The crop screen runs for real on the same intent, and square on a 300 by 200 photo keeps
        // the middle 200 by 200, starting at x 50.
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, crop.intent).setup().get();
        cut.findViewById(R.id.square).performClick();
        cut.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        // The crop comes back in the static field, so the result carries no data.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The middle 200 by 200 of the photo, scaled to the editor's width.
        assertEquals(activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
        // 0xff320080 is red 50, green 0 and blue 128, the photo's (50, 0); the tolerance of 8
        // absorbs the scaling to the editor's width.
        assertTrue(TestImages.near(0xff320080, activity.sourceBitmap.getPixel(0, 0), 8));
        assertEquals(activity.sourceBitmap.getWidth(), activity.pixelBlurBitmap.getWidth());

        activity.findViewById(R.id.add).performClick();
        // Item 1 is the camera, under request 100. It captures into the Uri that ImagePicker
        // holds, and that Uri then feeds the crop with from set to true.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = ImagePicker.getInstance().getCameraImageUri();
        assertEquals(shot, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(shot, crop.intent.getParcelableExtra("key_uri"));
        assertTrue(crop.intent.getBooleanExtra("from", false));

        activity.findViewById(R.id.add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 closes the dialog.
        shadowOf(dialog).clickOnItem(2);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionRequestsAndTheirAnswers() {
        // No permission is granted here, and a rationale of true marks each permission as one the
        // user can still be asked for.
        AutoActivity activity = open();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        activity.findViewById(R.id.add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Picking without read access requests it under 105, which Robolectric shows as a started
        // permission activity, and the grant (0) then opens the picker.
        assertEquals(105, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(REQUEST, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        activity.onRequestPermissionsResult(105, new String[]{READ}, new int[]{0});
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.findViewById(R.id.add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The camera needs write and camera access, requested under 104. No activity is started
        // for result while that request is pending, and granting both opens the camera.
        assertEquals(104, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.onRequestPermissionsResult(104, new String[]{WRITE, CAMERA}, new int[]{0, 0});
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Denials that can still be asked again pass quietly.
        AlertDialog addDialog = ShadowAlertDialog.getLatestAlertDialog();
        // -1 is a denial. While a rationale is still allowed, neither answer opens a new dialog,
        // so the add dialog stays the latest.
        activity.onRequestPermissionsResult(105, new String[]{READ}, new int[]{-1});
        activity.onRequestPermissionsResult(104, new String[]{WRITE, CAMERA}, new int[]{0, -1});
        assertEquals(addDialog, ShadowAlertDialog.getLatestAlertDialog());

        // Denials for good show the settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, false);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        // A denied write under 102 shows the storage message, and a denied camera under 104 shows
        // the camera message.
        activity.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{-1});
        assertEquals(activity.getString(R.string.external_storage_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        activity.onRequestPermissionsResult(104, new String[]{WRITE, CAMERA}, new int[]{0, -1});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.camera_permission), shadowOf(settings).getMessage());
        // Accepting opens the app's details page in system settings, addressed by a package Uri.
        press(settings, AlertDialog.BUTTON_POSITIVE);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.ixdalio.imageblur", page.getDataString());

        // Saving without the write permission asks for it; the grant saves.
        activity.findViewById(R.id.save).performClick();
        // Without write access, accepting the save question requests it under 102, and nothing is
        // written until the grant arrives.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, savedFiles().length);
        activity.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{0});
        assertEquals(1, savedFiles().length);
    }
}
