/*
 * Shrinks pages vertically and fades them as they move away from the ViewPager centre, restoring
 * full size and opacity at the centre.
 */
package com.zendabex.student.homepage.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {

    /**
     * These values apply to any page one full page or more away from the centre.
     */
    private float minScale = 0.8680556f;
    private float minAlpha = 0.5f;

    @Override
    public void transformPage(View page, float position) {

        if (position < -1) {
            page.setScaleY(minScale);
            page.setAlpha(minAlpha);
        } else if (position <= 1) {
            // Both sides interpolate linearly to full size at 0; at -0.5 scale is about 0.934 and
            // alpha 0.75, and +0.5 gives the same values.
            if (position < 0) {
                float scaleFactor = minScale + (1 - minScale) * (1 + position);
                float alphaFactor = minAlpha + (1 - minAlpha) * (1 + position);
                page.setScaleY(scaleFactor);
                page.setAlpha(alphaFactor);
            } else {
                float scaleFactor = minScale + (1 - minScale) * (1 - position);
                float alphaFactor = minAlpha + (1 - minAlpha) * (1 - position);
                page.setScaleY(scaleFactor);
                page.setAlpha(alphaFactor);
            }
        } else {
            page.setScaleY(minScale);
            page.setAlpha(minAlpha);
        }
    }
}
