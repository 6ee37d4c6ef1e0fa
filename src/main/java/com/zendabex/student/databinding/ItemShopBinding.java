/*
 * Declares the typed handle for the item_shop layout: four view references, four bindable values
 * (a selection flag, the item, a price and an image URL) and static factories that inflate the
 * layout or bind to an existing view. Setters are abstract so a subclass decides how each change
 * reaches the views. Getters return the last stored value, which may be null for every field,
 * including the boxed Boolean and Integer.
 */
package com.zendabex.student.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tallaria.student.model.PackItem;
import com.zendabex.student.R;

public abstract class ItemShopBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView priceView;

    @NonNull
    public final LinearLayout rootLayout;

    /**
     * Boxed types allow null, meaning not set, so the subclass has to decide how null maps to a
     * view state.
     */
    @Bindable
    protected Boolean selected;

    @Bindable
    protected PackItem item;

    @Bindable
    protected Integer price;

    @Bindable
    protected String imageUrl;

    /**
     * Positional view arguments, in order: image, title, price, then the linear root layout;
     * swapping the two TextViews would compile but bind the wrong views.
     */
    protected ItemShopBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imageView,
                              TextView titleView, TextView priceView, LinearLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.titleView = titleView;
        this.priceView = priceView;
        this.rootLayout = rootLayout;
    }

    public abstract void setSelected(@Nullable Boolean selected);

    public abstract void setItem(@Nullable PackItem item);

    public abstract void setPrice(@Nullable Integer price);

    public abstract void setImageUrl(@Nullable String imageUrl);

    @Nullable
    public Boolean getSelected() {
        return selected;
    }

    @Nullable
    public PackItem getItem() {
        return item;
    }

    @Nullable
    public Integer getPrice() {
        return price;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @NonNull
    public static ItemShopBinding inflateView(@NonNull LayoutInflater inflater) {
        return inflateView(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemShopBinding inflateView(@NonNull LayoutInflater inflater,
                                              @Nullable Object component) {
        // Inflates with no parent and no attachment; the caller is responsible for adding the root
        // to a container.
        return (ItemShopBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_shop, null, false, component);
    }

    @NonNull
    public static ItemShopBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflateView(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemShopBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With a parent and attachToRoot true, the inflated root is added to that parent as part
        // of inflation.
        return (ItemShopBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_shop, root, attachToRoot, component);
    }

    public static ItemShopBinding bindView(@NonNull View view) {
        return bindView(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemShopBinding bindView(@NonNull View view,
                                           @Nullable Object component) {
        // Expects a view that was inflated from item_shop.
        return (ItemShopBinding) ViewDataBinding.bind(component, view, R.layout.item_shop);
    }
}
