/*
 * Shows a web page inside a WebView, taking the link from the start intent. A pull-to-refresh
 * reloads that link after one second if the network is up. A progress bar replaces the WebView
 * while each page loads, and each page's title is copied into the title bar. The title bar's back
 * image and the system back key both step back through the WebView history before closing the
 * activity.
 */
package com.yl.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.yl.home.R;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.LogUtil;

/**
 * 详细内容界面
 */
public class ProductDetailActivity extends BaseActivity {

    private WebView webView;
    /**
     * Set once from the intent, so a refresh always returns to this link, not to the page
     * currently shown.
     */
    private String productLink;
    private Handler handler = new Handler();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stops the spinner right after starting the load, whether or not the network was available.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (isNetworkAvailable(ProductDetailActivity.this)){
                webView.loadUrl(productLink);
            }else {
                Toast.makeText(ProductDetailActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    public static void start(Context context,String link){
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("productDetailLink",link);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_layout);

        TitleBarLayout.setBackImgVisibility(true);
        // Mirrors onBackPressed so both back controls behave alike.
        findViewById(R.id.back_img).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(webView.canGoBack()) {
                            webView.goBack();
                        }else {
                            finish();
                        }
                    }
                }
        );

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.product_detail_swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_red,
                R.color.color_orange, R.color.color_yellow, R.color.color_green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload itself waits one second in reloadRunnable.
                handler.postDelayed(reloadRunnable, 1000);
            }
        });

        productLink = getIntent().getStringExtra("productDetailLink");
        LogUtil.debug("ProductDetailActivity","产品链接" + productLink);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.product_detail_progressbar);
        webView = (WebView) findViewById(R.id.product_detail_web_view);
        webView.loadUrl(productLink);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // setMixedContentMode exists only from Lollipop (API 21), hence the version check. Older
        // versions keep their default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result, false, keeps clicked links inside this WebView
                // instead of handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Called for every navigation, including followed links, so the page stays hidden
                // until onPageFinished shows it again.
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each page's own title replaces the title bar text when it arrives.
                TitleBarLayout.setTitleText(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and closes the activity only when there is no
        // earlier page.
        if(webView.canGoBack()) {
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }
}
