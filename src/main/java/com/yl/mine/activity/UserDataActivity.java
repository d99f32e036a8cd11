/*
 * Shows the signed-in user's profile, read from the "userInfo" SharedPreferences, and lets the
 * user edit the nickname, gender and upper invitation code, or replace the avatar. onCreate wires
 * the views, then loadUserInfo copies the stored values into fields and showUserInfo puts them on
 * screen. The edit icons unlock fields and set modified. Submit validates the input and calls
 * updateUserData, which writes the accepted values back to the preferences and closes the screen.
 * Avatar changes take their own path: pickImage, then onActivityResult shrinks the picture into a
 * file, uploadHeadImage sends that file, and updateHeadImage stores the returned URL, with one
 * loading dialog covering the upload and the save.
 */
package com.yl.mine.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yl.database.entity.CityEntry;
import com.yl.database.entity.CountyEntry;
import com.yl.database.entity.Province;
import com.yl.database.util.RegionLoader;
import com.yl.mine.R;
import com.yl.mine.util.FileSizeUtil;
import com.yl.net.model.IdentificationModel.UploadImageResponse;
import com.yl.net.model.UserDataModel.UpdateUserDataResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.LogUtil;
import com.yl.utils.ScanFileUtil;
import com.yl.utils.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Profile values are kept in fields so the click handlers and the network callbacks share one
 * copy; modified decides whether submit sends anything at all.
 */
public class UserDataActivity extends BaseActivity {

    private String userId;
    private TextView areaText;
    private RoundedImageView headImage;
    /**
     * Records, under the key "IMAGE_HEAD", the path of the last avatar file written, so the next
     * pick can delete the previous file.
     */
    private Map<String, String> imageHeadMap;
    /**
     * Replaced by loadUserInfo, where it becomes null if the preference is missing, and later by
     * the URL returned from an avatar upload; submit sends whatever it holds at that moment.
     */
    private String headImageUrl = "";
    /**
     * saxText holds the gender label, and submit derives the gender code from its text rather than
     * from the radio group.
     */
    private TextView saxText, orgText, mobileText, invitationText;
    private Bitmap bitmap;
    private EditText nicknameEdit;
    private EditText invitationEdit;
    /**
     * Snapshot of the stored profile; gender defaults to "0" and the other strings default to
     * null.
     */
    private String nickname, areaCode, gender, orgName, mobile, upperCode, invitationCode;
    private Button submitButton;
    /**
     * Destination file for the downsized avatar, chosen by pickImage and written in
     * onActivityResult.
     */
    private String imagePath;
    /**
     * Set only by the nickname, gender and invitation edit icons; an avatar change does not set
     * it, because the avatar is saved on its own through updateHeadImage.
     */
    private boolean modified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data_layout);
        TitleBarLayout.setBackImgVisibility(true);
        TitleBarLayout.setTitleText(R.string.mine_data);

        areaText = (TextView) findViewById(R.id.user_data_area_text);

        orgText = (TextView) findViewById(R.id.user_data_org_text);

        mobileText = (TextView) findViewById(R.id.user_data_mobile_text);

        invitationText = (TextView) findViewById(R.id.user_data_invitation_text);

        headImage = (RoundedImageView) findViewById(R.id.user_data_head_img);

        checkWriteExternalStoragePermission();

        // Must run before the Glide load below so that headImageUrl holds the stored avatar URL
        // instead of the empty default.
        loadUserInfo();
        LogUtil.debug("UserDataActivity", headImageUrl + "路径");
        // A missing preference leaves the URL null, and in that case no load is started.
        if (headImageUrl != null) {
            Glide.with(getApplicationContext()).load(headImageUrl).into(headImage);
        }

        saxText = (TextView) findViewById(R.id.user_data_sax_text);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.sax_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtil.debug("UserDataActivity", "你选的是" + checkedId);
                // Copies the checked button's label into saxText, so the radio button texts must
                // match R.string.text_woman for the gender mapping at submit to give "0".
                RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                saxText.setText(radioButton.getText().toString());
            }
        });

        submitButton = (Button) findViewById(R.id.user_data_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without any edit, submit just closes the screen and sends no request.
                if (modified) {
                    String nickname = nicknameEdit.getText().toString().trim();
                    String sax = saxText.getText().toString();
                    LogUtil.debug("UserDataActivity", sax + "性别");
                    String invitation = invitationEdit.getText().toString().trim();
                    String ownInvitationCode = invitationText.getText().toString().trim();
                    checkWriteExternalStoragePermission();
                    // The checks run in order: an empty nickname is rejected first, then an upper
                    // code equal to the user's own code. For example, own code "A12" and entered
                    // "A12" shows invitation_same and sends nothing.
                    if (nickname.isEmpty()) {
                        Toast.makeText(UserDataActivity.this, R.string.text_nickname_cannot_empty, Toast.LENGTH_SHORT).show();
                    } else if (!ownInvitationCode.isEmpty() && ownInvitationCode.equals(invitation)) {
                        Toast.makeText(UserDataActivity.this, R.string.invitation_same, Toast.LENGTH_SHORT).show();
                    } else {
                        // Only a label exactly equal to text_woman maps to "0"; everything else
                        // maps to "1". That includes an empty label, left when the gender icon was
                        // tapped but no radio button was chosen.
                        if (sax.equals(getResources().getString(R.string.text_woman))) {
                            updateUserData(userId, nickname, "0", invitation, headImageUrl);
                        } else {
                            updateUserData(userId, nickname, "1", invitation, headImageUrl);
                        }
                    }
                } else {
                    finish();
                }
            }
        });


        // Below API 23 the storage permission is granted at install, so the pick starts at once.
        // On newer versions, a missing permission triggers a request with code 1, and this handler
        // does not start the pick in that branch.
        final FrameLayout layout = (FrameLayout) findViewById(R.id.user_data_head_frame_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setSelected(true);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(UserDataActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(UserDataActivity.this,new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,},1);
                    }else {
                        LogUtil.debug("UserDataActivity", "checkPermission: 已经授权！");
                        pickImage();
                    }
                }else {
                    pickImage();
                }

            }
        });



        // Created before any activity result can arrive, since onActivityResult reads and writes
        // it.
        imageHeadMap = new WeakHashMap<String, String>();

        nicknameEdit = (EditText) findViewById(R.id.user_data_nickname_edit);
        ImageView editNameImg = (ImageView) findViewById(R.id.name_edit_img);
        editNameImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the nickname editable and clears it, so the user types the new name from
                // empty.
                nicknameEdit.setFocusableInTouchMode(true);
                nicknameEdit.setFocusable(true);
                nicknameEdit.requestFocus();
                nicknameEdit.setText("");
                modified = true;
            }
        });

        ImageView editSaxImg = (ImageView) findViewById(R.id.sax_img);
        editSaxImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears and hides the label and shows the radio group. If no button is then
                // chosen, saxText stays empty and submit sends "1".
                saxText.setText("");
                saxText.setVisibility(View.GONE);
                radioGroup.setVisibility(View.VISIBLE);
                modified = true;
            }
        });

        invitationEdit = (EditText) findViewById(R.id.upper_invitation_edit_text);
        ImageView invitationImg = (ImageView) findViewById(R.id.upper_invitation_img);
        invitationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set as soon as the icon is tapped, even if the dialog is cancelled. Submit then
                // sends the current field values.
                modified = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(UserDataActivity.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.upper_invitation_dialog_msg);
                builder.setPositiveButton(R.string.text_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        invitationEdit.setFocusableInTouchMode(true);
                        invitationEdit.setFocusable(true);
                        invitationEdit.requestFocus();
                        // Clears the upper code only after the user confirms the dialog.
                        invitationEdit.setText("");
                    }
                });
                builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });


        // Runs again here because showUserInfo needs every view above to be found first. Moving it
        // earlier would leave nicknameEdit and invitationEdit null.
        loadUserInfo();
        showUserInfo();

    }

    /**
     * Missing keys give null, except gender, which falls back to "0". The key names must match the
     * ones written back by updateUserData and updateHeadImage.
     */
    private void loadUserInfo() {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getString("DFUSE_BM", null);
        LogUtil.debug("UserDataActivity", userId + "getUserMsgFromSharedPreferences");
        nickname = sp.getString("DFUSE_MC", null);
        headImageUrl = sp.getString("DFUSE_TPLJ", null);
        areaCode = sp.getString("DFSFCSQXBM", null);
        gender = sp.getString("DFUSE_XB", "0");
        orgName = sp.getString("DFJG_MC", null);
        mobile = sp.getString("DFUSE_SJ", null);
        upperCode = sp.getString("DFSJ_BM", null);
        invitationCode = sp.getString("DFYQ_BM", null);
    }

    private void showUserInfo() {
        nicknameEdit.setText(nickname);
        // Region lookup only runs when an area code is stored; otherwise the area text keeps its
        // layout value.
        if (areaCode != null) {
            String areaName = getAreaName(areaCode);
            areaText.setText(areaName);
        }
        // "1" shows man; any other value, including the default "0", shows woman. This mirrors the
        // mapping used at submit.
        if (gender.equals("1")) {
            saxText.setText(R.string.text_man);
        } else {
            saxText.setText(R.string.text_woman);
        }
        orgText.setText(orgName);
        mobileText.setText(mobile);
        // An upper code of "0" is shown as an empty field, as is a missing one.
        if (upperCode == null || upperCode.equals("0")) {
            invitationEdit.setText("");
        } else {
            invitationEdit.setText(upperCode);
        }

        // The user's own invitation code. Submit compares the entered upper code against this
        // text.
        invitationText.setText(invitationCode);


    }


    /**
     * Sends the uploaded image URL for the user. On code 200 it stores the URL under DFUSE_TPLJ
     * and reloads the avatar. It shows no dialog of its own, but every branch dismisses the one
     * opened by uploadHeadImage.
     */
    private void updateHeadImage(String userId, final String headImageUrl) {
        // 提交更改
        ApiClient.updateUserPhoto(userId, headImageUrl, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                UpdateUserDataResponse res = (UpdateUserDataResponse) response.body();
                if (res != null) {
                    LogUtil.debug("UserDataActivity", res.msg + "请求响应");
                    // 更新成功
                    if (res.code == 200) {
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("DFUSE_TPLJ", headImageUrl);
                        editor.apply();
                        // Reads the field rather than the parameter; in the call from
                        // uploadHeadImage the two hold the same URL.
                        if (UserDataActivity.this.headImageUrl != null) {
                            Glide.with(UserDataActivity.this.getApplicationContext()).load(UserDataActivity.this.headImageUrl).into(UserDataActivity.this.headImage);
                        }
                    } else {
                        Toast.makeText(UserDataActivity.this, R.string.alter_head_img_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UserDataActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                    LogUtil.debug("UserDataActivity", "返回信息" + response.toString());
                }
                DialogHelper.dismissDialog();
            }
            @Override
            public void handleFailure(Call call, Throwable e) {
                Toast.makeText(UserDataActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug("UserDataActivity", e.getMessage() + "失败信息");
                DialogHelper.dismissDialog();
            }
        });
    }


    /**
     * Opens a loading dialog and sends the edited profile. On code 200 it saves nickname, gender
     * code, upper code and avatar URL, then closes the screen. Any other code shows the server's
     * message and dismisses the dialog, leaving the preferences unchanged.
     */
    private void updateUserData(String userId, final String nickname, final String sax,
                                final String invitation, final String headImageUrl) {
        /**提交上传***/
        LogUtil.debug("UserDataActivity", headImageUrl + "图片路径");
        DialogHelper.showLoadingDialog(this, "正在更新");
        ApiClient.updateUserInfo(userId, nickname, sax, invitation, headImageUrl, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                UpdateUserDataResponse res = (UpdateUserDataResponse) response.body();
                if (res != null) {
                    LogUtil.debug("UserDataActivity", response.toString() + "请求响应");
                    // 更新成功
                    if (res.code == 200) {
                        Toast.makeText(UserDataActivity.this, res.msg, Toast.LENGTH_SHORT).show();
                        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("DFUSE_MC", nickname);
                        editor.putString("DFUSE_XB", sax);
                        // The upper code goes under DFSJ_BM, the key showUserInfo reads, so it
                        // reappears on the next visit; an empty string shows as an empty field.
                        editor.putString("DFSJ_BM", invitation);
                        editor.putString("DFUSE_TPLJ", headImageUrl);
                        editor.apply();
                        UserDataActivity.this.finish();
                    } else {
                        Toast.makeText(UserDataActivity.this, res.msg, Toast.LENGTH_SHORT).show();
                        DialogHelper.dismissDialog();
                    }
                } else {
                    Toast.makeText(UserDataActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                    LogUtil.debug("UserDataActivity", "返回信息" + response.toString());
                    DialogHelper.dismissDialog();
                }

            }

            @Override
            public void handleFailure(Call call, Throwable e) {
                Toast.makeText(UserDataActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug("UserDataActivity", e.getMessage() + "失败信息");
                DialogHelper.dismissDialog();
            }
        });
    }


    /**
     * Builds a space-separated region name from three parallel lists. The province is matched by
     * the first two characters of the code. A city matches either exactly, which ends the walk, or
     * by its first four characters, in which case its counties are searched for an exact match.
     * For example, code "110105" appends the province whose code starts "11", the city starting
     * "1101", and then county "110105". With no match the result is empty or holds only the parts
     * matched so far. When a province matches, the code needs at least four characters.
     */
    private String getAreaName(String code) {
        StringBuilder builder = new StringBuilder();
        RegionLoader regionLoader = new RegionLoader(UserDataActivity.this, RegionLoader.MODE_THREE_LEVEL);
        ArrayList<Province> provinces = regionLoader.getProvinces();
        ArrayList<List<CityEntry>> cities = regionLoader.getCities();
        ArrayList<List<List<CountyEntry>>> counties = regionLoader.getCounties();
        // cities.get(x) and counties.get(x) belong to provinces.get(x), so the same index x is
        // used across all three lists.
        for (int x = 0; x < provinces.size(); x++) {
            if (provinces.get(x).getCode().substring(0, 2).equals(code.substring(0, 2))) {
                builder.append(provinces.get(x).getName());
                for (int y = 0; y < cities.get(x).size(); y++) {
                    String cityCode = cities.get(x).get(y).getCode();
                    if (cityCode.equals(code)) {
                        builder.append(" ").append(cities.get(x).get(y).getName());
                        return builder.toString();
                    } else if (cityCode.substring(0, 4).equals(code.substring(0, 4))) {
                        builder.append(" ").append(cities.get(x).get(y).getName());
                        for (int z = 0; z < counties.get(x).get(y).size(); z++) {
                            if (counties.get(x).get(y).get(z).getCode().equals(code)) {
                                builder.append(" ").append(counties.get(x).get(y).get(z).getName());
                                return builder.toString();
                            }
                        }
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Opens a loading dialog and uploads the file. On code 200 with data, the returned URL
     * replaces headImageUrl, is saved through updateHeadImage (which dismisses the dialog), and is
     * shown at once. Every other branch dismisses the dialog here.
     */
    private void uploadHeadImage(String headImagePath) {
        File file = new File(headImagePath);

        DialogHelper.showLoadingDialog(this, "头像正在上传");
        LogUtil.debug("UserDataActivity", headImagePath + "图片路径");

        ApiClient.uploadImage(file, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                UploadImageResponse res = (UploadImageResponse) response.body();
                if (res != null) {
                    if (res.code == 200) {
                        LogUtil.debug("UserDataActivity", res.data + "返回数据");
                        String data = res.data;
                        if (data != null) {
                            // Because the field is replaced, a later submit also sends the new
                            // avatar URL.
                            headImageUrl = data;
                            // 更新头像
                            updateHeadImage(userId, headImageUrl);
                            if (UserDataActivity.this.headImageUrl != null) {
                                Glide.with(UserDataActivity.this.getApplicationContext()).load(UserDataActivity.this.headImageUrl).into(UserDataActivity.this.headImage);
                            }
                        } else {
                            Toast.makeText(UserDataActivity.this, R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
                            DialogHelper.dismissDialog();
                        }
                    } else {
                        Toast.makeText(UserDataActivity.this, R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
                        DialogHelper.dismissDialog();
                    }
                } else {
                    Toast.makeText(UserDataActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                    DialogHelper.dismissDialog();
                }

            }

            @Override
            public void handleFailure(Call call, Throwable e) {
                LogUtil.debug("UserDataActivity", e.getMessage() + "失败信息");
                Toast.makeText(UserDataActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                DialogHelper.dismissDialog();
            }
        });

    }


    /**
     * imagePath is the same share.jpg every time, so each pick overwrites one file. Request code 0
     * is the one onActivityResult checks.
     */
    private void pickImage() {
        // 相册获取图片
        imagePath = getSharePath();

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and the presence of a content URI are checked, not the result
        // code.
        if (requestCode == 0 && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                if (null != headImage) {
                    // The decode target is three times the view's on-screen size.
                    int imgWidth = headImage.getWidth() * 3;
                    int imgHeight = headImage.getHeight() * 3;

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first pass reads only the image dimensions. The stream is then opened a
                    // second time because the first one has been consumed.
                    opts.inJustDecodeBounds = true;
                    try (InputStream boundsStream = getContentResolver().openInputStream(uri)) {
                        BitmapFactory.decodeStream(boundsStream, null, opts);
                    }

                    int srcWidth = opts.outWidth;// 获取图片的原始宽度
                    int srcHeight = opts.outHeight;// 获取图片原始高度

                    // Integer division picks the smaller ratio. For example, a 100x100 view gives
                    // a 300x300 target; a 4000x3000 source gives min(13, 10) = 10, which
                    // BitmapFactory rounds down to a power of two, 8. A source smaller than the
                    // target gives 0, which the decoder treats as 1.
                    int scale = Math.min(srcWidth / imgWidth, srcHeight
                            / imgHeight);

                    LogUtil.debug("UserDataActivity", scale + "缩放因子");

                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = scale;
                    opts.inPurgeable = true;
                    try (InputStream imageStream = getContentResolver().openInputStream(uri)) {
                        // The decoded, downsampled bitmap is written to imagePath before the path
                        // is recorded or uploaded.
                        ScanFileUtil.bitmapToFile(BitmapFactory.decodeStream(imageStream, null, opts), imagePath);
                    }

                    // 删除上一次保存的头像文件
                    String removeImgPath = imageHeadMap
                            .get("IMAGE_HEAD");
                    // Deletes the file recorded for the previous pick, if any, before recording
                    // this one. A path equal to this pick's is the file just written, so it is kept.
                    if (null != removeImgPath
                            && removeImgPath.trim().length() != 0
                            && !removeImgPath.equals(imagePath)) {
                        deleteImageFile(removeImgPath);
                    }

                    // Records this pick's file so the next pick can compare against it.
                    imageHeadMap.put("IMAGE_HEAD",
                            imagePath);

                    LogUtil.debug("UserDataActivity", "图片大小：" + FileSizeUtil.getFileSizeText(imagePath));
                    // 上传头像
                    uploadHeadImage(imagePath);

                } else {
                    Toast.makeText(this, R.string.text_failed_to_get_picture, Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.text_failed_to_get_picture,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Blank or null paths are ignored, and the result of File.delete is not checked.
     */
    private void deleteImageFile(String filepath) {
        if (null == filepath || filepath.trim().length() == 0) {
            return;
        }
        File file = new File(filepath);
        file.delete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    /**
     * Setting the field to null makes a second call a no-op instead of recycling twice.
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Returns null when no storage path is available. Otherwise it creates the yl/daofeng
     * directory if needed and returns the fixed share.jpg path inside it.
     */
    private String getSharePath() {
        if (StorageUtils.getStoragePath() == null) {
            return null;
        }
        String shareDir = StorageUtils.getStoragePath() + File.separator + "yl"
                + File.separator + "daofeng";
        File file = new File(shareDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        StringBuilder shareFileName = new StringBuilder();
        shareFileName.append(shareDir).append(File.separator).append("share")
                .append(".jpg");
        return shareFileName.toString();
    }
}
