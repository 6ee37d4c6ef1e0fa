/*
 * Picture version of the listen-and-choose question: it keeps the parent's speech, transition and
 * answer flow and changes only the layout, the adapter and how the choice is marked.
 */
package com.zendabex.student.exam.fragment;

import android.view.View;

import com.zendabex.student.R;
import com.zendabex.student.exam.adapter.ListenChoosePictureAdapter;

import java.util.ArrayList;

/**
 * 听音选图：播放单词或句子，从图片中选出对应的一张
 */
public class ListenChoosePictureFragment extends ListenChooseWordFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listen_choose_picture;
    }

    @Override
    protected void showOptions(ArrayList<String> options) {
        listview.setAdapter(new ListenChoosePictureAdapter(context, options, R.layout.item_listen_choose_picture));
    }

    @Override
    protected void showChose(int chose) {
        // chose is 1-based; with first visible position 0 and chose 3, only child 2 shows its
        // selected overlay.
        for (int i = 0; i < listview.getChildCount(); i++) {
            View selected = listview.getChildAt(i).findViewById(R.id.selected);
            selected.setVisibility(listview.getFirstVisiblePosition() + i == chose - 1 ? View.VISIBLE : View.GONE);
        }
    }
}
