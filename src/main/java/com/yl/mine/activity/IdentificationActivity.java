/*
 * Runs the real-name identification screen, which collects a name, an ID number and three images:
 * ID front, ID back and education. The "ide_status" extra passed to start picks the mode. "1" or
 * "3" shows the values stored in SharedPreferences as read-only. "0" or "2" clears the fields and
 * lets each image be tapped to pick a gallery photo. A tap sets currentImageType. onActivityResult
 * then reads it, decodes a downscaled copy, writes it to a timestamped file and uploads it, and
 * the returned URL lands in uploadedImageUrls at that type's ordinal. The submit button sends the
 * form only when all three URLs are present, and a success answer locks the inputs.
 */
package com.yl.mine.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yl.mine.R;
import com.yl.mine.util.FileSizeUtil;
import com.yl.mine.util.IdCardUtil;
import com.yl.net.model.IdentificationModel.SubmitIdentificationResponse;
import com.yl.net.model.IdentificationModel.UploadImageResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.FormatUtil;
import com.yl.utils.LogUtil;
import com.yl.utils.ScanFileUtil;
import com.yl.utils.StorageUtils;
import com.yl.utils.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import retrofit2.Call;
import retrofit2.Response;

public class IdentificationActivity extends BaseActivity{
    /**
     * Set by pickImage just before the picker opens; onActivityResult writes the decoded picture
     * to this path and uploads that file. It is null when createImageFilePath finds no storage
     * path.
     */
    private String tempImagePath;
    /**
     * Holds the last local file written for each image type, so picking again for the same slot
     * deletes the earlier file.
     */
    private Map<ImageType, String> selectedImagePaths;
    /**
     * Written by the image tap listener and read when the picker returns; its ordinal is the index
     * into imageViews and uploadedImageUrls.
     */
    private ImageType currentImageType;
    private ImageView[] imageViews;
    /**
     * Slot 0 is the ID front, 1 the back and 2 education, the same order as imageViewIds and
     * ImageType. A slot stays null until the server returns a URL for it.
     */
    private String[] uploadedImageUrls;
    private Bitmap[] bitmaps;
    private EditText realNameEdit, idNumberEdit;
    private Button submitButton;
    /**
     * userName through educationImageUrl are filled by loadUserInfo and are only displayed in the
     * read-only mode; userCode is also sent with each submission.
     */
    private String userName;
    private String idNumber;
    private String frontImageUrl;
    private String backImageUrl;
    private String educationImageUrl;
    private String userCode;

    /**
     * onCreate reads this extra with no default and compares it by equals, so every caller must
     * pass a non-null status; only "0" to "3" change the screen.
     */
    public static void start(Context context, String ide_status) {
        Intent starter = new Intent(context, IdentificationActivity.class);
        starter.putExtra("ide_status", ide_status);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_identification_layout);
        TitleBarLayout.setTitleText(R.string.real_name_identification);
        TitleBarLayout.setBackImgVisibility(true);
        //初始化控件
        realNameEdit = (EditText) this.findViewById(R.id.real_name_edit);
        idNumberEdit = (EditText) this.findViewById(R.id.ID_edit);
        // This order must match the ImageType constants, because a tapped view's index is turned
        // into a type with values()[index].
        int[] imageViewIds = {
                R.id.id_face_img,
                R.id.id_back_img,
                R.id.education_background_img
        };
        imageViews = new ImageView[imageViewIds.length];
        selectedImagePaths = new WeakHashMap<>();
        bitmaps = new Bitmap[imageViewIds.length];
        uploadedImageUrls = new String[imageViewIds.length];
        for (int i = 0; i < imageViewIds.length; i++) {
            imageViews[i] = (ImageView) this.findViewById(imageViewIds[i]);
        }
        // Runs before the status branch below, so the stored name, number and image URLs are ready
        // for the read-only display.
        loadUserInfo();
        submitButton = (Button) this.findViewById(R.id.identification_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String realName = realNameEdit.getText().toString().trim();
                // This local shadows the idNumber field and holds what the user typed, not the
                // stored value.
                String idNumber = idNumberEdit.getText().toString().trim();
                // Checks run in order: empty name, then empty number, then IdCardUtil validity,
                // then uploads, and only the first failing check shows a toast.
                if (realName.isEmpty()) {
                    Toast.makeText(IdentificationActivity.this, R.string.text_real_name_cannot_empty, Toast.LENGTH_SHORT).show();
                } else if (idNumber.isEmpty()) {
                    Toast.makeText(IdentificationActivity.this, R.string.text_id_cannot_empty, Toast.LENGTH_SHORT).show();
                } else if (IdCardUtil.isValidIdCard(idNumber)) {
                    boolean allImagesUploaded = true;
                    // Every slot must be non-null; with only the front and back uploaded, slot 2
                    // is null, so the img_upload_no toast shows and no request is sent.
                    for (int i = 0; i < uploadedImageUrls.length; i++) {
                        if ( uploadedImageUrls[i] == null){
                            allImagesUploaded = false;
                        }
                    }
                    if (allImagesUploaded){
                        //userCode, userName, idNumber, frontImageUrl, backImageUrl, educationImageUrl
                        submitIdentification(userCode, realName, idNumber, uploadedImageUrls[0], uploadedImageUrls[1], uploadedImageUrls[2]);
                    }else{
                        Toast.makeText(IdentificationActivity.this, R.string.img_upload_no, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(IdentificationActivity.this, R.string.text_id_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        String ide_status = getIntent().getStringExtra("ide_status");
        // In the read-only mode each image shows its stored URL, or default_icon when none was
        // saved.
        if (ide_status.equals("1") || ide_status.equals("3")){
            lockInputs();
        realNameEdit.setText(userName);
        idNumberEdit.setText(idNumber);
        //加载图片
        if (frontImageUrl != null) {
            Glide.with(this).load(frontImageUrl).into(imageViews[0]);
        }else{
            Glide.with(this).load(R.drawable.default_icon).into(imageViews[0]);
        }
        //second
        if (backImageUrl != null) {
            Glide.with(this).load(backImageUrl).into(imageViews[1]);
        }else{
            Glide.with(this).load(R.drawable.default_icon).into(imageViews[1]);
        }
        //three
        if (educationImageUrl != null) {
            Glide.with(this).load(educationImageUrl).into(imageViews[2]);
        }else{
            Glide.with(this).load(R.drawable.default_icon).into(imageViews[2]);
        }
        }else if (ide_status.equals("0") || ide_status.equals("2")){
            //显示提交按钮
            submitButton.setVisibility(View.VISIBLE);
            realNameEdit.setFocusableInTouchMode(true);
            realNameEdit.setFocusable(true);
            realNameEdit.requestFocus();
            realNameEdit.setText("");
            idNumberEdit.setFocusableInTouchMode(true);
            idNumberEdit.setFocusable(true);
            // The ID field requests focus after the name field, so it is the one left focused.
            idNumberEdit.requestFocus();
            idNumberEdit.setText("");
            for (int i = 0; i < imageViewIds.length; i++) {
                final int index = i;
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loop's captured index ties the tapped view to its ImageType through
                        // declaration order.
                        currentImageType = ImageType.values()[index];
                        // From API 23 the storage permission is checked at runtime; when it is
                        // missing, the request is made with code 1 and the picker is not opened on
                        // this tap.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ActivityCompat.checkSelfPermission(IdentificationActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                                //申请 WRITE_EXTERNAL_STORAGE 权限
                                ActivityCompat.requestPermissions(IdentificationActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }else {
                                LogUtil.info("IdentificationActivity", "checkPermission: 已经授权！");
                                pickImage();
                            }
                        } else {
                            pickImage();
                        }
                    }
                });
            }
        }
    }

    private void loadUserInfo() {
        checkWriteExternalStoragePermission();
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userCode = sp.getString("DFUSE_BM", null);
        userName = sp.getString("DFUSE_XM", null);
        idNumber = sp.getString("DFUSE_ZJHM", null);
        frontImageUrl = sp.getString("pic1", null);
        backImageUrl = sp.getString("pic2", null);
        educationImageUrl = sp.getString("DFRZ_XLTPLJ", null);
    }
    /**
     * The target path is created before the picker starts; request code 0 is the one
     * onActivityResult matches.
     */
    private void pickImage() {
        tempImagePath = createImageFilePath();
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a cancelled pick carries no data Uri and is skipped by the
        // null checks.
        if (requestCode == 0 && data != null && data.getData() != null) {
            Uri originalUri = data.getData();
            try {
                if (imageViews == null || currentImageType == null) {
                    Toast.makeText(this, R.string.text_failed_to_get_picture, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The target size is the measured size of the ImageView for the current slot.
                int tW = imageViews[currentImageType.ordinal()].getWidth();
                int tH = imageViews[currentImageType.ordinal()].getHeight();
                LogUtil.info("IdentificationActivity", String.valueOf(tW)+"; tH:"+ String.valueOf(tH));
                // Two-pass decode: the first pass reads only the dimensions without allocating
                // pixels, and the stream is opened again for the real decode because the first
                // pass consumes it.
                BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                onlyBoundsOptions.inJustDecodeBounds = true;
                try (InputStream boundsStream = getContentResolver().openInputStream(originalUri)) {
                    BitmapFactory.decodeStream(boundsStream, null, onlyBoundsOptions);
                }
                int pW = onlyBoundsOptions.outWidth;
                int pH = onlyBoundsOptions.outHeight;
                LogUtil.info("IdentificationActivity", String.valueOf(pW)+"; pH:"+ String.valueOf(pH));
                // Whole-number ratio of picture to view, taking the smaller axis. For example, a
                // 4000x3000 photo in a 400x300 view gives min(10, 10) = 10, which BitmapFactory
                // rounds down to a power of two, 8. A picture smaller than the view gives 0, which
                // the decoder treats as 1.
                int scale = Math.min(pW / tW, pH / tH);
                onlyBoundsOptions.inJustDecodeBounds = false;
                onlyBoundsOptions.inSampleSize = scale;
                LogUtil.info("IdentificationActivity", scale+"缩放因子");
                onlyBoundsOptions.inPurgeable = true;
                Bitmap bitmap;
                try (InputStream imageStream = getContentResolver().openInputStream(originalUri)) {
                    bitmap = BitmapFactory.decodeStream(imageStream, null, onlyBoundsOptions);
                }
                // The file at tempImagePath, not the Uri, is what gets uploaded.
                ScanFileUtil.bitmapToFile(bitmap, tempImagePath);
                LogUtil.info("IdentificationActivity", "文件大小："+ FileSizeUtil.getFileSizeText(tempImagePath));
                // The earlier file for this slot is deleted only after the new one is written, and
                // then the new path replaces it in the map.
                String previousPath = selectedImagePaths.get(currentImageType);
                if (previousPath != null && previousPath.trim().length() != 0) {
                    deleteImageFile(previousPath);
                }
                selectedImagePaths.put(currentImageType, tempImagePath);
                // The ordinal tells the upload callback which URL slot and preview to update.
                uploadImage(tempImagePath, currentImageType.ordinal());

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.text_failed_to_get_picture, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Blank or null paths are ignored, and the boolean from delete is not used.
     */
    private void deleteImageFile(String path) {
        if (path == null || path.trim().length() == 0) {
            return;
        }
        File f = new File(path);
        f.delete();
    }

    /**
     * Arguments go to the API in the same order they arrive. Code 200 shows success and locks the
     * form; any other code shows the server's msg.
     */
    private void submitIdentification(String userCode, String userName, String idNumber, String frontImageUrl, String backImageUrl, String educationImageUrl) {
        ApiClient.submitIdentification(userCode, userName, idNumber, frontImageUrl, backImageUrl, educationImageUrl, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, which leads to the
                // server_returned_null toast.
                SubmitIdentificationResponse responModel = (SubmitIdentificationResponse) response.body();
                if (responModel != null) {
                    LogUtil.info("IdentificationActivity", responModel.toString()+"响应结果");
                    if (responModel.code == 200) {
                        Toast.makeText(IdentificationActivity.this, R.string.submit_succeed, Toast.LENGTH_SHORT).show();
                        lockInputs();
                    } else {
                        Toast.makeText(IdentificationActivity.this, responModel.msg, Toast.LENGTH_SHORT).show();
                        LogUtil.info("IdentificationActivity", responModel.msg);
                    }
                } else {
                    Toast.makeText(IdentificationActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                LogUtil.info("IdentificationActivity", t.getMessage()+"失败信息");
                Toast.makeText(IdentificationActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Used both at startup for the read-only statuses and after a successful submit. It hides the
     * button, removes focusability and makes the images unclickable.
     */
    private void lockInputs() {
        submitButton.setVisibility(View.GONE);
        realNameEdit.setFocusable(false);
        realNameEdit.setFocusableInTouchMode(false);
        idNumberEdit.setFocusable(false);
        idNumberEdit.setFocusableInTouchMode(false);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setClickable(false);
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String selectedImagePath, int index) {
        // The loading dialog shown here is dismissed on every path of both callbacks, so each
        // upload must end in one of them.
        LogUtil.info("IdentificationActivity", selectedImagePath+"图片路径");
        DialogHelper.showLoadingDialog(IdentificationActivity.this, "图片上传中...");
        ApiClient.uploadImage(new File(selectedImagePath), new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                UploadImageResponse responModel = (UploadImageResponse) response.body();
                if (responModel != null) {
                    if (responModel.code == 200) {
                        LogUtil.info("IdentificationActivity", responModel.data+"返回数据");
                        String imageUrl = responModel.data;
                        if (imageUrl != null) {
                            // A URL is stored only when the code is 200 and data is non-null. A
                            // later pick for the same slot overwrites it, and the submit check
                            // treats the slot as done.
                            uploadedImageUrls[index] = imageUrl;
                            switch(index){
                                case 0:
                                    ToastUtil.showToast("身份证正面上传成功", ToastUtil.shortDuration);
                                break;
                                case 1:
                                    ToastUtil.showToast("身份证反面上传成功", ToastUtil.shortDuration);
                                    break;
                                case 2:
                                    ToastUtil.showToast("学历图片上传成功", ToastUtil.shortDuration);
                                    break;
                            }
                            // The preview is reloaded from the uploaded URL, replacing what was
                            // shown before.
                            Glide.with(IdentificationActivity.this).load(uploadedImageUrls[index]).into(imageViews[index]);
                        } else {
                            Toast.makeText(IdentificationActivity.this, R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(IdentificationActivity.this, responModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(IdentificationActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
                DialogHelper.dismissDialog();
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                LogUtil.info("IdentificationActivity", t.getMessage()+"失败信息");
                Toast.makeText(IdentificationActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                DialogHelper.dismissDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are released after the base class has handled its own teardown.
        recycleBitmaps();
    }

    /**
     * Recycles any non-null entries, then nulls the array, so a second call returns at the first
     * check.
     */
    private void recycleBitmaps() {
        if (bitmaps == null) {
            return;
        }
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] == null) {
                continue;
            }
            bitmaps[i].recycle();
            bitmaps[i] = null;
        }
        bitmaps = null;
    }

    private String createImageFilePath() {
        // Returns null when no storage path is available; pickImage stores that null in
        // tempImagePath.
        if (StorageUtils.getStoragePath() == null) {
            return null;
        }
        // File names are timestamps to the second, in the form yyyyMMddHHmmss.jpg.
        String timeStamp = FormatUtil.formatCurrentDate("yyyyMMddHHmmss");
        String imageFileName = timeStamp + ".jpg";    //照片命名
        String storageDir = StorageUtils.getStoragePath() + File.separator + "yl" + File.separator + "daofeng"; //存放照片的文件夹
        File desDir = new File(storageDir);
        // Creates the folder and any missing parents on first use.
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        return storageDir + File.separator + imageFileName;
    }

    /**
     * Declaration order sets each ordinal, which is the array index used for views and URLs, so
     * reordering these constants moves images between slots.
     */
    private enum ImageType {IMAGE_FACE, IMAGE_BACK, IMAGE_EDU};
}
