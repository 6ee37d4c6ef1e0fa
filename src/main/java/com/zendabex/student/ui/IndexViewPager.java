/*
 * Turns a tap on any page visible in the pager into a selection of that page, while drags still
 * reach the normal ViewPager swiping. dispatchTouchEvent remembers where a touch went down. On
 * release it treats the gesture as a tap only if the finger stayed within the touch slop, and
 * pageAt then maps the tap's x to a page index from the scroll offset and page stride.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * 页码选择ViewPager：一屏显示多个页码，点击两侧的页码直接选中
 */
public class IndexViewPager extends ViewPager {

    private float downX, downY;
    private final int touchSlop;

    public IndexViewPager(Context context) {
        this(context, null);
    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Both axes must stay under the slop; any larger move is a swipe and falls through
                // to the ViewPager unchanged.
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                    int page = pageAt(ev.getX());
                    if (page != -1 && page != getCurrentItem()) {
                        setCurrentItem(page);
                        // The ViewPager itself never receives this ACTION_UP, because
                        // super.dispatchTouchEvent is skipped.
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据点击位置找到对应的页
     */
    private int pageAt(float x) {
        if (getAdapter() == null) {
            return -1;
        }
        float contentX = x + getScrollX();
        // Stride is the client width plus the page margin. For example, width 300, padding 100 on
        // each side and margin 0 give a stride of 100. A tap at x=250 with scrollX 200 gives
        // contentX 450, and (450-100)/100 = 3.5, which is page 3.
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
        if (pageWidth <= 0) {
            return -1;
        }
        int page = (int) Math.floor((contentX - getPaddingLeft()) / pageWidth);
        if (page < 0 || page >= getAdapter().getCount()) {
            return -1;
        }
        return page;
    }
}
