/*
 * Resets the password of the account whose mobile number arrives in the "DFUSE_SJ" extra, normally
 * set through start. When the screen opens, it sends an SMS code request at once by clicking the
 * code button in code, and shows the number masked. The submit button checks the code and the two
 * password fields locally and only then calls resetPassword. A 200 reply sends the user to
 * LoginRegisterActivity.
 */
package com.yl.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.mine.R;
import com.yl.mine.util.PasswordFormatChecker;
import com.yl.mine.util.VerifyCodeTimer;
import com.yl.net.model.ResetPasswordModel.ResetPasswordResponse;
import com.yl.net.model.loginRegisterModel.IdentifyCodeResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarWhiteBackgroundLayout;
import com.yl.utils.ClickUtil;
import com.yl.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity {
    private static final String TAG = "ResetPasswordActivity";
    /**
     * Kept as a field because the request callbacks change its text and hand it to
     * VerifyCodeTimer.
     */
    private TextView identifyCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar is made translucent. Older versions skip this,
            // since the flag arrived with API level 19.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        TitleBarWhiteBackgroundLayout.setBackImgVisibility(true);
        TitleBarWhiteBackgroundLayout.setTitleText(R.string.reset_password);

        // This is set by start. The masking below throws if it is null or shorter than 11
        // characters.
        final String mobile = getIntent().getStringExtra("DFUSE_SJ");

        identifyCodeButton = (TextView) findViewById(R.id.reset_identify_code_text_view);
        identifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Type "2" is passed to the server unchanged, together with the number.
                requestIdentifyCode(mobile, "2");
            }
        });
        // performClick runs the listener above, so the first SMS request goes out as soon as the
        // screen is created; the fast-click check applies to this call too.
        identifyCodeButton.performClick();

        TextView smsSendMobileView = (TextView) findViewById(R.id.sms_send_mobile_text_view);
        // Example: "13812345678" becomes "138****5678", placed between the view's current text and
        // the R.string.in text.
        String text = new StringBuilder(smsSendMobileView.getText().toString())
                .append(mobile.substring(0, 3)).append("****")
                .append(mobile.substring(7, 11)).append(getResources().getString(R.string.in))
                .toString();
        SpannableString ss = new SpannableString(text);
        // The span covers the 11 characters that end just before the last one. When R.string.in is
        // a single character, these are exactly the masked number.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_black)),
                text.length() - 12, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsSendMobileView.setText(ss);

        final EditText identifyCodeEdit =
                (EditText) findViewById(R.id.reset_identify_code_edit_text);
        final EditText passwordEdit = (EditText) findViewById(R.id.reset_password_edit_text);
        final EditText passwordAgainEdit =
                (EditText) findViewById(R.id.reset_password_again_edit_text);
        Button submitButton = (Button) findViewById(R.id.reset_password_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // All three inputs are trimmed, so surrounding spaces are neither counted nor
                // sent.
                String identifyCode = identifyCodeEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                String passwordAgain = passwordAgainEdit.getText().toString().trim();
                // Checks run in this order and stop at the first failure, each with its own toast:
                // empty code, empty password, length under 6, length over 20,
                // PasswordFormatChecker.hasDigitAndLetter, then whether the two entries match.
                // Example: "ab12" fails on length before the format check is reached.
                if (identifyCode.isEmpty()) {
                    Toast.makeText(ResetPasswordActivity.this,
                            R.string.text_identify_code_cannot_empty, Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(ResetPasswordActivity.this,
                            R.string.text_password_cannot_empty, Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.text_password_too_short,
                            Toast.LENGTH_SHORT).show();
                } else if (password.length() > 20) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.text_password_too_long,
                            Toast.LENGTH_SHORT).show();
                } else if (PasswordFormatChecker.hasDigitAndLetter(password)) {
                    if (passwordAgain.equals(password)) {
                        resetPassword(mobile, identifyCode, password);
                    } else {
                        Toast.makeText(ResetPasswordActivity.this,
                                R.string.text_input_password_different, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ResetPasswordActivity.this, R.string.text_password_fail_meet,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //重置密码
    private void resetPassword(String mobile, String identifyCode, String password) {
        // Sends the mobile number, not a user code, along with the SMS code and the new password.
        ApiClient.resetPassword(mobile, identifyCode, password, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                ResetPasswordResponse responseData = (ResetPasswordResponse) response.body();
                if (responseData != null) {
                    if (responseData.code == 200) {
                        LogUtil.debug(TAG, responseData.msg);
                        Toast.makeText(ResetPasswordActivity.this, R.string.alter_password_succeed,
                                Toast.LENGTH_SHORT).show();
                        // On success the login screen is opened with an empty invitationCode
                        // extra; this activity is not finished here.
                        Intent intent = new Intent(ResetPasswordActivity.this,
                                LoginRegisterActivity.class);
                        intent.putExtra("invitationCode", "");
                        startActivity(intent);
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, responseData.msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ResetPasswordActivity.this,
                            R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable throwable) {
                LogUtil.debug(TAG, throwable.getMessage() + "失败信息");
                Toast.makeText(ResetPasswordActivity.this,
                        R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //请求短信验证码
    private void requestIdentifyCode(String mobile, String type) {
        ApiClient.sendIdentifyCode(mobile, type, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                IdentifyCodeResponse responseData = (IdentifyCodeResponse) response.body();
                if (responseData != null) {
                    LogUtil.debug(TAG, "请求成功" + responseData.messageCode);
                    if (responseData.code == 200) {
                        Toast.makeText(ResetPasswordActivity.this,
                                R.string.text_register_sms_sending_succeed, Toast.LENGTH_SHORT)
                                .show();
                        // The countdown starts only after the server accepts the request, with
                        // 60000 ms in total and a 1000 ms step.
                        new VerifyCodeTimer(identifyCodeButton, 60000, 1000).start();
                    } else {
                        // A non-200 code shows the server's msg and leaves the button text as it
                        // is. The null-body and failure paths instead set it to obtain_again.
                        Toast.makeText(ResetPasswordActivity.this, responseData.msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    identifyCodeButton.setText(R.string.obtain_again);
                    Toast.makeText(ResetPasswordActivity.this,
                            R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable throwable) {
                LogUtil.debug(TAG, throwable.getMessage() + "失败信息");
                identifyCodeButton.setText(R.string.obtain_again);
                Toast.makeText(ResetPasswordActivity.this,
                        R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts the number under the extra key that onCreate reads back with getStringExtra.
     */
    public static void start(Context context, String mobile) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("DFUSE_SJ", mobile);
        context.startActivity(intent);
    }
}
