/*
 * Pager adapter that inflates one text page per string and makes the ViewPager rebuild its
 * existing pages after notifyDataSetChanged. notifyDataSetChanged stores the current count in
 * mChildCount, and getItemPosition then returns POSITION_NONE that many times, so the pager
 * destroys and re-creates those pages with fresh text.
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

public class PageIndexAdapter extends PagerAdapter {

	private Context context;
	private List<String> strings;

	public PageIndexAdapter(Context context, List<String> strings) {
		this.context = context;
		this.strings = strings;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem returned and added to the container.
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return strings.size();
	}

	@Override
	public int getItemPosition(Object object) {

		// With 5 strings, the next 5 calls after a data change return POSITION_NONE and later
		// calls fall back to the default.
		if(mChildCount > 0){
			mChildCount --;
			return POSITION_NONE;
		}

		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.item_page_index, null);
		((TextView)view.findViewById(R.id.text)).setText(strings.get(position));
		AutoUtils.auto(view);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page keys are the inflated views themselves.
		return view == object;
	}

	private int mChildCount = 0;
	@Override
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}



}
