/*
 * Adds a multi-permission request on top of BaseActivity. requestPermissionsIfNeeded drops
 * permissions that are already granted, then either calls onPermissionsGranted at once or requests
 * the rest with code 3. The result callback calls the same hook only when every returned
 * permission was granted, and subclasses override that empty hook to continue their work.
 */
package com.yl.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
@SuppressLint("Registered")
public class BasePermissionActivity extends BaseActivity {
    private final int REQUEST_CODE_PERMISSIONS = 3;            //多个权限

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calling super first keeps BaseActivity's storage and camera handling, and the fragment
        // dispatch it carries, intact.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this class's own request counts. Stops at the first refused entry; an empty result,
        // as after an interrupted request, counts as not granted.
        boolean allGranted = requestCode == REQUEST_CODE_PERMISSIONS && grantResults.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                allGranted = false;
                break;
            }
        }

        if(allGranted){
            onPermissionsGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestPermissionsIfNeeded(String... permissions) {
        // Example: asked for CAMERA and storage with only CAMERA already granted, the list holds
        // just storage and the request goes out for it alone. If both are granted, the list is
        // empty and the hook runs immediately.
        List<String> permissionList = new ArrayList<>();

        for (String permission : permissions) {
            boolean isPermissionGranted = ActivityCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;

            if (!isPermissionGranted) {
                permissionList.add(permission);
            }
        }

        if (permissionList.size() == 0) {
            onPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Empty hook for subclasses. It is not called when any permission is refused.
     */
    protected void onPermissionsGranted() {
    }
}
