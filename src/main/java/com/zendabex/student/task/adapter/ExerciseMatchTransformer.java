/*
 * Scales each ViewPager page vertically by its offset from the centred page, so the current page
 * is full height and its neighbours shrink.
 */
package com.zendabex.student.task.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExerciseMatchTransformer implements ViewPager.PageTransformer {
    private float mMinScale = 0.7411765F;
    private float mMinAlpha = 0.6F;


    @Override
    public void transformPage(View page, float position) {
        // Pages one to three positions away stay at mMinScale, and three to six away drop to 0.5.
        // Pages beyond six match no branch and keep their last scale.
        if (position < -1)
        {
            if (position >= -3.0F)
            {
                page.setScaleY(mMinScale);
            }else if (position >= -6.0F){
                page.setScaleY(0.5F);
            }
        }else if(position <= 1){
            if (position < 0){
                float scaleFactor = mMinScale+(1-mMinScale)*(position+1);
                page.setScaleY(scaleFactor);
            }else {
                float scaleFactor = mMinScale+(1-mMinScale)*(1-position);
                page.setScaleY(scaleFactor);
            }
        }else if(position<=3.0F){
            page.setScaleY(mMinScale);
        }else if(position < 6){
            page.setScaleY(0.5F);
        }

    }
}
