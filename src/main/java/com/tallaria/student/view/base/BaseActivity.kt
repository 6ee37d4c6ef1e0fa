/*
 * A base activity that sets its layout either from a plain resource id or through a lazily created
 * data binding. On either path it tints the status bar unless a subclass turns that off. Every
 * resource lookup goes through a font-scale adjustment on large screens.
 */
package com.tallaria.student.view.base

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.gyf.immersionbar.ImmersionBar
import com.zendabex.student.R

abstract class BaseActivity: AppCompatActivity()  {
    // Shrinks the font scale on large screens
    private fun adjustFontSize(resources: Resources): Resources {
        if (isPad(resources)) {
            val configuration = resources.configuration
            // Changes the configuration object in place, and updateConfiguration then applies it
            // to these resources.
            configuration.fontScale = 0.7f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    private fun isPad(resources: Resources): Boolean {
        val configuration: Configuration = resources.configuration
        // Masks out the size bits so that both LARGE and XLARGE layouts count as a pad.
        return (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    open fun isTintStatusBar(): Boolean = true

    open fun tintStatusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.colorPrimary)
            .init()
    }
    override fun getResources(): Resources {
        return adjustFontSize(super.getResources())
    }

    @LayoutRes
    open fun getContentView(): Int = 0

    open fun onInitData() {}

    /**
     * The content view is set on first access of the delegate, not when it is declared, and the
     * status bar is tinted only then.
     */
    protected inline fun <reified T : ViewDataBinding> binding(@LayoutRes resId: Int): Lazy<T> = lazy {
        DataBindingUtil.setContentView<T>(this, resId).apply {
            if (this@BaseActivity.isTintStatusBar()) {
                tintStatusBar()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The zero default skips setContentView, for subclasses that use binding instead.
        getContentView().takeIf {
            it > 0
        }?.apply {
            setContentView(this)
            if (isTintStatusBar()) {
                tintStatusBar()
            }
        }
    }


}
