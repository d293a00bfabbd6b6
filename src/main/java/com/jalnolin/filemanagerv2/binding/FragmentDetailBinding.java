/*
 * Gives typed, final access to the views of fragment_detail and creates that binding through
 * DataBindingUtil. Each overload without a component supplies
 * DataBindingUtil.getDefaultComponent() and delegates to the form that takes one. That form looks
 * up the binding for R.layout.fragment_detail and casts it to this type.
 */
package com.jalnolin.filemanagerv2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.file.manager.apptools.R;

/**
 * Views of fragment_detail: a toolbar inside an app bar, the document type filter, a refreshable
 * file list, an empty-state view and the banner container.
 */
public abstract class FragmentDetailBinding extends ViewDataBinding {
  /**
   * Fields run alphabetically while slots follow layout order, so layoutAdBanner, the first field,
   * is filled from slot 7, the last view in the layout.
   */
  @NonNull
  public final FrameLayout layoutAdBanner;

  /**
   * rvDocument and rvFile are both RecyclerView, and viewDocument and viewEmpty are both
   * LinearLayout. The casts in the implementation therefore cannot catch two of them being
   * swapped.
   */
  @NonNull
  public final RecyclerView rvDocument;

  @NonNull
  public final RecyclerView rvFile;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout viewDocument;

  @NonNull
  public final LinearLayout viewEmpty;

  /**
   * The implementation passes the views in this order; the order here and the casts there must
   * match.
   */
  protected FragmentDetailBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout layoutAdBanner, RecyclerView rvDocument,
      RecyclerView rvFile, SwipeRefreshLayout swipeRefreshLayout, Toolbar toolbar,
      LinearLayout viewDocument, LinearLayout viewEmpty) {
    // The implementation passes 0 for _localFieldCount, as nothing in the layout is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutAdBanner = layoutAdBanner;
    this.rvDocument = rvDocument;
    this.rvFile = rvFile;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.viewDocument = viewDocument;
    this.viewEmpty = viewEmpty;
  }

  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return (FragmentDetailBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_detail, null, false, component);
  }

  public static FragmentDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // Returns the binding already held by view, or builds one from it. The view has to be a
    // fragment_detail root.
    return (FragmentDetailBinding)bind(component, view, R.layout.fragment_detail);
  }

  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // With attachToRoot true, the inflated tree is added to root, but the returned binding wraps
    // the fragment_detail root rather than root.
    return (FragmentDetailBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_detail, root, attachToRoot, component);
  }
}
