/*
 * Runs the storage-permission flow for a ZUObbActivity, which must forward its
 * onRequestPermissionsResult and onActivityResult calls here. verifyPermission either reports the
 * permission as already granted or asks for it. A grant calls onPermissionGranted, and a refusal
 * opens this app's details page in the system settings. Returning from settings runs
 * verifyPermission again, so the user is asked again until the permission is granted.
 */
package br.com.belvizo.balboa.expansion;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the storage permission the expansion download needs and tells the activity once it is
 * granted. A refusal sends the user to the app's settings; coming back asks again.
 */
public class ZUPermissionHelper {
    private static final int PERMISSION_REQUEST = 200;
    private static final int SETTINGS_REQUEST = 201;
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final ZUObbActivity activity;

    public ZUPermissionHelper(ZUObbActivity activity) {
        this.activity = activity;
    }

    public void verifyPermission() {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            activity.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, PERMISSION_REQUEST);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of other requests the activity forwards are ignored.
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        // An empty result array, as when the request is cancelled, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.onPermissionGranted();
        } else {
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(settings, SETTINGS_REQUEST);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SETTINGS_REQUEST) {
            verifyPermission();
        }
    }
}
