/*
 * Holds the views of the fragment_storage layout. These are an AppBarLayout and a Toolbar, a
 * HorizontalScrollView and a LinearLayout of path buttons, a SwipeRefreshLayout, a RecyclerView
 * for files, an empty-state LinearLayout, and a ConstraintLayout named btnType with its text view.
 * Static factories either inflate that layout or bind a view already inflated from it. Each
 * overload without a component forwards with DataBindingUtil.getDefaultComponent(), and each
 * overload that takes a component calls DataBindingUtil and casts the result to this type. The
 * protected constructor sets the nine final fields once, in the order a subclass passes them.
 */
package com.jalnolin.filemanagerv2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.file.manager.apptools.R;
import com.google.android.material.appbar.AppBarLayout;

public abstract class StorageBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ConstraintLayout btnType;

  @NonNull
  public final LinearLayout buttonsPath;

  @NonNull
  public final RecyclerView rvFile;

  @NonNull
  public final HorizontalScrollView scrollPath;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textType;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout viewEmpty;

  /**
   * Nine views arrive by position and are stored unchanged, so a subclass must pass them in
   * exactly this parameter order.
   */
  protected StorageBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, ConstraintLayout btnType, LinearLayout buttonsPath,
      RecyclerView rvFile, HorizontalScrollView scrollPath,
      SwipeRefreshLayout swipeRefreshLayout, TextView textType, Toolbar toolbar,
      LinearLayout viewEmpty) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.btnType = btnType;
    this.buttonsPath = buttonsPath;
    this.rvFile = rvFile;
    this.scrollPath = scrollPath;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textType = textType;
    this.toolbar = toolbar;
    this.viewEmpty = viewEmpty;
  }

  @NonNull
  public static StorageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static StorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent with attachToRoot false gives a detached root view that the caller must add
    // itself.
    return (StorageBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_storage, null, false, component);
  }

  public static StorageBinding bind(@NonNull View view) {
    // Binds with the default component; the view must come from fragment_storage.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static StorageBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The cast to StorageBinding holds only for views inflated from fragment_storage.
    return (StorageBinding)bind(component, view, R.layout.fragment_storage);
  }

  @NonNull
  public static StorageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the caller's parent and attach choice through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static StorageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // With a non-null root and attachToRoot false, root supplies only layout params; with true,
    // the inflated layout is added to root.
    return (StorageBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_storage, root, attachToRoot, component);
  }
}
