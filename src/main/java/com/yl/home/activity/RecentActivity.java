/*
 * Shows the recent-activity screen with its title and a back button, and on Android 4.4 and later
 * asks the window for a translucent status bar.
 */
package com.yl.home.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.yl.home.R;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarWhiteBackgroundLayout;

public class RecentActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        TitleBarWhiteBackgroundLayout.setTitleText(R.string.recent_activity);
        TitleBarWhiteBackgroundLayout.setBackImgVisibility(true);
    }
}
