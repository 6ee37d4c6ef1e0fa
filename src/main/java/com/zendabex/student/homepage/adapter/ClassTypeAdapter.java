/*
 * Adapter for course collection results that adds no behaviour of its own. All binding is done by
 * CollectionAdapter, which receives the list and the item layout.
 */
package com.zendabex.student.homepage.adapter;

import android.app.Activity;

import com.zendabex.student.homepage.bean.HomepageCourseBean;

import java.util.List;

/**
 * 首页按课程分类（初级/中级/高级）分组显示课程，每组一个课程网格
 */
public class ClassTypeAdapter extends CollectionAdapter {

    public ClassTypeAdapter(Activity context, List<HomepageCourseBean.Result> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }
}
