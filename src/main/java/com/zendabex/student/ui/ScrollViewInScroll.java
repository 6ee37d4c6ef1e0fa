/*
 * Lets a vertical ScrollView nested in another scroll container scroll itself first, and hand the
 * gesture outward only at its edges. On each move it compares the finger direction with whether it
 * can still scroll that way, then toggles the disallow-intercept flag. That flag is set on
 * parentScrollView when assigned, otherwise on the direct parent.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 嵌套在ScrollView中的ScrollView：触摸时自己滚动，滚到顶/底后交还给外层
 */
public class ScrollViewInScroll extends ScrollView {

    /**
     * Public so callers can point it at an outer ScrollView that is not the direct parent.
     */
    public ScrollView parentScrollView;

    private float lastY;

    public ScrollViewInScroll(Context context) {
        super(context);
    }

    public ScrollViewInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewInScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Blocking interception on down gives this view the first moves of the gesture.
                requestParentIntercept(false);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                boolean atTop = !canScrollVertically(-1);
                boolean atBottom = !canScrollVertically(1);
                // dy > 0 means the finger moves down, toward the top of the content. Pulling down
                // at the top, or pushing up at the bottom, lets the outer view take over.
                if ((dy > 0 && atTop) || (dy < 0 && atBottom)) {
                    requestParentIntercept(true);
                } else {
                    requestParentIntercept(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Interception is re-allowed at gesture end so the outer view is not left blocked.
                requestParentIntercept(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void requestParentIntercept(boolean intercept) {
        if (parentScrollView != null) {
            // The platform flag means "disallow", hence the inverted argument.
            parentScrollView.requestDisallowInterceptTouchEvent(!intercept);
        } else if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(!intercept);
        }
    }
}
