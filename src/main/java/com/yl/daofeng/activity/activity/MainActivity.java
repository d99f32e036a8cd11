/*
 * Hosts a bottom navigation bar over three tab fragments, passes connectivity changes to them,
 * refreshes the stored user profile and offers app updates. onCreate builds the navigation arrays,
 * registers the network receiver, shows tab 0 and starts the version check; onStart refetches the
 * profile for the stored user code into the "userInfo" preferences. A successful version response
 * fills latestVersion and updateInfo, which the prompt, the dialog, the APK file name and the
 * download all read. The download runs on a worker thread, deletes a package whose name or
 * signatures differ from the installed app's, and then hands the file to the system installer.
 */
package com.yl.daofeng.activity.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.yl.daofeng.R;
import com.yl.home.fragment.HomeFragment;
import com.yl.mine.fragment.MineFragment;
import com.yl.net.model.UserDataModel.GetUserDataResponse;
import com.yl.net.model.UserDataModel.UserData;
import com.yl.net.model.VersionInfoModel.UpdateInfo;
import com.yl.net.model.VersionInfoModel.VersionInfoResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BasePermissionActivity;
import com.yl.sdk.callback.ButtonClickListener;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.sdk.permission.PermissionFragment;
import com.yl.utils.LogUtil;
import com.yl.work.fragment.WorkFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Parallel arrays indexed by tab position 0 to 2, filled in initNavigation; fragments entries
     * stay null until a tab is first shown or a fragment is restored.
     */
    private ImageView[] navImages;
    private PermissionFragment[] fragments;
    /**
     * -1 means no tab is shown yet; showFragment then hides every restored fragment rather than
     * just the previous one.
     */
    private int currentIndex = -1;

    /**
     * Version name from the server; compared with the installed versionName and used in the APK
     * file name.
     */
    private String latestVersion;
    /**
     * Null until a version response with code 200 carries update data; showUpdateDialog does
     * nothing while it is null.
     */
    private UpdateInfo updateInfo;

    /**
     * Starts as true, so fragments treat the network as available until a connectivity broadcast
     * reports no active network.
     */
    private boolean networkConnected = true;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LogUtil.debug("MainActivity", "statusBarHeight:" + getStatusBarHeight(getApplicationContext()));
        //设置透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initNavigation();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        requestPermissionsIfNeeded(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Goes through onClick to showFragment(0), so currentIndex is a valid index before onStart
        // indexes navImages with it.
        navImages[0].performClick();
        // Asynchronous; the dialog appears only from the response callback.
        checkAppUpdate();
    }

    /**
     * Returns null when no code is stored, which makes onStart skip the profile request.
     */
    private String getUserCode() {
        SharedPreferences sharedPref = getSharedPreferences("userInfo", MODE_PRIVATE);
        String userCode = sharedPref.getString("DFUSE_BM", null);
        LogUtil.debug("MainActivity", userCode + "用户编码");
        return userCode;
    }

    private void fetchUserData(String userCode) {
        ApiClient.getUserData(userCode, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, which lands in the
                // server-returned-null branch below.
                GetUserDataResponse userDataResponse = (GetUserDataResponse) response.body();
                if (userDataResponse != null) {
                    LogUtil.debug("MainActivity", userDataResponse.msg + "请求响应");
                    if (userDataResponse.code == 200) {
                        UserData data = userDataResponse.data;
                        if (data != null) {
                            SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("DFUSE_MC", data.DFUSE_MC);
                            // Stores the code the request was made with, not a value from the
                            // response.
                            editor.putString("DFUSE_BM", userCode);
                            editor.putString("DFUSE_TPLJ", data.DFUSE_TPLJ);
                            editor.putString("DFUSE_SJ", data.DFUSE_SJ);
                            editor.putString("DFRZ_BZ", data.DFRZ_BZ);
                            editor.putString("DFUSE_XB", data.DFUSE_XB);
                            editor.putString("DFSFCSQXBM", data.DFSFCSQXBM);
                            editor.putString("DFJG_MC", data.DFJG_MC);
                            editor.putString("DFSJ_BM", data.DFSJ_BM);
                            editor.putString("DFYQ_BM", data.DFYQ_BM);
                            editor.putString("pic1", data.pic1);
                            editor.putString("pic2", data.pic2);
                            editor.putString("DFUSE_ZJHM", data.DFUSE_ZJHM);
                            editor.putString("DFUSE_XM", data.DFUSE_XM);
                            editor.putString("DFRZ_XLTPLJ", data.DFUSE_XLTPLJ);
                            // apply writes to disk asynchronously; readers in this process see the
                            // new values at once.
                            editor.apply();
                        }
                    } else {
                        // Non-200 codes show the server's own message.
                        Toast.makeText(MainActivity.this, userDataResponse.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                    LogUtil.debug("MainActivity", "返回信息" + response.toString());
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                Toast.makeText(MainActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug("MainActivity", t.getMessage() + "失败信息");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.debug("MainActivity", "onStart");
        String userCode = getUserCode();
        // Runs on every onStart, so the stored profile is refreshed each time the screen becomes
        // visible.
        if (userCode != null) {
            fetchUserData(userCode);
        }

        // showFragment returns early when the index equals currentIndex, so this click only
        // re-selects the tab if the index changed; it needs currentIndex set by the click in
        // onCreate, as -1 would be out of range.
        navImages[currentIndex].performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("MainActivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("MainActivity", "onDestroy");
        // Pairs with the registration in onCreate.
        unregisterReceiver(networkReceiver);
    }

    /**
     * getIdentifier returns 0 when the framework dimension is not found, so the result stays 0
     * then.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Looks up fragments by the tag String.valueOf(i), the same tag showFragment uses when adding,
     * so after recreation the restored fragments are found; the lookup gives null where none
     * exists.
     */
    private void initNavigation() {
        int[] navIds = new int[]{R.id.navigation_home_image_view, R.id.navigation_work_image_view, R.id.navigation_mine_image_view};
        navImages = new ImageView[navIds.length];
        fragments = new PermissionFragment[navIds.length];
        for (int i = 0; i < navIds.length; i++) {
            navImages[i] = (ImageView) findViewById(navIds[i]);
            navImages[i].setOnClickListener(this);
            //界面重建时，沿用系统恢复的Fragment，不再另建
            fragments[i] = (PermissionFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each navigation view to its tab index; other ids are ignored.
        switch (view.getId()) {
            case R.id.navigation_home_image_view: {
                showFragment(0);
                break;
            }
            case R.id.navigation_work_image_view: {
                showFragment(1);
                break;
            }
            case R.id.navigation_mine_image_view: {
                showFragment(2);
                break;
            }
        }
    }

    /**
     * The same index is ignored, and any index at or above fragments.length is ignored. The
     * previous fragment is hidden, not removed, so its state survives. Each fragment is created
     * once and then reused, also after the screen is recreated, through its tag (the index).
     */
    private void showFragment(int index) {
        LogUtil.debug("MainActivity", "onClick:setChoiceItem");
        if (currentIndex == index) {
            return;
        }
        if (index < fragments.length) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // On a normal switch only the previous tab is deselected and hidden.
            if (currentIndex != -1) {
                navImages[currentIndex].setSelected(false);
                transaction.hide(fragments[currentIndex]);
            } else {
                //界面重建时，先隐藏恢复的Fragment，只显示要显示的那个
                for (PermissionFragment restored : fragments) {
                    if (restored != null) {
                        transaction.hide(restored);
                    }
                }
            }
            navImages[index].setSelected(true);
            // Creates the fragment for its index only when neither an earlier show nor a restore
            // supplied one.
            switch (index) {
                case 0: {
                    if (fragments[index] == null) {
                        fragments[index] = new HomeFragment();
                    }
                    break;
                }
                case 1: {
                    if (fragments[index] == null) {
                        fragments[index] = new WorkFragment();
                    }
                    break;
                }
                case 2: {
                    if (fragments[index] == null) {
                        fragments[index] = new MineFragment();
                    }
                    break;
                }
            }
            // A fragment already in the manager is only shown; a new one is added under its index
            // as tag so initNavigation can find it after recreation.
            if (fragments[index].isAdded()) {
                transaction.show(fragments[index]);
            } else {
                transaction.add(R.id.fragment_layout, fragments[index], String.valueOf(index));
            }
            // Runs the transaction synchronously and is allowed after state has been saved, so a
            // switch from onStart or a click never throws for lost state.
            transaction.commitNowAllowingStateLoss();

            // Flushes any other queued transactions so the fragment is fully attached before it is
            // told the network state.
            getSupportFragmentManager().executePendingTransactions();

            //注册Fragment完成转换Fragment后，Fragment的状态
            fragments[index].setNetworkAvailable(networkConnected);
            currentIndex = index;
            LogUtil.info("MainActivity", "show which fragment:" + currentIndex);
        }
    }

    /**
     * Only a code-200 response with update data leads to the prompt; other codes and network
     * failures are just logged.
     */
    private void checkAppUpdate() {
        ApiClient.getVersionInfo(new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                VersionInfoResponse versionInfoResponse = (VersionInfoResponse) response.body();
                if (versionInfoResponse != null) {
                    LogUtil.debug("MainActivity", (versionInfoResponse.update != null ? versionInfoResponse.update.canceltext : null) + "更新");
                    if (versionInfoResponse.code == 200) {
                        /** 更新版本 **/
                        latestVersion = versionInfoResponse.version;
                        if (versionInfoResponse.update != null) {
                            /** 更新链接等内容 **/
                            updateInfo = versionInfoResponse.update;
                            LogUtil.debug("MainActivity", "更新链接" + updateInfo.jumplink);
                            promptUpdateIfNeeded();
                        }
                    } else {
                        LogUtil.debug("MainActivity", versionInfoResponse.msg + "android");
                    }
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                LogUtil.debug("MainActivity", t.getMessage() + "错误信息");
            }
        });
    }

    /**
     * 判断是否提示更新app
     */
    private void promptUpdateIfNeeded() {
        // getVersionName gives "" when the package is not found, so installedVersion is never null
        // here.
        String installedVersion = getVersionName();
        LogUtil.debug("MainActivity", "手机当前安装的版本名称" + getVersionName());
        // Compares by string equality, not ordering: installed "1.3" with server "1.2" also shows
        // the dialog, while equal strings never do.
        if (latestVersion != null && !installedVersion.equals(latestVersion)) {
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        if (updateInfo != null) {
            // Title, body and both button labels come from the server's update data.
            DialogHelper.showConfirmUpdateDialog(this, updateInfo.title, updateInfo.content, updateInfo.canceltext, updateInfo.ensuretext, new ButtonClickListener() {
                @Override
                public void onConfirm(View v) {
                    File file;
                    try {
                        // getUpdateApkFile throws when latestVersion would place the file outside
                        // the storage directory; the user then only sees a toast.
                        file = getUpdateApkFile();
                    } catch (IOException e) {
                        Toast.makeText(MainActivity.this, "下载新版本失败", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        return;
                    }
                    LogUtil.debug("MainActivity", "App更新版本名称" + file.getPath());
                    /**检查是否有当前版本的缓存，如果是，直接安装**/
                    if (file.exists() && isApkValid(MainActivity.this, file.getPath())) {
                        /**本地已经下载App**/
                        Toast.makeText(MainActivity.this, R.string.loaded_new_apk, Toast.LENGTH_SHORT).show();
                        installApk(file);
                    } else {
                        /**从服务器下载并安装App**/
                        downloadAndInstall();
                    }
                }

                @Override
                public void onCancel(View v) {
                    /** 点击取消更新，不执行任何动作 **/
                }
            });
        }
    }

    /**
     * Parses the archive at the path, requires the installed app's package name, and requires a
     * non-empty signature set equal to the installed app's. Any exception, for example an
     * unreadable file, yields false. An archive whose signatures are a strict subset of the
     * installed ones also fails, because the sets must be equal.
     */
    public boolean isApkValid(Context context, String archiveFilePath) {
        boolean isValid = false;
        try {
            PackageManager pm = context.getPackageManager();
            LogUtil.debug("archiveFilePath", archiveFilePath);
            PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (packageInfo != null && context.getPackageName().equals(packageInfo.packageName)) {
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // Comparing as sets ignores order and duplicates among the signatures.
                isValid = packageInfo.signatures != null && packageInfo.signatures.length > 0
                        && installed.signatures != null
                        && new HashSet<>(Arrays.asList(packageInfo.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
            }
        } catch (Exception ignore) {

        }
        return isValid;

    }

    /**
     * The network and file work runs on a new thread so the main thread is not blocked; the
     * progress dialog is created and shown first on the main thread.
     */
    private void downloadAndInstall() {
        final String url = updateInfo.jumplink;
        LogUtil.debug("MainActivity", "更新链接" + url);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = downloadApk(url, progressDialog);
                    // A null file (storage not mounted) skips this check; a mismatching file is
                    // deleted so it does not remain in storage as a cached update.
                    if (file != null && !isApkValid(MainActivity.this, file.getPath())) {
                        file.delete();
                        throw new IOException("Downloaded package does not match this app");
                    }
                    installApk(file);
                    // Installer launch comes before dismissal, so the dialog stays up until the
                    // intent is sent.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    //失败时也关闭进度框，提示在主线程显示
                    progressDialog.dismiss();
                    // Toasts must be shown from the main thread, hence runOnUiThread from the
                    // worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds "DaoFengApp_v" + latestVersion + ".apk" in external storage and checks that its
     * canonical parent is the storage directory itself. For example, a latestVersion of
     * "2.0/../../x" resolves outside it and raises IOException instead of returning a file.
     */
    private File getUpdateApkFile() throws IOException {
        File dir = Environment.getExternalStorageDirectory();
        File file = new File(dir, "DaoFengApp_v" + latestVersion + ".apk");
        if (!dir.getCanonicalPath().equals(file.getCanonicalFile().getParent())) {
            throw new IOException("Invalid version name: " + latestVersion);
        }
        return file;
    }

    /**
     * ACTION_VIEW with the package-archive MIME type hands the file to the system installer;
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns null without connecting when external storage is not mounted; otherwise streams the
     * response into the APK file and reports progress in bytes.
     */
    private File downloadApk(String url, ProgressDialog progressDialog) throws Exception {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            // Applies to establishing the connection only.
            conn.setConnectTimeout(30000);/**30秒**/
            // Progress maximum and position are both byte counts, so the bar fills as bytes
            // arrive.
            progressDialog.setMax(conn.getContentLength());
            // Total size in MiB for the progress text; 5,242,880 bytes gives 5.00.
            float fileSize = conn.getContentLength() / 1024.f / 1024f;
            File file = getUpdateApkFile();
            InputStream input = conn.getInputStream();
            LogUtil.debug("MainActivity", "App更新版本名称" + file.getPath());
            try {
                // Replaces an older file of the same name so the download starts from an empty
                // file; a failure here is only printed and FileOutputStream then creates or
                // truncates the file itself.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(input);
            try {
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                // Reads 1 KiB at a time until end of stream (-1), writing exactly len bytes of
                // each chunk.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    progressDialog.setProgress(total);/**记录下载进度**/
                    float downFileSize = total / 1024.f / 1024f;
                    // After 1,572,864 bytes of a 5,242,880-byte file the text reads "1.50M/5.00M".
                    progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", downFileSize, fileSize));
                }
            } finally {
                //读写出错时也关闭文件和连接
                fos.close();
                bis.close();
                input.close();
            }
            return file;
        } else {
            return null;
        }
    }

    /**
     * Returns "" when the package info cannot be read.
     */
    public String getVersionName() {
        String version = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    /**
     * For each CONNECTIVITY_ACTION, any active network counts as connected and none as
     * disconnected; the result is stored for fragments shown later and pushed at once to every
     * fragment already created.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    networkConnected = (activeNetworkInfo != null);
                    if (fragments != null && fragments.length > 0) {
                        for (PermissionFragment fragment : fragments) {
                            if (fragment != null) {
                                fragment.setNetworkAvailable(networkConnected);
                            }
                        }
                    }
                }
            }
        }
    };
}
