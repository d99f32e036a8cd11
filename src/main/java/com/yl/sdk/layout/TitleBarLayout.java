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
 * Each static field weakly holds the view of the most recently built title bar, so the static
 * setters below act on that instance only, called right after it is inflated, and a destroyed
 * screen's bar and activity can still be freed. Before any instance is inflated they are null and
 * the setters throw NullPointerException.
 */
public class TitleBarLayout extends RelativeLayout {

    private static WeakReference<ImageView> backImg;
    private static WeakReference<TextView> titleText;
    private static WeakReference<ImageView> plusImg;

    /**
     * Returns null until a TitleBarLayout has been constructed.
     */
    public static ImageView getPlusImg() {
        return plusImg == null ? null : plusImg.get();
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar_layout, this);
        backImg = new WeakReference<>((ImageView) findViewById(R.id.back_img));
        // The cast assumes the layout is inflated with an Activity context; any other context
        // throws ClassCastException on click.
        backImg.get().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("TitleBar", "onClick:backImg");
                ((Activity) getContext()).finish();
            }
        });
        plusImg = new WeakReference<>((ImageView) findViewById(R.id.title_plus_img));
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

    /**
     * 设置加号图标是否可见
     */
    public static void setPlusImgVisibility(boolean visibility) {
        if (visibility) {
            plusImg.get().setVisibility(VISIBLE);
        } else {
            plusImg.get().setVisibility(GONE);
        }
    }

    public static void setTitleText(int resource) {
        titleText.get().setText(resource);
    }

    public static void setTitleText(CharSequence text) {
        titleText.get().setText(text);
    }


}
