/*
 * Shows one member's team growth for a chosen date range. Two date fields feed a range check, and
 * a valid range clears the list and asks the server for page 1 of subordinates. Each successful
 * reply fills the name and member counts, appends one row per subordinate and moves the page
 * counter on, so tapping the "load more" row fetches the next page for the same dates.
 * Pull-to-refresh reruns the range check after a two-second delay. The page counter and the static
 * canLoad flag link these paths, and either callback closes the loading dialog opened before each
 * request.
 */
package com.yl.work.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.net.request.ApiClient;
import com.yl.net.model.DevelopmentModel.DevelopUpdateData;
import com.yl.net.model.DevelopmentModel.DevelopUpdateResponse;
import com.yl.net.model.DevelopmentModel.SubordinateData;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.ClickUtil;
import com.yl.utils.FormatUtil;
import com.yl.utils.LogUtil;
import com.yl.utils.ToastUtil;
import com.yl.work.R;
import com.yl.work.adapter.MemberAdapter;
import com.yl.work.adapter.MemberItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 人力发展情况
 *
 */
public class DevelopmentActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "DevelopmentActivity";
    /**
     * Static, so its value outlives this screen and carries into the next instance. It blocks
     * further "load more" requests while one is pending, and it is set back to true when that
     * request's reply or failure arrives, whatever its outcome.
     */
    public static boolean canLoad = true;
    /**
     * The text of these two views, in yyyy-MM-dd form, is what every request sends as its start
     * and end dates.
     */
    private TextView startDateView;
    private TextView endDateView;
    private TextView userNameView;
    private TextView teamMembersView;
    private TextView allMembersView;
    private SwipeRefreshLayout refreshLayout;

    private MemberAdapter adapter;
    /**
     * Rows shown by the adapter, which is built over this same list: resetList clears it and each
     * successful reply appends to it, with notifyDataSetChanged after each change.
     */
    List<MemberItem> items = new ArrayList<>();

    /**
     * Calendar fields of the two chosen dates, with zero-based months as Calendar and DatePicker
     * give them; checkRangeAndLoad compares these numbers, not the view texts.
     */
    private int startYear;
    private int endYear;
    private int startMonth;
    private int endMonth;
    private int startDay;
    private int endDay;

    /**
     * Member code from the DFUSE_BM extra, sent as the first argument of every request.
     */
    private String userCode;

    /**
     * Opens this screen with the member's code and display name as extras, under the keys onCreate
     * reads back.
     */
    public static void start(Context context, String dfuseBm, String dfuseMc) {
        Intent intent = new Intent(context, DevelopmentActivity.class);
        intent.putExtra("DFUSE_BM", dfuseBm);
        intent.putExtra("DFUSE_MC", dfuseMc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_development_layout);
        TitleBarLayout.setTitleText(R.string.manpower_development);
        TitleBarLayout.setBackImgVisibility(true);
        Intent intent = getIntent();
        userCode = intent.getStringExtra("DFUSE_BM");
        String name = intent.getStringExtra("DFUSE_MC");
        startDateView = (TextView) findViewById(R.id.development_start_date_text_view);
        // Both fields start on today, so the first load in onCreate covers just the current day.
        startDateView.setText(FormatUtil.formatCurrentDate("yyyy-MM-dd"));
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the field selected is how onDateSet learns which of the two fields the
                // picked date belongs to.
                startDateView.setSelected(true);
                showDatePicker();
            }
        });
        endDateView = (TextView) findViewById(R.id.development_end_date_text_view);
        endDateView.setText(FormatUtil.formatCurrentDate("yyyy-MM-dd"));
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDateView.setSelected(true);
                showDatePicker();
            }
        });
        userNameView = (TextView) findViewById(R.id.develop_user_name_text);
        userNameView.setText(name);
        teamMembersView = (TextView) findViewById(R.id.team_members_text);
        allMembersView = (TextView) findViewById(R.id.all_members);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.develop_swipe_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        refreshLayout.setColorSchemeResources(R.color.color_red, R.color.color_orange,
                R.color.color_yellow, R.color.color_green);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.develop_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberAdapter(items);
        adapter.setOnItemClickListener(new MemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // When ClickUtil.isFastClick reports a quick repeat, the tap is dropped before any
                // other check.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                int viewType = adapter.getItemViewType(position);
                // view type 1 is the "load more" row
                if (viewType == 1 && canLoad) {
                    canLoad = false;
                    String startDate = startDateView.getText().toString();
                    String endDate = endDateView.getText().toString();
                    // The page field has already been moved past the rows shown, e.g. it is 2
                    // after the first load, so this asks for the next page with the dates
                    // currently displayed.
                    requestData(userCode, startDate, endDate, page);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no children attached the offset counts as 0, so refresh stays enabled on an
                // empty list.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
                LogUtil.debug(TAG, topRowVerticalPosition + "可见");
                // Pull-to-refresh is enabled only while the topmost attached row's top edge is at
                // or below the list's top, so dragging down from a row scrolled partway out
                // scrolls the list instead of refreshing.
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        Calendar calendar = Calendar.getInstance();
        // These match the today dates put into both views above, so the range check in onCreate
        // passes and the first load runs.
        startYear = endYear = calendar.get(Calendar.YEAR);
        startMonth = endMonth = calendar.get(Calendar.MONTH);
        startDay = endDay = calendar.get(Calendar.DAY_OF_MONTH);

        checkRangeAndLoad();
    }

    /**
     * The picker opens on today whichever field was tapped, with later days blocked; the pick
     * returns through onDateSet because this activity is the listener.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, this, year, month, day);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        final String selectedDate = FormatUtil.formatDate(year, monthOfYear, dayOfMonth);
        if (startDateView.isSelected()) {
            startDateView.setSelected(false);
            startDateView.setText(selectedDate);
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
        } else if (endDateView.isSelected()) {
            endDateView.setSelected(false);
            endDateView.setText(selectedDate);
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
        }
        checkRangeAndLoad();
    }

    /**
     * Compares year, then month, then day, and loads only when the start is not after the end.
     * Example: equal years, start month 4 and end month 2 reach the middle else branch, which only
     * shows the toast and leaves the current list and counts as they were.
     */
    private void checkRangeAndLoad() {
        boolean isValid = false;
        // 年必须是起始时间小于等于截止时间
        if (startYear == endYear) {
            // 月可大可小，但是必须是起始依次小于或等于截止依次
            if (startMonth == endMonth) {
                // 日取决于前两个，必须是起始小于或等于截止时间
                if (startDay <= endDay) {
                    isValid = true;
                } else {
                    ToastUtil.showToast("查询的截止日期应不早于起始日期", ToastUtil.shortDuration);
                    LogUtil.debug(TAG, "查询的截止日期应不早于起始日期");
                }
            } else if (startMonth < endMonth) {
                isValid = true;
            } else {
                ToastUtil.showToast("查询的截止日期应不早于起始日期", ToastUtil.shortDuration);
                LogUtil.debug(TAG, "查询的截止日期应不早于起始日期");
            }
        } else if (startYear < endYear) {
            isValid = true;
        } else {
            ToastUtil.showToast("查询的截止日期应不早于起始日期", ToastUtil.shortDuration);
            LogUtil.debug(TAG, "查询的截止日期应不早于起始日期");
        }

        if (isValid) {
            loadData();
        }
    }

    /**
     * Created with the activity on the UI thread, so the delayed refreshTask runs there and may
     * touch the views.
     */
    private Handler handler = new Handler();
    /**
     * Delayed work for a pull: it reloads only when the network check passes, and stops the
     * spinner in either case, before any reply arrives.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (isNetworkAvailable(DevelopmentActivity.this)) {
                checkRangeAndLoad();
            } else {
                Toast.makeText(DevelopmentActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT)
                        .show();
            }
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // The spinner stays visible for the 2000 ms before refreshTask runs.
        handler.postDelayed(refreshTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pull just before leaving must not reload, with its dialog, on the destroyed screen.
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Next page to request: reset to 1 by resetList and raised by one after each reply that
     * carries data.
     */
    private int page = 1;
    /**
     * Starts a fresh query: old results are cleared first, then page 1 is requested for the dates
     * shown.
     */
    private void loadData() {
        String startDate = startDateView.getText().toString();
        String endDate = endDateView.getText().toString();
        resetList();
        requestData(userCode, startDate, endDate, page);
    }

    /**
     * Both member counts show the placeholder text, and the list no rows, until a response fills
     * them.
     */
    private void resetList() {
        page = 1;
        teamMembersView.setText(R.string.no_man);
        allMembersView.setText(R.string.no_man);
        if (!items.isEmpty()) {
            items.clear();
            // Told at once, so a refused or failed reload leaves no rows the list no longer has.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The page parameter shadows the field, so the callback raises the field through
     * DevelopmentActivity.this.page. The dialog shown here is closed by whichever callback runs.
     */
    private void requestData(String dfuseBm, String startDate, String endDate, int page) {
        LogUtil.debug(TAG, "开始日期：" + startDate);
        LogUtil.debug(TAG, "截止日期：" + endDate);
        DialogHelper.showLoadingDialog(this, "加载中...");
        ApiClient.getDevelopUpdates(dfuseBm, startDate, endDate, page, new ApiClient.ResultCallback() {

            @Override
            public void handleResponse(Call call, Response response) {
                DevelopUpdateResponse developUpdateResponse = (DevelopUpdateResponse) response.body();
                if (developUpdateResponse != null) {
                    LogUtil.debug(TAG, developUpdateResponse.toString() + "返回响应");
                    // Only code 200 counts as success; any other code shows the server's msg and
                    // leaves the list untouched.
                    if (developUpdateResponse.code == 200) {
                        LogUtil.debug(TAG, developUpdateResponse.msg + "返回信息");
                        DevelopUpdateData developUpdateData = developUpdateResponse.data;
                        if (developUpdateData != null) {
                            LogUtil.debug(TAG, developUpdateData.dfuseXm + "返回信息");
                            userNameView.setText(developUpdateData.dfuseXm);
                            int memberCount = developUpdateData.counts;
                            teamMembersView.setText(String.valueOf(memberCount));
                            // Both count views get the same counts value.
                            allMembersView.setText(String.valueOf(memberCount));
                            SubordinateData[] subordinateDatas = developUpdateData.xiajilist;

                            // Each subordinate becomes one MemberItem appended after the rows
                            // already loaded, which is how successive pages accumulate in one
                            // list.
                            for (int i = 0, length = subordinateDatas.length; i < length; i++) {
                                SubordinateData subordinateData = subordinateDatas[i];
                                String name = subordinateData.dfuseXm;
                                // The value "0" in dfuseXb maps to the woman label; any other
                                // value maps to the man label.
                                String sex = subordinateData.dfuseXb.equals("0") ?
                                        getResources().getString(R.string.text_woman) :
                                        getResources().getString(R.string.text_man);
                                String newMembers = String.valueOf(subordinateData.zjrs);
                                String members = String.valueOf(subordinateData.tuandui_rs);
                                String mobile = subordinateData.dfuseSj;
                                String referCode = subordinateData.dfyqBm;
                                String periodPerformance = FormatUtil.formatNumber(subordinateData.tuanduiyeji_dy);
                                String idNumber = subordinateData.dfuseZjhm;
                                String performance = FormatUtil.formatNumber(subordinateData.tuanduiyeji);
                                MemberItem item = new MemberItem(name, sex, newMembers, members, mobile, referCode,
                                        periodPerformance, idNumber, performance);
                                items.add(item);
                            }
                            // Moved on only when data came back, so after a reply without data the
                            // next load-more asks for the same page again.
                            DevelopmentActivity.this.page++;
                            canLoad = true;
                        } else {
                            Toast.makeText(DevelopmentActivity.this, R.string.now_no_msg, Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(DevelopmentActivity.this, developUpdateResponse.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DevelopmentActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT)
                            .show();
                }
                // The loading dialog is dismissed, and "load more" allowed again, on both the
                // response path and the failure path, whatever the outcome.
                canLoad = true;
                DialogHelper.dismissDialog();
            }

            @Override
            public void handleFailure(Call call, Throwable throwable) {
                // Every transport failure gets the same network toast; the throwable's message is
                // only logged.
                LogUtil.debug(TAG, throwable.getMessage() + "失败信息");
                Toast.makeText(DevelopmentActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT)
                        .show();
                canLoad = true;
                DialogHelper.dismissDialog();
            }
        });
    }
}
