/*
 * Gives typed access to the eight views of the fragment_preview_photo layout, among them a
 * GravitySnapRecyclerView and image views named for favorite, delete, detail and share. Static
 * factories either inflate that layout or bind a view already inflated from it. Overloads without
 * a DataBindingComponent pass DataBindingUtil.getDefaultComponent() to the overload that has one,
 * which makes the DataBindingUtil call and casts the result to this type. A concrete subclass
 * fills the final fields once through the protected constructor.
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
import com.jalnolin.filemanagerv2.ui.snaphelper.GravitySnapRecyclerView;

public abstract class PhotoPreviewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final ImageView ivAddToFavorite;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivDetail;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final GravitySnapRecyclerView rvImages;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout viewContainer;

  /**
   * The parameter order is fixed, because the subclass passes its looked-up views by position;
   * reordering here requires the same change in the subclass call.
   */
  protected PhotoPreviewBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout layoutRoot, ImageView ivAddToFavorite, ImageView ivDelete,
      ImageView ivDetail, ImageView ivShare, GravitySnapRecyclerView rvImages, Toolbar toolbar,
      ConstraintLayout viewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRoot = layoutRoot;
    this.ivAddToFavorite = ivAddToFavorite;
    this.ivDelete = ivDelete;
    this.ivDetail = ivDetail;
    this.ivShare = ivShare;
    this.rvImages = rvImages;
    this.toolbar = toolbar;
    this.viewContainer = viewContainer;
  }

  @NonNull
  public static PhotoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PhotoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent with attachToRoot false returns the root view detached, with no layout params
    // from a parent.
    return (PhotoPreviewBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_preview_photo, null, false, component);
  }

  public static PhotoPreviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static PhotoPreviewBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // Only a view whose tree came from fragment_preview_photo is valid here, because the cast
    // assumes that layout's binding type.
    return (PhotoPreviewBinding)bind(component, view, R.layout.fragment_preview_photo);
  }

  @NonNull
  public static PhotoPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Keeps the given parent and attach choice and fills in the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PhotoPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // With a non-null root and attachToRoot false, root is used only to build the layout params of
    // the returned view.
    return (PhotoPreviewBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_preview_photo, root, attachToRoot, component);
  }
}
