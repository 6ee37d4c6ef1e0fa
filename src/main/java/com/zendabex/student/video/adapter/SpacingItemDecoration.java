/*
 * Adds horizontal gaps around RecyclerView items, scaled to the screen width through AutoUtils.
 * The first item's left edge and the last item's right edge get 57 units, and every other side
 * gets the configured spacing.
 */
package com.zendabex.student.video.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zhy.autolayout.utils.AutoUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.left = AutoUtils.getPercentWidthSize(57);
        } else {
            outRect.left = AutoUtils.getPercentWidthSize(spacing);
        }
        // With a single item, position 0 is also the last position, so both of its sides get 57.
        if (parent.getChildLayoutPosition(view) == state.getItemCount() - 1) {
            outRect.right = AutoUtils.getPercentWidthSize(57);
        } else {
            outRect.right = AutoUtils.getPercentWidthSize(spacing);
        }
    }
}
