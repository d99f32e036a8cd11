/*
 * Shows account settings read from the "userInfo" preferences: a masked bound mobile number, two
 * rows that open the rebinding and password-reset screens, and a quit button. The two rows are
 * wired only when a stored mobile exists, and their click handlers reuse the mobile and user code
 * read once here. Quitting goes through a confirmation dialog, then wipes every "userInfo" entry
 * and starts a main activity named by a class-name string.
 */
package com.yl.mine.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.mine.R;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.callback.ButtonClickListener;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.sdk.layout.TitleBarLayout;

public class AccountSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting_layout);
        TitleBarLayout.setBackImgVisibility(true);
        TitleBarLayout.setTitleText(R.string.account_setting);
        LinearLayout bindingLayout = (LinearLayout) findViewById(R.id.account_setting_binding_layout);
        LinearLayout alterPasswordLayout = (LinearLayout) findViewById(R.id.account_setting_alter_password_layout);
        TextView bindingMobile = (TextView) findViewById(R.id.binding_mobile);
        checkWriteExternalStoragePermission();
        SharedPreferences prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        final String mobile = prefs.getString("DFUSE_SJ", null);
        final String userCode = prefs.getString("DFUSE_BM", null);
        // With no stored number, the rows get no listeners, so tapping them does nothing.
        if (mobile != null && !mobile.isEmpty()) {
            // Keeps the first three and last four characters of an 11-digit number, so
            // "13812345678" becomes "138****5678"; a stored number shorter than 11 characters
            // throws here.
            String resultMobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
            bindingMobile.setText(resultMobile);
            bindingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlterBindingActivity.launch(AccountSettingActivity.this, userCode);
                }
            });
            alterPasswordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResetPasswordActivity.start(AccountSettingActivity.this, mobile);
                }
            });
        }
        Button quitButton = (Button) findViewById(R.id.quit_button);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm callback acts; cancelling just closes the dialog and leaves the
                // stored data untouched.
                DialogHelper.showConfirmDialog(AccountSettingActivity.this,"退出登录？",null,null,new ButtonClickListener() {
                    @Override
                    public void onConfirm(View view) {
                        checkWriteExternalStoragePermission();
                        // clear() drops every key in the file, including the mobile and user code
                        // read in onCreate, and apply() writes it asynchronously.
                        SharedPreferences.Editor editor = getSharedPreferences("userInfo",MODE_PRIVATE).edit();
                        editor.clear();
                        editor.apply();
                        Intent intent = new Intent();
                        // The target is given by class name rather than a class literal; this
                        // settings screen itself is not finished.
                        intent.setClassName(getApplicationContext(), "com.yl.daofeng.activity.activity.MainActivity");
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }) ;
            }


        });
    }
}
