/*
 * Binds each sentence row to two text views, the sentence text and the value of its tense field,
 * with no position-dependent styling.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.StudyStatusLessonBean;

import java.util.List;

public class SentenceAdapter extends MyBaseAdapter<StudyStatusLessonBean.Sentence> {

    public SentenceAdapter(Context mContext, List<StudyStatusLessonBean.Sentence> mDatas, int mItemLayoutId) {
        super(mContext, mDatas, mItemLayoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, StudyStatusLessonBean.Sentence sentence, int position) {
        TextView sen = holder.getView(R.id.sentence);
        TextView status = holder.getView(R.id.status);
        // The layout must contain views with ids sentence and status, since both are filled on
        // every bind.
        sen.setText(sentence.getSentence());
        status.setText(sentence.getTense());
    }
}
