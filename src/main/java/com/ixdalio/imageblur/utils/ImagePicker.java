package com.ixdalio.imageblur.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Permission checks and the gallery and camera pickers of AutoActivity. Each check asks for what
 * is missing with the request code that AutoActivity.onRequestPermissionsResult answers.
 */
public class ImagePicker {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;

    private static ImagePicker instance;

    private Uri cameraImageUri;

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public boolean checkReadPermission(Activity activity) {
        return check(activity, 105, READ);
    }

    public boolean checkWritePermission(Activity activity) {
        return check(activity, 102, WRITE);
    }

    /** Storage at index 0 and camera at index 1 of request 104. */
    public boolean checkCameraPermission(Activity activity) {
        return check(activity, 104, WRITE, CAMERA);
    }

    private boolean check(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public void startGalleryPicker(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 101);
    }

    /** The gallery picker to start once the read permission is granted. */
    public Intent getPendingIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** Asks the camera to write its shot into a new file of this app. */
    public void openCamera(Activity activity) {
        File file = new File(activity.getFilesDir(), "camera/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 100);
    }

    public Uri getCameraImageUri() {
        return cameraImageUri;
    }
}
