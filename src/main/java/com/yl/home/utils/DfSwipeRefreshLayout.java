/*
 * Keeps a SwipeRefreshLayout from taking gestures that turn sideways, so horizontally scrolling
 * children inside it still get them. A down event records the start point. Each move compares the
 * offset against the system touch slop. Once a gesture is judged horizontal, it is left to the
 * children until up or cancel. Every other event goes to the normal pull-to-refresh logic.
 */
package com.yl.home.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DfSwipeRefreshLayout extends SwipeRefreshLayout {

    private float initialX;
    private float initialY;
    private int touchSlop;
    private boolean isDragging;

    public DfSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled to the screen density; a finger must travel farther than this before a move
        // counts as horizontal.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // After the gesture is judged horizontal, no later move of it reaches super, so
                // the refresh pull cannot start partway through.
                if (isDragging) {
                    return false;
                }
                float x = ev.getX();
                float y = ev.getY();
                float dx = x - initialX;
                float dy = y - initialY;
                float xDiff = Math.abs(dx);
                float yDiff = Math.abs(dy);
                // With a slop of 8, dx=20 and dy=5 count as horizontal, so the event is not
                // intercepted. With dx=10 and dy=30 the event falls through to super, which may
                // start the pull.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isDragging = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
