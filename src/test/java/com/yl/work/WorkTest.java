/*
 * Robolectric tests for the work tab's two entries, personal performance and team development,
 * which drive the real activities against a stub backend that setUp starts and tearDown stops.
 * Helpers log in, open the tab, set a date through the latest DatePickerDialog and wait for screen
 * text. answering points the app's static base URL at a server with one fixed reply, to test empty
 * and failing cases; stop must run afterwards to point it back at the stub. joinTen registers ten
 * users through the app's own ApiClient, so the paging tests have more than a page of members. The
 * tests depend on the stub's seeded users and their figures.
 */
package com.yl.work;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yl.daofeng.Host;
import com.yl.daofeng.activity.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.yl.mine.activity.LoginRegisterActivity;
import com.yl.net.config.ServerUrls;
import com.yl.net.request.ApiClient;
import com.yl.work.activity.DevelopmentActivity;
import com.yl.work.activity.UserPerformanceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import retrofit2.Call;
import retrofit2.Response;
import stubserver.StubServer;

import static com.yl.daofeng.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {
    /**
     * Toast text expected when the development end date is before the start; the tests check for
     * it and against it, so any change to the app's message must be copied here.
     */
    private static final String REFUSED = "查询的截止日期应不早于起始日期";
    /**
     * Stub backend for the current test; stop(HttpServer) also reads its base URL to restore the
     * app's address.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Started before each test and stopped in tearDown, which JUnit runs even when the test
        // fails.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View workTab(MainActivity main) {
        Host.tap(main.findViewById(com.yl.daofeng.R.id.navigation_work_image_view));
        // Returns the window root of the performance entry, so the development entry and other
        // work-tab views can be found from it.
        return main.findViewById(R.id.mine_performance).getRootView();
    }

    private static void pick(View dateView, LocalDate date) {
        Host.tap(dateView);
        // Assumes the tapped view opened a DatePickerDialog as the latest dialog; any other dialog
        // type fails this cast.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while getMonthValue counts from 1, so March (3) is
        // passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button is what delivers the date to the screen's listener; only updating
        // the picker would change nothing.
        Host.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static DevelopmentActivity openDevelopment() {
        MainActivity main = Host.logIn("13800000001", "abc123");
        // Waits until the stored certification flag DFRZ_BZ is "1"; if development is tapped
        // before user info is saved, the tap hits the certification check and only shows a toast,
        // as the first test shows.
        Host.await(() -> "1".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("userInfo", 0).getString("DFRZ_BZ", null)));
        Host.tap(workTab(main).findViewById(R.id.manpower_development));
        DevelopmentActivity dev = Host.next(DevelopmentActivity.class);
        // Returns only once a member's name is on screen, so callers start after the first list
        // load.
        Host.await(() -> Host.screenText(dev.getWindow().getDecorView()).contains("陈志强"));
        return dev;
    }

    @Test
    public void entriesAskForLoginThenCertification() {
        MainActivity main = Host.launch();
        View work = workTab(main);
        // Before login, each entry opens the login screen instead of its own page.
        Host.tap(work.findViewById(R.id.mine_performance));
        Host.next(LoginRegisterActivity.class);
        Host.tap(work.findViewById(R.id.manpower_development));
        Host.next(LoginRegisterActivity.class);

        main = Host.logIn("13900000006", "abc123");
        // Only the presence of DFRZ_BZ is awaited, because this user is not certified; the tap
        // must come after user info is stored for the toast to come from the certification check.
        Host.await(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("userInfo", 0).contains("DFRZ_BZ"));
        Host.tap(workTab(main).findViewById(R.id.manpower_development));
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        // The refused tap must not have started any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void myPerformanceFollowsThePickedDate() {
        MainActivity main = Host.logIn("13800000001", "abc123");
        Host.tap(workTab(main).findViewById(R.id.mine_performance));
        UserPerformanceActivity perf = Host.next(UserPerformanceActivity.class);
        // Rank "1" marks the first load as finished before any figure is read.
        Host.await(() -> text(perf, R.id.mine_performance_rank).equals("1"));
        // The screen opens on today's date, in the ISO form that LocalDate.toString gives.
        assertEquals(LocalDate.now().toString(), text(perf, R.id.mine_performance_date_text));
        assertEquals("52000.00", text(perf, R.id.mine_per_text));

        LocalDate day = LocalDate.now().minusDays(3);
        // Picking a date three days back reloads the figures; the rank becomes 2 and the total is
        // read from a different view, mine_performance_text.
        pick(perf.findViewById(R.id.mine_performance_date_layout), day);
        Host.await(() -> text(perf, R.id.mine_performance_rank).equals("2"));
        assertEquals(day.toString(), text(perf, R.id.mine_performance_date_text));
        assertEquals("18000.00", text(perf, R.id.mine_performance_text));
    }

    /** Points the app at a server that gives every call this reply; stop() points it back. */
    private HttpServer answering(String reply) throws IOException {
        // Port 0 lets the system choose a free loopback port, and a backlog of 0 takes the system
        // default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same reply, whatever the request.
        http.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            // The length is given up front so the body goes out with a Content-Length; a length of
            // 0 would mean chunked, but every reply used here is non-empty.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The app's /ExampleApp/ prefix is kept, so its request paths still fall under the context
        // "/".
        ServerUrls.remoteBaseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/ExampleApp/";
        return http;
    }

    private void stop(HttpServer http) {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        http.stop(0);
        // Points the app back at the stub backend for the rest of the test.
        ServerUrls.remoteBaseUrl = server.baseUrl();
    }

    @Test
    public void myPerformanceOfADayWithAnEmptyRecordListShowsNoFigures() throws IOException {
        MainActivity main = Host.logIn("13800000001", "abc123");
        Host.tap(workTab(main).findViewById(R.id.mine_performance));
        UserPerformanceActivity perf = Host.next(UserPerformanceActivity.class);
        // The first load must finish against the stub before the base URL is swapped, or that load
        // could get the empty reply instead.
        Host.await(() -> text(perf, R.id.mine_performance_rank).equals("1"));
        HttpServer empty = answering("{\"code\":200,\"msg\":\"查询成功\",\"data\":[]}");
        pick(perf.findViewById(R.id.mine_performance_date_layout), LocalDate.now().minusDays(1));
        // The toast shows that the empty list was handled before the placeholders are read.
        Host.await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        stop(empty);
        assertEquals("暂无业绩", text(perf, R.id.mine_per_text));
        assertEquals("暂无排名", text(perf, R.id.mine_performance_rank));
    }

    /** Opens my performance, leaves it with the title bar's back and destroys it, as the system does. */
    private static WeakReference<UserPerformanceActivity> performanceLeft(MainActivity main) {
        Host.tap(workTab(main).findViewById(R.id.mine_performance));
        ActivityController<UserPerformanceActivity> screen = Robolectric.buildActivity(UserPerformanceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Host.await(() -> text(screen.get(), R.id.mine_performance_rank).equals("1"));
        Host.tap(screen.get().findViewById(R.id.back_img));
        // The back icon must finish the activity; the controller then takes it through pause, stop
        // and destroy, as the system would after the finish.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Only a weak reference leaves this method, so once it returns the controller no longer
        // keeps the activity alive.
        return new WeakReference<>(screen.get());
    }

    @Test
    public void myPerformanceScreenIsFreedOnceLeft() {
        WeakReference<UserPerformanceActivity> left = performanceLeft(Host.logIn("13800000001", "abc123"));
        // Up to 20 rounds of collection, with 100 ms of idle time after each, ending early once
        // the reference is cleared; if anything still holds the activity, the assert fails.
        for (int i = 0; i < 20 && left.get() != null; i++) {
            System.gc();
            Host.idle(100);
        }
        assertNull(left.get());
    }

    @Test
    public void developmentShowsTheRangeAndItsMembers() {
        DevelopmentActivity dev = openDevelopment();
        View screen = dev.getWindow().getDecorView();
        // The expected text is the header's labels and counts in screen order, each followed by a
        // newline.
        assertTrue(Host.screenText(screen).contains("王建国\n新增人数\n1\n团队人数\n1\n"));
        assertTrue(Host.screenText(screen).contains("李梅\n女\n1\n2\n陈志强\n男\n0\n0\n"));

        // Today as the end date is accepted, while yesterday is refused in
        // developmentRefusesAnEndBeforeTheStart, so the default start is today.
        pick(dev.findViewById(R.id.development_end_date_text_view), LocalDate.now());
        Host.await(() -> text(dev, R.id.team_members_text).equals("1"));
        assertNotEquals(REFUSED, ShadowToast.getTextOfLatestToast());

        LocalDate start = LocalDate.now().minusDays(40);
        // Moving the start 40 days back widens the range, and the team count rises to 2.
        pick(dev.findViewById(R.id.development_start_date_text_view), start);
        Host.await(() -> text(dev, R.id.team_members_text).equals("2"));
        // With the end at yesterday, one member remains in range, as all_members confirms.
        pick(dev.findViewById(R.id.development_end_date_text_view), LocalDate.now().minusDays(1));
        Host.await(() -> Host.screenText(screen).contains("李梅\n女\n1\n2\n"));
        assertEquals(start.toString(), text(dev, R.id.development_start_date_text_view));
        assertEquals("1", text(dev, R.id.all_members));

        RecyclerView list = dev.findViewById(R.id.develop_recycler_view);
        // Tapping a row's data area opens that member's details under it.
        Host.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.member_data_layout));
        assertTrue(Host.screenText(screen).contains("李梅\n女\n1\n2\n手机号\n13800000002\n邀请码\n440104001\n"
                + "当期团队业绩\n0.00\n证件号\n440104199006180027\n团队总业绩\n12000.00\n"));
    }

    @Test
    public void developmentRowsComeBackClosedAfterAReload() {
        DevelopmentActivity dev = openDevelopment();
        View screen = dev.getWindow().getDecorView();
        RecyclerView list = dev.findViewById(R.id.develop_recycler_view);
        Host.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.member_data_layout));
        assertTrue(Host.screenText(screen).contains("手机号\n13800000002\n"));
        pick(dev.findViewById(R.id.development_end_date_text_view), LocalDate.now());
        Host.await(() -> text(dev, R.id.team_members_text).equals("1"));
        // Extra idle time lets the list rebind after the reload before its text is read.
        Host.idle(100);
        assertTrue(Host.screenText(screen).contains("李梅\n女\n1\n2\n陈志强\n男\n0\n0\n"));
        // The detail labels are gone, so the reload closed the row opened above.
        assertFalse(Host.screenText(screen).contains("手机号"));
    }

    @Test
    public void developmentRefusesAnEndBeforeTheStart() {
        DevelopmentActivity dev = openDevelopment();
        pick(dev.findViewById(R.id.development_end_date_text_view), LocalDate.now().minusDays(1));
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Wraps a step as an ApiClient callback that runs it on any response, error replies included;
     * a failed call ends the test with the throwable as its cause.
     */
    private static ApiClient.ResultCallback then(Runnable next) {
        return new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                next.run();
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                throw new AssertionError(t);
            }
        };
    }

    /** Ten new members under the user 440106001 (李梅), so her upper user has eleven. */
    private void joinTen() {
        // A one-element array serves as a counter that the lambdas can change.
        int[] joined = {0};
        for (int i = 0; i < 10; i++) {
            String mobile = "1370000000" + i;
            String name = "新人" + i;
            // Each registration waits for its own code request to be answered, then uses the code
            // the stub server last sent to that mobile.
            ApiClient.sendIdentifyCode(mobile, "1", then(() -> ApiClient.registerUser(name, mobile,
                    server.lastSmsCode(mobile), "440106", "440106001", "abc123", then(() -> joined[0]++))));
        }
        // The ten chains run side by side; the wait ends only when all ten registrations have
        // answered.
        Host.await(() -> joined[0] == 10);
    }

    private static TextView moreFooter(RecyclerView list) {
        // Position 10 follows the first page of ten rows, and scrolling there lays out the footer
        // so that its view holder exists.
        list.scrollToPosition(10);
        Host.idle(100);
        return list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.footer_text);
    }

    @Test
    public void developmentPagesMembersByTen() {
        joinTen();
        DevelopmentActivity dev = openDevelopment();
        RecyclerView list = dev.findViewById(R.id.develop_recycler_view);
        // A team count of 11 is more than one page of ten.
        assertEquals("11", text(dev, R.id.team_members_text));
        TextView more = moreFooter(list);
        assertTrue(more.isShown());
        Host.tap(more);
        // Loading the second page brings the adapter count to 13.
        Host.await(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        Host.idle(100);
        // With every page loaded, the footer's text is no longer on screen.
        assertFalse(Host.screenText(dev.getWindow().getDecorView()).contains(more.getText()));
    }

    @Test
    public void developmentLoadsMoreAfterAFailedTry() throws IOException {
        joinTen();
        DevelopmentActivity dev = openDevelopment();
        RecyclerView list = dev.findViewById(R.id.develop_recycler_view);
        // Every call, load-more included, now gets a code 500 reply whose msg becomes the toast.
        HttpServer busy = answering("{\"code\":500,\"msg\":\"系统繁忙\",\"data\":null}");
        Host.tap(moreFooter(list));
        Host.await(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        stop(busy);
        // The footer is looked up again after the failure and must still be offered for a retry.
        TextView more = moreFooter(list);
        assertTrue(more.isShown());
        Host.tap(more);
        Host.await(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void developmentScrollsAfterARefusedReload() throws IOException {
        joinTen();
        DevelopmentActivity dev = openDevelopment();
        RecyclerView list = dev.findViewById(R.id.develop_recycler_view);
        HttpServer busy = answering("{\"code\":500,\"msg\":\"系统繁忙\",\"data\":null}");
        pick(dev.findViewById(R.id.development_end_date_text_view), LocalDate.now());
        Host.await(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        stop(busy);
        // Scrolling 300 px must move the first member off screen, which shows the list still
        // scrolls after the refused reload.
        list.scrollBy(0, 300);
        Host.idle(100);
        assertFalse(Host.screenText(dev.getWindow().getDecorView()).contains("李梅"));
    }
}
