/*
 * Withdrawal screen. On creation it reads the stored user code, wires the submit button and
 * requests the account balance, whose three figures fill the text views. Submitting a non-empty
 * amount shows a loading dialog and sends the withdrawal request with the same user code. A
 * success answer calls loadBalance again, so the figures follow the new state. Both requests
 * answer through ApiClient.ResultCallback, where a null body, a non-200 code and a connection
 * failure each end in a toast.
 */
package com.yl.mine.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.mine.R;
import com.yl.net.model.WithdrawModel.AccountBalanceData;
import com.yl.net.model.WithdrawModel.ApplyWithdrawResponse;
import com.yl.net.model.WithdrawModel.GetAccountBalanceResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.ClickUtil;
import com.yl.utils.FormatUtil;
import com.yl.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 提现界面：显示账户余额，申请提现
 */
public class WithdrawActivity extends BaseActivity {
    private static final String TAG = "WithdrawActivity";
    private TextView availableText;
    private TextView accountText;
    private TextView frozenText;
    /**
     * Read from the "userInfo" preferences in onCreate. It stays null when no DFUSE_BM entry
     * exists, and that null is passed unchanged to both requests.
     */
    private String userCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_layout);
        TitleBarLayout.setTitleText(R.string.withdraw);
        TitleBarLayout.setBackImgVisibility(true);
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Read only once here. A later change to the stored value is not seen until the activity
        // is created again.
        userCode = sharedPreferences.getString("DFUSE_BM", null);

        availableText = (TextView) findViewById(R.id.withdraw_available_text);
        accountText = (TextView) findViewById(R.id.withdraw_account_text);
        frozenText = (TextView) findViewById(R.id.withdraw_frozen_text);
        final EditText amountEdit = (EditText) findViewById(R.id.withdraw_amount_edit);
        Button submitButton = (Button) findViewById(R.id.withdraw_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when ClickUtil.isFastClick() is true, so that tap neither shows a
                // toast nor calls applyWithdraw.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Only surrounding whitespace is removed. For example, " 50 " is sent as "50", and
                // an empty or all-space field gets the empty-amount toast instead.
                String amount = amountEdit.getText().toString().trim();
                if (amount.isEmpty()) {
                    Toast.makeText(WithdrawActivity.this, R.string.withdraw_amount_empty, Toast.LENGTH_SHORT).show();
                } else {
                    applyWithdraw(amount);
                }
            }
        });
        // Requested after the three views are bound, because the callback writes into
        // availableText, accountText and frozenText.
        loadBalance();
    }

    /**
     * 获取账户余额
     */
    private void loadBalance() {
        // userCode may be null if nothing was stored, and it is handed to ApiClient as is.
        ApiClient.getAccountBalance(userCode, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                // The body is cast without a type check, so this callback expects ApiClient to
                // deliver a GetAccountBalanceResponse.
                GetAccountBalanceResponse balanceResponse = (GetAccountBalanceResponse) response.body();
                if (balanceResponse != null) {
                    // The views are filled only when code is 200 and data is present. A 200 with
                    // null data falls to the else branch and shows msg.
                    if (balanceResponse.code == 200 && balanceResponse.data != null) {
                        AccountBalanceData data = balanceResponse.data;
                        // The available view shows dfzhYe, the account view shows dfyeTxje and the
                        // frozen view shows dfyeZsr, each passed through FormatUtil.formatNumber.
                        availableText.setText(FormatUtil.formatNumber(data.dfzhYe));
                        accountText.setText(FormatUtil.formatNumber(data.dfyeTxje));
                        frozenText.setText(FormatUtil.formatNumber(data.dfyeZsr));
                    } else {
                        // The server's message is shown as sent, and the three views keep their
                        // previous values.
                        Toast.makeText(WithdrawActivity.this, balanceResponse.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WithdrawActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                // Only the throwable's message is logged, and the user sees the generic connection
                // toast.
                LogUtil.debug(TAG, t.getMessage() + "失败信息");
                Toast.makeText(WithdrawActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 申请提现，成功后重新获取余额
     */
    private void applyWithdraw(String amount) {
        // The dialog opens before the request and is dismissed first in both callbacks. Every
        // outcome path must keep that dismiss call, or the dialog stays up.
        DialogHelper.showLoadingDialog(this, "提交申请");
        ApiClient.applyWithdraw(userCode, amount, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                DialogHelper.dismissDialog();
                ApplyWithdrawResponse withdrawResponse = (ApplyWithdrawResponse) response.body();
                if (withdrawResponse != null) {
                    if (withdrawResponse.code == 200) {
                        Toast.makeText(WithdrawActivity.this, R.string.submit_apply_succeed, Toast.LENGTH_SHORT).show();
                        // Runs only on success. It starts a second request, so the figures change
                        // when that answer arrives, not here.
                        loadBalance();
                    } else {
                        Toast.makeText(WithdrawActivity.this, withdrawResponse.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WithdrawActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                // Dismissed here too, so a connection failure does not leave the loading dialog
                // showing.
                DialogHelper.dismissDialog();
                LogUtil.debug(TAG, t.getMessage() + "失败信息");
                Toast.makeText(WithdrawActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
