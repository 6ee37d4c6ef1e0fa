/*
 * Adapter whose items are drawable resource ids, one per practice type. Each row shows its icon
 * and forwards a tap on its root view to the supplied item click listener.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

/**
 * 课后练习的练习类型（背字幕、看图说词、连线……），点击交给 onItemClickListener
 */
public class PracticeTypeAdapter extends MyBaseAdapter<Integer> {

    /**
     * May be null, in which case taps do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public PracticeTypeAdapter(Context context, List<Integer> mDatas, int itemLayoutId, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, mDatas, itemLayoutId);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void convert(MyBaseViewHolder holder, Integer iconId, final int position) {
        ImageView image = holder.getView(R.id.image);
        View root = holder.getView(R.id.root);
        MyBitmapUtils.display(image, iconId);
        // Binding a recycled row sets a new listener, which replaces the old one, so the captured
        // position always matches the current item.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The row position is passed as both position and id, so a listener can use
                    // either one as the index into the icon list.
                    onItemClickListener.onItemClick((AdapterView<?>) parent, v, position, position);
                }
            }
        });
    }
}
