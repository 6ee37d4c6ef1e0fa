/*
 * Backs a ViewPager with a list of BaseFragment pages, so the page count and each page come
 * straight from that list. The list can be replaced or extended after creation, and each change
 * triggers a pager refresh.
 */
package com.zendabex.student.medal.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendabex.student.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Owned by the adapter: callers' lists are copied in, so later changes to a caller's list
     * reach the pager only through another setter call.
     */
    private List<BaseFragment> fragments = new ArrayList<>();


    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public FragmentListPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments.clear();
        this.fragments.addAll(fragments);
    }

    /**
     * 设置数据源,并且刷新
     * @param fragments
     */
    public void setFragments(List<BaseFragment> fragments){
        // A null list is ignored, keeping the current pages and skipping the refresh.
        if(fragments == null) return;
        this.fragments.clear();
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }


    /**
     * 添加数据,自动刷新
     * @param fragments
     */
    public void addFragments(List<BaseFragment> fragments){
        if(fragments == null) return;
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }

}
