/*
 * Supplies ViewPager pages: one freshly inflated item_videolist view per position, with the page
 * count taken from the items list. The strings themselves are not bound into the views.
 */
package com.zendabex.student.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {

    Context context;

    public VideoPagerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    List<String> items;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page view is scaled by AutoUtils, added to the container and returned as the page
        // key, which isViewFromObject matches by identity and destroyItem removes.
        View view = View.inflate(context, R.layout.item_videolist, null);
        AutoUtils.auto(view);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
