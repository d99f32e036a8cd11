/*
 * Test helpers that play the device and the user for the Robolectric tests. startServer resets app
 * statics and points the app at a fresh stub server. The other helpers drive the UI by taps, pulls
 * and typed text, then run the main looper so queued work and server answers are handled. Tests
 * call startServer before building any activity and stop the returned server afterwards. The
 * navigation helpers take the next started intent from the application shadow, so calls must
 * follow the order in which screens open.
 */
package com.yl.daofeng;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.yl.daofeng.activity.activity.MainActivity;
import com.yl.home.activity.NoticeActivity;
import com.yl.home.activity.ProductListActivity;
import com.yl.home.activity.SalesActivity;
import com.yl.home.fragment.HomeFragment;
import com.yl.mine.activity.LoginRegisterActivity;
import com.yl.mine.activity.MineTeamActivity;
import com.yl.net.config.ServerUrls;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.utils.ClickUtil;
import com.yl.utils.FlagHolder;
import com.yl.work.activity.DevelopmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a phone would do it: the backend stand-in on loopback, mounted storage,
 * and a main looper that is run until the server's answers have arrived.
 */
public final class Host {

    /**
     * Private constructor; only the static helpers are used.
     */
    private Host() {
    }

    /**
     * Starts the stand-in server and points the app at it. The app's static state starts as in
     * a fresh process, since one JVM runs every test; ClickUtil's guard reads the fake clock
     * (com.yl.utils is instrumented, see robolectric.properties), which each test starts anew.
     */
    public static StubServer startServer() {
        // These statics outlive one test in the shared JVM. Resetting them here keeps a previous
        // test's paging or flag state out of the next test.
        FlagHolder.flag = false;
        HomeFragment.canLoadMore = true;
        NoticeActivity.canLoadMore = true;
        NoticeActivity.isLoadingMore = false;
        ProductListActivity.canLoadMore = true;
        ProductListActivity.isLoadingMore = false;
        SalesActivity.canLoadMore = true;
        MineTeamActivity.canLoadMore = true;
        DevelopmentActivity.canLoad = true;
        // Part of the same reset, done through DialogHelper's own dismiss call.
        DialogHelper.dismissDialog();
        try {
            // lastClickTime is private, so it is set to 0 by reflection. If the field is renamed,
            // getDeclaredField throws and the test stops with an AssertionError.
            Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StubServer server = StubServer.start();
        // Set before any activity is built, so the first requests at launch already go to this
        // server.
        ServerUrls.remoteBaseUrl = server.baseUrl();
        // StorageUtils.getStoragePath returns null unless this state is MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Grants camera and storage write access on the application shadow, so permission checks
        // in the app see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return server;
    }

    /** Runs the main looper, fake clock included, for the given time. */
    public static void idle(long millis) {
        // idleFor advances the fake clock, so delayed posts fire within it. HomeTest uses this for
        // the banner's 5000 ms steps.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as calls come back from the server. */
    public static void await(BooleanSupplier condition) {
        // The 15-second limit is real time measured with nanoTime, not the looper's fake clock.
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            // Each pass runs whatever is due on the main looper, including callbacks posted since
            // the last pass. The condition is checked afterwards.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives work off the main thread time to progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only after the deadline. fail throws an AssertionError with this message.
        fail("condition not met in time");
    }

    /** A tap after a pause, so the app's fast-click guard lets it through. */
    public static void tap(View view) {
        // The 700 ms advance happens before the click. Without it, back-to-back taps would arrive
        // at the same fake time.
        idle(700);
        view.performClick();
        // Runs what the click posted, so its immediate effects are visible when tap returns. Later
        // server answers still need await.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Pulls the list down as a finger would. No frames are drawn here, so the spinner's settling
     * animation never ends by itself; its end, which tells the refresh listener, is played here.
     */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        // All events share one timestamp; only the y coordinate changes.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Fifteen moves in 60-pixel steps, from y=70 to y=910, where ACTION_UP is then sent.
        for (int y = 60; y <= 900; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 910, 0));
        // Fails here if the gesture did not start a refresh, before the reflective step relies on
        // it.
        assertTrue("pull not taken as a refresh", layout.isRefreshing());
        try {
            // mRefreshListener is a private support-library field. If it is renamed, the lookup
            // throws and the test fails with an AssertionError.
            Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
            settled.setAccessible(true);
            ((Animation.AnimationListener) settled.get(layout)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs whatever the refresh listener posted before returning.
        shadowOf(getMainLooper()).idle();
    }

    /** Creates and shows the activity that the app started last, as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Compares class names, so a start of any other screen fails here with both names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The started intent is passed on, so the new activity sees the same extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from the launcher. */
    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Logs in from the Mine tab's login screen, as a user would; returns the main screen that a
     * successful login opens.
     */
    public static MainActivity logIn(String mobile, String password) {
        // Two taps follow: the Mine tab, then the not-logged-in head image, which opens the login
        // screen.
        MainActivity main = launch();
        tap(main.findViewById(com.yl.daofeng.R.id.navigation_mine_image_view));
        tap(main.findViewById(com.yl.mine.R.id.mine_unlogin_head_img));
        LoginRegisterActivity login = next(LoginRegisterActivity.class);
        ((EditText) login.findViewById(com.yl.mine.R.id.login_mobile_edit)).setText(mobile);
        ((EditText) login.findViewById(com.yl.mine.R.id.login_password_edit)).setText(password);
        // Typed text is set directly on the EditTexts before this tap sends the login.
        tap(login.findViewById(com.yl.mine.R.id.login_register_button));
        // peek leaves the intent in place, so next below can still take it. The wait ends once the
        // login answer has started an activity.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Fails if the activity started after login is not MainActivity.
        return next(MainActivity.class);
    }

    /** Taps the Mine tab, then the row there that opens the given screen, and shows that screen. */
    public static <T extends Activity> T openFromMineTab(MainActivity main, int row, Class<T> screen) {
        // The tab is tapped first so the row view for the given id is on screen before it is
        // tapped.
        tap(main.findViewById(com.yl.daofeng.R.id.navigation_mine_image_view));
        tap(main.findViewById(row));
        return next(screen);
    }

    /** The list's item at position, laid out; its view with the given id, or the item itself. */
    public static View item(RecyclerView list, int position, int id) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for rows that are
        // not laid out. The 100 ms idle lets layout run.
        list.scrollToPosition(position);
        idle(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 means the whole row, so item(list, 8, 0) returns row 8's item view.
        return id == 0 ? row : row.findViewById(id);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets text directly, without key events, and fails the same way as text for a wrong or
     * missing id.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the visible TextViews under the view, in layout order, one a line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped with all its children, so text under a hidden layout
        // never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // EditText and Button are TextViews, so typed input and button labels are included.
            // Empty texts add no line, so a blank label between "A" and "B" still gives "A\nB\n".
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        // Children are visited depth first in index order, which is the layout order the output
        // follows.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
