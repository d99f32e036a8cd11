/*
 * Shows and edits the user's bank card: the name, card number, bank name and a photo of the card's
 * front. On start it reads the stored user code and asks the server for existing card details; if
 * there are any, it fills the form and locks it read-only. Otherwise the user taps the photo to
 * pick an image from the gallery. The image is downscaled into a local file, and that file is
 * uploaded. The returned image URL, held in faceImageUrl, is the last field the submit check needs
 * before the four values go to the server.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yl.mine.R;
import com.yl.net.model.BankInfoModel.BankInfoResponse;
import com.yl.net.model.BankInfoModel.GetUserBankDetailsResponse;
import com.yl.net.model.BankInfoModel.UserBankDetailsData;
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

/**
 * 银行卡
 */
public class BankCardActivity extends BaseActivity  {

    private LinearLayout bankCardLayout;
    /**
     * User code read from the "userInfo" preferences in initData; null when the key is absent. It
     * is passed to both the details request and the update request.
     */
    private String dfuseBmCode;
    private EditText cardholderNameEdit; // 持卡人姓名
    private EditText bankCardCodeEdit; // 银行卡号码
    private EditText openingBankNameEdit; // 银行名称
    private ImageView faceImageView; // 银行卡正面图片
    private Button submitButton; // 提交按钮

    /**
     * Server URL of the uploaded card-front image. It stays empty until an upload succeeds, and
     * while it is empty the submit button only shows a prompt.
     */
    private String faceImageUrl = ""; // 正面img
    /**
     * Maps a fixed key to the local path of the last picked image, so that the previous file can
     * be deleted when a new one is picked.
     */
    private Map<String, String> imageCache; // 图片缓存
    /**
     * Destination file for the next decoded image, chosen in pickImage before the picker opens and
     * written in onActivityResult.
     */
    private String photoPath;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_layout);
        TitleBarLayout.setTitleText(R.string.mine_bank_card);
        TitleBarLayout.setBackImgVisibility(true);

        // Must run before loadBankDetails at the end of onCreate, because it sets the user code
        // that the request uses.
        initData();

        cardholderNameEdit = (EditText) findViewById(R.id.cardholder_name_edit);
        bankCardCodeEdit = (EditText) findViewById(R.id.bank_card_code_edit);
        openingBankNameEdit = (EditText) findViewById(R.id.opening_card_name_edit);
        bankCardLayout = (LinearLayout) findViewById(R.id.bank_card_layout);
        imageCache = new WeakHashMap<>();
        faceImageView = (ImageView) findViewById(R.id.bank_card_face_img);
        faceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above, a tap without the storage permission only requests it
                // (request code 1). The picker opens from this listener once the permission is
                // granted; below API 23 it opens at once.
                faceImageView.setSelected(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 检查
                    if (ActivityCompat.checkSelfPermission(BankCardActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BankCardActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        // 已经允许
                        LogUtil.debug("BankCardActivity", "checkPermission: 已经授权！");
                        pickImage();
                    }
                }else{
                    // API 低于23
                    pickImage();
                }

            }
        });

        submitButton = (Button) findViewById(R.id.bank_card_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are trimmed, so input made only of spaces counts as empty. Checks run in
                // form order and stop at the first failure, so only one prompt appears per tap.
                // For example, with a name filled but no card number, only the card-number prompt
                // shows.
                String cardholderName = cardholderNameEdit.getText().toString().trim();
                String bankCardCode = bankCardCodeEdit.getText().toString().trim();
                String openingBankName = openingBankNameEdit.getText().toString().trim();

                if (cardholderName.isEmpty()) {
                    Toast.makeText(BankCardActivity.this, R.string.cardholder_name_empty, Toast.LENGTH_SHORT).show();
                } else if (bankCardCode.isEmpty()) {
                    Toast.makeText(BankCardActivity.this, R.string.bank_card_code_empty, Toast.LENGTH_SHORT).show();
                } else if (openingBankName.isEmpty()) {
                    Toast.makeText(BankCardActivity.this, R.string.opening_bank_name_empty, Toast.LENGTH_SHORT).show();
                } else if (faceImageUrl.isEmpty()) {
                    Toast.makeText(BankCardActivity.this, R.string.bank_card_face_empty, Toast.LENGTH_SHORT).show();
                } else {

                    submitBankCard(dfuseBmCode, cardholderName, bankCardCode,
                            openingBankName, faceImageUrl);
                }
            }
        });

        // Runs after all views and listeners are set up, because the response handler writes into
        // the edit texts and hides the submit button.
        loadBankDetails(dfuseBmCode);
    }

    /**
     * 获取用户银行信息
     */
    private void loadBankDetails(String userCode) {
        // The loading dialog is dismissed in both the response and failure callbacks, so every
        // outcome of the request closes it.
        DialogHelper.showLoadingDialog(this, "加载中");
        ApiClient.getBankDetails(userCode,  new ApiClient.ResultCallback() {

            @Override
            public void handleResponse(Call call, Response response) {
                GetUserBankDetailsResponse bankDetailsResponse = (GetUserBankDetailsResponse) response.body();
                if (bankDetailsResponse != null) {
                    LogUtil.debug("BankCardActivity", "请求成功" + bankDetailsResponse.msg);
                    // Only a 200 code with non-null data fills and locks the form. Any other code,
                    // or a null data object, leaves the form editable for a first entry, though
                    // the card layout is still shown.
                    if (bankDetailsResponse.code == 200) {
                        LogUtil.debug("BankCardActivity", "请求成功" + bankDetailsResponse.msg);
                        UserBankDetailsData bankDetails = bankDetailsResponse.data;
                        if (bankDetails != null) {
                            cardholderNameEdit.setText(bankDetails.dfuseXm);
                            bankCardCodeEdit.setText(bankDetails.dfyhkNo);
                            openingBankNameEdit.setText(bankDetails.dfyhMc);
                            // With no stored image URL, the default icon is shown instead, so the
                            // view never keeps a stale picture.
                            if (bankDetails.dfuseBz != null) {
                                Glide.with(BankCardActivity.this)
                                        .load(bankDetails.dfuseBz)
                                        .into(faceImageView);
                            } else {
                                Glide.with(BankCardActivity.this)
                                        .load(R.drawable.default_icon)
                                        .into(faceImageView);
                            }
                            // Locks an existing card as read-only: the fields lose focus, the
                            // photo no longer opens the picker, and submit is removed from the
                            // layout.
                            cardholderNameEdit.setFocusable(false);
                            bankCardCodeEdit.setFocusable(false);
                            openingBankNameEdit.setFocusable(false);
                            faceImageView.setClickable(false);
                            submitButton.setVisibility(View.GONE);

                        }

                    }
                    bankCardLayout.setVisibility(View.VISIBLE);
                } else {
                    // A null body hides the whole card layout, so the user sees no empty, editable
                    // form.
                    bankCardLayout.setVisibility(View.GONE);
                    Toast.makeText(BankCardActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
                DialogHelper.dismissDialog();
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                LogUtil.debug("BankCardActivity", t.getMessage() + "失败信息");
                bankCardLayout.setVisibility(View.GONE);
                Toast.makeText(BankCardActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                DialogHelper.dismissDialog();
            }
        });
    }

    /**
     * 更新银行卡信息
     *
     * @param dfuseBmCode       用户标识
     * @param cardholderName    名字
     * @param bankCardCode      银行卡号
     * @param openingBankName   银行名称
     * @param faceImageUrl 正面图片
     */
    private void submitBankCard(String dfuseBmCode, String cardholderName,
                                String bankCardCode, String openingBankName, String faceImageUrl) {
        ApiClient.updateBankInfo(dfuseBmCode, cardholderName, bankCardCode,
                openingBankName, faceImageUrl, new ApiClient.ResultCallback() {
                    @Override
                    public void handleResponse(Call call, Response response) {
                        LogUtil.debug("BankCardActivity", response.toString() + "返回信息");
                        BankInfoResponse bankInfoResponse = (BankInfoResponse) response.body();
                        if (bankInfoResponse != null) {
                            // Both branches show the server's msg, so success and rejection look
                            // the same apart from the text. The activity stays open either way.
                            if (bankInfoResponse.code == 200) {
                                Toast.makeText(BankCardActivity.this, bankInfoResponse.msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BankCardActivity.this, bankInfoResponse.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BankCardActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleFailure(Call call, Throwable t) {
                        LogUtil.debug("BankCardActivity", t.getMessage() + "失败信息");
                        Toast.makeText(BankCardActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initData() {
        checkWriteExternalStoragePermission();
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Defaults to null when no user code was saved. That null is passed on to the server calls
        // unchanged.
        dfuseBmCode = sp.getString("DFUSE_BM", null);
    }

    /**
     * 上传图片
     *
     * @param imagePath 图片路径
     */
    private void uploadImage(String imagePath) {
        File imageFile = new File(imagePath);
        LogUtil.debug("BankCardActivity", imagePath + "图片路径");
        ApiClient.uploadImage(imageFile, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                // Only a 200 code with a non-null data string counts as success. In that case the
                // URL replaces faceImageUrl and is shown in the image view; every other case keeps
                // the previous URL.
                UploadImageResponse uploadImageResponse = (UploadImageResponse) response.body();
                if (uploadImageResponse != null) {
                    if (uploadImageResponse.code == 200) {
                        LogUtil.debug("BankCardActivity", uploadImageResponse.data + "返回数据");
                        String pic = uploadImageResponse.data;
                        if (pic != null) {

                            faceImageUrl = pic;
                            // Loads through the application context, not the activity.
                            Glide.with(getApplicationContext())
                                    .load(faceImageUrl)
                                    .into(faceImageView);
                            ToastUtil.showToast("银行卡正面上传成功", ToastUtil.shortDuration);

                        } else {
                            Toast.makeText(BankCardActivity.this, R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BankCardActivity.this, R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BankCardActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                LogUtil.debug("BankCardActivity", t.getMessage() + "失败信息");
                Toast.makeText(BankCardActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void pickImage() {
        // 图片处理
        photoPath = createImageFilePath();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches pickImage. A missing intent or URI, as when the user backs out,
        // leaves everything unchanged.
        if (requestCode == 0 && data != null && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            try {
                if (faceImageView == null) {
                    Toast.makeText(this, R.string.text_failed_to_get_picture, Toast.LENGTH_SHORT).show();
                    return;
                }
                int widthImageView = faceImageView.getWidth();
                int heightImageView = faceImageView.getHeight();
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // 解码额度大小，而不是将数据都写入内存
                bitmapOptions.inJustDecodeBounds = true;
                try (InputStream boundsStream = getContentResolver().openInputStream(selectedImageUri)) {
                    BitmapFactory.decodeStream(boundsStream, null, bitmapOptions);
                }
                int widthBitmap = bitmapOptions.outWidth;
                int heightBitmap = bitmapOptions.outHeight;
                // Uses integer division on each axis and takes the smaller ratio, so the decoded
                // image is at least as large as the view on one side. For a 3000×2000 image in a
                // 600×400 view, min(5, 5) = 5. An image smaller than the view gives 0, which the
                // decoder treats as full size.
                int scaleFactor = Math.min(widthBitmap / widthImageView, heightBitmap / heightImageView);
                bitmapOptions.inJustDecodeBounds = false;
                bitmapOptions.inSampleSize = scaleFactor;
                bitmapOptions.inPurgeable = true;
                try (InputStream imageStream = getContentResolver().openInputStream(selectedImageUri)) {
                    ScanFileUtil.bitmapToFile(BitmapFactory.decodeStream(imageStream, null, bitmapOptions), photoPath);
                }
                // Deletes the previously picked file for this key before recording the new path,
                // so each pick keeps only the newest local copy on disk.
                String cacheName = "IMAGE_BANK_CARD_FACE";
                String cachePath = imageCache.get(cacheName);
                if (cachePath != null && cachePath.trim().length() != 0) {
                    deleteOldImage(cachePath);
                }
                imageCache.put(cacheName, photoPath);
                //上传图片
                uploadImage(photoPath);
            } catch (Exception e) {
                // Any failure while reading, decoding or writing ends here with a toast. The
                // upload is then skipped, so faceImageUrl keeps its earlier value.
                e.printStackTrace();
                Toast.makeText(this, R.string.text_failed_to_get_picture, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 删除老图片
     *
     * @param oldImagePath 旧图片路径
     */
    private void deleteOldImage(String oldImagePath) {
        // Blank or null paths are ignored. The result of delete is not checked, so a file that is
        // already gone causes no error.
        if (oldImagePath == null || oldImagePath.trim().length() == 0) {
            return;
        }

        File file = new File(oldImagePath);
        file.delete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    /**
     * 释放比图占用的内存
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 创建图片文件的路径
     */
    private String createImageFilePath() {
        if (StorageUtils.getStoragePath() == null) {
            return null;
        }
        // Names the file by the current time to the second, for example 20240101120000.jpg, in a
        // folder under the storage root that is created on demand.
        String imageFileName = FormatUtil.formatCurrentDate("yyyyMMddHHmmss") + ".jpg";

        String folderPath = StorageUtils.getStoragePath() + File.separator + "yl" + File.separator + "acmecorp";
        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        return folderPath + File.separator + imageFileName;
    }
}
