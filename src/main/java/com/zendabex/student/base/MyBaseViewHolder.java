/*
 * Row holder that inflates an item layout once, stores itself as the root view's tag, and caches
 * child views by id, so repeated binds of a recycled row skip findViewById.
 */
package com.zendabex.student.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.utils.AutoUtils;

/**
 * 通用 ViewHolder：缓存 item 中的子 View
 */
public class MyBaseViewHolder {
    private final SparseArray<View> mViews;
    private View mConvertView;

    private MyBaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mViews = new SparseArray<>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // AutoUtils sizing is applied once, when the row is first inflated, not on each rebind.
        AutoUtils.auto(mConvertView);
        mConvertView.setTag(this);
    }

    /**
     * 拿到一个 ViewHolder 对象
     */
    public static MyBaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new MyBaseViewHolder(context, parent, layoutId);
        }
        // A recycled row carries its holder as its tag, set in the constructor; this depends on
        // convertView having been created through this class.
        return (MyBaseViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过控件的 Id 获取对应的控件，没有则加入 views
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // An id that is not found is cached as null, so it is looked up again on every call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
}
