/*
 * Fragment-side copy of the storage and camera checks. Each check clears the dialog flag and, if
 * the permission is missing, requests it through the fragment with code 1 or 2. The result
 * callback then shows a settings prompt when the system reports that a rationale is due. The
 * fragment also keeps the application context taken in onAttach and a few flags that subclasses
 * can read, one of which has a public setter.
 */
package com.yl.sdk.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.yl.sdk.R;
import com.yl.utils.LogUtil;

/**
 * 权限工具类
 */

@SuppressWarnings("WeakerAccess")
public class PermissionFragment extends Fragment {
    /**
     * These are final ints with constant initialisers, so they count as constant expressions and
     * can serve as the switch case labels below.
     */
    private final int storageRequestCode = 1;            //存储权限
    private final int cameraRequestCode = 2;             //相机权限

    /**
     * Taken in onAttach from the application context, which outlives the host activity.
     */
    private Context appContext;

    /**
     * Becomes true right after a settings prompt is shown. It goes back to false when the prompt's
     * button is pressed or when a new check starts.
     */
    protected boolean isDialogShowing = false;
    /**
     * Both flags start true, and of the two only networkAvailable has a setter.
     */
    protected boolean checkEnabled = true;
    protected boolean networkAvailable = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * getContext returns null while the fragment is detached, so this check needs the fragment to
     * be attached.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkWriteStoragePermission() {
        isDialogShowing = false;
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request goes through the host activity, which hands the result back to this
            // fragment with code 1.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        } else {
            LogUtil.debug("BaseFragment", "checkPermission: 已经授权！");
        }
    }

    /**
     * Camera counterpart of the storage check, using code 2.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkCameraPermission() {
        isDialogShowing = false;
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
        } else {
            LogUtil.debug("BaseFragment", "checkPermission: 已经授权！");
        }
    }

    /**
     * Handles codes 1 and 2 the same way BaseActivity does, but uses getActivity for the rationale
     * check and getContext for the dialog. The fragment must therefore still be attached when the
     * result arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AlertDialog.Builder builder;
        switch (requestCode) {
            case storageRequestCode:
                // An empty grantResults, as after an interrupted request, shows no prompt.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权，或请求被中断
                } else {
                    //授权被拒绝
                    // The prompt appears only when the system reports that a rationale should be
                    // shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Example: after a first denial, the rationale check returns true and this
                        // prompt appears. Once the user also chooses not to be asked again, it
                        // returns false and the denial passes silently.
                        builder = new AlertDialog.Builder(getContext()).setTitle(getString(R.string.app_name))
                                .setMessage("为保证" + getString(R.string.app_name) + "正常使用，请在应用权限设置中打开'存储'权限")
                                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Builds a package URI for this app's details settings
                                        // screen. The flag is reset because pressing the button
                                        // also closes the dialog.
                                        Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        startActivity(intent);
                                        isDialogShowing = false;
                                    }
                                });
                        // Non-cancelable, so the settings button is the only way to close the
                        // prompt.
                        builder.setCancelable(false);
                        builder.show();
                        // Set only after show(), so the flag is true while the prompt is actually
                        // up.
                        isDialogShowing = true;
                    }
                }
                break;

            case cameraRequestCode:
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权，或请求被中断
                } else {
                    //授权被拒绝
                    // Same flow as storage, for the camera permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        builder = new AlertDialog.Builder(getContext()).setTitle(getString(R.string.app_name))
                                .setMessage("为保证" + getString(R.string.app_name) + "正常使用，请在应用权限设置中打开'拍照和录像'权限")
                                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        startActivity(intent);
                                        isDialogShowing = false;
                                    }
                                });
                        builder.setCancelable(false);
                        builder.show();
                        isDialogShowing = true;
                    }
                }
                break;
        }
    }

    /**
     * Stores the value for subclasses to read. The flag starts true until this is called.
     */
    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }
}
