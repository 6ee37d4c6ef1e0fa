/*
 * Scales each ViewPager page vertically by its offset from the current page, leaving width and
 * alpha untouched. The centred page is at full height, neighbours within one page interpolate
 * linearly down to mMinScale, pages up to three pages away stay at mMinScale, and farther ones
 * shrink to half height.
 */
package com.zendabex.student.exam.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExamTransformer implements ViewPager.PageTransformer {

    private float mMinScale = 0.9170654f;
    private float mMinAlpha = 0.6f;

    public ExamTransformer() {
        super();
    }

    //对滑出屏幕的作用，item是滑出屏幕的view
    public void transformPage(View page, float position) {
        //对于所有 x < -1 || x > 1 ，即所有完全离开还有没完全3开的情况
        if (position < -1) {

            // Left side: [-3, -1) keeps mMinScale, [-6, -3) drops to 0.5, and below -6 the page's
            // scale is left as it was.
            if (position >= -3) {

                page.setScaleY(mMinScale);
            } else if (position >= -6) {

                page.setScaleY(0.5f);
            }
        } else if (position <= 1) // [-1,1]
        {
            // Modify the default slide transition to shrink the page as well
            if (position < 0) {

                //新view逐渐从最小显示
                float scaleFactor = (position + 1);

                // At position -0.5, scaleFactor is 0.5 and the scale is 0.9170654 + 0.5 ×
                // 0.0829346 ≈ 0.9585; at -1 it is exactly mMinScale.
                page.setScaleY(mMinScale + scaleFactor * (1 - mMinScale));

            } else {
                //原来view逐渐变小
                float scaleFactor = (1 - position);
                // Mirrors the left side, so position 0 gives 1 and position 1 gives mMinScale.
                page.setScaleY(mMinScale + scaleFactor * (1 - mMinScale));
            }

        } else if (position <= 3) {

            // Right side: (1, 3] keeps mMinScale, (3, 6) gets 0.5, and 6 or more is left
            // unchanged.
            page.setScaleY(mMinScale);
        } else if (position < 6) {
            page.setScaleY(0.5f);
        }


    }
}
