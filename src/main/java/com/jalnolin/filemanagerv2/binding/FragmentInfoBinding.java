/*
 * Gives typed access to the views of the fragment_info layout and creates that binding either by
 * inflating the layout or by binding a view that is already inflated. Each overload that takes no
 * DataBindingComponent passes DataBindingUtil's default component to the overload that does. Every
 * path ends in DataBindingUtil or ViewDataBinding with R.layout.fragment_info, and the result is
 * cast to this type. The fields are final and set once by the constructor, so a caller reads them
 * only after inflate or bind has returned.
 */
package com.jalnolin.filemanagerv2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.file.manager.apptools.R;

/**
 * Views of fragment_info, bound by PreviewFileBindingImpl. Three fields are not named after their
 * ids: ivIcon is iv_preview, flAdBanner is layout_ad_banner and tvDate is tv_date_modified.
 */
public abstract class FragmentInfoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final FrameLayout flAdBanner;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPath;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final ConstraintLayout view;

  @NonNull
  public final LinearLayout viewPath;

  /**
   * The order is the one PreviewFileBindingImpl passes: the four TextViews come as date, name,
   * path, size, so swapping two of them here would still compile but bind the wrong views.
   */
  protected FragmentInfoBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, FrameLayout flAdBanner, Toolbar toolbar, TextView tvDate, TextView tvName,
      TextView tvPath, TextView tvSize, ConstraintLayout view, LinearLayout viewPath) {
    // _localFieldCount goes to ViewDataBinding, which uses it to size its tracking of observable
    // local fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.flAdBanner = flAdBanner;
    this.toolbar = toolbar;
    this.tvDate = tvDate;
    this.tvName = tvName;
    this.tvPath = tvPath;
    this.tvSize = tvSize;
    this.view = view;
    this.viewPath = viewPath;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, component) with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // The null parent and false mean the view comes back detached, and the layout_ attributes of
    // its root are not resolved against any parent.
    return (FragmentInfoBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_info, null, false, component);
  }

  public static FragmentInfoBinding bind(@NonNull View view) {
    // Same as bind(view, component) with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // Uses ViewDataBinding's static bind with the fragment_info layout id; the cast assumes the
    // view is the root of that layout.
    return (FragmentInfoBinding)bind(component, view, R.layout.fragment_info);
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Same as the four-argument inflate with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // With a non-null root, the root supplies the layout params, and attachToRoot decides whether
    // the new view is added to it.
    return (FragmentInfoBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_info, root, attachToRoot, component);
  }
}
