/*
 * Checks runtime permissions for storage, camera, fine location and phone state, and asks the
 * system for any that are missing. Each method has the same shape. On API 23 and later it reads
 * the current grant from the activity. If the permission is absent, it starts a permission request
 * with request code 1 and returns false. On lower API levels it returns true, because permissions
 * there are granted at install time.
 */
package com.sydalor.tiygaMyTeleDiary.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionUtils {


    public static boolean isStoragePermissionGranted(Activity activity) {
        // API 23 is the first level with runtime permissions, and checkSelfPermission only exists
        // from that level, so this branch also guards that call.
        if (Build.VERSION.SDK_INT >= 23) {
            // Either write or read access counts as granted here, while the request below asks for
            // both permissions in one dialog.
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED || (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {

                Log.v("tag","Permission is granted");
                return true;
            } else {
                Log.v("tag","Permission is revoked");
                // The request is asynchronous: the dialog appears after this method returns. So
                // false means the answer is not known yet, and the user's choice arrives later in
                // the activity's onRequestPermissionsResult callback.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Log.v("tag","Permission is granted");
            return true;
        }
    }
    public static boolean isCameraPermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("tag","Permission is granted");
                return true;
            } else {

                Log.v("tag","Permission is revoked");
                // Request code 1 is shared by every check in this class, so a result handler must
                // look at the returned permissions array to tell which request was answered.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("tag","Permission is granted");
            return true;
        }
    }

    public static boolean isLocationPermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("tag","Permission is granted");
                return true;
            } else {

                Log.v("tag","Permission is revoked");
                // As with camera, false only means a dialog was requested; the caller must try
                // again after the user responds.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("tag","Permission is granted");
            return true;
        }
    }


    public static boolean isPhoneStatePermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("tag","Permission is granted");
                return true;
            } else {

                Log.v("tag","Permission is revoked");
                // Same pattern and request code as the other checks; the result arrives later
                // through the activity's permission callback.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("tag","Permission is granted");
            return true;
        }
    }

}
