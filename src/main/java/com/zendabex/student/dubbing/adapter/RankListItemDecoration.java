/*
 * Spaces horizontally laid-out rank items by setting left and right insets through AutoUtils
 * percent widths. The first item's left edge and the last attached child's right edge get a fixed
 * 20 units, and every other side gets the constructor's width. For example, with width 10, two
 * inner neighbours end up 20 units apart.
 */
package com.zendabex.student.dubbing.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zhy.autolayout.utils.AutoUtils;

public class RankListItemDecoration extends RecyclerView.ItemDecoration {
    int width;

    public RankListItemDecoration(int width) {
        this.width = width;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.left = AutoUtils.getPercentWidthSize(20);
        } else {
            outRect.left = AutoUtils.getPercentWidthSize(width);
        }
        if (parent.getChildLayoutPosition(view) == parent.getChildCount() - 1) {
            outRect.right = AutoUtils.getPercentWidthSize(20);
        } else {
            outRect.right = AutoUtils.getPercentWidthSize(width);
        }
    }
}
