/*
 * Binds per-course progress rows, each showing the course name in two languages and two CircleBar
 * rings for grasped words and sentences against their totals. Each bind recolours both rings and
 * sets padding by list edge. It then gives each ring its maximum before updating it with the
 * grasped count.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.AnalyzeBean;
import com.zendabex.student.ui.CircleBar;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class CourseProgressAdapter extends MyBaseAdapter<AnalyzeBean.Course> {

    public CourseProgressAdapter(Context mContext, List<AnalyzeBean.Course> mDatas, int mItemLayoutId) {
        super(mContext, mDatas, mItemLayoutId);
    }


    @Override
    public void convert(MyBaseViewHolder holder, AnalyzeBean.Course course, int position) {
        ViewGroup root = holder.getView(R.id.root);
        TextView courseNameCn = holder.getView(R.id.course_name_cn);
        TextView courseNameEn = holder.getView(R.id.course_name_en);
        TextView wordCount = holder.getView(R.id.word_count);
        TextView wordCountSum = holder.getView(R.id.word_count_sum);
        TextView sentenceCount = holder.getView(R.id.sentence_count);
        TextView sentenceCountSum = holder.getView(R.id.sentence_count_sum);
        CircleBar wordProgress = holder.getView(R.id.word_progress);
        CircleBar sentenceProgress = holder.getView(R.id.sentence_progress);

        courseNameCn.setText(course.getCourseName());
        courseNameEn.setText(course.getCourseNameEn());

        // Track and fill colours are set on every bind, the word ring from one colour pair and the
        // sentence ring from another.
        wordProgress.setBackgroundColor(mContext.getResources().getColor(R.color.bgc_332ae095));
        wordProgress.setColor(mContext.getResources().getColor(R.color.bgc_2ae095));
        sentenceProgress.setBackgroundColor(mContext.getResources().getColor(R.color.bgc_3314a9ff));
        sentenceProgress.setColor(mContext.getResources().getColor(R.color.bgc_14a9ff));


        // Only the first row gets top padding and only the last gets bottom padding; with a single
        // item position 0 is matched first, so that row gets top padding only.
        if (position == 0) {
            root.setPadding(0, AutoUtils.getPercentHeightSize(47), 0, 0);
        } else if (position == mDatas.size() - 1) {
            root.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(30));
        } else {
            root.setPadding(0, 0, 0, 0);
        }

        wordCountSum.setText("/" + course.getTotalWords());
        // The course total becomes the ring's maximum step number before update receives the
        // grasped count, with 100 passed as the second argument to both rings.
        wordProgress.setMaxstepnumber(course.getTotalWords());
        wordCount.setText(course.getGraspWords() + "");
        wordProgress.update(course.getGraspWords(), 100);

        sentenceCountSum.setText("/" + course.getTotalSentence());
        sentenceProgress.setMaxstepnumber(course.getTotalSentence());
        sentenceCount.setText(course.getGraspSentence() + "");
        sentenceProgress.update(course.getGraspSentence(), 100);
    }
}
