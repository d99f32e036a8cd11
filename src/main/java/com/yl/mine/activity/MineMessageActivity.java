/*
 * Shows the signed-in user's messages in a list that can be pulled to refresh, and lets each
 * message be acted on. onCreate reads the user code from the "userInfo" preferences, requests the
 * messages and wires the adapter's buttons. loadMessages rebuilds messageList from the server
 * reply. The apply-again button goes through submitApply and the agree and reject buttons go
 * through replyApply; each reloads the list through loadMessages when the server answers with code
 * 200. The user code field and messageList are shared by all handlers, and a click position is
 * looked up in the list as it was last loaded.
 */
package com.yl.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.yl.mine.R;
import com.yl.mine.message.MessageAdapter;
import com.yl.mine.message.MessageInfo;
import com.yl.net.model.AddSecondaryCardModel.AddSecondarySubmitResponse;
import com.yl.net.model.MyMessageModel.AgreeOrRejectApplyResponse;
import com.yl.net.model.MyMessageModel.MyMessageData;
import com.yl.net.model.MyMessageModel.MyMessageResponse;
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
 * 我的消息
 */
public class MineMessageActivity extends BaseActivity {
    private static final String TAG = "MineMessageActivity";
    private SwipeRefreshLayout swipeRefreshLayout;
    private MessageAdapter messageAdapter;
    /**
     * Holds the rows the adapter was built with. loadMessages replaces its contents, and the click
     * handlers read rows from it by adapter position.
     */
    private List<MessageInfo> messageList = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so the delayed refresh posted
     * through it runs where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Read from the preferences key "DFUSE_BM". It is null when that key is absent, and null is
     * then what gets sent in the requests that use it.
     */
    private String userCode;

    /**
     * Runs one second after a pull-to-refresh gesture. It reloads only when the network is
     * reachable. In both cases it stops the spinner right away, without waiting for the reply; the
     * reply is covered by the loading dialog that loadMessages shows.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isNetworkAvailable(MineMessageActivity.this)) {
                loadMessages(userCode);
            } else {
                Toast.makeText(MineMessageActivity.this,
                        R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_message_layout);
        TitleBarLayout.setBackImgVisibility(true);
        TitleBarLayout.setTitleText(R.string.mine_message);

        swipeRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.mine_message_swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_red, R.color.color_orange,
                R.color.color_yellow, R.color.color_green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Because of the 1000 ms delay, the runnable, not this callback, reloads and hides
                // the spinner. onDestroy removes it if it is still waiting.
                handler.postDelayed(refreshRunnable, 1000);
            }
        });

        // Must run before the next line. loadMessages takes the user code as an argument, so it
        // would get null if the preferences had not been read yet.
        loadUserCode();

        loadMessages(userCode);

        messageAdapter = new MessageAdapter(messageList);
        RecyclerView recyclerView =
                (RecyclerView) findViewById(R.id.mine_message_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(messageAdapter);
        // setHasFixedSize tells the RecyclerView that its own size does not change with the
        // adapter's contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        //消息的前往按钮的点击监听
        messageAdapter.setGoListener(new MessageAdapter.OnGoClickListener() {
            @Override
            public void onGoClick(View view, int position) {
                // Skips the click when ClickUtil.isFastClick returns true, so a quick second tap
                // does not open a second screen.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(MineMessageActivity.this, SecondaryCardActivity.class));
            }
        });

        //消息重新申请按钮的点击监听
        messageAdapter.setApplyAgainListener(new MessageAdapter.OnApplyAgainClickListener() {
            @Override
            public void onApplyAgainClick(View view, int position) {
                // The position comes from the adapter and indexes messageList directly, so it must
                // match the list the adapter is showing.
                MessageInfo messageInfo = messageList.get(position);
                LogUtil.debug(TAG, "对方编码" + messageInfo.getOtherUserCode());
                // The other user's code is an int on MessageInfo and is sent as a string, together
                // with the row's message code.
                submitApply(userCode, String.valueOf(messageInfo.getOtherUserCode()),
                        messageInfo.getMessageCode());
            }
        });

        //消息同意和拒绝按钮的点击监听
        messageAdapter.setAgreeRejectListener(new MessageAdapter.OnAgreeRejectClickListener() {
            @Override
            public void onAgreeClick(View view, int position) {
                MessageInfo messageInfo = messageList.get(position);
                LogUtil.debug(TAG, "mUserCode" + userCode);
                LogUtil.debug(TAG, "DffkuseBm" + messageInfo.getOtherUserCode());
                // Reply flag "1" is sent for agree and "2" for reject. The other user is passed as
                // the applicant and the current user as the replier.
                replyApply(messageInfo.getOtherUserCode(), userCode, "1",
                        messageInfo.getMessageCode());
            }

            @Override
            public void onRejectClick(View view, int position) {
                MessageInfo messageInfo = messageList.get(position);
                LogUtil.debug(TAG, "mUserCode" + userCode);
                LogUtil.debug(TAG, "DffkuseBm" + messageInfo.getOtherUserCode());
                replyApply(messageInfo.getOtherUserCode(), userCode, "2",
                        messageInfo.getMessageCode());
            }
        });
    }

    /**
     * 同意或拒绝申请
     */
    private void replyApply(int applyerCode, String replyerCode,
                            String replyFlag, int messageCode) {
        // mIsDataReturned gates replies one at a time: a reply is sent only when the flag is true,
        // and it is cleared before the request. Both callbacks set it back to true, so a second
        // tap on agree or reject while a reply is pending is ignored.
        if (!mIsDataReturned) {
            return;
        } else {
            mIsDataReturned = false;
        }
        LogUtil.debug(TAG, replyerCode + "返回编码");
        // replyerCode is parsed with Integer.valueOf, which throws NumberFormatException unless it
        // is a decimal integer string. The user code from preferences must therefore be numeric
        // here.
        ApiClient.agreeOrRejectApply(applyerCode, Integer.valueOf(replyerCode), replyFlag,
                messageCode, new ApiClient.ResultCallback() {
                    @Override
                    public void handleResponse(Call call, Response response) {
                        AgreeOrRejectApplyResponse responseData =
                                (AgreeOrRejectApplyResponse) response.body();
                        if (responseData != null) {
                            LogUtil.debug(TAG, responseData.toString() + "返回信息");
                            // Only code 200 counts as success, and the list is then reloaded from
                            // the server. Any other code shows the server's msg text.
                            if (responseData.code == 200) {
                                loadMessages(userCode);
                            } else {
                                Toast.makeText(MineMessageActivity.this, responseData.msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MineMessageActivity.this,
                                    R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                        }
                        // Set on every path of this callback, after the toast or reload has been
                        // started, so the gate reopens whatever the reply was.
                        mIsDataReturned = true;
                    }

                    @Override
                    public void handleFailure(Call call, Throwable throwable) {
                        Toast.makeText(MineMessageActivity.this,
                                R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                        LogUtil.debug(TAG, throwable.getMessage() + "失败信息");
                        mIsDataReturned = true;
                    }
                });
    }

    /**
     * 加载消息
     */
    private void loadMessages(String userCode) {
        LogUtil.debug(TAG, userCode + "返回编码");
        // The dialog opened here is closed by DialogHelper.dismissDialog on every path of both
        // callbacks.
        DialogHelper.showLoadingDialog(this, "加载中...");
        ApiClient.getMyMessages(userCode, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                MyMessageResponse responseData = (MyMessageResponse) response.body();
                if (responseData != null) {
                    LogUtil.debug(TAG, responseData.toString() + "返回编码");
                    if (responseData.code == 200) {
                        // The list is emptied as soon as a 200 reply arrives, so a reply with null
                        // or zero-length data leaves an empty list and the no_message toast. A
                        // null body or a non-200 code skips this and keeps the rows already shown.
                        messageList.clear();
                        if (responseData.data != null && responseData.data.length > 0) {
                            List<MessageInfo> infos = new ArrayList<>();
                            for (MyMessageData data : responseData.data) {
                                // Each server record becomes one MessageInfo, in the order the
                                // server returned them.
                                infos.add(new MessageInfo(data.dfmsgContent, data.dfmsgCjsj,
                                        data.dfmsgLb, data.dfmsgBm, data.dffkuseBm));
                            }
                            messageList.clear();
                            messageList.addAll(infos);
                            // messageList was handed to the adapter when it was built;
                            // notifyDataSetChanged makes the RecyclerView bind the new contents.
                            messageAdapter.notifyDataSetChanged();
                        } else {
                            // Still needed when there is no data, because the list was cleared
                            // above and the old rows must disappear.
                            messageAdapter.notifyDataSetChanged();
                            Toast.makeText(MineMessageActivity.this, R.string.no_message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MineMessageActivity.this, responseData.msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MineMessageActivity.this,
                            R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
                DialogHelper.dismissDialog();
            }

            @Override
            public void handleFailure(Call call, Throwable throwable) {
                Toast.makeText(MineMessageActivity.this,
                        R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug(TAG, throwable.getMessage() + "失败信息");
                DialogHelper.dismissDialog();
            }
        });
    }

    /**
     * checkCameraPermission is called first, then the user code is read. getString returns null
     * when the key is missing.
     */
    private void loadUserCode() {
        checkCameraPermission();
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userCode = preferences.getString("DFUSE_BM", null);
        LogUtil.debug(TAG, userCode + "getUserMsgFromSharedPreferences");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a refresh still inside its one-second delay, so it cannot run and touch views
        // after the activity is destroyed.
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * 添加消息申请
     * @param userCode 用户编码
     * @param applyedCode 对方编码
     * @param messageCode 消息编码
     */
    private void submitApply(String userCode, String applyedCode, int messageCode) {
        // The loading dialog shown here is dismissed at the end of both callbacks.
        DialogHelper.showLoadingDialog(this, "提交申请");
        ApiClient.submitSecondaryCard(userCode, applyedCode, messageCode,
                new ApiClient.ResultCallback() {
                    @Override
                    public void handleResponse(Call call, Response response) {
                        AddSecondarySubmitResponse responseData =
                                (AddSecondarySubmitResponse) response.body();
                        if (responseData != null) {
                            if (responseData.code == 200) {
                                Toast.makeText(MineMessageActivity.this,
                                        R.string.submit_apply_succeed, Toast.LENGTH_SHORT).show();

                                LogUtil.debug(TAG, "返回信息" + responseData.msg);
                                // The reload uses this method's userCode parameter, which shadows
                                // the field of the same name.
                                loadMessages(userCode);
                            } else {
                                Toast.makeText(MineMessageActivity.this, responseData.msg,
                                        Toast.LENGTH_SHORT).show();
                                LogUtil.debug(TAG, "返回信息" + responseData.msg);
                            }
                        } else {
                            Toast.makeText(MineMessageActivity.this,
                                    R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                        }
                        DialogHelper.dismissDialog();
                    }

                    @Override
                    public void handleFailure(Call call, Throwable throwable) {
                        // This path is for a request that produced no usable reply at all; error
                        // replies are handled in handleResponse through their code.
                        LogUtil.debug(TAG, throwable.getMessage() + "失败信息");
                        Toast.makeText(MineMessageActivity.this,
                                R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                        DialogHelper.dismissDialog();
                    }
                });
    }
}
