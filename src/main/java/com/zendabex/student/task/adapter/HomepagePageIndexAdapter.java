/*
 * Pager adapter that makes one page for each string in the list, inflated from
 * item_homepage_page_index with the string in its text view. Each page's view is also the key
 * object returned to the pager, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HomepagePageIndexAdapter extends PagerAdapter {
    private Context context;
    private List<String> strings;
    public HomepagePageIndexAdapter(Context context, List<String> strings) {
        this.context = context;
        this.strings = strings;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // The page count is read live from the list, so the list must be non-null.
        return strings.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.item_homepage_page_index,null);
        TextView textView = (TextView)view.findViewById(R.id.text);
        textView.setText(strings.get(position));
        // Scales the inflated layout through AutoUtils before it is attached to the container.
        AutoUtils.auto(view);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
