/*
 * A GridView that measures to the full height of all its rows, so it can sit inside a scrolling
 * parent.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewInScroll extends GridView {

    public GridViewInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can hold, since its top two bits store the mode; AT_MOST
        // lets the grid take as much height as its items need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public int pointToPosition(int x, int y) {

        return super.pointToPosition(x, y);
    }
}
