/*
 * Shows each string as a picture in a grid or list cell and always hides the cell's selected
 * marker.
 */
package com.zendabex.student.exam.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

public class ListenChoosePictureAdapter extends MyBaseAdapter<String> {
    public ListenChoosePictureAdapter(Context context, List<String> mDatas, int itemLayoutID) {
        super(context, mDatas, itemLayoutID);
    }


    @Override
    public void convert(MyBaseViewHolder holder, String model, int position) {

        ImageView image = holder.getView(R.id.image);
        ImageView selected = holder.getView(R.id.selected);

        // The string item is passed as the image source to MyBitmapUtils.display.
        MyBitmapUtils.display(image, model);

        // Hidden on every bind, so no cell starts out marked as chosen.
        selected.setVisibility(View.GONE);
    }


}
