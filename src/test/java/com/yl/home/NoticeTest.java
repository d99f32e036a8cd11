/*
 * Robolectric tests for the notice list opened from the main screen's "more" link, against a
 * per-test stub server. The first test pages from 8 rows to 10 through the footer, checks that the
 * load-more text disappears once everything is shown, and then pulls to refresh to get back to the
 * first page only. It then opens the first notice and checks its title, content and picture scaled
 * to the page width. The second test stops the server before a refresh and expects the failure
 * toast and an empty list.
 */
package com.yl.home;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.yl.daofeng.Host;
import com.yl.daofeng.activity.activity.MainActivity;
import com.yl.home.activity.NoticeActivity;
import com.yl.home.activity.NoticeContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.yl.daofeng.Host.item;
import static com.yl.daofeng.Host.text;
import static com.yl.home.HomeTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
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
    public void moreOpensPagedRefreshableNoticeListAndItsNoticePages() {
        MainActivity main = Host.launch();
        Host.tap(main.findViewById(R.id.more_text_view));
        NoticeActivity list = Host.next(NoticeActivity.class);
        RecyclerView notices = list.findViewById(R.id.notice_recycler_view);
        // The first page holds 8 notices, so the footer sits at position 8; tapping it fetches
        // page two for a total of 10.
        Host.await(() -> rows(notices) == 8);
        assertEquals("公告", text(list, R.id.title_text));
        Host.tap(item(notices, 8, R.id.footer_text));
        Host.await(() -> rows(notices) == 10);
        assertEquals("客户服务热线升级\n", Host.screenText(item(notices, 9, R.id.notice_title_text_view)));
        // With all notices loaded, the footer no longer offers to load more.
        assertFalse(Host.screenText(notices).contains("点击加载更多"));

        // A swipe-refresh only starts when the list cannot scroll further up, so the list is
        // brought back to the top first.
        notices.scrollToPosition(0);
        Host.idle(100);
        Host.pullToRefresh(list.findViewById(R.id.notice_swipe_refresh_layout));
        // Gives the refresh's delayed load time to run before polling for the list cut back to
        // page one's 8 rows.
        Host.idle(1000);
        Host.await(() -> rows(notices) == 8);

        Host.tap(item(notices, 0, R.id.notice_item_layout));
        NoticeContentActivity page = Host.next(NoticeContentActivity.class);
        assertEquals("关于调整线上投保时间的通知", text(page, R.id.notice_title));
        assertTrue(text(page, R.id.notice_content).startsWith("自即日起，线上投保服务时间调整为每日8:00至22:00"));
        ImageView picture = page.findViewById(R.id.notice_pic_url);
        Host.await(() -> {
            Host.idle(250);
            return picture.getDrawable() != null;
        });
        // The notice's 320 x 180 picture, fitted to the page's width.
        assertEquals(picture.getWidth(), picture.getDrawable().getIntrinsicWidth());
        // For example, a 640-pixel-wide view expects a height of 640 * 180 / 320 = 360.
        assertEquals(picture.getWidth() * 180 / 320, picture.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void refreshThatFailsLeavesNoOldNoticeOnScreen() {
        MainActivity main = Host.launch();
        Host.tap(main.findViewById(R.id.more_text_view));
        NoticeActivity list = Host.next(NoticeActivity.class);
        RecyclerView notices = list.findViewById(R.id.notice_recycler_view);
        Host.await(() -> rows(notices) == 8);

        // With the server gone, the refresh request fails.
        server.stop();
        Host.pullToRefresh(list.findViewById(R.id.notice_swipe_refresh_layout));
        Host.idle(1000);
        Host.await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        Host.idle(100);
        // Zero rows shows the failed refresh cleared the earlier list instead of leaving stale
        // rows.
        assertEquals(0, rows(notices));
        assertFalse(Host.screenText(notices).contains("本月业绩冲刺活动开始"));
    }
}
