/*
 * Collects a name, phone number and feedback text, then sends them to the server. A watcher caps
 * the feedback at 300 characters and shows a running count. The submit button checks each field in
 * order and posts only when all pass. The screen closes only when the server returns code 200.
 */
package com.yl.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.mine.R;
import com.yl.mine.util.MobileValidator;
import com.yl.net.model.FeedbackModel.FeedbackResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_layout);
        TitleBarLayout.setTitleText(R.string.text_feedback);
        TitleBarLayout.setBackImgVisibility(true);

        final EditText nameEdit = (EditText) findViewById(R.id.feedback_name_edit_text);
        final EditText mobileEdit = (EditText) findViewById(R.id.feedback_mobile_edit_text);
        final EditText contentEditText = (EditText) findViewById(R.id.feedback_content_edit_text);
        final TextView contentNumberTextView = (TextView) findViewById(R.id.feedback_content_number_text_view);
        contentEditText.addTextChangedListener(new TextWatcher() {
            // Holds the latest text from onTextChanged. afterTextChanged reads it to update the
            // counter, which relies on onTextChanged always firing first for each edit.
            private CharSequence inputText;  //输入的文本

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputText = s;
                int maxLength = 300;  //限制输入的最大长度
                // If an edit such as a paste pushes the text over 300, it is cut back to the first
                // 300 characters and the cursor moves to the end. For example, 305 characters
                // become 300. The setText call fires the watcher again, but at exactly 300 the
                // check fails, so it does not repeat.
                if (inputText.length() > maxLength) {
                    //截取后的文本
                    String textEditable = inputText.toString().substring(0, maxLength);
                    contentEditText.setText(textEditable);//编辑框过滤要输入的内容   即剪切了过滤后的文本  保留合格内容
                    contentEditText.setSelection(maxLength);   //设置光标在最后  即移到最后
                    Toast.makeText(FeedbackActivity.this, R.string.text_limit_feedback_number, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //显示已输入字数
                contentNumberTextView.setText((inputText.length()) + getResources().getString(R.string.text_max_feedback_length));
            }
        });

        Button button = (Button) findViewById(R.id.feedback_submit_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the bank card form, these values are not trimmed, so a field of spaces
                // passes the empty check. The phone format is checked only after it is known to be
                // non-empty.
                String name = nameEdit.getText().toString();
                String mobile = mobileEdit.getText().toString();
                String content = contentEditText.getText().toString();
                LogUtil.debug("FeedbackActivity", "输入内容：" + content);

                if (name.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, R.string.text_name_cannot_empty, Toast.LENGTH_SHORT).show();
                } else if (mobile.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, R.string.text_mobile_cannot_empty, Toast.LENGTH_SHORT).show();
                } else if(!MobileValidator.isValidMobile(mobile)){
                    Toast.makeText(FeedbackActivity.this,R.string.text_mobile_error,Toast.LENGTH_SHORT).show();
                } else if (content.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, R.string.text_input_feedback_cannot_empty, Toast.LENGTH_SHORT).show();
                } else {
                    submitFeedback(name, mobile, content);
                }
            }
        });
    }

    /**
     * 提交反馈
     *
     * @param name    姓名
     * @param mobile  手机号
     * @param content 内容
     */
    private void submitFeedback( String name, String mobile, String content) {
        ApiClient.submitFeedback(name, mobile, content,
                new ApiClient.ResultCallback() {
                    @Override
                    public void handleResponse(Call call, Response response) {
                        FeedbackResponse feedbackResponse = (FeedbackResponse) response.body();
                        if (feedbackResponse != null) {
                            // Only code 200 closes the screen. Any other code shows the server's
                            // msg and keeps the user's input for a retry.
                            if (feedbackResponse.code == 200) {
                                LogUtil.debug("FeedbackActivity", feedbackResponse.msg);
                                Toast.makeText(FeedbackActivity.this, R.string.submit_succeed, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(FeedbackActivity.this, feedbackResponse.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(FeedbackActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleFailure(Call call, Throwable t) {
                        LogUtil.debug("FeedbackActivity", t.getMessage() + "失败信息");
                        Toast.makeText(FeedbackActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
