/*
 * Shows the current user's team members page by page, with pull-to-refresh and a row that loads
 * more when tapped. onCreate reads the user code, loads page 1 and wires up the list. loadTeam
 * appends each returned page to teamMembers and advances pageIndex. Tapping an item whose view
 * type is 1 requests the next page, guarded by the static canLoadMore flag. A refresh resets the
 * list and page number before loading page 1 again, and the scroll listener allows the pull
 * gesture only while the first row sits at the top.
 */
package com.yl.mine.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.yl.mine.R;
import com.yl.mine.team.TeamMemberAdapter;
import com.yl.mine.team.TeamMemberInfo;
import com.yl.net.model.UserTeamModel.UserTeamData;
import com.yl.net.model.UserTeamModel.UserTeamResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.ClickUtil;
import com.yl.utils.FormatUtil;
import com.yl.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的团队
 */
public class MineTeamActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MineTeamActivity";
    private SwipeRefreshLayout swipeRefreshLayout;
    private TeamMemberAdapter teamAdapter;
    private List<TeamMemberInfo> teamMembers = new ArrayList<>();
    /**
     * The next page to request, starting at 1. It grows by one after each 200 reply whose data is
     * not null, and goes back to 1 in resetList.
     */
    private int pageIndex = 1;
    private String userCode;
    /**
     * This is static, so its value is shared by all instances of this activity and persists after
     * one is destroyed. It is set true when a page loads successfully or a request fails, so a
     * failed page can be asked for again.
     */
    public static boolean canLoadMore = true;
    private Handler handler = new Handler();
    /**
     * Posted two seconds after a pull. On a reachable network it first clears the list and page
     * number, so the page loaded is page 1 and it replaces the rows rather than extending them.
     * The spinner is hidden without waiting for the reply.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isNetworkAvailable(MineTeamActivity.this)) {
                resetList();
                loadTeam(userCode, pageIndex);
            } else {
                Toast.makeText(MineTeamActivity.this,
                        R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_team_layout);
        TitleBarLayout.setBackImgVisibility(true);
        TitleBarLayout.setTitleText(R.string.mine_team);

        checkWriteExternalStoragePermission();

        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Null when the key is absent. It is read before the first loadTeam call, which receives
        // its value.
        userCode = preferences.getString("DFUSE_BM", null);

        loadTeam(userCode, pageIndex);

        swipeRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.mine_team_swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_red,
                R.color.color_orange, R.color.color_yellow, R.color.color_green);
        swipeRefreshLayout.setOnRefreshListener(this);

        teamAdapter = new TeamMemberAdapter(teamMembers);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.team_member_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(teamAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        //列表项的点击监听,类型为1的项触发加载下一页
        teamAdapter.setOnItemClickListener(new TeamMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                int viewType = teamAdapter.getItemViewType(position);
                if (viewType == 1) {
                    // Clearing the flag stops a second page request while one is pending. A
                    // successful page or a failed request sets it back.
                    if (canLoadMore) {
                        canLoadMore = false;
                        loadTeam(userCode, pageIndex);
                    }
                }
            }
        });

        //列表的滚动监听，在顶部允许下拉刷新，反之不允许
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: if the first attached child's top is at -35 px, the row is partly
                // scrolled out and the pull is disabled. A top of 0, or an empty list, which
                // leaves itemTop at 0, enables it.
                int itemTop = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    itemTop = recyclerView.getChildAt(0).getTop();//获取第一个条目距离顶部的距离
                }
                LogUtil.debug(TAG, itemTop + "可见");
                //第一个条目可见时，允许下拉刷新
                swipeRefreshLayout.setEnabled(itemTop >= 0);
            }
        });
    }

    /**
     * 重置列表刷新条件，清空列表，重置页码
     */
    private void resetList() {
        // The page number goes back to 1 and the rows are cleared before the adapter is notified,
        // so the list shows empty until the next reply.
        pageIndex = 1;
        if (!teamMembers.isEmpty()) {
            teamMembers.clear();
        }
        teamAdapter.notifyDataSetChanged();
    }

    /**
     * 加载团队成员
     */
    private void loadTeam(String userCode, final int pageIndex) {
        // pageIndex here is the parameter, fixed at call time. The field is advanced through
        // MineTeamActivity.this inside the callback.
        LogUtil.debug(TAG, userCode + "返回编码");
        DialogHelper.showLoadingDialog(this, "加载中...");
        ApiClient.getUserTeam(userCode, pageIndex, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                UserTeamResponse responseData = (UserTeamResponse) response.body();
                if (responseData != null) {
                    LogUtil.debug(TAG, responseData.toString() + "返回编码");
                    if (responseData.code == 200) {
                        if (responseData.data != null) {
                            //加入团队成员，并同步添加页码，设置列表又可以刷新
                            for (UserTeamData data : responseData.data) {
                                // A member with no yjpm gets the no_performance text; otherwise
                                // dfyjYj is formatted by FormatUtil.formatNumber.
                                if (data.yjpm == null) {
                                    teamMembers.add(new TeamMemberInfo(data.dfuseMc,
                                            getResources().getString(R.string.no_performance),
                                            data.dfuseSj));
                                } else {
                                    String performance = FormatUtil.formatNumber(data.yjpm.dfyjYj);
                                    LogUtil.debug(TAG, performance + "成员业绩");
                                    teamMembers.add(new TeamMemberInfo(data.dfuseMc, performance,
                                            data.dfuseSj));
                                }
                            }
                            // Trace: page 1 returns rows, so pageIndex becomes 2 and canLoadMore
                            // becomes true, and a tap then requests page 2. If page 2 returns null
                            // data, the toast shows, pageIndex stays 2, and canLoadMore is not set
                            // in that branch, so it keeps the value it had.
                            MineTeamActivity.this.pageIndex++;
                            canLoadMore = true;
                        } else {
                            Toast.makeText(MineTeamActivity.this, R.string.no_team_member,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs for both the data and the null-data cases, after any rows have been
                        // added.
                        teamAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(MineTeamActivity.this, R.string.no_team_member,
                                Toast.LENGTH_SHORT).show();
                        // On a non-200 code no rows are added and the page number stays the same,
                        // so the next tap asks for that same page.
                        canLoadMore = true;
                    }
                } else {
                    Toast.makeText(MineTeamActivity.this,
                            R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                    canLoadMore = true;
                }
                DialogHelper.dismissDialog();
            }

            @Override
            public void handleFailure(Call call, Throwable throwable) {
                Toast.makeText(MineTeamActivity.this,
                        R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug(TAG, throwable.getMessage() + "失败信息");
                // A failed request reopens the flag and keeps pageIndex, so tapping again retries
                // the same page.
                canLoadMore = true;
                DialogHelper.dismissDialog();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The runnable, run after 2000 ms, does the reload and stops the spinner.
        handler.postDelayed(refreshRunnable, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a refresh still inside its delay, so it does not run after the activity is
        // destroyed.
        handler.removeCallbacks(refreshRunnable);
    }
}
