/*
 * ViewPager that can block swiping forward, swiping backward or all touch. isBlocked records the x
 * of each down event and judges every move by its direction from that point. A leftward move,
 * toward the next page, is refused when canNext is false, and a rightward move when canPre is
 * false. Blocked events return false from both the intercept and the touch handlers.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可以禁止向前/向后翻页或禁止触摸翻页的ViewPager
 */
public class CanStopViewPager extends ViewPager {

    private boolean canNext = true;
    private boolean canPre = true;
    private boolean canTouch = true;
    private float downX;

    public CanStopViewPager(Context context) {
        super(context);
    }

    public CanStopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanNext(boolean canNext) {
        this.canNext = canNext;
    }

    public void setCanPre(boolean canPre) {
        this.canPre = canPre;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * 当前手势方向是否被禁止
     */
    private boolean isBlocked(MotionEvent ev) {
        // With touch off every event is refused, including down, so downX is not updated until
        // touch is allowed again.
        if (!canTouch) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at x=300 and a move at x=200 give dx=-100, a swipe toward the next
                // page; a dx of 0 is never blocked.
                float dx = ev.getX() - downX;
                if (dx < 0 && !canNext) {
                    return true;
                }
                if (dx > 0 && !canPre) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
