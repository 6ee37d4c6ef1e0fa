/*
 * Base for MultiType binders whose subclasses supply only a layout resource and a holder factory.
 * onCreateViewHolder inflates layout() and hands the view to viewHolder(). onBindViewHolder then
 * passes each item to that holder's bindData.
 */
package com.tallaria.student.view.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.drakeet.multitype.ItemViewBinder

/**
 * 列表条目：子类给出布局和 ViewHolder，数据由 ViewHolder.bindData 显示
 */
abstract class BaseItemViewBinder<T> : ItemViewBinder<T, BaseViewHolder<T>>() {

    @LayoutRes
    abstract fun layout(): Int

    abstract fun viewHolder(view: View): BaseViewHolder<T>

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BaseViewHolder<T> {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return viewHolder(inflater.inflate(layout(), parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, item: T) {
        holder.bindData(item)
    }
}
