/*
 * Converts between dp, sp and pixels, and reads the screen size from a Context's display metrics.
 * View versions delegate to their context, and Fragment versions delegate to their activity. When
 * no activity is attached, the Fragment conversions return 0 while the screen-size getters return
 * null.
 */
package app.ui

import android.content.Context
import android.view.View

import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment

/**
 *  screenHeight
 *  screenWidth
 *  dimen2px()
 *  dp2px()
 *  px2dp()
 *  sp2px()
 *  px2sp()
 */

fun Context.dimen2px(@DimenRes resource: Int): Int {
    // The resource value is rounded to whole pixels, and any nonzero size becomes at least one
    // pixel.
    return resources.getDimensionPixelSize(resource)
}

fun View.dimen2px(@DimenRes resource: Int): Int {
    return context.dimen2px(resource)
}

fun Fragment.dimen2px(@DimenRes resource: Int): Int {
    return activity?.dimen2px(resource) ?: 0
}

fun Context.dp2px(value: Float): Int {
    val scale: Float = resources.displayMetrics.density
    // The product is truncated rather than rounded, so 1.5 dp at density 2.75 gives 4.125 and
    // becomes 4.
    return (value * scale).toInt()
}

fun Context.dp2px(value: Int): Int {
    val scale: Float = resources.displayMetrics.density
    // The same truncation applies here, so 3 dp at density 2.75 gives 8.25 and becomes 8.
    return (value * scale).toInt()
}

fun View.dp2px(value: Float): Int {
    return context.dp2px(value)
}

fun View.dp2px(value: Int): Int {
    return context.dp2px(value)
}

fun Fragment.dp2px(value: Float): Int {
    return activity?.dp2px(value) ?: 0
}

fun Fragment.dp2px(value: Int): Int {
    return activity?.dp2px(value) ?: 0
}

val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels

val View.screenHeight: Int
    get() = context.screenHeight

// null when the fragment is not attached to an activity
val Fragment.screenHeight: Int?
    get() = activity?.screenHeight

val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

val View.screenWidth: Int
    get() = context.screenWidth

// null when the fragment is not attached to an activity
val Fragment.screenWidth: Int?
    get() = activity?.screenWidth

fun View.px2dip(px: Int): Float {
    return context.px2dp(px)
}

fun Context.px2dp(px: Int): Float {
    // The result keeps its fraction, so 100 px at density 3 gives about 33.33 dp.
    return px / resources.displayMetrics.density
}

fun Fragment.px2dp(px: Int): Float {
    return activity?.px2dp(px) ?: 0f
}

fun Context.px2sp(px: Int): Float {
    // scaledDensity includes the user's font scale, so a larger font setting gives a smaller sp
    // for the same pixels.
    return px / resources.displayMetrics.scaledDensity
}

fun View.px2sp(px: Int): Float {
    return context.px2sp(px)
}

fun Fragment.px2sp(px: Int): Float {
    return activity?.px2sp(px) ?: 0f
}

fun Context.sp2px(value: Float): Int {
    val scale: Float = resources.displayMetrics.scaledDensity
    // The product is truncated, so 14 sp at scaledDensity 3.3 gives 46.2 and becomes 46.
    return (value * scale).toInt()
}

fun Context.sp2px(value: Int): Int {
    val scale: Float = resources.displayMetrics.scaledDensity
    return (value * scale).toInt()
}

fun View.sp2px(value: Float): Int {
    return context.sp2px(value)
}

fun View.sp2px(value: Int): Int {
    return context.sp2px(value)
}

fun Fragment.sp2px(value: Float): Int {
    return activity?.sp2px(value) ?: 0
}

fun Fragment.sp2px(value: Int): Int {
    return activity?.sp2px(value) ?: 0
}
