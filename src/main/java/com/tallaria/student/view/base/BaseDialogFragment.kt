/*
 * A base dialog fragment that inflates the subclass's layout and hands the view to init. It then
 * styles the dialog window from overridable hooks for dim, size, background, gravity and
 * animation. The defaults give a full-screen, transparent, centered dialog dimmed to 0.4.
 */
package com.tallaria.student.view.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zendabex.student.R

abstract class BaseDialogFragment : DialogFragment() {
    fun isShowing(): Boolean = dialog?.isShowing ?: false

    abstract fun init(view: View, savedInstanceState: Bundle?)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the dialog or its window is null, the window styling is skipped.
        val window = dialog?.window ?: return
        val attributes = window.attributes
        attributes.dimAmount = dimAmount()
        attributes.width = windowWith()
        attributes.height = windowHeight()
        // The attributes are assigned back so the window applies the changed dim and size.
        window.attributes = attributes
        window.setBackgroundDrawable(windowBackgroundDrawable())
        window.setGravity(windowGravity())
        window.setWindowAnimations(windowAnimations())
    }

    open fun dimAmount(): Float = 0.4f

    open fun windowWith(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    open fun windowHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * A transparent background leaves the inflated layout to draw its own backdrop.
     */
    open fun windowBackgroundDrawable(): Drawable = ColorDrawable(Color.TRANSPARENT)

    open fun windowGravity(): Int = Gravity.CENTER

    @StyleRes
    open fun windowAnimations(): Int = R.style.dialog_zoom

    @LayoutRes
    abstract fun layoutResId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view, savedInstanceState)
    }

    fun show(manager: FragmentManager) {
        // The class's simple name serves as the fragment tag, so all instances of one subclass
        // share a tag.
        super.show(manager, javaClass.simpleName)
    }

}
