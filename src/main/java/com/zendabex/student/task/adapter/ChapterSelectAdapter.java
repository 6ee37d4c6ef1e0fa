/*
 * Binds each Cover to a list cell. It adds extra top padding to the first two positions and extra
 * bottom padding to the last one or two. It shows the page number and the cover image, and it
 * reveals a history marker when saved practice history is found for that page. The constructor
 * picks the marker icon and the cell background from chapSize and reads the user id from the
 * "config" file once. Every later convert call reuses those values.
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
import com.zendabex.student.task.bean.Cover;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;

import java.util.List;

/**
 *章节选择
 */
public class ChapterSelectAdapter extends MyBaseAdapter<Cover> {

    String courseId, userId;

    int resId, bgResId;
    /**
     * chapSize picks one of three icon and background pairs. Any other value leaves resId and
     * bgResId at their int default.
     */
    public ChapterSelectAdapter(Context context, List<Cover> mDatas, int itemLayoutId, String courseId, int chapSize) {
        super(context, mDatas, itemLayoutId);
        switch (chapSize) {
            case 0:
                resId = R.mipmap.chapter_item_history;
                bgResId = R.mipmap.chapter_item_bg_1;
                break;
            case 1:
                resId = R.mipmap.chapter_item_history_3;
                bgResId = R.mipmap.chapter_item_bg_3;
                break;
            case 2:
                resId = R.mipmap.chapter_item_history_2;
                bgResId = R.mipmap.chapter_item_bg_2;
                break;
        }
        this.courseId = courseId;
        userId = ConfigFileUtils.getInstance(context, "config").getString("userId", "");
    }

    @Override
    public void convert(MyBaseViewHolder holder, Cover item, int position) {
        ImageView video = (ImageView) holder.getView(R.id.video_image);
        ImageView historyView = (ImageView) holder.getView(R.id.history);
        TextView pageView = (TextView) holder.getView(R.id.page);
        ViewGroup root = (ViewGroup) holder.getView(R.id.root);
        if(position == 0 || position == 1){
            root.setPadding(0, com.zhy.autolayout.utils.AutoUtils.getPercentHeightSize(42),0,0);
        }else if(position == mDatas.size()-1 || (mDatas.size() % 2 == 0 && position == mDatas.size()-2)){
            root.setPadding(0,0,0, com.zhy.autolayout.utils.AutoUtils.getPercentHeightSize(42));
        }else{
            root.setPadding(0,0,0,0);
        }

        // The marker is hidden first because views can be recycled, and only the history lookup
        // below may show it again.
        historyView.setVisibility(View.GONE);


        pageView.setText(item.getPage() + "");
        MyBitmapUtils.display(video, item.getImageUrl());

        MyBitmapUtils.display(historyView, resId);
        View bg = holder.getView(R.id.bg);
        bg.setBackgroundResource(bgResId);
        // Looks up history under the key "_dubbing_" plus the page, once for each index from 0 up
        // to the item count. The marker shows on the first non-null result, and the loop stops
        // there.
        for(int i=0; i< mDatas.size(); i++){
            Object psu = PracticeHistoryUtils.queryHistory(mContext, courseId, userId, "_dubbing_" + item.getPage()+"", i+"");
            if(psu != null){
                historyView.setVisibility(View.VISIBLE);
                break;
            }
        }

    }
}
