/*
 * Gives typed access to the single container view of activity_preview_list_photo through inflate
 * and bind factories. An overload that takes no DataBindingComponent passes DataBindingUtil's
 * default component to the one that does. Every route ends in DataBindingUtil or ViewDataBinding
 * with R.layout.activity_preview_list_photo, and the result is cast to this type.
 */
package com.jalnolin.filemanagerv2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.file.manager.apptools.R;

/**
 * Views of activity_preview_list_photo: the container the photo or GIF page and the detail page
 * are added to.
 */
public abstract class PreviewListPhotoBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout viewContainer;

  protected PreviewListPhotoBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout viewContainer) {
    // The count is passed straight to ViewDataBinding, which sizes its observable local fields
    // from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.viewContainer = viewContainer;
  }

  @NonNull
  public static PreviewListPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PreviewListPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent and false give a detached view whose root layout_ attributes are not resolved
    // against a parent.
    return (PreviewListPhotoBinding) DataBindingUtil.inflate(inflater, R.layout.activity_preview_list_photo, null, false, component);
  }

  public static PreviewListPhotoBinding bind(@NonNull View view) {
    // Delegates with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static PreviewListPhotoBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The cast assumes the view is the root of activity_preview_list_photo.
    return (PreviewListPhotoBinding)bind(component, view, R.layout.activity_preview_list_photo);
  }

  @NonNull
  public static PreviewListPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PreviewListPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // attachToRoot decides whether the inflated view is added to root or only takes its layout
    // params.
    return (PreviewListPhotoBinding) DataBindingUtil.inflate(inflater, R.layout.activity_preview_list_photo, root, attachToRoot, component);
  }
}
