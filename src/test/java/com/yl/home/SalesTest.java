/*
 * Robolectric test for the sales ranking page reached from a logged-in main screen, against a
 * per-test stub server. The date starts as today, and confirming a date before any area is chosen
 * only toasts a request to pick one, leaving the list empty. pickArea sets the province and city
 * wheels by index in the area dialog and confirms it. City index 0 keeps the province as the label
 * and gives 4 rows, while city index 1 names a city and narrows the list to 3. Moving the date to
 * yesterday narrows it to 2 rows, whose full text is checked.
 */
package com.yl.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.yl.daofeng.Host;
import com.yl.daofeng.activity.activity.MainActivity;
import com.yl.home.activity.SalesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

import stubserver.StubServer;

import static com.yl.daofeng.Host.text;
import static com.yl.home.HomeTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SalesTest {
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
     * Reaches the wheels by position: the dialog content's first child, then its second child,
     * whose first two children are the province and city pickers. A layout change in the dialog
     * breaks these indexes. Values are set directly, then the first view whose text is the confirm
     * label is tapped.
     */
    private static void pickArea(SalesActivity sales, int province, int city) {
        Host.tap(sales.findViewById(R.id.sales_area_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        wheels = (ViewGroup) wheels.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(province);
        ((NumberPicker) wheels.getChildAt(1)).setValue(city);
        ArrayList<View> confirm = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        Host.tap(confirm.get(0));
    }

    @Test
    public void salesRankingFollowsAreaAndDate() {
        MainActivity main = Host.logIn("13800000001", "abc123");
        Host.tap(main.findViewById(R.id.sales_img));
        SalesActivity sales = Host.next(SalesActivity.class);
        RecyclerView list = sales.findViewById(R.id.sales_recycler_view);
        // LocalDate.toString gives yyyy-MM-dd, the form the date field is expected to show.
        LocalDate today = LocalDate.now();
        assertEquals(today.toString(), text(sales, R.id.sales_date_text_view));
        Host.tap(sales.findViewById(R.id.sales_date_layout));
        Host.tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list));

        pickArea(sales, 2, 0);
        Host.await(() -> rows(list) == 4);
        assertEquals("广东省", text(sales, R.id.sales_area_text_view));
        // The screen text lists each row as rank, name, area and two amounts, separated by
        // newlines.
        assertTrue(Host.screenText(list).startsWith("1\n王建国\n广东省\n52000.00\n5200.00\n2\n陈志强\n"));

        pickArea(sales, 2, 1);
        Host.await(() -> rows(list) == 3);
        assertEquals("广州市", text(sales, R.id.sales_area_text_view));
        assertFalse(Host.screenText(list).contains("陈志强"));

        Host.tap(sales.findViewById(R.id.sales_date_layout));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = today.minusDays(1);
        // DatePickerDialog months run from 0 to 11 while getMonthValue gives 1 to 12, so March (3)
        // is passed as 2.
        date.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        Host.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        Host.await(() -> rows(list) == 2);
        assertEquals(yesterday.toString(), text(sales, R.id.sales_date_text_view));
        assertEquals("1\n王建国\n广州市\n20000.00\n2000.00\n2\n李梅\n广州市\n15000.00\n1500.00\n",
                Host.screenText(list));
    }
}
