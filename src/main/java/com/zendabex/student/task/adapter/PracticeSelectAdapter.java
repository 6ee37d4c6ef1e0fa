/*
 * Binds PracticeData items to image rows and sends each image tap to the
 * AdapterView.OnItemClickListener given at construction. Rows get top padding or bottom padding
 * depending on whether they are among the first two or the last two.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.task.bean.PracticeData;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 练习选择adapter
 */
public class PracticeSelectAdapter extends MyBaseAdapter<PracticeData>{

	public PracticeSelectAdapter(Context context, List<PracticeData> datas, int layoutId, AdapterView.OnItemClickListener listener) {
		super(context, datas, layoutId);

		this.listener = listener;

	}

	AdapterView.OnItemClickListener listener;

	@Override
	public void convert(final MyBaseViewHolder holder, PracticeData practiceData, final int position) {

		ImageView image = holder.getView(R.id.image);
        ViewGroup root = holder.getView(R.id.root);
		MyBitmapUtils.display(image, practiceData.getResId());

		// The first-two check runs before the last-two check. In a list of 3, position 1 is both
		// second and second-to-last, and it gets top padding.
		if (position == 0 || position == 1){
			root.setPadding(0,AutoUtils.getPercentHeightSize(42),0,0);
		} else if (position == mDatas.size() - 1 || position == mDatas.size() - 2){
			root.setPadding(0,0,0, AutoUtils.getPercentHeightSize(42));
		}else {
			root.setPadding(0,0,0,0);
		}

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener){
					// The listener gets a null parent, the holder's convert view, and the position
					// as both the position and the id, so it must not use the parent argument.
					listener.onItemClick(null, holder.getConvertView(), position, position);
				}
			}
		});

	}
	 
}
