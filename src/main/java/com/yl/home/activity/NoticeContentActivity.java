/*
 * Shows one notice's picture, title and content, all passed in as intent extras. start packs three
 * strings under fixed keys and onCreate reads the same keys back. The picture is hidden when no
 * URL is given, and otherwise Glide loads it.
 */
package com.yl.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yl.home.R;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;

public class NoticeContentActivity extends BaseActivity {
    /**
     * The extra keys here must match the ones read in onCreate. Null arguments are allowed.
     */
    public static void start(Context context, String img, String title, String content) {
        Intent intent = new Intent(context, NoticeContentActivity.class);
        intent.putExtra("notice_pic_url", img);
        intent.putExtra("notice_title", title);
        intent.putExtra("notice_content", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_content_layout);

        TitleBarLayout.setTitleText(R.string.notice);
        TitleBarLayout.setBackImgVisibility(true);

        String imgUrl = null;
        String title = null;
        String content = null;
        // Without extras all three values stay null, so the picture is hidden and both texts show
        // empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            imgUrl = getIntent().getStringExtra("notice_pic_url");
            title = getIntent().getStringExtra("notice_title");
            content = getIntent().getStringExtra("notice_content");
        }

        ImageView pic = (ImageView) findViewById(R.id.notice_pic_url);
        if (imgUrl == null || imgUrl.isEmpty())
            pic.setVisibility(View.GONE);
        else {
            // Visibility is set in both branches, so the layout's default does not decide it.
            pic.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(imgUrl)
                    .dontAnimate()
                    .into(pic);
        }

        // One TextView variable is reused, first for the title and then for the content.
        TextView tv = (TextView) findViewById(R.id.notice_title);
        tv.setText(title);
        tv = (TextView) findViewById(R.id.notice_content);
        tv.setText(content);
    }
}
