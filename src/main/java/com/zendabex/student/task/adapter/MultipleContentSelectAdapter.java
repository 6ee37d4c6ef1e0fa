/*
 * Lists content pages and lets the user pick a run of adjacent rows, at most three, whose summed
 * length stays under 1000. The public selected list holds the picks in list order. convert styles
 * each row by whether selected contains it and attaches a click handler that adds only at either
 * end of the run or removes only from either end, so the run stays unbroken. Each row also shows a
 * history marker when PracticeHistoryUtils finds a record for that page, keyed with courseId and
 * userId.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class MultipleContentSelectAdapter extends MyBaseAdapter<ContentSelectBean> {

	/**
	 * Used here only to build the practice-history lookup for each row.
	 */
	String courseId, userId;
	/**
	 * Kept in ascending row order: new picks go in at index 0 when they sit just before the first
	 * pick, and at the end when they sit just after the last.
	 */
	public ArrayList<ContentSelectBean> selected = new ArrayList<ContentSelectBean>();

	public MultipleContentSelectAdapter(Context context, List<ContentSelectBean> datas, String courseId, String userId, int layoutId) {
		super(context, datas, layoutId);

		this.courseId = courseId;
		this.userId = userId;

	}



	/**
	 * Linear scan by reference identity that returns the last matching index, or -1 when c is not
	 * in mDatas.
	 */
	private int getPageIndex(ContentSelectBean c){
		int index = -1;
		for (int i = 0; i < mDatas.size(); i++) {
			if (c == mDatas.get(i)){
				index = i;
			}
		}
		return index;
	}

	@Override
	public void convert(final MyBaseViewHolder holder, ContentSelectBean t, final int position) {

		final TextView pageText = holder.getView(R.id.page);
		final TextView content = holder.getView(R.id.content);
		final ViewGroup root = holder.getView(R.id.root);
		final ViewGroup bg = holder.getView(R.id.bg);
		ImageView history = holder.getView(R.id.history);

		// Only the last row gets extra bottom padding, and every other row resets it to zero
		// because row views are reused.
		if (position == mDatas.size() - 1){
			root.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(259));
		}else {
			root.setPadding(0, 0, 0, 0);
		}

		if (selected.contains(t)){//已选中
			bg.setBackgroundResource(R.mipmap.item_multiple_content_select_bg_selected);
			pageText.setTextColor(mContext.getResources().getColor(R.color.text_ffffff));
			content.setTextColor(mContext.getResources().getColor(R.color.text_80ffffff));
		}else {
			bg.setBackgroundResource(R.mipmap.item_multiple_content_select_bg);
			pageText.setTextColor(mContext.getResources().getColor(R.color.text_24b8fe));
			content.setTextColor(mContext.getResources().getColor(R.color.text_8024b8fe));
		}

		// Looks up the record under the key "_recite_" plus the page number with "0"; a null
		// result hides the marker.
		if (null == PracticeHistoryUtils.queryHistory(mContext, courseId, userId, "_recite_" + t.getPage(), "0")){//没有记录
			history.setVisibility(View.GONE);
		}else {
			history.setVisibility(View.VISIBLE);
		}

		pageText.setText("P" + t.getPage());
		// Shows only the first content entry, so getContents() must hold at least one entry or
		// get(0) throws.
		content.setText("" + t.getContents().get(0).getContent());

		// The handler keeps position and this row's views and reads mDatas.get(position) at click
		// time.
		bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the first or last selected row may be removed. With rows 3, 4 and 5
				// selected, tapping 4 shows a toast while tapping 3 or 5 removes it.
				if (selected.contains(mDatas.get(position))) {
					//第一个和最后一个可以删除

					if (position != getPageIndex(selected.get(0))
							&& position != getPageIndex(selected.get(selected.size() - 1))){
						ToastUtils.show(mContext ,"不能删除中间的页码");
					}else {
						selected.remove(mDatas.get(position));
						bg.setBackgroundResource(R.mipmap.item_multiple_content_select_bg);
						pageText.setTextColor(mContext.getResources().getColor(R.color.text_24b8fe));
						content.setTextColor(mContext.getResources().getColor(R.color.text_8024b8fe));
					}
				}else {

					// A fourth pick is refused before any adjacency or length check.
					if (selected.size() >= 3) {
						ToastUtils.show(mContext ,mContext.getString(R.string.recite_content_oversize));
					}else {

						//如果是第一个选的，那么随便选，
						//如果不是选第一个，那么只能选连续页码中的选项
						if (selected.size() > 0){
							// sum is the total length of the current picks, and a new row is
							// accepted only when sum plus its length stays below 1000: with 400
							// and 300 picked, a row of 250 (950) is accepted and a row of 300
							// (1000) is refused.
							int sum = 0;
							for (int i = 0; i < selected.size(); i++) {
								sum += selected.get(i).getLength();
							}


                            // The row just before the first pick is inserted at index 0, and the
                            // row just after the last pick is appended, so the list stays in row
                            // order.
                            if (getPageIndex(selected.get(0)) - 1 == position){//是第一个选中的前一个
                                if (sum + mDatas.get(position).getLength() >= 1000){//太长了
                                    ToastUtils.show(mContext ,mContext.getString(R.string.recite_content_oversize));
                                }else {
                                    //可以选
                                    selected.add(0,mDatas.get(position));
                                    LogUtils.e("选择了P" + mDatas.get(position).getPage());
                                    bg.setBackgroundResource(R.mipmap.item_multiple_content_select_bg_selected);
                                    pageText.setTextColor(mContext.getResources().getColor(R.color.text_ffffff));
                                    content.setTextColor(mContext.getResources().getColor(R.color.text_80ffffff));
                                }
                            }else if (getPageIndex(selected.get(selected.size() - 1)) + 1 == position){//是最后一个选中的后一个
                                if (sum + mDatas.get(position).getLength() >= 1000){//太长了
                                    ToastUtils.show(mContext ,mContext.getString(R.string.recite_content_oversize));
                                }else {
                                    //可以选
                                    selected.add(mDatas.get(position));
                                    LogUtils.e("选择了P" + mDatas.get(position).getPage());
                                    bg.setBackgroundResource(R.mipmap.item_multiple_content_select_bg_selected);
                                    pageText.setTextColor(mContext.getResources().getColor(R.color.text_ffffff));
                                    content.setTextColor(mContext.getResources().getColor(R.color.text_80ffffff));
                                }
                            }else {
                                // Any row not touching either end of the run is refused with a
                                // toast.
                                ToastUtils.show(mContext ,mContext.getString(R.string.only_continuity_page));
                            }


                        }else {
							// The first pick can be any row and has no length check.
							selected.add(0,mDatas.get(position));
							bg.setBackgroundResource(R.mipmap.item_multiple_content_select_bg_selected);
							pageText.setTextColor(mContext.getResources().getColor(R.color.text_ffffff));
							content.setTextColor(mContext.getResources().getColor(R.color.text_80ffffff));
							LogUtils.e("选择了P" + mDatas.get(position).getPage());
						}
					}
				}

			}
		});

	}
}
