package com.yl.sdk.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yl.sdk.R;
import com.yl.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * The static fields weakly hold the views of the last instance built, and the static setters act
 * only on it, called right after it is inflated; a destroyed screen's bar and activity can still be
 * freed. Calling them before any instance exists throws NullPointerException.
 */
public class TitleBarWhiteBackgroundLayout extends RelativeLayout {

    private static WeakReference<ImageView> backImg;
    private static WeakReference<TextView> titleText;

    public TitleBarWhiteBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar_white_bg_layout, this);
        backImg = new WeakReference<>((ImageView) findViewById(R.id.back_img));
        // Back click finishes the host, so the inflating context must be an Activity or the cast
        // fails.
        backImg.get().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("TitleBar", "onClick:backImg");
                ((Activity) getContext()).finish();
            }
        });
        titleText = new WeakReference<>((TextView) findViewById(R.id.title_text));
    }

    /**
     * 设置返回图片是否可见
     */
    public static void setBackImgVisibility(boolean visibility) {
        if (visibility) {
            backImg.get().setVisibility(VISIBLE);
        } else {
            backImg.get().setVisibility(GONE);
        }
    }

    public static void setTitleText(int resource) {
        titleText.get().setText(resource);
    }

    public static void setTitleText(CharSequence text) {
        titleText.get().setText(text);
    }

}
