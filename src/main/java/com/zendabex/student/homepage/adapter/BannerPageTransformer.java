/*
 * Shrinks banner pages that are off centre, so the centred page is full size and its neighbours
 * scale down linearly to minScale.
 */
package com.zendabex.student.homepage.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 首页轮播图：两侧的图缩小
 */
public class BannerPageTransformer implements ViewPager.PageTransformer {

    private float minScale = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page width away stay at minScale.
        if (position < -1 || position > 1) {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else {
            // At position 0 the factor is 0.9 + 0.1 × 1 = 1.0; at ±0.5 it is 0.95; at ±1 it is
            // 0.9.
            float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }
}
