/*
 * Shows a centered toast from a Fragment, View or Context, and all three are routed into the
 * Context version.
 */
package app.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import kotlin.jvm.JvmOverloads

@JvmOverloads
fun Fragment.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    // Does nothing when the fragment has no activity.
    activity?.toast(msg, duration)
}

@JvmOverloads
fun View.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    context.toast(msg, duration)
}

@JvmOverloads
fun Context.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    // Any duration other than the two Toast constants falls back to LENGTH_SHORT.
    if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
        Toast.makeText(applicationContext, msg, duration)
    } else {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT)
    }.apply {
        setGravity(Gravity.CENTER, 0, 0)
        show()
    }
}
