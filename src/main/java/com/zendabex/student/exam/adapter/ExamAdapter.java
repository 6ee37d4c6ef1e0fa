/*
 * Pager adapter that shows one exam fragment per page, taken from the list it was given.
 */
package com.zendabex.student.exam.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 考试（答题/结果）每道题一页
 */
public class ExamAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, not copied; getItem and getCount read it live, so every position must be
     * below its size.
     */
    private List<? extends Fragment> fragments;

    public ExamAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
