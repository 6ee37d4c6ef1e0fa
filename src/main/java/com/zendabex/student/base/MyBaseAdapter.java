/*
 * Base ListView adapter that binds each row through a MyBaseViewHolder. getView gets a recycled or
 * new holder for the item layout and hands it, with the item and position, to the subclass's
 * convert.
 */
package com.zendabex.student.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需实现 convert
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    public Context mContext;
    public List<T> mDatas;
    protected ViewGroup parent;
    private int mItemLayoutId;

    public MyBaseAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Keeps the last parent so subclasses can reach it inside convert.
        this.parent = parent;
        MyBaseViewHolder viewHolder = MyBaseViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    public abstract void convert(MyBaseViewHolder holder, T item, int position);
}
