/*
 * Exposes the views of the fragment_request_sd_card layout: two ConstraintLayout containers, a
 * ViewPager with a CircleIndicator, and text views for a step count, a step message and a next
 * step. Static factories inflate that layout or bind an already inflated copy. The overloads
 * without a component supply DataBindingUtil.getDefaultComponent() and delegate. The overloads
 * that take a component call DataBindingUtil and cast the result to this type. A concrete subclass
 * fills the final fields once through the protected constructor.
 */
package com.jalnolin.filemanagerv2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.file.manager.apptools.R;

import me.relex.circleindicator.CircleIndicator;

public abstract class RequestSdCardBinding extends ViewDataBinding {
  @NonNull
  public final CircleIndicator indicator;

  @NonNull
  public final TextView tvCountStep;

  @NonNull
  public final TextView tvMsgStep;

  @NonNull
  public final TextView tvNextStep;

  @NonNull
  public final ConstraintLayout viewMain;

  @NonNull
  public final ConstraintLayout viewSecond;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Each parameter is stored as given, so the caller's positional order decides which found view
   * becomes which field.
   */
  protected RequestSdCardBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      CircleIndicator indicator, TextView tvCountStep, TextView tvMsgStep, TextView tvNextStep,
      ConstraintLayout viewMain, ConstraintLayout viewSecond, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.indicator = indicator;
    this.tvCountStep = tvCountStep;
    this.tvMsgStep = tvMsgStep;
    this.tvNextStep = tvNextStep;
    this.viewMain = viewMain;
    this.viewSecond = viewSecond;
    this.viewPager = viewPager;
  }

  @NonNull
  public static RequestSdCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RequestSdCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // The result is not attached to any parent, so the caller places getRoot() itself.
    return (RequestSdCardBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_request_sd_card, null, false, component);
  }

  public static RequestSdCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static RequestSdCardBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The view must come from fragment_request_sd_card, because the result is cast to this binding
    // type.
    return (RequestSdCardBinding)bind(component, view, R.layout.fragment_request_sd_card);
  }

  @NonNull
  public static RequestSdCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Keeps the caller's parent and attach flag and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RequestSdCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // With attachToRoot true and a non-null root, the layout is added to root during inflation;
    // with false, root only supplies layout params.
    return (RequestSdCardBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_request_sd_card, root, attachToRoot, component);
  }
}
