/*
 * Scales and fades ViewPager pages by their offset from the centre. The centred page is full size
 * and opaque. Within one page of the centre, scale and alpha move in a straight line down to 0.75
 * and 0.6. Pages further out take fixed tiers: 0.75 and 0.6 up to 3 pages away, then 0.5 and
 * 0.187, then alpha 0.
 */
package com.zendabex.student.task.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class IndexPageTransformer implements ViewPager.PageTransformer {

    private float mMinScale = 0.75f;
    private float mMinAlpha = 0.6f;

    @Override
    public void transformPage(View page, float position) {

        if (position < -1) {
            // Offsets from -3 down to -5, with -5 included, take the 0.5 tier. Past that, only
            // alpha is set to 0, so the page keeps whatever scale it had last.
            if (position >= -3){
                page.setAlpha(mMinAlpha);
                page.setScaleY(mMinScale);
                page.setScaleX(mMinScale);
            }else if (position >= -5){
                page.setAlpha(0.187f);
                page.setScaleY(0.5f);
                page.setScaleX(0.5f);
            }else {
                page.setAlpha(0f);
            }
            //这里是最左边又看不见的页面


        } else if (position <= 1) { // [-1,1]

            if (position < 0) {      //a页滑动至b页 ； a页从 0.0 -1 ；b页从1 ~ 0.0
                // At position -0.5, scale is 0.75 + 0.25 × 0.5 = 0.875 and alpha is 0.6 + 0.4 ×
                // 0.5 = 0.8, and at -1 both reach their minimums.
                float scaleFactor = mMinScale + (1 - mMinScale) * (1 + position);
                float alphaFactor = mMinAlpha + (1 - mMinAlpha) * (1 + position);
                page.setScaleY(scaleFactor);
                page.setScaleX(scaleFactor);
                page.setAlpha(alphaFactor);


            } else {                 //b页滑动至c页 ； b页从 0.0 ~ -1 ；c页从1 ~ 0.0
                float scaleFactor = mMinScale + (1 - mMinScale) * (1 - position);
                page.setScaleY(scaleFactor);
                page.setScaleX(scaleFactor);
                float alphaFactor = mMinAlpha + (1 - mMinAlpha) * (1 - position);
                page.setAlpha(alphaFactor);
            }

        } else {                    // (1,+Infinity]
            if (position <= 3){
                page.setAlpha(mMinAlpha);
                page.setScaleY(mMinScale);
                page.setScaleX(mMinScale);
            }else if (position < 5){
                page.setAlpha(0.187f);
                page.setScaleY(0.5f);
                page.setScaleX(0.5f);
            }else {
                page.setAlpha(0f);
            }
            // This page is way off-screen to the right.
        }

    }
}
