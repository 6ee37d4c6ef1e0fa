/*
 * Binds lesson rows, each with a title built from the lesson's sort number and page. Rows also
 * show learned over total counts for words and sentences, with extra padding on the first and last
 * rows.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.StudyStatusBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class LessonAdapter extends MyBaseAdapter<StudyStatusBean.Lesson> {

    public LessonAdapter(Context mContext, List<StudyStatusBean.Lesson> mDatas, int mItemLayoutId) {
        super(mContext, mDatas, mItemLayoutId);
    }


    @Override
    public void convert(MyBaseViewHolder holder, StudyStatusBean.Lesson lesson, int position) {
        ViewGroup root = holder.getView(R.id.root);
        TextView title = holder.getView(R.id.title);
        TextView wordCount = holder.getView(R.id.word_count);
        TextView wordCountSum = holder.getView(R.id.word_count_sum);
        TextView sentenceCount = holder.getView(R.id.sentence_count);
        TextView sentenceCountSum = holder.getView(R.id.sentence_count_sum);

        // The first row gets top padding, the last row bottom padding and the others none; a
        // one-item list gets only the top padding because position 0 is checked first.
        if (position == 0) {
            root.setPadding(0, AutoUtils.getPercentHeightSize(20), 0, 0);
        } else if (position == mDatas.size() - 1) {
            root.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(20));

        } else {
            root.setPadding(0, 0, 0, 0);

        }

        // A fixed lesson label precedes the sort number and page, so sort 2 and page "p15" give
        // the label, then 2, a space and p15.
        title.setText("课时" + lesson.getSort() + " " + lesson.getPage());
        // Totals get a leading slash, so 4 learned out of 10 reads as 4 and /10.
        wordCountSum.setText("/" + lesson.getWordCnt());
        wordCount.setText(lesson.getLearnedWordCnt() + "");

        sentenceCountSum.setText("/" + lesson.getSentCnt());
        sentenceCount.setText(lesson.getLearnedSentCnt() + "");
    }
}
