/*
 * Work tab. On activity creation it hides the shared title bar's back button, sets the title, and
 * wires two image buttons. The user name, code and certificate flag are read from the "userInfo"
 * SharedPreferences on every onStart. A null code sends the user to the login activity, which is
 * opened by class name. Both buttons share ClickUtil's app-wide 600 ms window, so a tap on either
 * soon after another accepted tap anywhere is ignored.
 */
package com.yl.work.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.yl.sdk.layout.TitleBarLayout;
import com.yl.sdk.permission.PermissionFragment;
import com.yl.utils.ClickUtil;
import com.yl.utils.LogUtil;
import com.yl.work.R;
import com.yl.work.activity.DevelopmentActivity;
import com.yl.work.activity.UserPerformanceActivity;

public class WorkFragment extends PermissionFragment {

    private View rootView;
    private String userName;
    private String userCode;
    private String certificateStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_work, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* 根据系统版本设置状态栏占位的可见性 */
        View statusBar = rootView.findViewById(R.id.work_fragment_status_bar);
        // The placeholder is shown on Lollipop and above and hidden on KitKat. Below KitKat it
        // keeps the visibility set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.GONE);
        }

        // These static setters act on the most recently inflated TitleBarLayout, so the activity's
        // title bar must already be inflated by now, or they throw NullPointerException.
        TitleBarLayout.setBackImgVisibility(false);
        TitleBarLayout.setTitleText(R.string.work);

        ImageView mineImg = (ImageView) rootView.findViewById(R.id.mine_performance);
        mineImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Uses values read at the last onStart. A null userCode is treated as not logged
                // in.
                if (userCode != null) {
                    UserPerformanceActivity.start(getContext(), userCode, userName);
                } else {
                    openLoginActivity();
                }
            }
        });

        ImageView manpowerImg = (ImageView) rootView.findViewById(R.id.manpower_development);
        manpowerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Reloads the preferences first, so a login or certification completed since
                // onStart is picked up here.
                loadUserInfo();
                if (userCode != null) {
                    // Only the exact string "1" counts as certified; null or any other value shows
                    // the toast.
                    if (certificateStatus != null && certificateStatus.equals("1")) {
                        DevelopmentActivity.start(getContext(), userCode, userName);
                    } else {
                        Toast.makeText(getContext(), R.string.work_no_certificate, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openLoginActivity();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        loadUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadUserInfo() {
        /*读取用户编码，判断是否已登录*/
        checkWriteStoragePermission();
        // When the fragment is detached, the fields keep the values from the previous load.
        if (getActivity() != null) {
            SharedPreferences userSharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            userName = userSharedPreferences.getString("DFUSE_XM", null);
            userCode = userSharedPreferences.getString("DFUSE_BM", null);
            certificateStatus = userSharedPreferences.getString("DFRZ_BZ", null);
            LogUtil.debug("WorkFragment", userCode + "用户编码");
        }
    }

    /**
     * 打开登录页面
     */
    private void openLoginActivity() {
        Intent intent = new Intent();
        // Without a context, nothing is started.
        if (getContext() != null) {
            intent.setClassName(getContext(), "com.yl.mine.activity.LoginRegisterActivity");
            intent.putExtra("invitationCode", "");
            startActivity(intent);
        }
    }
}
