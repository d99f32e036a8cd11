/*
 * Shows the user's invitation QR code and invite code, and lets the user share the QR code as an
 * image. onCreate reads a user code from the "userInfo" preferences. loadErCode then asks the
 * server for the QR code address, stores it in erCodeUrl and draws the image with Glide, and a
 * pull-to-refresh repeats that request after one second. Once erCodeUrl is set, the share icon
 * starts a worker thread that fetches the QR code at 150dp, merges it with a background drawable,
 * writes share.png to external storage, registers it with the media store and opens a share
 * chooser. The response callback writes erCodeUrl and the worker thread reads it.
 */
package com.yl.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yl.home.R;
import com.yl.net.model.GetErCodeModel.ErCodeBean;
import com.yl.net.model.GetErCodeModel.GetErCodeResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.BitmapMergeUtil;
import com.yl.utils.ClickUtil;
import com.yl.utils.DensityUtils;
import com.yl.utils.LogUtil;
import com.yl.utils.ScanFileUtil;
import com.yl.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 邀请界面
 */
public class InvitePeopleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView erCodeImageView;
    private TextView erCodeTextView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Handler handler = new Handler();
    /**
     * Runs on the main-thread handler one second after a pull. It reuses the stored userCode and
     * stops the spinner at once rather than when the response arrives.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadErCode(userCode);
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Null until a response with code 200 carries an address, so the share icon does nothing
     * before then. A later refresh overwrites it, and the share thread reads whatever value is
     * current.
     */
    private String erCodeUrl;
    /**
     * Read once by initUserCode. When the preference key is absent it stays null, and every
     * request is sent with a null code.
     */
    private String userCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_people_layout);

        TitleBarLayout.setBackImgVisibility(true);
        TitleBarLayout.setTitleText(R.string.invite_people);
        TitleBarLayout.setPlusImgVisibility(true);
        ImageView plusImg = TitleBarLayout.getPlusImg();
        plusImg.setImageResource(R.drawable.fenxiang);
        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtil reports as too fast are ignored, which keeps a burst of taps
                // from starting several share threads.
                if(ClickUtil.isFastClick()) return;
                checkWriteExternalStoragePermission();
                if (erCodeUrl != null)
                    shareErCode();
            }
        });

        erCodeImageView = (ImageView) findViewById(R.id.er_code_image_view);
        erCodeTextView = (TextView) findViewById(R.id.er_code_text_view);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.invite_swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_red,
                R.color.color_orange, R.color.color_yellow, R.color.color_green);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Must run before loadErCode, because it sets the userCode that the request sends.
        initUserCode();
        loadErCode(userCode);

        Button button = (Button) findViewById(R.id.invite_back_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取用户的编码，方便去服务器请求二维码信息
     */
    private void initUserCode(){
        checkWriteExternalStoragePermission();
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // The null default means a missing "DFUSE_BM" entry is passed on as a null code rather
        // than failing here.
        userCode = sharedPreferences.getString("DFUSE_BM",null);
        LogUtil.debug("InvitePeopleActivity","用户编码" + userCode);
    }

    /**
     * 从服务器加载二维码
     * @param code 用户的编码
     */
    private void loadErCode(String code) {

        // The reply leads to one of four outcomes: code 200 shows the QR image and invite code,
        // any other code shows the server's msg, a null body shows a generic server message, and a
        // network failure shows the connection message.
        ApiClient.getQrCode(code, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                GetErCodeResponse getErCodeResponse = (GetErCodeResponse) response.body();
                if (getErCodeResponse != null) {
                    if (getErCodeResponse.code == 200) {
                        LogUtil.debug("InvitePeopleActivity", getErCodeResponse.data + "返回信息");
                        ErCodeBean erCodeBean = getErCodeResponse.data;
                        erCodeUrl = erCodeBean.dizhi;
                        if (erCodeUrl != null) {
                            // Glide is bound to the application context, so the load is not
                            // cancelled when the activity is destroyed. The SimpleTarget sets the
                            // bitmap only once it has been decoded.
                            Glide.with(getApplicationContext())
                                    .load(erCodeUrl)
                                    .asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    erCodeImageView.setImageBitmap(bitmap);
                                    LogUtil.debug("InvitePeopleActivity", "二维码大小：" + bitmap.getHeight());
                                }
                            });
                        }

                        // The invite code text is set even when the response carries no image
                        // address.
                        erCodeTextView.setText(erCodeBean.dfyqBm);
                    } else {
                        Toast.makeText(InvitePeopleActivity.this, getErCodeResponse.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InvitePeopleActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                Toast.makeText(InvitePeopleActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug("InvitePeopleActivity", t.getMessage() + "失败信息");
            }
        });
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开界面时取消未执行的刷新
        handler.removeCallbacks(refreshRunnable);
    }

    private void shareErCode(){
        // Glide's blocking get() must not be called on the main thread, so the whole
        // build-and-share sequence runs on this worker thread. Looper.prepare gives the thread a
        // looper, though loop() is never started.
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                try {
                    Bitmap backGroundConverBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ercode_background);
                    // 150dp is converted to pixels for the current screen density and used as both
                    // width and height of the QR bitmap. get() waits for the download and throws
                    // on failure, which the catch below handles.
                    int ercodeSize = DensityUtils.dipToPx(InvitePeopleActivity.this,150);
                    Bitmap erCodeBitmap = Glide.with(InvitePeopleActivity.this)
                            .load(erCodeUrl)
                            .asBitmap()
                            .dontAnimate()
                            .into(ercodeSize,ercodeSize)
                            .get();
                    // The merged bitmap, not the raw QR code, is what gets written and shared.
                    Bitmap backGroundConverOverErCodeBitmap = BitmapMergeUtil.
                            mergeBitmap(backGroundConverBitmap, erCodeBitmap);

                    String filePath = getShareFilePath();
                    ScanFileUtil.bitmapToFile(backGroundConverOverErCodeBitmap, filePath);
                    LogUtil.debug("InvitePeopleActivity","文件路径：" + filePath);

                    // A null path means no storage location was found, and the share is skipped.
                    if (filePath != null) {
                        // shareImage throws when the media store does not return a URI, so that
                        // case also reaches the catch and the user sees the share_failed message.
                        shareImage(filePath);
                    }
                } catch (Exception e) {
                    // Any exception from decoding, downloading, merging, writing or the
                    // media-store insert ends here, and no chooser is opened.
                    e.printStackTrace();
                    //分享失败时在主线程提示用户
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(InvitePeopleActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 获取文件的路径
     * @return 分享文件路径
     */
    private String getShareFilePath() {
        String storageFilePath ;
        // A null storage root returns null, which shareErCode treats as having nowhere to save.
        if (StorageUtils.getStoragePath() == null) {
            return null;
        }
        // For a storage root S the result is S/yl/daofeng/share.png. The folders are created on
        // first use, and every share uses the same file name.
        storageFilePath =  StorageUtils.getStoragePath() + File.separator + "yl" + File.separator + "daofeng" ;
        File file = new File(storageFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return storageFilePath + File.separator + "share.png";
    }

    private void shareImage(String imagePath){
        // The file is inserted into the media library, and its content URI, returned as a string,
        // is what the receiving app gets.
        String uri = insertImageToMediaStore(this, imagePath);
        //图片未能加入媒体库时不分享空地址，交给分享线程提示失败
        if (uri == null || uri.isEmpty()) {
            throw new IllegalStateException("图片未能加入媒体库：" + imagePath);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * 向系统添加图片
     */
    private static String insertImageToMediaStore(Context context, String imagePath){
        // The empty default is returned when the file cannot be opened, and MediaStore returns
        // null when the insert itself fails. shareImage rejects both.
        String uriStr = "";
        try{
            uriStr = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    imagePath,
                    "二维码图片",
                    "你对图片的描述");
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        return uriStr;
    }
}
