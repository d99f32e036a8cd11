/*
 * Robolectric tests for the secondary card flow across several users. An applicant searches for a
 * mobile on the add screen, selects the result and submits. The other user then agrees or refuses
 * in My messages, and the applicant sees the answer there and can open the card list or apply
 * again. Host.logIn switches the active user, and each call to messages opens a new messages
 * screen for that user, while lists taken earlier keep their own screen. rowText reads visible
 * child views, so it gives the list a short idle first to lay out its rows.
 */
package com.yl.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.yl.daofeng.Host;
import com.yl.mine.activity.AddSecondaryCardActivity;
import com.yl.mine.activity.MineMessageActivity;
import com.yl.mine.activity.SecondaryCardActivity;
import com.yl.mine.activity.SecondaryMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.yl.daofeng.Host.openFromMineTab;
import static com.yl.daofeng.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Secondary cards: search and apply, the other user's answer in My messages, the card list. */
// ClickUtil's 600 ms tap guard reads System.currentTimeMillis; instrumenting com.yl.utils makes it
// read Robolectric's clock, which Host.tap advances by 700 ms before each tap.
@RunWith(RobolectricTestRunner.class)
public class SecondaryCardTest {
    /**
     * Started in setUp and stopped in tearDown, so every test starts with the seeded users and
     * messages.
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
    public void appliedCardAgreedByTheOtherUserIsListedWithDetails() {
        SecondaryCardActivity cards = openFromMineTab(Host.logIn("13800000002", "abc123"), R.id.mine_secondary_card_layout, SecondaryCardActivity.class);
        // An empty card list shows this button, which leads to the add screen.
        Host.tap(cards.findViewById(R.id.no_secondary_card_button));
        AddSecondaryCardActivity add = Host.next(AddSecondaryCardActivity.class);
        search(add, "13800000003");
        assertEquals("陈志强", text(add, R.id.name_add_secondary_card_text));
        assertEquals("男", text(add, R.id.sex_add_secondary_card_text));
        assertEquals("南山区", text(add, R.id.area_add_secondary_card_text));
        // The result must be selected before adding. Without this tap the add is refused, as
        // searchRefusesABadMobileAndAnUnselectedResult shows.
        Host.tap(add.findViewById(R.id.add_secondary_card_select_img));
        Host.tap(add.findViewById(R.id.add_secondary_card_button));
        Host.await(add::isFinishing);
        assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());

        // The other user's messages must now list the application, naming the applicant and their
        // mobile.
        RecyclerView list = messages("13800000003");
        assertEquals("李梅（13800000002）申请添加您为副卡", rowText(list, 0, R.id.message_content_text));
        Host.tap(list.getChildAt(0).findViewById(R.id.message_agree_button));
        // Once an answer is given, the row stays in the list and its text gains a suffix. Polling
        // for that suffix waits for the server round trip.
        Host.await(() -> rowText(list, 0, R.id.message_content_text).endsWith("（已同意）"));

        RecyclerView answers = messages("13800000002");
        assertEquals("陈志强同意了您的副卡申请", rowText(answers, 0, R.id.message_content_text));
        // Tapping the answer row opens the card list, which is awaited until its single card is
        // loaded.
        Host.tap(answers.getChildAt(0).findViewById(R.id.message_item_layout));
        cards = Host.next(SecondaryCardActivity.class);
        RecyclerView rows = cards.findViewById(R.id.mine_secondary_recycler_view);
        Host.await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("陈志强", rowText(rows, 0, R.id.secondary_associate_name_text));
        assertEquals("6225880212345678", rowText(rows, 0, R.id.secondary_card_account_text));
        Host.tap(rows.getChildAt(0).findViewById(R.id.secondary_item_layout));
        SecondaryMessageActivity details = Host.next(SecondaryMessageActivity.class);
        assertEquals("陈志强", text(details, R.id.secondary_msg_associate_name_text));
        assertEquals("招商银行", text(details, R.id.secondary_msg_bank_name));
        assertEquals("6225880212345678", text(details, R.id.secondary_msg_bank_card_id));
        assertEquals("13800000003", text(details, R.id.secondary_msg_mobile));
    }

    @Test
    public void refusedApplicantAppliesAgain() {
        // Starts from an application that is already pending in the seed data, so no search is
        // needed.
        RecyclerView list = messages("13800000001");
        assertEquals("磊子（13900000006）申请添加您为副卡", rowText(list, 0, R.id.message_content_text));
        Host.tap(list.getChildAt(0).findViewById(R.id.message_reject_button));
        Host.await(() -> rowText(list, 0, R.id.message_content_text).endsWith("（已拒绝）"));

        RecyclerView answers = messages("13900000006");
        assertEquals("王建国拒绝了您的副卡申请", rowText(answers, 0, R.id.message_content_text));
        Host.tap(answers.getChildAt(0).findViewById(R.id.message_apply_again_button));
        // Applying again removes the refusal from the applicant's list. showedToast is used
        // because another toast may come after the success toast.
        Host.await(() -> answers.getAdapter().getItemCount() == 0);
        assertTrue(ShadowToast.showedToast("申请提交成功"));

        RecyclerView again = messages("13800000001");
        assertEquals("磊子（13900000006）申请添加您为副卡", rowText(again, 0, R.id.message_content_text));
        // The new application appears to the same user with the agree and refuse buttons visible
        // again.
        assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.message_agree_reject_layout).getVisibility());
    }

    @Test
    public void searchRefusesABadMobileAndAnUnselectedResult() {
        SecondaryCardActivity cards = openFromMineTab(Host.logIn("13800000002", "abc123"), R.id.mine_secondary_card_layout, SecondaryCardActivity.class);
        Host.tap(cards.findViewById(R.id.no_secondary_card_button));
        AddSecondaryCardActivity add = Host.next(AddSecondaryCardActivity.class);
        ((SearchView) add.findViewById(R.id.search_edit)).setQuery("1380000", true);
        // A mobile too short to match any account gives a "not found" toast at once.
        assertEquals("未找到该账号", ShadowToast.getTextOfLatestToast());
        search(add, "13800000003");
        Host.tap(add.findViewById(R.id.add_secondary_card_button));
        assertEquals("请勾选要添加的副卡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addWithNoStoredUserCodeDoesNothing() {
        // Built without any login, so the app holds no stored user code. After selecting and
        // adding, the screen must stay open.
        AddSecondaryCardActivity add = Robolectric.buildActivity(AddSecondaryCardActivity.class).setup().get();
        search(add, "13800000003");
        Host.tap(add.findViewById(R.id.add_secondary_card_select_img));
        Host.tap(add.findViewById(R.id.add_secondary_card_button));
        assertFalse(add.isFinishing());
    }

    @Test
    public void messageRowOnceAnAnswerOpensNothingAsAnApplication() {
        // Agreeing to the pending application first gives the applicant an answer row, which the
        // list kept in answers shows.
        RecyclerView list = messages("13800000001");
        Host.tap(list.getChildAt(0).findViewById(R.id.message_agree_button));
        Host.await(() -> rowText(list, 0, R.id.message_content_text).endsWith("（已同意）"));
        RecyclerView answers = messages("13900000006");
        assertEquals("王建国同意了您的副卡申请", rowText(answers, 0, R.id.message_content_text));

        // A third user applies to that applicant, creating a new application row for them.
        SecondaryCardActivity cards = openFromMineTab(Host.logIn("13900000007", "abc123"), R.id.mine_secondary_card_layout, SecondaryCardActivity.class);
        Host.tap(cards.findViewById(R.id.no_secondary_card_button));
        AddSecondaryCardActivity add = Host.next(AddSecondaryCardActivity.class);
        search(add, "13900000006");
        Host.tap(add.findViewById(R.id.add_secondary_card_select_img));
        Host.tap(add.findViewById(R.id.add_secondary_card_button));
        Host.await(add::isFinishing);
        // The refresh is pulled on the screen that holds answers, which is still open. Idling lets
        // the reload run before the count is polled.
        Host.pullToRefresh(((Activity) answers.getContext()).findViewById(R.id.mine_message_swipe_refresh_layout));
        Host.idle(1000);
        // Two rows, with the new application listed before the older answer.
        Host.await(() -> answers.getAdapter().getItemCount() == 2);
        assertTrue(rowText(answers, 0, R.id.message_content_text).endsWith("申请添加您为副卡"));
        Host.tap(answers.getChildAt(0).findViewById(R.id.message_item_layout));
        // Tapping an application row's body starts no activity, unlike an answer row, which opens
        // the card list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void search(AddSecondaryCardActivity add, String mobile) {
        ((SearchView) add.findViewById(R.id.search_edit)).setQuery(mobile, true);
        // Submitting the query starts the search. The outcome panel becomes visible only once a
        // result arrives, and the echoed mobile confirms it is the result for this query.
        View outcome = add.findViewById(R.id.search_outcome_layout);
        Host.await(() -> outcome.getVisibility() == View.VISIBLE);
        assertEquals(mobile, text(add, R.id.mobile_add_secondary_card_text));
    }

    /** Logs in and opens My messages from the Mine tab; returns its list once loaded. */
    private static RecyclerView messages(String mobile) {
        MineMessageActivity messages = openFromMineTab(Host.logIn(mobile, "abc123"), R.id.message_image, MineMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.mine_message_recycler_view);
        // Returns only once at least one row has loaded, so callers can read row 0 at once.
        Host.await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // The short idle lets the list lay out adapter changes. getChildAt counts visible
        // children, not adapter positions, so this reads only rows on screen.
        Host.idle(100);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
