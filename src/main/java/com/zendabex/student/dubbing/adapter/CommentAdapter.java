/*
 * Renders comment rows without binding their String data; it only shows or hides each row's
 * divider line.
 */
package com.zendabex.student.dubbing.adapter;

import android.content.Context;
import android.view.View;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class CommentAdapter extends MyBaseAdapter<String> {

    public CommentAdapter(Context mContext, List<String> mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, String o, int position) {
        // The last row hides its divider. Both branches set visibility, so each row's look depends
        // only on its position.
        if (position == (mDatas.size()-1)){
            holder.getView(R.id.line).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
    }
}
