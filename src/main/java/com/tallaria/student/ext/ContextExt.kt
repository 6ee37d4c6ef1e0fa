package com.tallaria.student.ext

import android.content.Context
import androidx.annotation.DimenRes
import app.ui.dimen2px
import app.ui.toast as showToast

/**
 * 居中显示的短提示
 */
fun Context.toast(msg: String) = showToast(msg)

/**
 * dimen 资源的像素值
 */
fun Context.getDimenPixelSize(@DimenRes id: Int): Int = dimen2px(id)
