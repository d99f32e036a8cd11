/*
 * Shows one member's performance figure and rank for a single chosen date. The first load, a date
 * pick and pull-to-refresh all pass the member code and the date text currently shown to
 * loadPerformance, and a reply fills the views only if that text still matches the date it asked
 * for. The first load and a new date put up placeholders first, while a refresh keeps the old
 * figures until a reply replaces them. The refresh spinner is stopped as soon as the request is
 * sent, not when it returns.
 */
package com.yl.work.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.net.request.ApiClient;
import com.yl.net.model.UserPerformanceModel.UserPerformanceResponse;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.FormatUtil;
import com.yl.utils.LogUtil;
import com.yl.work.R;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的绩效界面，包括查看丶筛选
 *
 */
public class UserPerformanceActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener,
        SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "UserPerformanceActivity";
    private SwipeRefreshLayout refreshLayout;
    private TextView dateView;
    private TextView personalPerformanceView;
    private TextView performanceView;
    private TextView rankView;
    /**
     * Member code from the DFUSE_BM extra, sent with every request.
     */
    private String userCode;

    /**
     * Puts the member's code and name into the intent as extras; onCreate reads only the code.
     */
    public static void start(Context context, String dfuseBm, String dfuseMc) {
        Intent intent = new Intent(context, UserPerformanceActivity.class);
        intent.putExtra("DFUSE_BM", dfuseBm);
        intent.putExtra("DFUSE_MC", dfuseMc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_performance_layout);
        TitleBarLayout.setBackImgVisibility(true);
        TitleBarLayout.setTitleText(R.string.mine_performance);
        LogUtil.debug(TAG, "onCreate");
        Intent intent = getIntent();
        userCode = intent.getStringExtra("DFUSE_BM");
        dateView = (TextView) findViewById(R.id.mine_performance_date_text);
        // The first request uses today's date in yyyy-MM-dd form, the same text the reply check
        // later compares against.
        dateView.setText(FormatUtil.formatCurrentDate("yyyy-MM-dd"));
        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.mine_performance_date_layout);
        // Each tap opens a picker on today with future days blocked; the chosen date arrives in
        // onDateSet.
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(UserPerformanceActivity.this,
                        UserPerformanceActivity.this, year, month, day);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });
        personalPerformanceView = (TextView) findViewById(R.id.mine_per_text);
        performanceView = (TextView) findViewById(R.id.mine_performance_text);
        rankView = (TextView) findViewById(R.id.mine_performance_rank);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_performance_swipe_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        refreshLayout.setColorSchemeResources(R.color.color_red, R.color.color_orange,
                R.color.color_yellow, R.color.color_green);
        refreshLayout.setOnRefreshListener(this);
        String date = dateView.getText().toString();
        // Placeholders go up before the request, so no figures from a different date sit beside
        // the new one.
        resetViews();
        loadPerformance(userCode, date);
    }

    /**
     * Placeholder texts stay until a reply carries data; a failed or empty reply leaves them in
     * place.
     */
    private void resetViews() {
        personalPerformanceView.setText(R.string.no_performance);
        performanceView.setText(R.string.no_performance);
        rankView.setText(R.string.no_rank);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        final String date = FormatUtil.formatDate(year, monthOfYear, dayOfMonth);
        dateView.setText(date);
        // Reading back the view's text makes the request carry exactly the string the reply check
        // will compare with.
        String selectedDate = dateView.getText().toString();
        resetViews();
        loadPerformance(userCode, selectedDate);
    }

    /**
     * The time value is the exact text of dateView when the call is made; each call's reply is
     * applied only while that text is unchanged.
     */
    private void loadPerformance(final String code, final String time) {
        LogUtil.debug(TAG, code + time);
        ApiClient.getPerformance(code, time, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                // A late reply for a date no longer shown is dropped, so it can't overwrite the
                // figures of the date picked since.
                if (!time.equals(dateView.getText().toString())) {
                    return;
                }
                UserPerformanceResponse performanceResponse = (UserPerformanceResponse) response.body();
                if (performanceResponse != null) {
                    LogUtil.debug(TAG, performanceResponse.code + "用户编码为:" + code);
                    if (performanceResponse.code == 200) {
                        LogUtil.debug(TAG, performanceResponse.toString() + "我的排名");
                        // Only the first entry of data is used; a missing or empty array shows a
                        // no-message toast and keeps whatever the views already show.
                        if (performanceResponse.data != null && performanceResponse.data.length > 0) {
                            String performance = FormatUtil.formatNumber(performanceResponse.data[0].dfyjYj);
                            personalPerformanceView.setText(performance);
                            // Both figure views show the same formatted dfyjYj value.
                            performanceView.setText(performance);
                            rankView.setText(performanceResponse.data[0].dfyjPm);
                        } else {
                            Toast.makeText(UserPerformanceActivity.this, R.string.now_no_msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(UserPerformanceActivity.this, performanceResponse.msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(UserPerformanceActivity.this, R.string.text_server_returned_null,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable throwable) {
                // Failures are not checked against the current date, so a failure for an earlier
                // date still shows its toast.
                LogUtil.debug(TAG, throwable.getMessage() + "失败信息");
                Toast.makeText(UserPerformanceActivity.this, R.string.text_failed_to_connect_network,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Created on the UI thread, so refreshTask runs there too.
     */
    private Handler handler = new Handler();
    /**
     * Re-requests the date shown without resetting the views, then stops the spinner at once,
     * since the request completes later on its own.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            String date = dateView.getText().toString();
            loadPerformance(userCode, date);
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // Waits 2000 ms before reloading, keeping the spinner visible for at least that long.
        handler.postDelayed(refreshTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pull just before leaving must not reload on the destroyed screen.
        handler.removeCallbacks(refreshTask);
    }
}
