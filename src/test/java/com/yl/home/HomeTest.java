/*
 * Robolectric tests of the Home tab against the stub server. They cover the banner, the headline,
 * the paged and refreshable hot-notice and hot-product lists, the recent-activity page and its
 * release, the plus menu, an early exit, and a refresh that fails. Each test gets a fresh server
 * and reset statics from Host.startServer, and stops the server afterwards.
 */
package com.yl.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.CaptureActivity;
import com.yl.daofeng.Host;
import com.yl.daofeng.activity.activity.MainActivity;
import com.yl.home.activity.NoticeContentActivity;
import com.yl.home.activity.RecentActivity;
import com.yl.utils.FlagHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

import stubserver.StubServer;

import static com.yl.daofeng.Host.item;
import static com.yl.daofeng.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Subtracts the footer row, so a list with 8 notices plus its footer has 9 items and 8 rows.
     */
    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void homeShowsBannerHeadlineAndPagedRefreshableHotNotices() {
        MainActivity main = Host.launch();
        RecyclerView notices = main.findViewById(R.id.home_hot_notice_recycler_view);
        RecyclerView products = main.findViewById(R.id.home_hot_product_recycler_view);
        // Both lists are filled at start, 8 rows each, even though the product list is hidden in
        // this state.
        Host.await(() -> rows(notices) == 8 && rows(products) == 8);
        assertEquals("关于调整线上投保时间的通知", text(main, R.id.notice_text_view));
        assertEquals("热门公告", text(main, R.id.home_hot_text));
        // With the server's default publish status, the category block and product list are gone
        // and the notices are shown.
        assertEquals(View.GONE, main.findViewById(R.id.classify_products_layout).getVisibility());
        assertEquals(View.GONE, products.getVisibility());

        RadioGroup dots = main.findViewById(R.id.radio_group_banner);
        // Three dots, one per banner page, and the first is checked at start.
        assertEquals(3, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        // Each 5000 ms of fake time moves the banner one page, seen through the next checked dot.
        Host.idle(5000);
        assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
        Host.idle(5000);
        assertTrue(((RadioButton) dots.getChildAt(2)).isChecked());

        // Position 8 is the footer, after rows 0 to 7.
        TextView footer = (TextView) item(notices, 8, R.id.footer_text);
        assertEquals("点击加载更多", footer.getText().toString());
        Host.tap(footer);
        // The next page adds two notices, taking 8 rows to 10. The footer text then disappears, so
        // no further page is offered.
        Host.await(() -> rows(notices) == 10);
        assertTrue(Host.screenText(notices).contains("客户服务热线升级"));
        assertFalse(Host.screenText(notices).contains("点击加载更多"));

        // Refresh resets paging: the list returns to 8 rows and the footer shows again.
        Host.pullToRefresh(main.findViewById(R.id.home_fragment_swipe_refresh_layout));
        Host.idle(1000);
        Host.await(() -> rows(notices) == 8);
        assertEquals(View.VISIBLE, item(notices, 8, R.id.footer_text).getVisibility());

        // Row 1 is the second notice, and its title is checked on the detail page.
        Host.tap(item(notices, 1, R.id.notice_item_layout));
        NoticeContentActivity page = Host.next(NoticeContentActivity.class);
        assertEquals("本月业绩冲刺活动开始", text(page, R.id.notice_title));
        assertTrue(text(page, R.id.notice_content).startsWith("本月最后十天为业绩冲刺期"));
        // The picture view must stay gone for this notice.
        assertEquals(View.GONE, page.findViewById(R.id.notice_pic_url).getVisibility());
    }

    @Test
    public void publishedStatusShowsCategoriesAndPagedHotProductsFromRefreshOrNextStart() {
        // The server answers status "1". The await below watches the boolean stored under
        // publish_status in publishInfo_v2.
        server.setPublishStatus("1");
        MainActivity main = Host.launch();
        RecyclerView products = main.findViewById(R.id.home_hot_product_recycler_view);
        Host.await(() -> main.getSharedPreferences("publishInfo_v2", 0).getBoolean("publish_status", false));
        // The stored status does not change the open screen: the heading stays on notices until a
        // refresh.
        assertEquals("热门公告", text(main, R.id.home_hot_text));

        Host.pullToRefresh(main.findViewById(R.id.home_fragment_swipe_refresh_layout));
        Host.idle(1000);
        Host.await(() -> rows(products) == 8);
        // After the refresh, the heading, the category layout and the visible list all switch to
        // products.
        assertEquals("热销产品", text(main, R.id.home_hot_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.classify_products_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_hot_notice_recycler_view).getVisibility());
        assertTrue(Host.screenText(products).startsWith("安康重疾险\n"));
        // Load more adds one product, taking 8 rows to 9.
        Host.tap(item(products, 8, R.id.footer_text));
        Host.await(() -> rows(products) == 9);

        // Reset by hand, as startServer does, before a second MainActivity is launched in the same
        // test.
        FlagHolder.flag = false;
        server.setPublishStatus("0");
        // Checked right after launch with no await, so the heading comes from the status stored
        // earlier, not from the server's new "0".
        MainActivity next = Host.launch();
        assertEquals("热销产品", text(next, R.id.home_hot_text));
    }

    @Test
    public void recentActivityPageOpens() {
        MainActivity main = Host.launch();
        Host.tap(main.findViewById(R.id.recent_activity_img));
        RecentActivity recent = Host.next(RecentActivity.class);
        assertTrue(Host.screenText(recent.getWindow().getDecorView()).startsWith("近期活动\n"));
    }

    /** Opens the recent-activity page, leaves it with the title bar's back and destroys it, as the system does. */
    private static WeakReference<RecentActivity> recentLeft(MainActivity main) {
        Host.tap(main.findViewById(R.id.recent_activity_img));
        // Built from the started intent with a controller kept, so the page can be stopped and
        // destroyed afterwards.
        ActivityController<RecentActivity> page = Robolectric.buildActivity(RecentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Host.tap(page.get().findViewById(com.yl.sdk.R.id.back_img));
        assertTrue(page.get().isFinishing());
        // The rest of the lifecycle is driven by hand after finishing.
        page.pause().stop().destroy();
        // Only a weak reference leaves this method, so the test's own locals do not keep the page
        // alive.
        return new WeakReference<>(page.get());
    }

    @Test
    public void recentActivityPageIsFreedOnceLeft() {
        WeakReference<RecentActivity> left = recentLeft(Host.launch());
        // Up to 20 rounds of gc and looper idling, stopping once the page is collected. If
        // something still holds the page, the assert below fails.
        for (int i = 0; i < 20 && left.get() != null; i++) {
            System.gc();
            Host.idle(100);
        }
        assertNull(left.get());
    }

    @Test
    public void plusMenuScanRowOpensScanner() {
        MainActivity main = Host.launch();
        Host.tap(main.findViewById(com.yl.sdk.R.id.title_plus_img));
        // The plus image opens a popup whose only text is the scan row.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals("扫一扫\n", Host.screenText(menu.getContentView()));
        // Tapping the content view acts as the scan row. The popup must close, and the scanner
        // must be the next started activity.
        Host.tap(menu.getContentView());
        assertFalse(menu.isShowing());
        Host.next(CaptureActivity.class);
    }

    @Test
    public void leavingBeforeThePublishStatusAnswersDoesNotCrash() {
        // Destroyed without resume, so the start-up request can answer after the activity is gone.
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
        long until = System.currentTimeMillis() + 2000;
        // Two real seconds of looper passes let a late answer reach its callback. The test passes
        // if nothing throws.
        Host.await(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void refreshThatFailsLeavesNoOldHotNoticeOnScreen() {
        MainActivity main = Host.launch();
        RecyclerView notices = main.findViewById(R.id.home_hot_notice_recycler_view);
        Host.await(() -> rows(notices) == 8);
        // With the server stopped, the refresh request fails, which the test detects through the
        // connection-failure toast.
        server.stop();
        Host.pullToRefresh(main.findViewById(R.id.home_fragment_swipe_refresh_layout));
        Host.idle(1000);
        Host.await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        Host.idle(100);
        // Zero rows means only the footer is left. The earlier notice title must not remain on
        // screen.
        assertEquals(0, rows(notices));
        assertFalse(Host.screenText(notices).contains("本月业绩冲刺活动开始"));
    }
}
