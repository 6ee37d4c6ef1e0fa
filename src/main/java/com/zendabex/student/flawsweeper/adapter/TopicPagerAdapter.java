/*
 * Pages through a list of BaseQuestionFragment, one page per fragment, with the list supplied
 * after construction through setFragments.
 */
package com.zendabex.student.flawsweeper.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendabex.student.flawsweeper.exercise.BaseQuestionFragment;

import java.util.List;

public class TopicPagerAdapter extends FragmentPagerAdapter {
    private List<BaseQuestionFragment> fragments;

    public TopicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public List<BaseQuestionFragment> getFragments() {
        return fragments;
    }

    @Override
    public BaseQuestionFragment getItem(int position) {
        // Before a list is set, the count is 0 and this returns null.
        return fragments == null ? null : fragments.get(position);
    }

    /**
     * A null argument is ignored and the current list is kept. Otherwise the list is stored by
     * reference and the pager is told to refresh.
     */
    public void setFragments(List<BaseQuestionFragment> fragments) {
        if (fragments == null) {
            return;
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
