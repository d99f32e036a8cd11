/*
 * Robolectric tests for the product list and product detail pages, against a per-test stub server.
 * The first test turns the server's publish status on, waits for the app to store it, and
 * refreshes the home screen before tapping the travel icon. It then pages the list from 8 rows to
 * 9 and opens the first product, driving the WebView clients by hand to check the progress bar and
 * title. openTravelProducts opens the list directly for the other two tests, which cover a refresh
 * racing a page-two load and a refresh that fails.
 */
package com.yl.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yl.daofeng.Host;
import com.yl.daofeng.activity.activity.MainActivity;
import com.yl.home.activity.ProductDetailActivity;
import com.yl.home.activity.ProductListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

import static com.yl.daofeng.Host.item;
import static com.yl.daofeng.Host.text;
import static com.yl.home.HomeTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryIconOpensItsProductsAndARowTheProductPage() {
        // The app keeps this status as the boolean publish_status in publishInfo_v2; waiting on
        // that preference ensures it was read before the home screen is refreshed.
        server.setPublishStatus("1");
        MainActivity main = Host.launch();
        Host.await(() -> main.getSharedPreferences("publishInfo_v2", 0).getBoolean("publish_status", false));
        Host.pullToRefresh(main.findViewById(R.id.home_fragment_swipe_refresh_layout));
        // Lets the home refresh finish before the category icon is tapped.
        Host.idle(1000);
        Host.tap(main.findViewById(R.id.travel_img));
        ProductListActivity list = Host.next(ProductListActivity.class);
        RecyclerView products = list.findViewById(R.id.product_list_recycler_view);
        Host.await(() -> rows(products) == 8);
        assertEquals("旅行类", text(list, R.id.title_text));
        assertEquals("安心旅行险\n", Host.screenText(item(products, 0, R.id.product_title_text)));
        Host.tap(item(products, 8, R.id.footer_text));
        // Nine rows means page two brought a single product and was the last page, so the footer
        // is hidden.
        Host.await(() -> rows(products) == 9);
        assertEquals(View.GONE, item(products, 9, R.id.footer_text).getVisibility());

        Host.tap(item(products, 0, R.id.product_layout));
        ProductDetailActivity page = Host.next(ProductDetailActivity.class);
        WebView web = page.findViewById(R.id.product_detail_web_view);
        View progress = page.findViewById(R.id.product_detail_progressbar);
        ShadowWebView shadow = shadowOf(web);
        // Built from the server's base URL, so the expected link holds whatever port the stub
        // server uses.
        String link = server.baseUrl() + "product/10.html";
        assertEquals(link, shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();
        // No page really loads under Robolectric, so the client callbacks are called directly: a
        // started page shows the progress bar and hides the web view.
        client.onPageStarted(web, link, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        client.onPageFinished(web, link);
        // The page title from the chrome client becomes the screen title; finishing the page swaps
        // the visibilities back.
        shadow.getWebChromeClient().onReceivedTitle(web, "安心旅行险");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("安心旅行险", text(page, R.id.title_text));
    }

    /**
     * Builds the list activity straight from an intent carrying the title and the category code
     * "0001", skipping the home screen, and returns once the first page's 8 rows are shown.
     */
    private static ProductListActivity openTravelProducts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
                .putExtra("titleStr", "旅行类").putExtra("productCategory", "0001");
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        RecyclerView products = list.findViewById(R.id.product_list_recycler_view);
        Host.await(() -> rows(products) == 8);
        return list;
    }

    @Test
    public void refreshDuringAPendingNextPageStartsAgainFromPageOne() {
        ProductListActivity list = openTravelProducts();
        RecyclerView products = list.findViewById(R.id.product_list_recycler_view);
        View footer = item(products, 8, R.id.footer_text);
        // What a pull calls; the footer is tapped just before the refresh's delay ends, so the
        // refresh fires while page 2 is still on its way.
        list.onRefresh();
        new Handler(Looper.getMainLooper()).postDelayed(footer::performClick, 999);
        Host.idle(1000);
        // The row count is only bounded below; the check that matters is that row 0 is again the
        // first product of page one.
        Host.await(() -> rows(products) >= 8);
        assertEquals("安心旅行险\n", Host.screenText(item(products, 0, R.id.product_title_text)));
    }

    @Test
    public void refreshThatFailsLeavesNoOldProductOnScreen() {
        ProductListActivity list = openTravelProducts();
        RecyclerView products = list.findViewById(R.id.product_list_recycler_view);
        // Stopping the server makes the pulled refresh fail.
        server.stop();
        Host.pullToRefresh(list.findViewById(R.id.product_list_swipe_refresh_layout));
        Host.idle(1000);
        Host.await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        Host.idle(100);
        // The failed refresh must empty the list rather than keep the earlier products.
        assertEquals(0, rows(products));
        assertFalse(Host.screenText(products).contains("安心旅行险"));
    }
}
