/*
 * Declares the shop screen binding: seven view fields, two bindable values (a list model and a
 * title string), and static factories that inflate or bind R.layout.activity_shop. Each subclass
 * setter stores its value, raises its own dirty bit and requests a rebind. The getters return the
 * last stored value, or null before any set. Callers either inflate a new tree or bind one already
 * inflated from that layout, and the shorter overloads add DataBindingUtil's default component.
 */
package com.zendabex.student.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;

import app.model.list.ListModel;

public abstract class ShopBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnHelp;

  @NonNull
  public final TextView btnMyPack;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout toolbarBack;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ImageView topImage;

  @Bindable
  protected ListModel mList;

  /**
   * Bound to a title view kept private in the subclass, not to toolbarTitle.
   */
  @Bindable
  protected String mTitle;

  /**
   * The parameter order is fixed, because the subclass supplies each view from a set slot of its
   * binding array.
   */
  protected ShopBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnHelp, TextView btnMyPack, RecyclerView listView, Toolbar toolbar,
      RelativeLayout toolbarBack, TextView toolbarTitle, ImageView topImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnHelp = btnHelp;
    this.btnMyPack = btnMyPack;
    this.listView = listView;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.toolbarTitle = toolbarTitle;
    this.topImage = topImage;
  }

  public abstract void setList(@Nullable ListModel List);

  @Nullable
  public ListModel getList() {
    return mList;
  }

  public abstract void setTitle(@Nullable String Title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @NonNull
  public static ShopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ShopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ShopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With root non-null and attachToRoot false, root only supplies layout parameters.
    return (ShopBinding)ViewDataBinding.<ShopBinding>inflateInternal(inflater, R.layout.activity_shop, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ShopBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return (ShopBinding)ViewDataBinding.<ShopBinding>inflateInternal(inflater, R.layout.activity_shop, null, false, component);
  }

  public static ShopBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ShopBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having come from activity_shop.
    return (ShopBinding)bind(component, view, R.layout.activity_shop);
  }
}
