/*
 * Binding for the activity_about layout. It holds typed references to the layout's text views and
 * top container, and offers inflate and bind factories that all resolve to that one layout
 * resource. Overloads without a component pass DataBindingUtil's default component. bind attaches
 * to a view that has already been inflated from this layout.
 */
package com.zendabex.student.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendabex.student.R;

public abstract class AboutBinding extends ViewDataBinding {
  @NonNull
  public final TextView agreement;

  @NonNull
  public final TextView contactMail;

  @NonNull
  public final TextView contactPhone;

  @NonNull
  public final TextView copyRightEn;

  @NonNull
  public final TextView icp;

  @NonNull
  public final TextView privacy;

  @NonNull
  public final LinearLayout topView;

  @NonNull
  public final TextView uploadPrivacy;

  @NonNull
  public final TextView version;

  /**
   * Stores the views the binding framework located under the root; they are final and non-null for
   * the binding's lifetime.
   */
  protected AboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView agreement, TextView contactMail, TextView contactPhone, TextView copyRightEn,
      TextView icp, TextView privacy, LinearLayout topView, TextView uploadPrivacy,
      TextView version) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreement = agreement;
    this.contactMail = contactMail;
    this.contactPhone = contactPhone;
    this.copyRightEn = copyRightEn;
    this.icp = icp;
    this.privacy = privacy;
    this.topView = topView;
    this.uploadPrivacy = uploadPrivacy;
    this.version = version;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the new view is added to root; a non-null root also supplies
    // the layout params.
    return ViewDataBinding.<AboutBinding>inflateInternal(inflater, R.layout.activity_about, root, attachToRoot, component);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add the root view itself.
    return ViewDataBinding.<AboutBinding>inflateInternal(inflater, R.layout.activity_about, null, false, component);
  }

  public static AboutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AboutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view was inflated from activity_about.
    return (AboutBinding)bind(component, view, R.layout.activity_about);
  }
}
