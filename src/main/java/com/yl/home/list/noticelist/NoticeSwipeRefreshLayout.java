/*
 * Extends SwipeRefreshLayout with the two standard view constructors; its setOnRefreshListener
 * override only forwards to the parent, so it behaves like the base widget.
 */
package com.yl.home.list.noticelist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class NoticeSwipeRefreshLayout extends SwipeRefreshLayout {
    public NoticeSwipeRefreshLayout(Context context) {
        super(context);
    }

    public NoticeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(@Nullable OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
    }
}
