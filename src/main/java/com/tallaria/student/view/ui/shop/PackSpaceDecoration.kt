/*
 * Gives each item half of space on every side, so two neighbours end up a full space apart.
 * Integer division rounds down: space 16 gives 8 per side, and 15 gives 7.
 */
package com.tallaria.student.view.ui.shop

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 背包列表的间距：每个条目四周留出 space
 * */
class PackSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }
}
