/*
 * A MultiType item binder that inflates the given layout for an EmptyModel entry. The whole row
 * runs the onClick callback when it is tapped.
 */
package com.tallaria.student.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.tallaria.student.model.EmptyModel

/**
 * 列表为空时显示的条目，点击时回调 onClick
 */
class EmptyViewBinder(
    @LayoutRes private val layoutId: Int,
    private val onClick: () -> Unit
) : ItemViewBinder<EmptyModel, EmptyViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: EmptyModel) {
        // The listener is set again on every bind rather than once in onCreateViewHolder. The
        // EmptyModel item itself is never read.
        holder.itemView.setOnClickListener { onClick() }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
