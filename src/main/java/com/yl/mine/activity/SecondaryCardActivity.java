/*
 * Shows the user's secondary cards, fetched from the server with a bind code kept in the
 * "userInfo" shared preferences. onCreate wires the views, reads that code through loadUserInfo
 * and asks for the list. A pull-to-refresh asks again one second later through a Handler. Each
 * reply refills the single cardList that the adapter shows, then switches between the empty layout
 * and the list layout. Tapping a card opens SecondaryMessageActivity with that card's fields, and
 * both add buttons open AddSecondaryCardActivity.
 */
package com.yl.mine.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yl.mine.R;
import com.yl.mine.secondary.SecondaryAdapter;
import com.yl.mine.secondary.SecondaryCardItem;
import com.yl.net.model.SecondaryCardListModel.SecondaryCardMsg;
import com.yl.net.model.SecondaryCardListModel.SecondaryCardResponse;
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

public class SecondaryCardActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout noCardLayout;
    private LinearLayout hasCardLayout;
    /**
     * The adapter gets this list instance, and loadCardList refills it in place (clear, then
     * addAll) before notifyDataSetChanged, so the field is never reassigned.
     */
    private List<SecondaryCardItem> cardList = new ArrayList<>();
    /**
     * Null until loadUserInfo runs, and still null if the preference is missing; while it is null
     * no list request is made.
     */
    private String bindCode;
    private SecondaryAdapter secondaryCardAdapter;

    /**
     * Created with the activity on the main thread's looper, and used only to delay
     * refreshRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Runs one second after a pull gesture and stops the spinner itself, whether or not a request
     * was sent, so the spinner ends before any reply arrives.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (BaseActivity.isNetworkAvailable(SecondaryCardActivity.this)) {
                // As in onCreate, no request is sent without a stored bind code.
                if (null != bindCode) {
                    loadCardList(bindCode);
                }
            } else {
                Toast.makeText(SecondaryCardActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
            // Also reached when offline or with no bind code; without it the refresh spinner would
            // keep turning.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_card_layout);

        TitleBarLayout.setTitleText(R.string.mine_secondary_card);
        TitleBarLayout.setBackImgVisibility(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.secondary_card_swipe_refresh_layout);
        //设置背景色
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        //设置进度条颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.color_red, R.color.color_orange, R.color.color_yellow, R.color.color_green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only schedules the work; refreshRunnable both loads and clears the refreshing
                // state.
                handler.postDelayed(refreshRunnable, 1000L);
            }
        });

        noCardLayout = (LinearLayout) findViewById(R.id.no_secondary_card_layout);
        hasCardLayout = (LinearLayout) findViewById(R.id.has_secondary_card_layout);

        initNoCardView();
        initRecyclerView();

        // Must run before the check below, because it is what fills bindCode.
        loadUserInfo();

        if (null != bindCode) {
            loadCardList(bindCode);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.debug("SecondaryCardActivity", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a refresh still waiting in the queue, so it cannot touch views or start a request
        // after the screen is gone.
        handler.removeCallbacks(refreshRunnable);
    }

    private void loadCardList(String bindCode) {
        // The loading dialog is closed in both handleResponse and handleFailure.
        DialogHelper.showLoadingDialog(this, "加载中");
        ApiClient.getSecondaryCards(bindCode, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                SecondaryCardResponse ret = (SecondaryCardResponse) response.body();
                if (ret != null) {
                    LogUtil.debug("SecondaryCardActivity", "请求成功" + ret.msg);
                    // Only code 200 with a non-null data array replaces the list; any other code
                    // shows the server's msg and leaves the earlier cards in place.
                    if (ret.code == 200) {
                        if (ret.data != null) {
                            // Items are built into a separate list first, so cardList changes only
                            // after the whole array has been converted.
                            List<SecondaryCardItem> secondaryCardList = new ArrayList<>();
                            for (int i = 0; i < ret.data.length; i++) {
                                SecondaryCardMsg responseMessage = ret.data[i];
                                LogUtil.debug("SecondaryCardActivity", "返回信息" + responseMessage.toString());
                                SecondaryCardItem item = new SecondaryCardItem(responseMessage.dfuseXm, responseMessage.dfuseXm, responseMessage.dfuseSj, responseMessage.dfyhMc, responseMessage.dfyhkNo);
                                secondaryCardList.add(item);
                            }
                            cardList.clear();
                            cardList.addAll(secondaryCardList);
                            LogUtil.debug("SecondaryCardActivity", "列表" + cardList.size());
                            secondaryCardAdapter.notifyDataSetChanged();
                        } else {
                            LogUtil.debug("SecondaryCardActivity", "返回信息");
                        }
                    } else {
                        Toast.makeText(SecondaryCardActivity.this, ret.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SecondaryCardActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
                // Decided from cardList after every branch. For example, a 200 reply with an empty
                // data array empties the list and shows the no-card layout, while an error code
                // keeps the previous cards and their layout.
                if (cardList.isEmpty()) {
                    noCardLayout.setVisibility(View.VISIBLE);
                    hasCardLayout.setVisibility(View.GONE);
                } else {
                    noCardLayout.setVisibility(View.GONE);
                    hasCardLayout.setVisibility(View.VISIBLE);
                }
                DialogHelper.dismissDialog();
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                // A failed call leaves cardList and the two layouts as they were.
                LogUtil.debug("SecondaryCardActivity", t.getMessage() + "失败信息");
                Toast.makeText(SecondaryCardActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                DialogHelper.dismissDialog();
            }
        });
    }

    private void loadUserInfo() {
        checkCameraPermission();
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // A null default is what marks "no bind code" for the checks in onCreate and
        // refreshRunnable.
        bindCode = preferences.getString("DFUSE_BM", null);
        LogUtil.debug("SecondaryCardActivity", bindCode + "getUserMsgFromSharedPreferences");
    }

    private void initRecyclerView() {
        secondaryCardAdapter = new SecondaryAdapter(this, cardList);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mine_secondary_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(secondaryCardAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        secondaryCardAdapter.setOnItemClickListener(new SecondaryAdapter.OnSecondaryItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes cardList, the same list the adapter displays.
                SecondaryCardItem item = cardList.get(position);
                SecondaryMessageActivity.start(SecondaryCardActivity.this, item.getSecondaryCardName(), item.getCardholderName(), item.getBankName(), item.getBankCardId(), item.getMobile());
            }
        });
        Button addSecondaryButton = (Button) findViewById(R.id.add_secondary_card_button);
        addSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ClickUtil.isFastClick() reports true, the tap is ignored and no screen is
                // started.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(SecondaryCardActivity.this, AddSecondaryCardActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The empty-state button opens the same add screen as the add button shown with the list.
     */
    private void initNoCardView() {
        Button addCardButton = (Button) findViewById(R.id.no_secondary_card_button);
        addCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(SecondaryCardActivity.this, AddSecondaryCardActivity.class);
                startActivity(intent);
            }
        });
    }


}
