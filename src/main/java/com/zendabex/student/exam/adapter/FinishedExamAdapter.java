/*
 * Binds HomepageBean.ExamInfo items to rows for finished exams, showing the course avatar, an
 * optional day label, the English course name, the subtitle and the creation time. Text fields are
 * copied straight from the model with no formatting.
 */
package com.zendabex.student.exam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

public class FinishedExamAdapter extends MyBaseAdapter<HomepageBean.ExamInfo> {
    public FinishedExamAdapter(Context context, List<HomepageBean.ExamInfo> mDatas, int itemLayoutID) {
        super(context, mDatas, itemLayoutID);
    }


    @Override
    public void convert(MyBaseViewHolder holder, HomepageBean.ExamInfo model, int position) {

        ImageView image = holder.getView(R.id.image);
        TextView title = holder.getView(R.id.title);
        TextView subtitle = holder.getView(R.id.subtitle);
        TextView create_at = holder.getView(R.id.create_at);

        // MyBitmapUtils.display loads the avatar address into the image view.
        MyBitmapUtils.display(image, model.getCourseAvatar());

        TextView day = holder.getView(R.id.day);
        // TextUtils.isEmpty treats null and "" alike, so either hides the label; the else branch
        // restores visibility in case this view was hidden at an earlier bind.
        if (TextUtils.isEmpty(model.getDay())) {
            day.setVisibility(View.GONE);
        } else {
            day.setVisibility(View.VISIBLE);
            day.setText(model.getDay());
        }

        title.setText(model.getCourseNameEn());
        subtitle.setText(model.getSubtitle());
        create_at.setText(model.getCreatedAt());

    }
}
