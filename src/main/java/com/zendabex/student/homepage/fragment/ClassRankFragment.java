/*
 * One page of a class ranking, holding a page position and a ranking list passed in at
 * construction. Once the view exists, the list is bound to its ListView: page 0 uses
 * ClassRankAdapter2 with the item_level_rank row layout, and every other page uses
 * ClassRankAdapter with item_score_rank.
 */
package com.zendabex.student.homepage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.homepage.adapter.ClassRankAdapter;
import com.zendabex.student.homepage.adapter.ClassRankAdapter2;
import com.zendabex.student.homepage.bean.ClassRankBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ClassRankFragment extends BaseFragment {

    private final int position;
    private final List<ClassRankBean.ClassRank> list;

    /**
     * The list is stored as given, not copied, so the adapter shows the caller's list.
     */
    public ClassRankFragment(int position, List<ClassRankBean.ClassRank> list){
        this.position = position;
        this.list = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_rank_page,null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView rank_listview=view.findViewById(R.id.rank_listview);
        // Only position 0 gets the level-style rows; all other positions get score rows.
        if(position==0){
            rank_listview.setAdapter(new ClassRankAdapter2(context,list, R.layout.item_level_rank));
        }
        else rank_listview.setAdapter(new ClassRankAdapter(context,list, R.layout.item_score_rank));
    }
}
