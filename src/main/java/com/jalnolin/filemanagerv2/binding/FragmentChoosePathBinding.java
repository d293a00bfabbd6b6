/*
 * Gives typed, final access to the views of fragment_choose_path and creates that binding through
 * DataBindingUtil. The overloads without a component pass DataBindingUtil.getDefaultComponent() on
 * to their full forms. Those full forms ask DataBindingUtil for the binding of
 * R.layout.fragment_choose_path and cast it, so the cast holds only if the mapper builds a
 * FragmentChoosePathBinding subclass for that layout id. Fields are set once in the constructor
 * and never reassigned.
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

/**
 * Views of fragment_choose_path, laid out like fragment_storage: app bar, a scrolling path bar of
 * buttons, a file list, an empty-state view and the copy/move button.
 */
public abstract class FragmentChoosePathBinding extends ViewDataBinding {
  /**
   * Fields are in alphabetical order, while slot numbers in the implementation follow layout
   * order. For example, appBar is first here and slot 1 there, but btnType, second here, comes
   * from slot 8.
   */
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

  /**
   * This is the last parameter and comes from slot 7. buttonsPath and viewEmpty are both
   * LinearLayout, so a swapped slot between them would still pass the cast.
   */
  @NonNull
  public final LinearLayout viewEmpty;

  /**
   * The implementation passes the views in this order; the order here and the casts there must
   * match.
   */
  protected FragmentChoosePathBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appBar, ConstraintLayout btnType, LinearLayout buttonsPath,
      RecyclerView rvFile, HorizontalScrollView scrollPath, SwipeRefreshLayout swipeRefreshLayout,
      TextView textType, Toolbar toolbar, LinearLayout viewEmpty) {
    // The implementation passes 0 here, since the layout observes no fields.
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
  public static FragmentChoosePathBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentChoosePathBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent with attachToRoot false leaves the view detached, so the caller must add
    // getRoot() to its container itself.
    return (FragmentChoosePathBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_choose_path, null, false, component);
  }

  public static FragmentChoosePathBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentChoosePathBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // Reuses the binding already stored on view if there is one, and otherwise builds one. view
    // must be the root of a fragment_choose_path layout.
    return (FragmentChoosePathBinding)bind(component, view, R.layout.fragment_choose_path);
  }

  @NonNull
  public static FragmentChoosePathBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentChoosePathBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    return (FragmentChoosePathBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_choose_path, root, attachToRoot, component);
  }
}
