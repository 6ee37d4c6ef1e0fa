/*
 * Declares the typed view fields for the feedback screen layout and the static factories that
 * produce a binding for it. Each inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_feedback, and each bind overload ends in the library's bind for the same
 * layout. In both cases the object returned is the concrete subclass built for that layout. The
 * shorter overloads only add DataBindingUtil's default component. Every view field is final and
 * set once in the constructor.
 */
package com.zendabex.student.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;

public abstract class FeedbackBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView btnSubmit;

  @NonNull
  public final EditText descInputView;

  @NonNull
  public final TextView descLabel;

  @NonNull
  public final TextView descLimitTextView;

  @NonNull
  public final TextView imagesLabel;

  @NonNull
  public final RecyclerView imagesListView;

  @NonNull
  public final RadioButton type1;

  @NonNull
  public final RadioButton type2;

  @NonNull
  public final RadioButton type3;

  @NonNull
  public final RadioButton type4;

  @NonNull
  public final RadioGroup typeGroupView;

  @NonNull
  public final TextView typeLabel;

  /**
   * Subclasses must pass the views in exactly this parameter order. The subclass casts each view
   * from a fixed slot, so a swapped argument would put the wrong view behind a field or fail the
   * cast.
   */
  protected FeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView btnSubmit, EditText descInputView, TextView descLabel,
      TextView descLimitTextView, TextView imagesLabel, RecyclerView imagesListView,
      RadioButton type1, RadioButton type2, RadioButton type3, RadioButton type4,
      RadioGroup typeGroupView, TextView typeLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.descInputView = descInputView;
    this.descLabel = descLabel;
    this.descLimitTextView = descLimitTextView;
    this.imagesLabel = imagesLabel;
    this.imagesListView = imagesListView;
    this.type1 = type1;
    this.type2 = type2;
    this.type3 = type3;
    this.type4 = type4;
    this.typeGroupView = typeGroupView;
    this.typeLabel = typeLabel;
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the new tree is not attached to any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root. With root null it is inflated
    // standalone.
    return (FeedbackBinding)ViewDataBinding.<FeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return (FeedbackBinding)ViewDataBinding.<FeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, null, false, component);
  }

  public static FeedbackBinding bind(@NonNull View view) {
    // Expects a view already inflated from activity_feedback; it inflates nothing itself.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FeedbackBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the layout id passed here matching the view's layout.
    return (FeedbackBinding)bind(component, view, R.layout.activity_feedback);
  }
}
