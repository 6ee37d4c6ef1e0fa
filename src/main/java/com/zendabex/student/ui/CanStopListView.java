/*
 * ListView whose scrolling can be switched off. With canScroll false, move events are consumed
 * before they reach the list. Down and up events still pass, so taps on rows keep working.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可以禁止滑动的ListView（录音时不允许滑动）
 */
public class CanStopListView extends ListView {

    private boolean canScroll = true;

    public CanStopListView(Context context) {
        super(context);
    }

    public CanStopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanStopListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the move as handled, so the list never sees it and does not scroll.
        if (!canScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
