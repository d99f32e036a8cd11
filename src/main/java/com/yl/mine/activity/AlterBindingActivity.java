/*
 * Changes the mobile number bound to an account, identified by the code that launch puts in the
 * intent. Tapping the code text validates the typed number and requests an SMS code; a successful
 * request starts a 60-second VerifyCodeTimer on that text, while a null body or network failure
 * resets it to the obtain-again label. The submit button checks that both fields are filled and
 * the number is valid, then sends account code, number and SMS code, opening the login screen on
 * success.
 */
package com.yl.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.mine.R;
import com.yl.mine.util.MobileValidator;
import com.yl.mine.util.VerifyCodeTimer;
import com.yl.net.model.AlterBindingModel.AlterBindingResponse;
import com.yl.net.model.loginRegisterModel.IdentifyCodeResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.ClickUtil;
import com.yl.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Response;

public class AlterBindingActivity extends BaseActivity {

	/**
	 * Kept as a field because the request callbacks restart its timer or reset its label.
	 */
	private TextView identifyCodeText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_binding_layout);
		TitleBarLayout.setTitleText(R.string.binding_account);
		TitleBarLayout.setBackImgVisibility(true);
		// Set by launch; null if the activity was started without that extra.
		final String  accountCode = getIntent().getStringExtra("DFUSE_BM");
		final EditText mobileEdit = (EditText) findViewById(R.id.alter_binding_mobile_edit_text);
		final EditText identifyCodeEdit = (EditText) findViewById(R.id.alter_binding_identify_code_edit_text);
		identifyCodeText = findViewById(R.id.alter_binding_identify_code_text_view);
		identifyCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Fast repeated taps are dropped so that only one code request goes out.
				if (ClickUtil.isFastClick()) return;
				String mobile = mobileEdit.getText().toString().trim();
				// The empty check comes first, so an empty field gets its own message rather than
				// the format error.
				if (mobile.isEmpty()) {
					Toast.makeText(AlterBindingActivity.this, R.string.text_mobile_cannot_empty, Toast.LENGTH_SHORT).show();
				} else if (MobileValidator.isValidMobile(mobile)) {
					// The request sends the same trimmed number that passed the check.
					requestIdentifyCode(mobile, "2");
				} else {
					Toast.makeText(AlterBindingActivity.this, R.string.text_mobile_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button alterBindingButton = (Button) findViewById(R.id.alter_binding_submit_button);
		alterBindingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String mobile = mobileEdit.getText().toString().trim();
				String identifyCode = identifyCodeEdit.getText().toString().trim();
				// Either field being empty stops here, before the number's format is checked.
				if (mobile.isEmpty() || identifyCode.isEmpty()) {
					Toast.makeText(AlterBindingActivity.this,R.string.mobile_or_identify_empty,Toast.LENGTH_SHORT).show();
				} else {
					if (MobileValidator.isValidMobile(mobile)) {
						submitBinding(accountCode, mobile, identifyCode);
					} else {
						Toast.makeText(AlterBindingActivity.this,R.string.text_mobile_error,Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
	}

	/**
	 * Opens the screen; the extra key must match the one onCreate reads.
	 */
	public static void launch(Context context, String accountCode) {
		Intent intent = new Intent(context, AlterBindingActivity.class);
		intent.putExtra("DFUSE_BM", accountCode);
		context.startActivity(intent);
	}
	/**
	 * No loading dialog is shown; every outcome is reported only by a toast.
	 */
	private void submitBinding(String accountCode, String mobile, String identifyCode) {
		ApiClient.alterBinding(accountCode, mobile, identifyCode, new ApiClient.ResultCallback() {
			@Override
			public void handleResponse(Call call, Response response) {
				AlterBindingResponse alterBindingResponse = (AlterBindingResponse) response.body();
				if (alterBindingResponse != null) {
					LogUtil.debug("AlterBindingActivity",alterBindingResponse.msg+"返回信息");
					if (alterBindingResponse.code == 200) {
						Toast.makeText(AlterBindingActivity.this, R.string.alter_binding_succeed, Toast.LENGTH_SHORT).show();
						// Opens the login screen with an empty invitation code, while this
						// activity stays on the back stack.
						Intent intent = new Intent(AlterBindingActivity.this, LoginRegisterActivity.class);
						intent.putExtra("invitationCode", "");
						startActivity(intent);
					} else {
						Toast.makeText(AlterBindingActivity.this, alterBindingResponse.msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AlterBindingActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void handleFailure(Call call, Throwable t) {
				LogUtil.debug("AlterBindingActivity", t.getMessage() + "失败信息");
				Toast.makeText(AlterBindingActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void requestIdentifyCode(String mobile, String type) {
		ApiClient.sendIdentifyCode(mobile, type, new ApiClient.ResultCallback() {
			@Override
			public void handleResponse(Call call, Response response) {
				IdentifyCodeResponse identifyCodeResponse = (IdentifyCodeResponse) response.body();
				if (identifyCodeResponse != null) {
					LogUtil.debug("AlterBindingActivity", "请求成功" + identifyCodeResponse.messageCode);
					if (identifyCodeResponse.code == 200) {
						Toast.makeText(AlterBindingActivity.this, R.string.text_sms_sending_binding_succeed, Toast.LENGTH_SHORT).show();
						// Runs for 60000 ms with a tick every 1000 ms, driving identifyCodeText.
						new VerifyCodeTimer(identifyCodeText, 60000, 1000).start();
					} else {
						// A non-200 reply shows the server message and leaves the label unchanged.
						Toast.makeText(AlterBindingActivity.this, identifyCodeResponse.msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					// Resetting the label lets the user ask for a code again after the server
					// returns no body.
					identifyCodeText.setText(R.string.obtain_again);
					Toast.makeText(AlterBindingActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void handleFailure(Call call, Throwable t) {
				LogUtil.debug("AlterBindingActivity", t.getMessage() + "失败信息");
				identifyCodeText.setText(R.string.obtain_again);
				Toast.makeText(AlterBindingActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
