/*
 * Declares the pack screen binding: one RecyclerView field and a bindable list model, plus static
 * factories that inflate or bind R.layout.activity_pack. The subclass implements setList, which
 * stores the model in mList and schedules a rebind that pushes it into listView. getList returns
 * whatever was last set. The shorter factory overloads only add DataBindingUtil's default
 * component.
 */
package com.zendabex.student.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;

import app.model.list.ListModel;

public abstract class PackBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView listView;

  @Bindable
  protected ListModel mList;

  protected PackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    // Comes from slot 1 of the subclass's binding array.
    this.listView = listView;
  }

  public abstract void setList(@Nullable ListModel List);

  @Nullable
  public ListModel getList() {
    return mList;
  }

  @NonNull
  public static PackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_pack and returns the concrete binding the component creates for
    // it.
    return (PackBinding)ViewDataBinding.<PackBinding>inflateInternal(inflater, R.layout.activity_pack, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PackBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return (PackBinding)ViewDataBinding.<PackBinding>inflateInternal(inflater, R.layout.activity_pack, null, false, component);
  }

  public static PackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PackBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view that was inflated from activity_pack.
    return (PackBinding)bind(component, view, R.layout.activity_pack);
  }
}
