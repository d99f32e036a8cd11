/*
 * Drives the account tab, which is shown either as a logged-out screen of sign-in entry points or
 * as a logged-in screen of statistics and menus. The login fields come from the "userInfo"
 * preferences, and a stored user code selects the logged-in layout. onActivityCreated reads those
 * fields and then finds views and binds listeners. onStart, onHiddenChanged and
 * setNetworkAvailable reread the preferences and call refreshUi, which requests statistics and,
 * unless the status is "1", user data. The user-data answer updates identificationStatus and
 * writes it back to the preferences. A pull-to-refresh posts refreshTask through handler one
 * second later, and onDestroy removes it.
 */
package com.yl.mine.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yl.mine.R;
import com.yl.mine.activity.AccountSettingActivity;
import com.yl.mine.activity.BankCardActivity;
import com.yl.mine.activity.FeedbackActivity;
import com.yl.mine.activity.IdentificationActivity;
import com.yl.mine.activity.LoginRegisterActivity;
import com.yl.mine.activity.MineMessageActivity;
import com.yl.mine.activity.MineTeamActivity;
import com.yl.mine.activity.SecondaryCardActivity;
import com.yl.mine.activity.UserDataActivity;
import com.yl.mine.activity.WithdrawActivity;
import com.yl.net.model.MineModel.MineGetParamsResponse;
import com.yl.net.model.MineModel.MineParams;
import com.yl.net.model.UserDataModel.GetUserDataResponse;
import com.yl.net.model.UserDataModel.UserData;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.permission.PermissionFragment;
import com.yl.utils.ClickUtil;
import com.yl.utils.FormatUtil;
import com.yl.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Response;

public class MineFragment extends PermissionFragment {
    private View rootView;
    private LinearLayout loggedInLayout;
    private FrameLayout loggedOutLayout;
    /**
     * Null means no one is logged in; refreshUi picks the layout from this and loads nothing while
     * it is null.
     */
    private String userCode;
    private String userName;
    private String picturePath;
    private TextView usernameView;
    private TextView performanceView;
    private TextView updateDateView;
    private TextView teamCountView;
    private TextView teamPerformanceView;
    private TextView newCountView;
    private TextView identificationStatusView;
    /**
     * Read from preferences and replaced by each user-data answer; "1" makes both reload paths
     * skip loadUserData, and the current value is passed on when the identification row is tapped.
     */
    private String identificationStatus;
    private ImageView headImageView;
    private ImageView messageImageView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, and
     * refreshTask runs there.
     */
    private Handler handler = new Handler();
    /**
     * Does the same loading as refreshUi but leaves the layouts alone, and first blanks the
     * statistics so stale numbers are not shown while the new ones load.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            resetStatistics();
            String updateDate = FormatUtil.formatCurrentDate("yyyy-MM-dd");
            if (BaseActivity.isNetworkAvailable(getContext())) {
                loadMineParams(userCode, updateDate);
                if (!"1".equals(identificationStatus)) {
                    loadUserData(userCode);
                }
            } else {
                Toast.makeText(getContext(), com.yl.net.R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
            // The spinner is stopped at the end of this run, without waiting for the callbacks of
            // the requests just sent.
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_mine_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View statusBarView = rootView.findViewById(R.id.mine_fragment_status_bar);
        // The status bar spacer is shown on Lollipop and later and hidden on KitKat. Below KitKat
        // it keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.GONE);
        }
        loggedOutLayout = (FrameLayout) rootView.findViewById(R.id.mine_unlogin_layout);
        loggedInLayout = (LinearLayout) rootView.findViewById(R.id.mine_logined_layout);
        // Must come before initViews: initTextViews shows userName and initMenuViews uses
        // identificationStatus, both set here.
        loadUserInfo();
        initViews();
        bindClickListeners();
    }

    private void loadUserInfo() {
        // Runs on every loadUserInfo, so the permission is checked again on each onStart and
        // each time the tab is shown.
        checkWriteStoragePermission();
        // When detached, no preference is read and all four fields keep their earlier values.
        if (getActivity() != null) {
            SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            // Each key is null when absent, so a missing user code is how a logged-out state shows
            // up.
            userCode = preferences.getString("DFUSE_BM", null);
            LogUtil.debug("MineFragment", userCode + "getUserMsgFromSharedPreferences");
            userName = preferences.getString("DFUSE_MC", null);
            picturePath = preferences.getString("DFUSE_TPLJ", null);
            identificationStatus = preferences.getString("DFRZ_BZ", null);
            LogUtil.debug("MineFragment", userCode + "用户编码");
        }
    }

    private void bindClickListeners() {
        // One intent is shared by the logged-out head image, team image and link text; each of
        // them opens the login screen with an empty invitation code.
        final Intent intent = new Intent(getContext(), LoginRegisterActivity.class);
        intent.putExtra("invitationCode", "");
        ImageView headImageView = (ImageView) rootView.findViewById(R.id.mine_unlogin_head_img);
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(intent);
            }
        });

        ImageView noticeImageView = (ImageView) rootView.findViewById(R.id.mine_unlogin_notice_img);
        noticeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Named by string, with no compile-time reference to the class; if no such
                // activity is registered, startActivity throws ActivityNotFoundException.
                String className = "com.yl.home.activity.NoticeActivity";
                if (MineFragment.this.getContext() != null) {
                    Intent intent = new Intent();
                    intent.setClassName(MineFragment.this.getContext(), className);
                    startActivity(intent);
                }
            }
        });

        ImageView teamImageView = (ImageView) rootView.findViewById(R.id.mine_unlogin_team_img);
        teamImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(intent);
            }
        });

        TextView textView = (TextView) rootView.findViewById(R.id.go_login_text_view);
        // Without a LinkMovementMethod, the ClickableSpan below would never receive the tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super drops the default link styling, so the span is
                // orange but not underlined.
                ds.setColor(getResources().getColor(R.color.orange));
            }

            @Override
            public void onClick(View widget) {
                startActivity(intent);
            }
        }, text.length() - 4, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        if (getActivity() != null) {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "go_login.ttf");
            textView.setTypeface(font);
        }
    }

    private void initViews() {
        messageImageView = (ImageView) rootView.findViewById(R.id.message_image);
        messageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), MineMessageActivity.class));
            }
        });
        headImageView = (ImageView) rootView.findViewById(R.id.mine_logined_head_img);
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), UserDataActivity.class));
            }
        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_mine_logined_swipe_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        refreshLayout.setColorSchemeResources(R.color.color_red, R.color.color_orange, R.color.color_yellow, R.color.color_green);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.debug("MineFragment", "onRefresh");
                // The reload runs one second after the pull, on handler, and stays pending until
                // it runs or onDestroy removes it.
                handler.postDelayed(refreshTask, 1000);
            }
        });
        initTextViews();
        initMiddleButtons();
        initMenuViews();
    }

    private void initTextViews() {
        usernameView = (TextView) rootView.findViewById(R.id.mine_logined_username_text_view);
        performanceView = (TextView) rootView.findViewById(R.id.logined_mine_performance);
        updateDateView = (TextView) rootView.findViewById(R.id.mine_update_date);
        teamCountView = (TextView) rootView.findViewById(R.id.logined_mine_team);
        teamPerformanceView = (TextView) rootView.findViewById(R.id.mine_team_performance);
        newCountView = (TextView) rootView.findViewById(R.id.mine_new_number);
        // userName may be null, in which case setText shows empty text.
        usernameView.setText(userName);
    }

    /**
     * Fills the five statistic views from the answer. A null body gives the server-returned-null
     * toast, a code other than 200 shows the server message, and a null data object shows the
     * no-message toast.
     */
    private void loadMineParams(final String userCode, final String updateDate) {
        LogUtil.debug("MineFragment", "获取参数");
        // getContext() must be non-null here, so this is only called while attached. The
        // application context is kept so the callbacks can still show toasts after detaching.
        final Context context = getContext().getApplicationContext();
        ApiClient.getMineParams(userCode, updateDate, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                MineGetParamsResponse params = (MineGetParamsResponse) response.body();
                if (params != null) {
                    if (params.code == 200) {
                        MineParams mineParams = params.data;
                        if (mineParams != null) {
                            LogUtil.debug("MineFragment", params.msg + mineParams.tuanduirenshu);
                            performanceView.setText(FormatUtil.formatNumber(mineParams.useryeji));
                            // Shows the date that was requested, not one taken from the answer.
                            updateDateView.setText(updateDate);
                            teamCountView.setText(String.valueOf(mineParams.tuanduirenshu));
                            teamPerformanceView.setText(FormatUtil.formatNumber(mineParams.tuanduiyeji));
                            newCountView.setText(String.valueOf(mineParams.xzrenshu));
                        } else {
                            Toast.makeText(context, R.string.now_no_msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        LogUtil.debug("MineFragment", params.msg + "获取参数");
                        Toast.makeText(context, params.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    LogUtil.debug("MineFragment", response.toString() + "服务器开小差啦，请稍后再试!");
                    Toast.makeText(context, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                Toast.makeText(context, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug("MineFragment", t.getMessage() + "获取我的界面，失败信息");
            }
        });
    }

    private void initMiddleButtons() {
        LogUtil.debug("MineFragment", "intMiddleImageView");
        ImageView noticeImageView = (ImageView) rootView.findViewById(R.id.mine_logined_notice_img);
        noticeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                String className = "com.yl.home.activity.NoticeActivity";
                if (MineFragment.this.getContext() != null) {
                    Intent intent = new Intent();
                    intent.setClassName(MineFragment.this.getContext(), className);
                    startActivity(intent);
                }
            }
        });
        ImageView teamImageView = (ImageView) rootView.findViewById(R.id.mine_logined_team_img);
        teamImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), MineTeamActivity.class));
            }
        });
    }

    private void initMenuViews() {
        LogUtil.debug("MineFragment", "initMineDataView");
        LinearLayout userDataLayout = (LinearLayout) rootView.findViewById(R.id.mine_data_layout);
        userDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), UserDataActivity.class));
            }
        });
        LinearLayout managingAccountLayout = (LinearLayout) rootView.findViewById(R.id.account_setting_layout);
        managingAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), AccountSettingActivity.class));
            }
        });
        identificationStatusView = (TextView) rootView.findViewById(R.id.identification_status_text);
        // With no stored status the view keeps the text it has from the layout.
        if (identificationStatus != null) {
            updateIdentificationStatus(identificationStatus);
        }
        LinearLayout realNameAuthenticationLayout = (LinearLayout) rootView.findViewById(R.id.real_name_authentication_layout);
        realNameAuthenticationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Passes the status as it is when tapped, which may be null.
                IdentificationActivity.start(getContext(), identificationStatus);
            }
        });
        LinearLayout feedbackLayout = (LinearLayout) rootView.findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), FeedbackActivity.class));
            }
        });
        LinearLayout bankCardLayout = (LinearLayout) rootView.findViewById(R.id.mine_bank_card_layout);
        bankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), BankCardActivity.class));
            }
        });
        LinearLayout secondaryCardLayout = (LinearLayout) rootView.findViewById(R.id.mine_secondary_card_layout);
        secondaryCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), SecondaryCardActivity.class));
            }
        });
        LinearLayout withdrawLayout = (LinearLayout) rootView.findViewById(R.id.mine_embody_layout);
        withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), WithdrawActivity.class));
            }
        });
    }

    /**
     * Maps the status codes "0" to "3" onto their string resources and leaves the text unchanged
     * for any other code. A switch on a null String throws NullPointerException, so onStart,
     * onHiddenChanged and initMenuViews check for null before calling.
     */
    private void updateIdentificationStatus(String status) {
        switch (status) {
            case "0":
                identificationStatusView.setText(R.string.no_identification);
                break;
            case "1":
                identificationStatusView.setText(R.string.certified);
                break;
            case "2":
                identificationStatusView.setText(R.string.identification_failed);
                break;
            case "3":
                identificationStatusView.setText(R.string.checking);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing is reloaded while the tab is hidden; onHiddenChanged does that work when it is
        // shown.
        if (isHidden()) {
            return;
        }
        LogUtil.debug("MineFragment", "onStart:");
        loadUserInfo();
        if (identificationStatus != null) {
            updateIdentificationStatus(identificationStatus);
        }
        refreshUi();
    }

    /**
     * Called from onStart, from onHiddenChanged when shown, and from setNetworkAvailable(true). Each call
     * with a user code sends new requests, and nothing is loaded while logged out.
     */
    private void refreshUi() {
        // The two layouts are always toggled opposite each other, so exactly one of them is
        // visible after this.
        if (userCode != null) {
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
        } else {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }
        if (userCode != null) {
            // With no stored picture path the head image keeps its previous or default picture.
            if (picturePath != null) {
                Glide.with(getContext()).load(picturePath).into(headImageView);
            }
            usernameView.setText(userName);
            // Each call with a logged-in user sends new requests, and no earlier request is
            // cancelled first.
            if (BaseActivity.isNetworkAvailable(getContext())) {
                String updateDate = FormatUtil.formatCurrentDate("yyyy-MM-dd");
                loadMineParams(userCode, updateDate);
                if (!"1".equals(identificationStatus)) {
                    loadUserData(userCode);
                }
                LogUtil.debug("MineFragment", picturePath + "路径");
            } else {
                Toast.makeText(getContext(), com.yl.net.R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        LogUtil.debug("MineFragment", "onHiddenChanged");
        // onStart skipped the reread while hidden, so a login or logout since then is picked up here.
        loadUserInfo();
        if (identificationStatus != null) {
            updateIdentificationStatus(identificationStatus);
        }
        refreshUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug("MineFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a refreshTask still waiting on handler so it cannot run after the fragment is
        // destroyed.
        handler.removeCallbacks(refreshTask);
    }

    /**
     * The team and new-member counts show the R.string.number placeholder; the other three views
     * are emptied.
     */
    private void resetStatistics() {
        performanceView.setText("");
        updateDateView.setText("");
        teamCountView.setText(R.string.number);
        teamPerformanceView.setText("");
        newCountView.setText(R.string.number);
    }

    @Override
    public void setNetworkAvailable(boolean networkAvailable) {
        // The base class is told first. A hidden tab then does nothing, a regained network reloads
        // through refreshUi, and a lost one shows a toast.
        super.setNetworkAvailable(networkAvailable);
        LogUtil.info("MineFragment", "setNetWorkAvailable");
        if (isHidden()) {
            return;
        }
        if (networkAvailable) {
            refreshUi();
        } else {
            Toast.makeText(getContext(), com.yl.net.R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadUserData(final String userCode) {
        // Taken now, while attached: the answer may come after the fragment has left its activity.
        final Context context = getContext().getApplicationContext();
        ApiClient.getUserData(userCode, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                GetUserDataResponse getUserDataResponse = (GetUserDataResponse) response.body();
                if (getUserDataResponse != null) {
                    LogUtil.debug("MineFragment", getUserDataResponse.msg + "请求响应");
                    if (getUserDataResponse.code == 200) {
                        if (getUserDataResponse.data != null) {
                            UserData data = getUserDataResponse.data;
                            // Updating the field means the next reload skips this request once the
                            // status is "1", and the identification row passes the new value.
                            identificationStatus = data.DFRZ_BZ;
                            // Called without a null check, unlike the lifecycle callers.
                            updateIdentificationStatus(identificationStatus);
                            // Written through the application context so the write does not depend
                            // on the fragment being attached. apply saves in the background, and a
                            // later loadUserInfo reads these values back.
                            SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("DFRZ_BZ", data.DFRZ_BZ);
                            editor.putString("pic1", data.pic1);
                            editor.putString("pic2", data.pic2);
                            editor.putString("DFUSE_ZJHM", data.DFUSE_ZJHM);
                            editor.putString("DFUSE_XM", data.DFUSE_XM);
                            editor.putString("DFRZ_XLTPLJ", data.DFUSE_XLTPLJ);
                            editor.apply();
                        }
                    } else {
                        // A code other than 200 leaves the status and the stored values unchanged
                        // and shows the server message.
                        Toast.makeText(context, getUserDataResponse.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                    LogUtil.debug("MineFragment", "返回信息" + response.toString());
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                // On a transport failure nothing is stored, so the status shown stays as it was.
                Toast.makeText(context, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug("MineFragment", t.getMessage() + "获取用户信息，失败信息");
            }
        });
    }
}
