/*
 * Base activity shared by the app's screens, doing the same setup on every start and resume.
 * onCreate and onResume both hand the instance to AppContext. onCreate also hides the action bar
 * and, on newer systems, makes the status bar fully transparent through reflection. Between
 * onResume and onPause a connectivity receiver is registered and shows a toast whenever the active
 * network is lost. Two permission checks, for storage and camera, request access with codes 1 and
 * 2. When a refusal comes back, onRequestPermissionsResult may show a settings prompt and tracks
 * it in isPermissionDialogShowing.
 */
package com.yl.sdk.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.yl.sdk.R;
import com.yl.utils.AppContext;
import com.yl.utils.LogUtil;

import java.lang.reflect.Field;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    // BasePermissionActivity requests with its own code 3, so its results enter neither branch
    // here.
    private final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;            //存储权限
    private final int REQUEST_CODE_CAMERA = 2;             //相机权限

    // Becomes true right after a settings prompt is shown. It goes back to false when the prompt's
    // button is pressed or when a new check starts, so subclasses can tell whether a prompt is up.
    protected boolean isPermissionDialogShowing = false;
    protected boolean mIsDataReturned = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume repeats this call, so AppContext is handed whichever activity was most recently
        // created or resumed.
        AppContext.setCurrentActivity(this);

        // Under a theme without an action bar, getSupportActionBar returns null, hence the null
        // check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // From API 24 on, this reflectively sets a hidden DecorView colour field to transparent on
        // this window. Any failure, such as the class or field being absent on a given system
        // build, is only printed, so the activity still starts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                Class windowDecorClass = Class.forName("com.android.internal.policy.DecorView");
                Field statusBarColorField = windowDecorClass.getDeclaredField("mSemiTransparentStatusBarColor");
                statusBarColorField.setAccessible(true);
                statusBarColorField.setInt(this.getWindow().getDecorView(), android.graphics.Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Both are rebuilt on every onResume and released in onPause, so one receiver is registered
    // for each resumed period.
    private NetworkChangeReceiver networkChangeReceiver;
    private IntentFilter intentFilter;

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.setCurrentActivity(this);

        // The connectivity broadcast is sticky, so registering can deliver the last state at once.
        // While offline, the toast can therefore appear on every resume.
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        this.networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(this.networkChangeReceiver, this.intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(this.networkChangeReceiver);
    }

    // Inner receiver that rechecks the active network on each connectivity broadcast. It shows a
    // short toast only when no network is connected, and does nothing when the connection comes
    // back.
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetConnected = BaseActivity.isNetworkAvailable(context);
            if (!isNetConnected) {
                Toast.makeText(context, com.yl.net.R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Returns true only when the connectivity service exists, reports an active network, and that
    // network is both connected and in state CONNECTED. A missing service or no active network
    // gives false.
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }


    // Clears the dialog flag, then requests storage access with code 1 only if it is not yet
    // granted. The answer arrives later in onRequestPermissionsResult. When access is already
    // granted, the method only logs and no callback follows.
    @TargetApi(Build.VERSION_CODES.M)
    public void checkWriteExternalStoragePermission() {
        isPermissionDialogShowing = false;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        } else {
            LogUtil.debug(TAG, "checkPermission: 已经授权！");
        }
    }

    // Same pattern as the storage check, using CAMERA and code 2.
    @TargetApi(Build.VERSION_CODES.M)
    public void checkCameraPermission() {
        isPermissionDialogShowing = false;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            LogUtil.debug(TAG, "checkPermission: 已经授权！");
        }
    }

    // Codes 1 and 2 each have a case, and any other code passes through the switch without effect.
    // A granted or empty result does nothing, while a refusal may open the settings prompt.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of requests that a fragment made are handed back to that fragment here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AlertDialog.Builder builder;
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                // An empty grantResults, as after an interrupted request, shows no prompt.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权，或请求被中断
                } else {
                    //授权被拒绝
                    // The prompt appears only when the system reports that a rationale should be
                    // shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Example: after a first denial, the rationale check returns true and this
                        // dialog appears. Once the user also chooses not to be asked again, the
                        // check returns false and the denial passes silently.
                        builder = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                                .setMessage("为保证" + getString(R.string.app_name) + "正常使用，请在应用权限设置中打开'存储'权限")
                                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The package URI aims the details settings screen at this
                                        // app. The flag is cleared because pressing the button
                                        // also dismisses the dialog.
                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        startActivity(intent);
                                        isPermissionDialogShowing = false;
                                    }
                                });
                        // Being non-cancelable, the dialog ignores back presses and outside taps,
                        // so the settings button is its only exit.
                        builder.setCancelable(false);
                        builder.show();
                        // Set only after show(), so the flag is true while the prompt is actually
                        // up.
                        isPermissionDialogShowing = true;
                    }
                }
                break;

            case REQUEST_CODE_CAMERA:
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权，或请求被中断
                } else {
                    //授权被拒绝
                    // Same flow as storage, for the camera permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        builder = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                                .setMessage("为保证" + getString(R.string.app_name) + "正常使用，请在应用权限设置中打开'拍照和录像'权限")
                                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        startActivity(intent);
                                        isPermissionDialogShowing = false;
                                    }
                                });
                        builder.setCancelable(false);
                        builder.show();
                        isPermissionDialogShowing = true;
                    }
                }
                break;
        }
    }
}
