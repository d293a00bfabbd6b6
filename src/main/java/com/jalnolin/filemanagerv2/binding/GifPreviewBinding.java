/*
 * Holds typed references to the views of the fragment_preview_gif layout. It offers static ways to
 * get them, either by inflating that layout or by binding a view already inflated from it. Every
 * overload without a DataBindingComponent forwards to the one that takes it, passing
 * DataBindingUtil.getDefaultComponent(). That overload asks DataBindingUtil for the binding and
 * casts it to this type. The view fields are final and are set once by the protected constructor,
 * which a concrete subclass calls after looking the views up.
 */
package com.jalnolin.filemanagerv2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.file.manager.apptools.R;

import pl.droidsonroids.gif.GifImageView;

public abstract class GifPreviewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivDetail;

  @NonNull
  public final GifImageView ivGif;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout viewContainer;

  /**
   * Stores each view as handed over, so the caller's argument order alone decides which found view
   * fills which field.
   */
  protected GifPreviewBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout layoutRoot, ImageView ivDelete, ImageView ivDetail, GifImageView ivGif,
      ImageView ivShare, Toolbar toolbar, ConstraintLayout viewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRoot = layoutRoot;
    this.ivDelete = ivDelete;
    this.ivDetail = ivDetail;
    this.ivGif = ivGif;
    this.ivShare = ivShare;
    this.toolbar = toolbar;
    this.viewContainer = viewContainer;
  }

  @NonNull
  public static GifPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GifPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent with attachToRoot false returns a root view that is attached nowhere, so the
    // caller must add getRoot() itself.
    return (GifPreviewBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_preview_gif, null, false, component);
  }

  public static GifPreviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static GifPreviewBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The view must have been inflated from fragment_preview_gif, because the result is cast to
    // this type.
    return (GifPreviewBinding)bind(component, view, R.layout.fragment_preview_gif);
  }

  @NonNull
  public static GifPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GifPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // With a non-null root and attachToRoot false, root only supplies layout params for the
    // returned view; with true, the layout is added to root during inflation.
    return (GifPreviewBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_preview_gif, root, attachToRoot, component);
  }
}
