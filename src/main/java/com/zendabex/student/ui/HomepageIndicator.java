/*
 * Draws a row of page dots for a ViewPager, plus one image that slides over them as pages scroll.
 * setViewPager rebuilds the dot row, centered horizontally, then waits for its first layout to
 * place the moving image at the row's left edge. It also registers a pager listener that moves the
 * image and forwards every callback to the listener from setOnPageChangeListener. Sizes, images
 * and maxCount are read inside setViewPager, so their setters must run before it.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * 描述：定义viewpager的指示器
 *
 */

public class HomepageIndicator extends RelativeLayout {

    private ViewPager mViewPager;
    //指示器下面的白点对象
    private LinearLayout indiCatorbg;
    //移动的指示器对象
    private ImageView indiCator;
    public HomepageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //指示器的宽高
    private int indicatorWidth=17, indicatorHeight=17, indicatorPadding=20;
    //目标图片的资源id
    private int bgResId, resId;
    //上一次滚动到的position
    private int lastPosition = 0;

    /**
     * Number of dots. If it is 0, setViewPager takes the adapter's page count and keeps that value
     * for later calls.
     */
    private int  maxCount;

    private ViewPager.OnPageChangeListener mListener;
    /**
     * 改变指示器位置
     *
     * @param offset
     */
    private void updateIndicatorPosition(int offset){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight);
        lp.addRule(ALIGN_LEFT,indiCatorbg.getId());
        lp.leftMargin = (int) (Math.ceil(indiCatorbg.getX()) + offset);
        if(indiCator!=null){
            indiCator.setLayoutParams(lp);
        }
        postInvalidate();
    }


    public void setBackgroundIndicatorRes(int resid){
        this.bgResId=resid;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setIndicatorPadding(int indicatorPadding) {
        this.indicatorPadding = indicatorPadding;
    }

    public void setIndicatorRes(int resId) {
        this.resId = resId;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;

    }

    public void setMaxCount(int count) {
        this.maxCount=count;


    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mListener=listener;
    }

    /**
     * 根据viewpager来确定白点指示器的个数
     *
     * @param viewPager
     */
    public void setViewPager(ViewPager viewPager) {
        // Without an adapter the views stay as they are and only a redraw is posted.
        if(viewPager.getAdapter()!=null) {
            removeAllViews();
            this.mViewPager = viewPager;
            indiCatorbg = new LinearLayout(this.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_HORIZONTAL);
            indiCatorbg.setLayoutParams(lp);
            if (maxCount == 0) {
                maxCount = mViewPager.getAdapter().getCount();
            }
            for (int x = 0; x < maxCount; x++) {
                ImageView imageView = new ImageView(this.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
                //第一个相对于父view不需要填充
                if (x != 0) {
                    params.leftMargin = indicatorPadding;
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);
                imageView.setImageResource(bgResId);
                indiCatorbg.addView(imageView);
            }
            addView(indiCatorbg);
            indiCatorbg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so the moving image is added only once, after
                    // the dot row has its x position.
                    indiCatorbg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    indiCator = new ImageView(HomepageIndicator.this.getContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight);
                    params.leftMargin = (int) indiCatorbg.getX();
                    indiCator.setImageResource(resId);
                    indiCator.setLayoutParams(params);
                    addView(indiCator);
                    postInvalidate();
                }
            });

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    if(mListener!=null){
                        mListener.onPageScrollStateChanged(state);
                    }
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    // Distance from the first dot. One step is width plus padding, and the page
                    // number is taken modulo maxCount. With the defaults 17 and 20, maxCount 3,
                    // position 4 and offset 0.5, this gives ceil(37 * 1.5) = 56.
                    int offset1 = (int) Math.ceil(((indicatorWidth + indicatorPadding) * (position% maxCount+offset)));
                    // Zero or less, and exactly one full cycle, snap to the first dot. Values up
                    // to the last dot's offset (74 in the example) move the image; larger values
                    // leave it where it was.
                    if(offset1<=0){
                        updateIndicatorPosition(0);
                    }else if(offset1==(int)Math.ceil((indicatorWidth + indicatorPadding) * maxCount)) {
                        updateIndicatorPosition(0);
                    }else if (offset1 <= (indicatorWidth + indicatorPadding) * (maxCount - 1)) {
                        updateIndicatorPosition(offset1);
                    }
                    // Forwarded after the indicator update; the outside listener is optional.
                    if(mListener!=null){
                        mListener.onPageScrolled(position,offset,offsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if(mListener!=null){
                        mListener.onPageSelected(position);
                    }
                }
            });
        }
        postInvalidate();
    }
}
