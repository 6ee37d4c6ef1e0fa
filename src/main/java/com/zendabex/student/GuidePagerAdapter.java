/*
 * PagerAdapter that creates a CENTER_CROP ImageView for each image resource as its page is
 * instantiated, and removes it on destroy. The page view is itself the key object, and
 * isViewFromObject matches it by identity. Only the last page gets a click listener, which reports
 * the end through OnGuideEndListener when one is set.
 */
package com.zendabex.student;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendabex.student.utils.MyBitmapUtils;

/**
 * The guide pages shown on first start: one full-screen image per page; a tap on the last page ends the guide.
 */
public class GuidePagerAdapter extends PagerAdapter {

    public interface OnGuideEndListener {
        void onGuideEnd();
    }

    Context context;
    int[] images;
    OnGuideEndListener listener;

    public GuidePagerAdapter(Context context, int[] images, OnGuideEndListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null array counts as zero pages, so instantiateItem is never asked for a position.
        return images == null ? 0 : images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        MyBitmapUtils.display(imageView, images[position]);
        // With three images only position 2 ends the guide. With a single image, its only page is
        // also the last one.
        if (position == images.length - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGuideEnd();
                    }
                }
            });
        }
        // PagerAdapter expects the page to be added to the container here. The returned view is
        // the key that destroyItem later removes.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
