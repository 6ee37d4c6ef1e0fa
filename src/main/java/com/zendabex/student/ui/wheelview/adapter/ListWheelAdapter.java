/*
 * Feeds a List to a wheel view: the item count comes from the list size, and each item's text
 * comes from String.valueOf on that element.
 */
package com.zendabex.student.ui.wheelview.adapter;

import android.content.Context;

import java.util.List;

/**
 * 以 List 为数据的滚轮适配器
 */
public class ListWheelAdapter<T> {

    protected Context context;
    protected List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        // A null list counts as zero items.
        return items == null ? 0 : items.size();
    }

    /**
     * 第 index 项显示的文字
     */
    public CharSequence getItemText(int index) {
        // A null element shows as "null". index must be below getItemsCount().
        return String.valueOf(items.get(index));
    }
}
