/*
 * Base holder that registers itself as the click and long-click listener of its whole row. It
 * leaves onClick, onLongClick and bindData to subclasses.
 */
package com.tallaria.student.view.base

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表条目的 ViewHolder：整个条目的点击、长按交给子类处理
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener, View.OnLongClickListener {

    val context: Context
        get() = itemView.context

    init {
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
    }

    abstract fun bindData(data: T)
}
