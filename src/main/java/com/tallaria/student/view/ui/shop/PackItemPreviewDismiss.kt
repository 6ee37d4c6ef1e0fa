/*
 * Function object that, when invoked, clears the given view's selected state.
 */
package com.tallaria.student.view.ui.shop

import android.view.View

/**
 * 预览关闭后取消条目的选中状态
 * */
class PackItemPreviewDismiss(private val bgView: View) : () -> Unit {

    override fun invoke() {
        bgView.isSelected = false
    }
}
