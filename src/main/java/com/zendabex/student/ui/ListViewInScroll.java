/*
 * A ListView that measures to the height of all its items, for use inside a ScrollView.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义ListView /ScrollView
 *
 */

public class ListViewInScroll extends ListView {
    public ListViewInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 通过inOnMeasure 轻量级的判断，去掉多次无用的 onMeasure方法调用
     */
    public boolean inOnMeasure;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // inOnMeasure stays true from the start of a measure pass until the following layout
        // completes.
        inOnMeasure = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        inOnMeasure = true;
        // The largest size a MeasureSpec can hold, since the mode sits in its top two bits;
        // AT_MOST lets the list report its full item height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
