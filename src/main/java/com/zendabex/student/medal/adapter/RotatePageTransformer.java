/*
 * Animates ViewPager swipes as a page flip. The page coming in from the right stays in place
 * beneath the current one and grows slightly. The page leaving is pinned to the viewport and turns
 * about the Y axis on its left edge, hidden from the midpoint of the swipe on. transformPage
 * chooses by position: pages in (0, 1] get scaling, and every other page gets the outgoing steps.
 */
package com.zendabex.student.medal.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class RotatePageTransformer implements ViewPager.PageTransformer {

    private final int noPage = -1;
    private final int onePage = 1;
    private final int zeroPage = 0;

    /**
     * Percent by which the incoming page is shrunk at the start of its approach; 5 means it starts
     * at 95 percent size.
     */
    private float scaleDelta = 5f;

    private boolean enabled = true;


    /***
     * 旋转的时候背景页面
     *
     * @param outgoingPage
     * @param offset       偏移量
     * @param roundOffset  反向偏移
     */
    private void applyOutgoing(View outgoingPage, float offset, float roundOffset) {
        outgoingPage.setCameraDistance(-12000);
        updateVisibility(outgoingPage, offset);
        // Setting translationX to the pager's scroll position minus the page's left edge cancels
        // the page's normal slide, keeping it on screen while it turns. The parent must be a
        // ViewPager or the cast fails.
        applyScrollOffset(outgoingPage);
        setPivot(outgoingPage, zeroPage, outgoingPage.getHeight() * .5f);
        // Example: position -0.25 gives roundOffset 0.75 and a rotation of 180 times 1.75, which
        // is 315 degrees. At -0.5 the rotation is 270, edge-on, the same point where
        // updateVisibility hides the page.
        applyRotationY(outgoingPage, offset, roundOffset);
    }

    private void setPivot(View view, float pivotX, float pivotY) {
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
    }

    private void applyRotationY(View outgoingPage, float offset, float roundOffset) {
        if (offset > zeroPage) { //向左滚动
            outgoingPage.setRotationY(-180 * (roundOffset + onePage));
        } else { //向右边滚动
            outgoingPage.setRotationY(180 * (roundOffset + onePage));
        }
    }

    /***
     * 比例~
     * @param view
     * @param offset
     * @param roundOffset
     */
    private void applyScale(View view, float offset, float roundOffset) {
        final float scaleX;
        final float scaleY;
        if (offset == zeroPage || offset == onePage) {
            scaleX = scaleY = onePage;
        } else {
            scaleX = roundOffset;
            scaleY = roundOffset;
        }
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    private void applyScrollOffset(View view) {
        //在顶部的页面,向左偏移
        view.setTranslationX(((ViewPager) view.getParent()).getScrollX() - view.getLeft());

    }

    private void updateVisibility(View page, float position) {
        //只在偏移量不到一半时可见
        if (position < 0.5d && position > -0.5d) {
            page.setVisibility(View.VISIBLE);
        } else {
            page.setVisibility(View.INVISIBLE);
        }
    }


    public float getScaleDelta() {
        return scaleDelta;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setScaleDelta(float scaleDelta) {
        this.scaleDelta = scaleDelta;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float roundOffset = onePage - Math.abs(position);
        if (position > zeroPage && position <= onePage) {//向左滚动~
            page.setTranslationX((-position) * page.getWidth());
            page.setTranslationY(0);
            page.setRotation(0);
            if (enabled) {
                //默认scaleDetal 为5
                float scaleFactor = (100f - scaleDelta + roundOffset * scaleDelta) / 100f;
                applyScale(page, position, scaleFactor);
            }
        } else {//向右滚动~
            page.setVisibility(View.VISIBLE);
            applyOutgoing(page, position, roundOffset);
        }
    }

}
