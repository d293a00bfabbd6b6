/*
 * Gives typed, final access to the views of fragment_home and creates that binding through
 * DataBindingUtil. The short inflate and bind overloads add DataBindingUtil.getDefaultComponent()
 * and call the long ones. The long ones ask DataBindingUtil for the binding of
 * R.layout.fragment_home and cast the result to this type. All thirteen fields are set once in the
 * constructor, in alphabetical order, and never reassigned.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;

/**
 * Views of fragment_home: the drawer (the root) with its menu entries, the toolbar, the storage
 * row, the shortcut grid and the recent-files section.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  /**
   * Unlike the other fields, this is the layout root itself, which the implementation passes from
   * slot 0 instead of finding it by id.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout flLayoutAd;

  @NonNull
  public final ImageView ivDeleteRecent;

  @NonNull
  public final RecyclerView rvFileType;

  @NonNull
  public final RecyclerView rvRecentFile;

  @NonNull
  public final RecyclerView rvStorage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView viewFavorite;

  @NonNull
  public final TextView viewFeedback;

  /**
   * This is the only LinearLayout among the view* fields; viewFavorite, viewFeedback,
   * viewRecycleBin, viewShare and viewVersion are TextView.
   */
  @NonNull
  public final LinearLayout viewRecent;

  @NonNull
  public final TextView viewRecycleBin;

  @NonNull
  public final TextView viewShare;

  @NonNull
  public final TextView viewVersion;

  /**
   * The implementation passes the views in this order; the order here and the casts there must
   * match.
   */
  protected FragmentHomeBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, DrawerLayout drawer, FrameLayout flLayoutAd, ImageView ivDeleteRecent,
      RecyclerView rvFileType, RecyclerView rvRecentFile, RecyclerView rvStorage, Toolbar toolbar,
      TextView viewFavorite, TextView viewFeedback, LinearLayout viewRecent,
      TextView viewRecycleBin, TextView viewShare, TextView viewVersion) {
    // Receives 0 from the implementation, as the layout has no observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.drawer = drawer;
    this.flLayoutAd = flLayoutAd;
    this.ivDeleteRecent = ivDeleteRecent;
    this.rvFileType = rvFileType;
    this.rvRecentFile = rvRecentFile;
    this.rvStorage = rvStorage;
    this.toolbar = toolbar;
    this.viewFavorite = viewFavorite;
    this.viewFeedback = viewFeedback;
    this.viewRecent = viewRecent;
    this.viewRecycleBin = viewRecycleBin;
    this.viewShare = viewShare;
    this.viewVersion = viewVersion;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and does not attach, so the caller adds getRoot() to its container.
    return (FragmentHomeBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_home, null, false, component);
  }

  public static FragmentHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentHomeBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // Returns the binding already on view or creates one. view must be a fragment_home root, which
    // for this layout is the DrawerLayout.
    return (FragmentHomeBinding)bind(component, view, R.layout.fragment_home);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // When attachToRoot is true, the inflated drawer is added to root, and the returned binding
    // still wraps the drawer.
    return (FragmentHomeBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_home, root, attachToRoot, component);
  }
}
