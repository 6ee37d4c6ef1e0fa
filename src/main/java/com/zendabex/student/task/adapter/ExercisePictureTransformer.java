/*
 * Shrinks ViewPager pages vertically by distance from the centre. A page between -1 and 1 is
 * scaled linearly from full height at 0 to mMinScale at either edge. Pages up to three widths away
 * stay at mMinScale, and farther ones drop to 0.5.
 */
package com.zendabex.student.task.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExercisePictureTransformer implements ViewPager.PageTransformer {
    //最小缩放高度
    private float mMinScale = 0.8843882f ;

    //最小透明度
    private float mMinAlpha = 0.6f ;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {    // [-Infinity,-1)
            //一个页面完全消失

            if (position >= -3){
                page.setScaleY(mMinScale);
            } else if (position >= -6){
                page.setScaleY(0.5f);
            }

        } else if (position <= 1) {    // [-1,1]
            if (position < 0) {
                //从0到-1,当前显示为左1页时，缩放
                float scaleFactor = (1 + position) * (1 - mMinScale);
                page.setScaleY(mMinScale + scaleFactor) ;
            } else {
                //从0到1,当前显示为右1页时，缩放
                float scaleFactor = (1 - position) * (1 - mMinScale);
                page.setScaleY(mMinScale + scaleFactor) ;
            }
        } else {    // (1,+Infinity]
            if (position <= 3){
                page.setScaleY(mMinScale);
            } else if (position < 6){
                page.setScaleY(0.5f);
            }
        }

    }
}
