/*
 * Shows a paged list of notices with pull-to-refresh and a footer row that loads the next page
 * when tapped. loadNotices fetches the page it is given and appends the returned items to
 * noticeItems, which the adapter shares. On success it advances currentPage and reopens
 * canLoadMore. A refresh clears the list and restarts from page 1, and a reply for any other page
 * than currentPage is dropped. Tapping a notice opens NoticeContentActivity with its picture,
 * title and content.
 */
package com.yl.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.yl.home.R;
import com.yl.home.list.noticelist.NoticeAdapter;
import com.yl.home.list.noticelist.NoticeItem;
import com.yl.net.model.NoticeMode.NoticeBeanData;
import com.yl.net.model.NoticeMode.NoticeResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.ClickUtil;
import com.yl.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 消息界面
 */
public class NoticeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    /**
     * The adapter holds this same list, so every change made here is followed by
     * notifyDataSetChanged.
     */
    List<NoticeItem> noticeItems = new ArrayList<>();

    //是否是加载更多
    public static boolean isLoadingMore;
    //是否可以上拉加载
    public static boolean canLoadMore = true;
    //请求的当前页码
    private int currentPage = 1;

    /**
     * Posts refreshRunnable on the main thread, and onDestroy removes it if it is still pending.
     */
    private Handler handler = new Handler();
    //下拉刷新需要执行的任务
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The list is cleared and the page reset before the request, so page 1 replaces the
            // old items instead of being appended. The adapter is told at once, so no old row
            // stays on screen if the request fails.
            if (BaseActivity.isNetworkAvailable(NoticeActivity.this)) {
                if (!noticeItems.isEmpty()) {
                    noticeItems.clear();
                    adapter.notifyDataSetChanged();
                }
                currentPage = 1;
                // Footer taps stay blocked until the page-1 reply or failure sets canLoadMore
                // again.
                NoticeActivity.canLoadMore = false;
                loadNotices(currentPage);
            } else {
                Toast.makeText(NoticeActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
            // The spinner stops as soon as the request is sent, and the loading dialog shows
            // progress from then on.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_layout);

        TitleBarLayout.setTitleText(R.string.notice);
        TitleBarLayout.setBackImgVisibility(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notice_swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_red,
                R.color.color_orange, R.color.color_yellow, R.color.color_green);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Page 1 is requested before the adapter exists. The list itself is already allocated for
        // the reply to fill.
        loadNotices(currentPage);

        recyclerView = (RecyclerView) findViewById(R.id.notice_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeAdapter(this, noticeItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setOnItemClickListener(new NoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(ClickUtil.isFastClick()) return;
                int itemViewType = adapter.getItemViewType(position);
                // 0: notice item, 1: load-more footer
                if (itemViewType == 0) {
                    // A position of type 0 indexes straight into noticeItems.
                    NoticeItem item = noticeItems.get(position);
                    NoticeContentActivity.start(NoticeActivity.this, item.getImageUrl(), item.getTitle(), item.getContent());
                } else if (itemViewType == 1) {
                    // A page that returns no data leaves canLoadMore false, so footer taps are
                    // ignored until a pull-to-refresh; after an error or failure they load again.
                    if (!canLoadMore)
                        return;
                    // Cleared before the request, so a second footer tap cannot ask for the same
                    // page while the first request is in flight.
                    canLoadMore = false;
                    isLoadingMore = true;
                    loadNotices(currentPage);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only while the first attached row's top is at or
                // below the list's top. A top of -40 px disables it so the gesture scrolls the
                // list, and a top of 0 enables it.
                View child = recyclerView == null || recyclerView.getChildCount() == 0 ?
                        null : recyclerView.getChildAt(0);
                int childTop = child == null ? 0 : child.getTop();
                swipeRefreshLayout.setEnabled(childTop >= 0);
            }
        });
        NoticeActivity.isLoadingMore = true;
    }

    /**
     * 请求通知消息
     */
    private void loadNotices(int currentPage) {
        // One dialog is shown per call. The int parameter hides the field of the same name, so the
        // field is reached through NoticeActivity.this.
        DialogHelper.showLoadingDialog(this, "加载中...");
        ApiClient.getNotice(currentPage, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                LogUtil.debug("NoticeActivity", "响应" + response.toString());
                //下拉刷新后到达的旧页结果不再加入列表，由刷新的请求关闭加载框
                if (currentPage != NoticeActivity.this.currentPage) {
                    // Example: a refresh while page 3 is loading resets the field to 1, so the
                    // page-3 reply compares 3 with 1 and is discarded.
                    return;
                }
                NoticeResponse bean = (NoticeResponse) response.body();
                if (bean != null) {
                    LogUtil.debug("NoticeActivity", "响应" + bean.toString());
                    if (bean.code == 200) {
                        if (bean.data != null) {
                            // Each returned entry becomes one row, appended after the rows already
                            // shown.
                            for (NoticeBeanData d : bean.data) {
                                noticeItems.add(new NoticeItem(d.dfggtzMc,d.dfggtzNr,d.ceuseWhsj,d.dfggtzPic));
                            }
                            // Only a page with data advances the counter, so page 2 with data
                            // makes the next footer tap ask for page 3.
                            NoticeActivity.this.currentPage ++;
                            canLoadMore = true;
                        } else {
                            if (noticeItems.size() == 0)
                                Toast.makeText(NoticeActivity.this, R.string.no_msg, Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An error code reopens the footer without advancing, so the next tap
                        // retries the same page.
                        canLoadMore = true;
                        Toast.makeText(NoticeActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoticeActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed on every response path but the old page above, and on
                // failure, so each loadNotices call closes the one it opened or a newer one.
                DialogHelper.dismissDialog();
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                //失败后仍可点底部重新加载
                canLoadMore = true;
                Toast.makeText(NoticeActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                Log.e("NoticeActivity", t.getMessage() + "失败信息");
                DialogHelper.dismissDialog();
            }
        });
    }

    @Override
    public void onRefresh() {
        LogUtil.debug("NoticeActivity", "onRefresh");
        // The reload itself waits one second in refreshRunnable.
        handler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开界面时取消未执行的刷新
        handler.removeCallbacks(refreshRunnable);
    }
}
