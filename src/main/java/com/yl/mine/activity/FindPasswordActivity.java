/*
 * First step of password recovery: the user enters a phone number, which is validated locally and
 * then checked on the server. If the server confirms the number, the next screen opens with the
 * number the server returned. An empty or badly formatted number only produces a prompt, and no
 * request is sent.
 */
package com.yl.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.mine.R;
import com.yl.mine.util.MobileValidator;
import com.yl.net.model.JudgeMobileExistModel.JudgeMobileExistResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarWhiteBackgroundLayout;
import com.yl.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 找回密码界面--输入手机号
 */
public class FindPasswordActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_password_layout);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        TitleBarWhiteBackgroundLayout.setBackImgVisibility(true);
        TitleBarWhiteBackgroundLayout.setTitleText(R.string.find_password);

        /**
         * 下一步
         */
        View nextStepButton = findViewById(R.id.next_step_button);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FindPasswordActivity.this, ResetPasswordActivity.class));
            }
        });

        final TextView mobileEdit = (TextView) findViewById(R.id.find_mobile_edit_text);

        Button findPasswordButton = (Button) findViewById(R.id.next_step_button);
        // This listener validates the trimmed number before any request. Empty input is reported
        // first, then a format error; only a valid number reaches checkMobileExists.
        findPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobile = mobileEdit.getText().toString().trim();

                if (mobile.isEmpty()) {
                    Toast.makeText(FindPasswordActivity.this, R.string.text_mobile_cannot_empty, Toast.LENGTH_SHORT).show();
                } else if (MobileValidator.isValidMobile(mobile)) {
                    checkMobileExists(mobile);
                } else {
                    Toast.makeText(FindPasswordActivity.this, R.string.text_mobile_error, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 判断手机号是否存在
     *
     * @param mobile 手机号
     */
    private void checkMobileExists(String mobile) {
        ApiClient.checkMobileExist(mobile, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                JudgeMobileExistResponse judgeMobileExistResponse = (JudgeMobileExistResponse) response.body();
                if (judgeMobileExistResponse != null) {
                    // Code 200 means the number is known. The next screen receives DFUSE_SJ from
                    // the response rather than the typed text. Any other code is shown as the "no
                    // binding" prompt, whatever the server's msg says.
                    if (judgeMobileExistResponse.code == 200) {
                        LogUtil.debug("FindPasswordActivity", judgeMobileExistResponse.msg);
                        ResetPasswordActivity.start(FindPasswordActivity.this, judgeMobileExistResponse.DFUSE_SJ);
                    } else {
                        LogUtil.debug("FindPasswordActivity", judgeMobileExistResponse.msg);
                        Toast.makeText(FindPasswordActivity.this, R.string.no_binding, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FindPasswordActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                LogUtil.debug("FindPasswordActivity", t.getMessage() + "失败信息");
                Toast.makeText(FindPasswordActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
