/*
 * A ViewPager page indicator. setViewPager adds a horizontally centred row of background images,
 * one per adapter page. After that row's first layout, it overlays a single indicator image whose
 * left margin follows the scroll position. Sizes, padding and image resources are read while
 * building, so their setters must be called before setViewPager. The indicator takes over the
 * pager's page-change listener and forwards each callback to the listener given through
 * setOnPageChangeListener.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

public class CustomIndicator extends RelativeLayout {

    /**
     * 自定义viewPager指示器
     */

    private ViewPager mViewPager;
    private LinearLayout indiCatorbg;
    private ImageView indiCator;
    /**
     * Pixel sizes used for both the background images and the moving indicator.
     */
    private int indicatorWidth = 40, indicatorHeight = 40, indicatorPadding = 20;
    private int bgResId;
    private int resId;
    private ViewPager.OnPageChangeListener mListener;


    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Rebuilds the indicator's layout params on each scroll, offsetting from the row's current x.
     * Before the first layout creates indiCator, only the redraw happens.
     */
    private void updateIndicatorPosition(int left) {
        LayoutParams indiCatorLp = new LayoutParams(indicatorWidth, indicatorHeight);
        indiCatorLp.addRule(RelativeLayout.ALIGN_LEFT, indiCatorbg.getId());
        // With width 40 and padding 20, scrolling halfway from page 1 gives left = 60 * 1.5 = 90,
        // so the margin is the row x plus 90.
        indiCatorLp.leftMargin = (int) (indiCatorbg.getX() + left);
        if (indiCator != null) {
            indiCator.setLayoutParams(indiCatorLp);
        }
        postInvalidate();
    }

    public void setBackgroundIndicatorRes(int bgResId) {
        this.bgResId = bgResId;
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

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {

        // Without an adapter nothing is built or hooked up, and only the redraw below runs.
        if (viewPager.getAdapter() != null) {
            mViewPager = viewPager;
            indiCatorbg = new LinearLayout(getContext());
            LayoutParams bgindicator = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            bgindicator.addRule(RelativeLayout.CENTER_HORIZONTAL);
            indiCatorbg.setLayoutParams(bgindicator);
            for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams bgImagelp = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);

                // Padding goes only between images, so n pages make a row n*width + (n-1)*padding
                // wide.
                if (i != 0) {
                    bgImagelp.leftMargin = indicatorPadding;
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(bgImagelp);
                imageView.setImageResource(bgResId);
                indiCatorbg.addView(imageView);
            }

            addView(indiCatorbg);
            indiCatorbg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removed immediately so the indicator is created once, after the row's x
                    // position is known from layout.
                    indiCatorbg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    indiCator = new ImageView(getContext());
                    LayoutParams indiCatorLp = new LayoutParams(indicatorWidth, indicatorHeight);
                    indiCatorLp.leftMargin = (int) indiCatorbg.getX();
                    indiCator.setImageResource(resId);
                    indiCator.setLayoutParams(indiCatorLp);
                    addView(indiCator);
                    postInvalidate();
                }
            });

            // Replaces any single listener already set on the pager, which is why outside
            // callbacks must go through mListener.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (mListener != null) {
                        mListener.onPageScrollStateChanged(state);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Pages are spaced width+padding apart, so position plus fractional offset
                    // maps linearly to the indicator's offset.
                    updateIndicatorPosition((int) ((indicatorWidth + indicatorPadding) * (position + positionOffset)));
                    if (mListener != null) {
                        mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (mListener != null) {
                        mListener.onPageSelected(position);
                    }

                }
            });
        }
        postInvalidate();
    }

}
