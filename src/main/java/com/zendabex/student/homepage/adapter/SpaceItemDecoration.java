/*
 * Adds equal left and right gaps around RecyclerView items, scaled through the auto-layout width
 * ratio. The outer gap is dropped at the list edges.
 */
package com.zendabex.student.homepage.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zhy.autolayout.utils.AutoUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Spacing in design units, converted to pixels on every offset query.
     */
    int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Both sides start with the full gap before the edge checks below clear one of them.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = AutoUtils.getPercentWidthSize(spacing);
        outRect.right = AutoUtils.getPercentWidthSize(spacing);
        // The item at layout position 0 gets no left gap.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.left = 0;
        }
        if (parent.getChildLayoutPosition(view) == parent.getChildCount() - 1) {
            outRect.right = 0;
        }
    }
}
