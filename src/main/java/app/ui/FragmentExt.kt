/*
 * Adds fragments to a container and switches which one is visible, and packs key/value pairs into
 * fragment arguments. Each transaction pairs show with a RESUMED lifecycle cap and hide with a
 * STARTED cap, so hidden fragments stay started but never resume. The Activity variants use
 * supportFragmentManager and the Fragment variants use childFragmentManager, and loading must come
 * before show/hide can find the fragments.
 */
package app.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import java.io.Serializable

fun <T : Fragment> T.newInstance(vararg params: Pair<String, Any?>): T {
    val bundle = Bundle()
    // The checks are not exclusive, so a value that matches several types is written more than
    // once under the same key, and the last write wins. For example, a String is put as a
    // CharSequence and then replaced through putSerializable. Null values match no branch and are
    // skipped.
    for ((first, second) in params) {
        if (second is Int) {
            bundle.putInt(first, second)
        }
        if (second is Double) {
            bundle.putDouble(first, second)
        }
        if (second is Float) {
            bundle.putFloat(first, second)
        }
        if (second is CharSequence) {
            bundle.putCharSequence(first, second)
        }
        if (second is Boolean) {
            bundle.putBoolean(first, second)
        }
        if (second is Serializable) {
            bundle.putSerializable(first, second)
        }
        if (second is Parcelable) {
            bundle.putParcelable(first, second)
        }
        if (second is ArrayList<*>) {
            bundle.putParcelableArrayList(first, second as ArrayList<Parcelable>?)
        }
    }
    // Any existing arguments are replaced, and the receiver is returned so the call can be chained
    // after a constructor.
    arguments = bundle
    return this
}

fun AppCompatActivity.loadFragmentsTransaction(@IdRes containerViewId: Int,
                                               showPosition: Int,
                                               vararg fragments: Fragment) {
    if (fragments.isEmpty()) throw IllegalStateException("fragments must not empty")
    supportFragmentManager.beginTransaction().also {
        // Each fragment is tagged with its class name, so two fragments of the same class share a
        // tag.
        fragments.forEachIndexed { index, fragment ->
            it.add(containerViewId, fragment, fragment.javaClass.name)
            // A showPosition outside 0 until size matches no index, so every fragment is hidden
            // and capped at STARTED.
            if (showPosition == index) {
                it.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            } else {
                it.hide(fragment)
                it.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
    }.commit()
}

infix fun AppCompatActivity.showHideFragmentTransaction(showFragment: Fragment) {
    supportFragmentManager.beginTransaction().also { transaction ->
        transaction.show(showFragment)
        transaction.setMaxLifecycle(showFragment, Lifecycle.State.RESUMED)
        supportFragmentManager.run {
            // Every other fragment the manager holds is hidden, not only those added by
            // loadFragmentsTransaction or those in the same container.
            fragments.forEach { fragment ->
                if (fragment != showFragment) {
                    transaction.hide(fragment)
                    transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                }
            }
        }
    }.commit()
}

/**
 * Works like the Activity version but nests the fragments in this fragment's childFragmentManager.
 */
fun Fragment.loadFragmentsTransaction(@IdRes containerViewId: Int,
                                      showPosition: Int,
                                      vararg fragments: Fragment) {
    if (fragments.isEmpty()) throw IllegalStateException("fragments must not empty")
    childFragmentManager.beginTransaction().also {
        fragments.forEachIndexed { index, fragment ->
            it.add(containerViewId, fragment, fragment.javaClass.name)
            if (showPosition == index) {
                it.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            } else {
                it.hide(fragment)
                it.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
    }.commit()
}

infix fun Fragment.showHideFragmentTransaction(showFragment: Fragment) {
    childFragmentManager.beginTransaction().also { transaction ->
        transaction.show(showFragment)
        transaction.setMaxLifecycle(showFragment, Lifecycle.State.RESUMED)
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment != showFragment) {
                transaction.hide(fragment)
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
    }.commit()
}
