/*
 * Creates a lazy delegate that binds an existing view on first access.
 */
package com.tallaria.student.view.binding

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

inline fun <reified T : ViewDataBinding> bindings(view: View): Lazy<T> {
    return lazy(mode = LazyThreadSafetyMode.NONE) {
        // A null binding becomes an exception at first access.
        DataBindingUtil.bind(view)
            ?: throw IllegalArgumentException("cannot find the matched view to layout.")
    }
}
