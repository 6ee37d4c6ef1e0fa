/*
 * Declares the typed handle for the item_pack layout: four view references fixed at construction,
 * two bindable values, and static factories that either inflate the layout or attach to an already
 * inflated view. Concrete subclasses supply the setters and decide whether a value change reaches
 * the views. The getters here only return whatever the last setter stored, which may be null.
 */
package com.zendabex.student.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tallaria.student.model.PackItem;
import com.zendabex.student.R;

public abstract class ItemPackBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final View backgroundView;

    @NonNull
    public final TextView nameView;

    @NonNull
    public final ImageView stateView;

    /**
     * Both bindable fields are written only through the abstract setters, so the subclass controls
     * whether a change also schedules a view update.
     */
    @Bindable
    protected String imageUrl;

    @Bindable
    protected PackItem item;

    /**
     * The subclass passes views it has already located in the inflated hierarchy, positionally in
     * the order image, background, name, state; all four are plain parameters, so a swapped pair
     * of same-typed views would still compile.
     */
    protected ItemPackBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imageView,
                              View backgroundView, TextView nameView, ImageView stateView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.backgroundView = backgroundView;
        this.nameView = nameView;
        this.stateView = stateView;
    }

    public abstract void setImageUrl(@Nullable String imageUrl);

    public abstract void setItem(@Nullable PackItem item);

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    public PackItem getItem() {
        return item;
    }

    @NonNull
    public static ItemPackBinding inflateView(@NonNull LayoutInflater inflater) {
        return inflateView(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemPackBinding inflateView(@NonNull LayoutInflater inflater,
                                              @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller adds the returned root to a
        // container itself.
        return (ItemPackBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_pack, null, false, component);
    }

    @NonNull
    public static ItemPackBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflateView(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemPackBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemPackBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_pack, root, attachToRoot, component);
    }

    /**
     * Wraps a view that was already inflated from item_pack, using the default binding component.
     */
    public static ItemPackBinding bindView(@NonNull View view) {
        return bindView(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemPackBinding bindView(@NonNull View view,
                                           @Nullable Object component) {
        return (ItemPackBinding) ViewDataBinding.bind(component, view, R.layout.item_pack);
    }
}
