/*
 * Shows the registration agreement page, bundled in the app's assets, in a WebView. The title
 * bar's back image steps back through the WebView's history before it closes the screen.
 */
package com.yl.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.yl.mine.R;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;

/**
 * 用户注册协议
 */
public class RegisterProtocolActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_protocol_layout);
        TitleBarLayout.setBackImgVisibility(true);
        TitleBarLayout.setTitleText(R.string.text_service_item);
        // The listener reads webView only when clicked, which happens after onCreate has assigned
        // it a few lines below.
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果可以返回，就返回一个页面，否则就退出
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView = (WebView) findViewById(R.id.register_protocol_web_view);
        webView.loadUrl("file:///android_asset/register_protocol.html");
    }
}
