/*
 * Lays out children left to right and wraps them into rows, like a flow layout. onMeasure adds up
 * slot widths against the width left after padding, then sizes the group from the widest row and
 * the sum of the row heights. onLayout regroups the children into mViews, with each row's height
 * in mLineHeight, can center each row, and then places each child vertically centered in its row.
 * Centering rewrites the children's own margins, so it carries into later measure passes. Every
 * child must carry this class's LayoutParams, since both passes cast to it.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 重新编写ExamViewGroup
 *
 */

public class ExamReWriteViewGroup extends ViewGroup {

    /**
     * 存储所有子view
     */
    private List<List<View>> mViews = new ArrayList<>();
    /**
     * 存储每一行行高
     */
    private List<Integer> mLineHeight = new ArrayList<>();

    /**
     * 居中显示
     */
    private boolean isCenter = false;

    /**
     * Right edge reached by the last row in onLayout, padding-left included; keeps the field
     * default of 0 until the first layout.
     */
    private int lastLineWidth;

    public ExamReWriteViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLastLineWidth() {
        return lastLineWidth;
    }

    /**
     * Returns the live list that each layout clears and refills, not a copy.
     */
    public List<Integer> getmLineHeight(){
        return mLineHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both row lists are rebuilt from scratch on every layout pass.
        mViews.clear();
        mLineHeight.clear();
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<>();

        final int childCount = getChildCount();
        for (int x = 0; x < childCount; x++) {
            View child = getChildAt(x);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // A visible child that would overflow the width left after padding closes the current
            // row first. If the first visible child is already too wide, an empty row of height 0
            // is recorded before it.
            if (child.getVisibility() != GONE && childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                mLineHeight.add(lineHeight);
                //---------------换行时处理居中--------------
                if(lineViews.size() != 0 && isCenter){
                    View view1 = lineViews.get(0);
                    MarginLayoutParams viewLp1 = (LayoutParams) view1.getLayoutParams();
                  int space1 = viewLp1.leftMargin;

                    View view2 = lineViews.get(lineViews.size() - 1);
                    MarginLayoutParams viewLp2 = (LayoutParams) view2.getLayoutParams();
                    int space2 = viewLp2.rightMargin;

                   // Free space is split evenly between the row's two ends: with 300 available and
                   // a row width of 240 that includes a first left margin and a last right margin
                   // of 10 each, (300 - 240 + 20) / 2 = 40, so both outer margins become 40 and
                   // the row spans exactly 300. A one-child row has the same view at both ends.
                   int space = (width - getPaddingLeft() - getPaddingRight() - lineWidth + space1 + space2) / 2;

                    viewLp1.leftMargin = space;
                    viewLp2.rightMargin = space;

                    // These params belong to the children, so the widened margins are also seen by
                    // the next onMeasure.
                    view1.setLayoutParams(viewLp1);
                    view2.setLayoutParams(viewLp2);
                }
                //---------------------------------------
                mViews.add(lineViews);

                lineWidth = 0;
                // The new row starts from the wrapping child's full height; the block below adds
                // its width and stores it in the row.
                lineHeight = lp.topMargin + childHeight + lp.bottomMargin;
                lineViews = new ArrayList<>();
            }

            // GONE children take no space and join no row.
            if (child.getVisibility() != GONE) {
                lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
                lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
                lineViews.add(child);
            }

            //最后一个元素处理居中
            if((x == childCount - 1) && lineViews.size() != 0 && isCenter){
                View view1 = lineViews.get(0);
                MarginLayoutParams viewLp1 = (LayoutParams) view1.getLayoutParams();
                int space1 = viewLp1.leftMargin;

                View view2 = lineViews.get(lineViews.size() - 1);
                MarginLayoutParams viewLp2 = (LayoutParams) view2.getLayoutParams();
                int space2 = viewLp2.rightMargin;

                int space = (width - getPaddingLeft() - getPaddingRight() - lineWidth + space1 + space2) / 2;

                viewLp1.leftMargin = space;
                viewLp2.rightMargin = space;

                view1.setLayoutParams(viewLp1);
                view2.setLayoutParams(viewLp2);
            }
        }

        // Closes the final row, which is empty when there are no visible children.
        mLineHeight.add(lineHeight);
        mViews.add(lineViews);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        final int lineNum = mViews.size();

        //设置子view位子
        for (int i = 0; i < lineNum; i++) {
            lineViews = mViews.get(i);
            lineHeight = mLineHeight.get(i);

            int lineViewNum = lineViews.size();
            for (int j = 0; j < lineViewNum; j++) {
                View child = lineViews.get(j);
                if(child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // The copy is used only to read margins during placement.
                    MarginLayoutParams viewLp = new LayoutParams(lp);

                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();

                    int lc = left + viewLp.leftMargin;
                    // Centers the child vertically in its row: with a row height of 60, a child of
                    // 40 and margins of 5 and 5, the slack is 10, so the child's top sits 5 + 5
                    // below the row top.
                    int tc = top + viewLp.topMargin + (lineHeight - childHeight - viewLp.topMargin - viewLp.bottomMargin) / 2;
                    int rc = lc + childWidth;
                    int bc = tc + childHeight;

                    child.layout(lc, tc, rc, bc);
                    left += childWidth + viewLp.leftMargin + viewLp.rightMargin;
                }
            }
            // Overwritten for every row, so it ends as the last row's right edge.
            lastLineWidth = left;
            left = getPaddingLeft();
            top += lineHeight;
        }
    }

    /**
     * Uses the same wrap rule as onLayout on whole slots including margins. The result is the spec
     * size in EXACTLY mode; otherwise it is the content size plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int mWidth = 0;
        int rowWidth = 0;
        int mHeight = 0;
        int rowHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // A GONE last child still adds the open row into the totals.
                if (i == childCount - 1) {
                    mWidth = Math.max(rowWidth, mWidth);
                    mHeight += rowHeight;
                }
                continue;
            }
            // measureChild passes the parent specs on without subtracting this child's margins.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Both margins end up as the smaller of the two, because the second line reads the
            // already reduced left margin: 10 and 30 both become 10.
            lp.leftMargin = Math.min(lp.leftMargin, lp.rightMargin);
            lp.rightMargin = Math.min(lp.leftMargin, lp.rightMargin);

            // 子View占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // 子View占据的高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A row break adds the finished row's height and starts the new row with this child's
            // slot.
            if (rowWidth + childWidth > (sizeWidth - getPaddingLeft() - getPaddingRight())) {// 换行
                mWidth = Math.max(mWidth, rowWidth);
                rowWidth = childWidth;// 第二行从新开始
                mHeight += rowHeight;
                rowHeight = childHeight;
            } else {// 不换行
                rowWidth += childWidth;// 把每个子view的宽度累加起来，为当前行的宽度
                rowHeight = Math.max(rowHeight, childHeight);// 取当前行最大的高度
            }

            // 如果是最后一行，则将当前行的宽度、高度累加到总的宽度、高度上
            if (i == childCount - 1) {
                mWidth = Math.max(rowWidth, mWidth);
                mHeight += rowHeight;
            }
        }

        // 设置容器的最终宽度、高度
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : mWidth + getPaddingLeft() + getPaddingRight(),
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : mHeight + getPaddingTop() + getPaddingBottom());

    }

    /**
     * Finds the topmost child under (x, y) by scanning from the last child back to the first. Each
     * hit rect is shifted by this group's getX and getY, so x and y are taken in the parent's
     * coordinates. With no hit, it returns 0 when the point lies left of the first child and -1
     * otherwise, including for an empty group.
     */
    public int pointToPostion(int x, int y) {
        Rect frame = new Rect();
        final int count = getChildCount();
        int i;
        for (i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            child.getHitRect(frame);
            frame.top += getY();
            frame.bottom += getY();
            frame.left += getX();
            frame.right += getX();
            if (frame.contains(x, y)) {
                return i;
            }
        }

        if(i == -1 && count != 0){
            final View child = getChildAt(0);
            child.getHitRect(frame);
            frame.top += getY();
            frame.bottom += getY();
            frame.left += getX();
            frame.right += getX();
            if(x < frame.left){
                return 0;
            }
        }
        return i;
    }


    /**
     * 删除view
     *
     */
    @Override
    public void removeView(View view) {
        super.removeView(view);
    }


    /**
     * The flag is read only in onLayout. postInvalidate schedules a redraw, so the new value shows
     * after the next layout pass.
     */
    public void setCenter(boolean center) {
        isCenter = center;
        postInvalidate();
    }

    /**
     * Children added without params get wrap-content params of this class, which the layout passes
     * cast to.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * 新增特有重力属性
     *
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * Defaults to -1 and is copied only by the constructor that takes this LayoutParams type.
         * It is exported to view debugging under the layout category with the mapped names.
         */
        @ViewDebug.ExportedProperty(category = "layout", mapping = {
                @ViewDebug.IntToString(from = Gravity.TOP, to = "TOP"),
                @ViewDebug.IntToString(from = Gravity.BOTTOM, to = "BOTTOM"),
                @ViewDebug.IntToString(from = Gravity.CENTER, to = "CENTER") })
        public int gravity = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }
    }
}
