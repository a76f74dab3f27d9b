/*
 * Calls onStoragePermissionGranted only while write access to external storage is held, checking
 * on every onResume. If access is missing, it is requested once per instance. A refusal shows a
 * yes/no dialog: the positive button opens the app's settings page and finishes, and the negative
 * button just finishes. Before Android M no check is made, since permissions are then granted at
 * install.
 */
package com.britevio.nabco.netsystem.handylibrary;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Calls onStoragePermissionGranted() only after write access to external storage is confirmed. If
 * the user refuses, the activity finishes or opens the app's settings.
 */
public abstract class StoragePermissionActivity extends BaseActivity{

    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Keeps the prompt from being issued again on later onResume calls, such as when the activity
     * resumes after the system dialog closes.
     */
    private boolean permissionRequested = false;

    public abstract void onStoragePermissionGranted();

    private boolean needsPermission() {
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            for (String permission : storagePermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private final DialogListener permissionCallback = new DialogListener() {
        @Override
        public void onPositive() {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));

            startActivity(intent);
            finish();
        }

        @Override
        public void onNegative() {
            finish();
        }

        @Override
        public void onNeutral() {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code passed to requestPermissions in onResume.
        if (requestCode == 100) {
            boolean accepted = true;
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            // A single denied permission marks the whole request as refused.
            for (int i=0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    sb.append(permissions[i]);
                    sb.append("\n");
                    accepted = false;
                }
            }

            if (accepted == false) {
                String title = getString(R.string.permission_Err_Title);
                String msg = getString(R.string.permission_Err_Msg);
                showYesNo(permissionCallback, title, msg);
            } else {
                onStoragePermissionGranted();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            if (needsPermission()) {
                if (!permissionRequested) {
                    permissionRequested = true;
                    requestPermissions(storagePermissions, 100);
                }
            } else {
                // Runs on every resume while access is held, so subclasses receive repeated calls.
                onStoragePermissionGranted();
            }
        } else {
            onStoragePermissionGranted();
        }
    }
}
