/*
 * Picture version of the listen-and-choose result page: the parent decides which rows to mark, and
 * this class draws the mark as an icon over the picture.
 */
package com.zendabex.student.exam.fragment;

import android.view.View;
import android.widget.ImageView;

import com.zendabex.student.R;
import com.zendabex.student.exam.adapter.ListenChoosePictureAdapter;

import java.util.ArrayList;

/**
 * 听音选图——考试结果：标出正确的图片和所选的图片
 */
public class ListenChoosePictureResultFragment extends ListenChooseWordResultFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listen_choose_picture_result;
    }

    @Override
    protected void showOptions(ArrayList<String> options) {
        listview.setAdapter(new ListenChoosePictureAdapter(context, options, R.layout.item_listen_choose_picture));
    }

    @Override
    protected void showItem(View item, boolean right) {
        // Called for the right answer with right true and for a wrong choice with false; shows the
        // selected image with the matching icon.
        ImageView selected = item.findViewById(R.id.selected);
        selected.setVisibility(View.VISIBLE);
        selected.setImageResource(right ? R.mipmap.listen_and_find_right : R.mipmap.listen_and_find_error);
    }
}
