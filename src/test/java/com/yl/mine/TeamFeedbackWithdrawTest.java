/*
 * Robolectric tests for the team list with its paging footer, the feedback form and withdrawal,
 * each against a fresh stub server. The paging test first grows one member's downline by posting
 * to the server's own HTTP endpoints: it asks for an SMS code, reads that code back from the
 * server and registers with it. Two tests point ServerUrls.remoteBaseUrl at an unreachable local
 * port to make the app's requests fail. Feedback and withdrawal are checked both through the
 * toasts and views and, for feedback, through what the server received.
 */
package com.yl.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yl.daofeng.Host;
import com.yl.mine.activity.FeedbackActivity;
import com.yl.mine.activity.MineTeamActivity;
import com.yl.mine.activity.WithdrawActivity;
import com.yl.net.config.ServerUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

import static com.yl.daofeng.Host.item;
import static com.yl.daofeng.Host.openFromMineTab;
import static com.yl.daofeng.Host.text;
import static com.yl.daofeng.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My team, feedback and withdraw, from the Mine tab. */
// ClickUtil's 600 ms tap guard reads System.currentTimeMillis; instrumenting com.yl.utils makes it
// read Robolectric's clock, which Host.tap advances by 700 ms before each tap.
@RunWith(RobolectricTestRunner.class)
public class TeamFeedbackWithdrawTest {
    /**
     * Started in setUp and stopped in tearDown. post and lastFeedback also reach it directly.
     */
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
    public void teamListsTheDownlineWithPerformanceTwentyAPage() throws IOException {
        // i runs from 10 to 26, registering 17 new users. All of them use the same upper
        // invitation code, so they join the same downline.
        for (int i = 10; i < 27; i++) {
            String mobile = "137000000" + i;
            // Registration needs an SMS code, so one is requested first and then read back with
            // lastSmsCode.
            post("dfcodemanage/insertCode", "{\"DFUSE_SJ\":\"" + mobile + "\",\"DFYZMLB\":\"1\"}");
            post("dfusermanage/register", "{\"DFUSE_MC\":\"新人" + i + "\",\"DFUSE_SJ\":\"" + mobile
                    + "\",\"DFMSG_CODE\":\"" + server.lastSmsCode(mobile) + "\",\"DFYQ_BM\":\"440106001\","
                    + "\"DFSHENGSHIXIANBM\":\"440106\",\"DFUSE_MM\":\"abc123\"}");
        }
        MineTeamActivity team = openFromMineTab(Host.logIn("13800000001", "abc123"), R.id.mine_logined_team_img, MineTeamActivity.class);
        RecyclerView list = team.findViewById(R.id.team_member_recycler_view);
        // 21 items on the first page: 20 members at positions 0 to 19, plus the footer at position
        // 20.
        Host.await(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("小梅", row(list, 0, R.id.team_member_name));
        assertEquals("75000.00", row(list, 0, R.id.team_member_performance));
        assertEquals("13800000002", row(list, 0, R.id.team_member_mobile));
        assertEquals("新人10", row(list, 2, R.id.team_member_name));
        // Members who have no performance show "暂无业绩" instead of an amount.
        assertEquals("暂无业绩", row(list, 2, R.id.team_member_performance));
        TextView more = (TextView) item(list, 20, R.id.footer_text);
        assertEquals(View.VISIBLE, more.getVisibility());

        String base = ServerUrls.remoteBaseUrl;
        // Port 1 refuses the connection, so the first tap on the footer fails with the network
        // toast. Restoring the base URL lets the same footer load the next page.
        ServerUrls.remoteBaseUrl = "http://127.0.0.1:1/ExampleApp/";
        Host.tap(more);
        Host.await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        ServerUrls.remoteBaseUrl = base;
        Host.tap(more);
        // 22 items: the page brings one more member at position 20, and the footer moves to 21 and
        // is hidden because no more pages remain.
        Host.await(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("敏敏", row(list, 20, R.id.team_member_name));
        assertEquals(View.GONE, item(list, 21, R.id.footer_text).getVisibility());
    }

    @Test
    public void teamRefreshThatFailsShowsNoOldRows() {
        MineTeamActivity team = openFromMineTab(Host.logIn("13800000001", "abc123"), R.id.mine_logined_team_img, MineTeamActivity.class);
        RecyclerView list = team.findViewById(R.id.team_member_recycler_view);
        Host.await(() -> list.getAdapter().getItemCount() > 1);
        assertEquals("小梅", row(list, 0, R.id.team_member_name));
        ServerUrls.remoteBaseUrl = "http://127.0.0.1:1/ExampleApp/";
        // The refresh goes to the unreachable URL. The idle time lets the failing request and the
        // refresh animation finish.
        Host.pullToRefresh(team.findViewById(R.id.mine_team_swipe_refresh_layout));
        Host.idle(2000);
        Host.await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        Host.idle(100);
        // After the failed refresh, only the footer row is left, so none of the earlier members
        // stay on screen.
        assertEquals(1, list.getChildCount());
        assertNotNull(list.getChildAt(0).findViewById(R.id.footer_text));
    }

    @Test
    public void feedbackIsCountedAndSubmitted() {
        FeedbackActivity feedback = openFromMineTab(Host.logIn("13900000006", "abc123"), R.id.feedback_layout, FeedbackActivity.class);
        type(feedback, R.id.feedback_name_edit_text, "张磊");
        type(feedback, R.id.feedback_mobile_edit_text, "13900000006");
        type(feedback, R.id.feedback_content_edit_text, "希望增加夜间客服");
        // The counter shows the number of characters typed over the 300 limit. The content typed
        // here is 8 characters long.
        assertEquals("8/300", text(feedback, R.id.feedback_content_number_text_view));
        Host.tap(feedback.findViewById(R.id.feedback_submit_button));
        Host.await(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Holds the fields of the last feedback the server received, keyed by the request's field
        // names.
        Map<String, String> got = server.lastFeedback();
        assertEquals("张磊", got.get("DFYJFK_XM"));
        assertEquals("13900000006", got.get("DFYJFK_SJ"));
        assertEquals("希望增加夜间客服", got.get("DFYJFK_NR"));
    }

    @Test
    public void feedbackCutsTextOver300AndRefusesABadMobile() {
        FeedbackActivity feedback = openFromMineTab(Host.logIn("13900000006", "abc123"), R.id.feedback_layout, FeedbackActivity.class);
        StringBuilder long301 = new StringBuilder();
        // 301 characters, one over the limit. The field keeps 300, shows a toast, and the counter
        // reads 300/300.
        for (int i = 0; i < 301; i++) {
            long301.append('好');
        }
        type(feedback, R.id.feedback_content_edit_text, long301.toString());
        assertEquals("最多输入300字", ShadowToast.getTextOfLatestToast());
        assertEquals(300, text(feedback, R.id.feedback_content_edit_text).length());
        assertEquals("300/300", text(feedback, R.id.feedback_content_number_text_view));

        type(feedback, R.id.feedback_name_edit_text, "张磊");
        // A 10-digit mobile is refused locally. lastFeedback staying null shows that nothing
        // reached the server.
        type(feedback, R.id.feedback_mobile_edit_text, "1390000000");
        Host.tap(feedback.findViewById(R.id.feedback_submit_button));
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.lastFeedback());
    }

    @Test
    public void withdrawShowsBalancesAndLowersThemByTheAmount() {
        WithdrawActivity withdraw = openFromMineTab(Host.logIn("13800000001", "abc123"), R.id.mine_embody_layout, WithdrawActivity.class);
        TextView available = withdraw.findViewById(R.id.withdraw_available_text);
        // The balances load asynchronously, so the test waits until the available amount is filled
        // in.
        Host.await(() -> available.length() > 0);
        assertEquals("8800.00", available.getText().toString());
        assertEquals("14000.00", text(withdraw, R.id.withdraw_account_text));
        assertEquals("5200.00", text(withdraw, R.id.withdraw_frozen_text));
        // In these figures, available equals account minus frozen: 14000 − 5200 = 8800. After
        // withdrawing 800, account becomes 13200 and available becomes 8000.
        type(withdraw, R.id.withdraw_amount_edit, "800");
        Host.tap(withdraw.findViewById(R.id.withdraw_submit_button));
        Host.await(() -> "8000.00".contentEquals(available.getText()));
        assertEquals("13200.00", text(withdraw, R.id.withdraw_account_text));
        assertTrue(ShadowToast.showedToast("申请提交成功"));
    }

    @Test
    public void withdrawRefusesNoAmountAndOneOverTheBalance() {
        WithdrawActivity withdraw = openFromMineTab(Host.logIn("13800000001", "abc123"), R.id.mine_embody_layout, WithdrawActivity.class);
        Host.await(() -> !text(withdraw, R.id.withdraw_available_text).isEmpty());
        // An empty amount is refused at once. 8800.01 is one cent over the available amount and is
        // refused after the check, and the available amount does not change.
        Host.tap(withdraw.findViewById(R.id.withdraw_submit_button));
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.withdraw_amount_edit, "8800.01");
        Host.tap(withdraw.findViewById(R.id.withdraw_submit_button));
        Host.await(() -> "提现金额超过可提现余额".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8800.00", text(withdraw, R.id.withdraw_available_text));
    }

    /** Posts JSON to the server as another client would, to grow the team before the test. */
    private void post(String path, String json) throws IOException {
        // Sends the JSON body as a POST to the stub server's base URL plus the path. It fails the
        // test unless the reply carries code 200.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes Scanner return the whole response as one token.
            assertTrue(s.useDelimiter("\\A").next().contains("\"code\":200"));
        }
    }

    private static String row(RecyclerView list, int position, int id) {
        // Host.item finds the view with this id in the list item at the given adapter position.
        return ((TextView) item(list, position, id)).getText().toString();
    }
}
