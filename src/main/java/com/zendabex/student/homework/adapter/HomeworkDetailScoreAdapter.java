/*
 * Renders one page range of a task in the nested list built by the task row adapter: its page
 * label and, for finished pages only, its score.
 */
package com.zendabex.student.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homework.bean.HomeworkDetailBean;

import java.util.List;

public class HomeworkDetailScoreAdapter extends MyBaseAdapter<HomeworkDetailBean.Page> {
    public HomeworkDetailScoreAdapter(Context mContext, List<HomeworkDetailBean.Page> mList, int layoutId) {
        super(mContext, mList, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, HomeworkDetailBean.Page page, int position) {
        TextView tv_page = (TextView) holder.getView(R.id.page);
        TextView tv_score = (TextView) holder.getView(R.id.score);
        ViewGroup score_ll = (ViewGroup) holder.getView(R.id.score_ll);
        if (page.isFinished()) {
            score_ll.setVisibility(View.VISIBLE);
            try {
                // The score is parsed as a double and truncated, so "87.6" shows as "87分". A value
                // that fails to parse is shown as its raw string followed by 分.
                tv_score.setText((int)Double.parseDouble(page.getScore()) + "分");
            } catch (Exception e) {
                tv_score.setText(page.getScore() + "分");
            }
        } else {
            score_ll.setVisibility(View.GONE);
        }
        // Start 3 and end 5 give "Page 3-5", while equal start and end give "Page 3".
        if (page.getStartPage() != page.getEndPage()) {
            tv_page.setText("Page " + page.getStartPage() + "-" + page.getEndPage());
        } else {
            tv_page.setText("Page " + page.getStartPage());
        }
    }
}
