/*
 * Declares the typed handle for the item_weekly layout: a single TextView reference, one bindable
 * string, and static factories that inflate the layout or bind to an existing view, each
 * defaulting to the global binding component. The setter is abstract, and the getter returns
 * whatever a subclass last stored, possibly null.
 */
package com.zendabex.student.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendabex.student.R;

public abstract class ItemWeeklyBinding extends ViewDataBinding {
    @NonNull
    public final TextView textView;

    @Bindable
    protected String text;

    /**
     * The subclass locates the TextView in the inflated hierarchy; the reference stays fixed for
     * the life of this binding.
     */
    protected ItemWeeklyBinding(Object _bindingComponent, View _root, int _localFieldCount,
                               TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }

    public abstract void setText(@Nullable String text);

    @Nullable
    public String getText() {
        return text;
    }

    @NonNull
    public static ItemWeeklyBinding inflateView(@NonNull LayoutInflater inflater) {
        return inflateView(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemWeeklyBinding inflateView(@NonNull LayoutInflater inflater,
                                                @Nullable Object component) {
        // Inflates with no parent and no attachment; the caller adds the returned root to a
        // container.
        return (ItemWeeklyBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_weekly, null, false, component);
    }

    @NonNull
    public static ItemWeeklyBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflateView(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemWeeklyBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Passing attachToRoot true adds the inflated root to the given parent during inflation.
        return (ItemWeeklyBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_weekly, root, attachToRoot, component);
    }

    public static ItemWeeklyBinding bindView(@NonNull View view) {
        return bindView(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemWeeklyBinding bindView(@NonNull View view,
                                             @Nullable Object component) {
        // Expects a view that was inflated from item_weekly.
        return (ItemWeeklyBinding) ViewDataBinding.bind(component, view, R.layout.item_weekly);
    }
}
