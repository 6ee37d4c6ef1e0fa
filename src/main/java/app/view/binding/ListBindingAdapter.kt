/*
 * Lets the list attribute in a layout install a ListModel as a RecyclerView's adapter.
 */
package app.view.binding

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.list.ListModel

/**
 * 布局中列表的数据：ListModel（MultiTypeAdapter）作为 RecyclerView 的 adapter
 */
object ListBindingAdapter {

    @JvmStatic
    @BindingAdapter("list")
    fun setList(view: RecyclerView, list: ListModel?) {
        // Setting the same adapter again would make RecyclerView swap adapters and discard its
        // views, so an unchanged model is skipped.
        if (view.adapter !== list) {
            view.adapter = list
        }
    }
}
