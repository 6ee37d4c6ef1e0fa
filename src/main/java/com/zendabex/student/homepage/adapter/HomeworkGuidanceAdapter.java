/*
 * Fills each guidance row with an icon, a title and a description taken from a Data item, and pads
 * the first and last rows so the list has space at its top and bottom.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.Data;
import com.zendabex.student.task.bean.HomeworkName;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ResIdUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HomeworkGuidanceAdapter extends MyBaseAdapter<Data> {


    public HomeworkGuidanceAdapter(Context context, List<Data> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, Data bean, int position) {
        ImageView image = (ImageView) holder.getView(R.id.image);
        TextView typename = (TextView) holder.getView(R.id.typename);
        TextView description = (TextView) holder.getView(R.id.description);
        ViewGroup root = (ViewGroup) holder.getView(R.id.root);
        // Every branch resets all four paddings, so a reused row does not keep the extra space.
        if (position ==0){
            root.setPadding(0,AutoUtils.getPercentHeightSize(30),0,0);
        }else if (position == mDatas.size()-1){
            root.setPadding(0,0,0,AutoUtils.getPercentHeightSize(30));
        }else {
            root.setPadding(0,0,0,0);
        }

        // The type must be non-null here; "video" shows a fixed label, and any other type shows
        // its mapped name plus the page, e.g. page 12 gives the name followed by "P12".
        if (bean.getType().equals("video")){
            typename.setText("观看视频");
        }else {
            typename.setText(HomeworkName .getName(bean.getType())+"P"+bean.getPage());
        }
        // The icon is looked up by resource name, e.g. type "video" looks for mipmap
        // precise_guidance_video, so each type needs a matching mipmap.
        MyBitmapUtils.display(image,ResIdUtil.getMipmapResId(mContext,"precise_guidance_"+bean.getType()));
        description.setText(bean.getDesc());
    }



}
