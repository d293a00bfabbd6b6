/*
 * Drives the home screen: a horizontal storage carousel, a three-column shortcut grid, a list of
 * recent files and a navigation drawer, with native and interstitial ads mixed in. initViews wires
 * these in a fixed order after onCreateView has inflated the binding. It takes the shared
 * FileBrowserViewModel from HomeActivity and registers this fragment with it through setNavigator.
 * The storage and recent adapters are built on this fragment's own lists, which onStoragesLoaded
 * and reloadRecentFiles refill in place before notifying. Shortcut, storage and drawer taps open
 * fragments in view_container followed by an interstitial, while recent-file taps open a preview
 * or an external viewer.
 */
package com.jalnolin.filemanagerv2.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.AdCache;
import com.bsoft.core.InterstitialAds;
import com.bsoft.core.NativeAdLoader;
import com.bsoft.core.ShareHelper;
import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.FileBrowserViewModel;
import com.jalnolin.filemanagerv2.activities.HomeActivity;
import com.jalnolin.filemanagerv2.adapter.FileAdapter;
import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.adapter.StorageAdapter;
import com.jalnolin.filemanagerv2.binding.FragmentHomeBinding;
import com.jalnolin.filemanagerv2.callbacks.ActionCallback;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.models.ShortcutItem;
import com.jalnolin.filemanagerv2.models.StorageInfo;
import com.jalnolin.filemanagerv2.ui.snaphelper.GravitySnapHelper;
import com.jalnolin.filemanagerv2.util.FileTypeResolver;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.jalnolin.filemanagerv2.storage.RecentStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentFactory extends BaseMediaFragment implements View.OnClickListener, FileAdapter.ItemListener, ShortcutAdapter.ShortcutListener, StorageAdapter.StorageListener, ActionCallback {
    private static final String TAG = "FragmentFactory";
    public ActionBarDrawerToggle drawerToggle;
    private FileBrowserViewModel viewModel;
    private FragmentHomeBinding binding;
    private ShortcutAdapter shortcutAdapter;
    private StorageAdapter storageAdapter;
    /**
     * Passed by reference to storageAdapter; onStoragesLoaded clears and refills this same list
     * rather than replacing it, so the adapter always reads the current entries.
     */
    private List<StorageInfo> storageItems = new ArrayList<>();
    private FileAdapter recentAdapter;
    private ArrayList<FileItem> recentItems = new ArrayList<>();
    private boolean adLoaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false);
        return binding.getRoot();
    }

    public static FragmentFactory newInstance() {
        Bundle args = new Bundle();
        FragmentFactory fragment = new FragmentFactory();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initViews() {
        // Initialized before any handler that calls InterstitialAds.show is attached below.
        InterstitialAds.init(requireContext(), getString(R.string.admob_full_id));

        Preferences.getInstance().putString("key_cache_dir", requireContext().getCacheDir().getAbsolutePath());
        // The cast requires the host activity to be HomeActivity; any other host throws
        // ClassCastException here.
        viewModel = ((HomeActivity) requireActivity()).viewModel;
        viewModel.setNavigator(this);
        viewModel.refreshList();
        viewModel.loadStorages();

        // onStoragesLoaded calls storageAdapter.notifyDataSetChanged(), so storageAdapter must be assigned
        // before the observer receives a value.
        observeStorages();
        setupDrawer();
        setupClickListeners();
        setupStorageList();
        setupShortcutGrid();
        setupRecentList();
        setupToolbar();

        // The recent section and the native ad appear only when the store has entries at setup
        // time. reloadRecentFiles checks this again later.
        if (RecentStore.getAll().size() > 0) {
            loadAd();
            binding.viewRecent.setVisibility(View.VISIBLE);
        } else {
            binding.viewRecent.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        binding.toolbar.getMenu().clear();
        binding.toolbar.inflateMenu(R.menu.menu_home);
        binding.toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(item));
    }

    /**
     * Only the ad menu item has an action, which is to show an interstitial. Returning false
     * reports every menu click as not consumed.
     */
    private static boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.item_ad) {
            InterstitialAds.show();
        }
        return false;
    }

    private void loadAd() {
        // The flag is set before loading and never reset here. Each instance therefore requests at
        // most one native ad, even if that load fails, and repeated calls from reloadRecentFiles do nothing.
        if (adLoaded) return;
        adLoaded = true;
        // The container keeps its laid-out visibility until one of the listener callbacks below
        // sets it.
        FrameLayout adContainer = ((FrameLayout) findViewFromRoot(R.id.fl_layout_ad));
        NativeAdLoader nativeAd = new NativeAdLoader.Builder(requireContext())
                .setContainer(adContainer)
                .setLayout(R.layout.item_file_grid_ad)
                .setAdUnitId(getString(R.string.admob_native_id))
                .build();
        nativeAd.setListener(new NativeAdLoader.Listener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                binding.viewRecent.setVisibility(View.VISIBLE);
                // Once an ad is in, the recent section is shown even when the store is empty, and
                // only the delete icon follows the store's size.
                binding.ivDeleteRecent.setVisibility(RecentStore.getAll().size() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAdFailed(int error) {
                adContainer.setVisibility(View.GONE);
                // On failure, the recent section stays as it is while the store still holds
                // entries.
                if (RecentStore.getAll().size() == 0) {
                    binding.viewRecent.setVisibility(View.GONE);
                }
            }
        });
        nativeAd.load();
    }

    private void setupDrawer() {
        // onDrawerOpened sets viewModel.drawerOpen and onDrawerClosed clears it, each after its superclass call.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), binding.drawer, binding.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                viewModel.drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                viewModel.drawerOpen = false;
            }
        };
        // With the built-in indicator disabled, toolbar navigation clicks go to the listener set
        // below, and toggleDrawer opens or closes the start drawer from its current state.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();
        drawerToggle.setToolbarNavigationClickListener(this::toggleDrawer);
        binding.drawer.addDrawerListener(drawerToggle);
    }

    private void toggleDrawer(View view) {
        if (binding.drawer.isDrawerOpen(Gravity.START)) {
            binding.drawer.closeDrawer(Gravity.START);
        } else {
            binding.drawer.openDrawer(Gravity.START);
        }
    }

    private void setupClickListeners() {
        binding.viewFavorite.setOnClickListener(this);
        binding.viewRecycleBin.setOnClickListener(this);
        binding.viewFeedback.setOnClickListener(this);
        binding.viewShare.setOnClickListener(this);
        binding.viewVersion.setOnClickListener(this);
        binding.ivDeleteRecent.setOnClickListener(this);
    }

    private void observeStorages() {
        viewModel.storageItems.observe(this, this::onStoragesLoaded);
    }

    /**
     * With cached ads present and fewer than two storages, a placeholder may be added. For
     * example, one internal storage becomes [storage, ad card], while an empty list gets nothing
     * because addPlaceholder acts only on size 1. Two or more storages are shown as they are.
     */
    private void onStoragesLoaded(List<StorageInfo> storageItems) {
        this.storageItems.clear();
        this.storageItems.addAll(storageItems);
        if (AdCache.getInstance().getAds().size() != 0 && storageItems.size() < 2) {
            addPlaceholder(this.storageItems);
        }
        storageAdapter.notifyDataSetChanged();
    }

    /**
     * Appends an ad-flagged StorageInfo only when the list has exactly one entry; any other size
     * leaves the list unchanged.
     */
    public void addPlaceholder(List<StorageInfo> list) {
        if (list.size() == 1) {
            StorageInfo storageGridItem = new StorageInfo();
            storageGridItem.isAd = true;
            list.add(storageGridItem);
        }
    }

    private void setupRecentList() {
        // recentAdapter is built on recentItems, and reloadRecentFiles refills this same instance before
        // calling refresh.
        recentItems.clear();
        recentItems.addAll(RecentStore.getAll());
        // Ad slots are inserted into the same list the adapter displays, so adapter positions in
        // the recent list count those slots.
        addAds(recentItems);

        recentAdapter = new FileAdapter(requireContext(), recentItems, true)
                .setReadOnly(true)
                .setItemListener(this);
        binding.rvRecentFile.setHasFixedSize(true);
        binding.rvRecentFile.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvRecentFile.setAdapter(recentAdapter);
    }

    private void setupShortcutGrid() {
        shortcutAdapter = new ShortcutAdapter(requireContext(), this);
        binding.rvFileType.setHasFixedSize(true);
        binding.rvFileType.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        binding.rvFileType.setAdapter(shortcutAdapter);
    }

    private void setupStorageList() {
        storageAdapter = new StorageAdapter(storageItems, requireContext(), this, false);
        binding.rvStorage.setHasFixedSize(true);
        binding.rvStorage.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        binding.rvStorage.setAdapter(storageAdapter);
        // Snaps the horizontal storage cards so that one lines up with the start edge after a
        // fling.
        new GravitySnapHelper(Gravity.START).attach(binding.rvStorage);
    }


    @Override
    public void onShortcutSelected(int position, ShortcutItem shortcutItem) {
        viewModel.setShortcut(shortcutItem);
        Bundle args = new Bundle();
        args.putParcelable("extra_file_item", shortcutItem);
        args.putInt("extra_shortcut_position", position);
        addFragmentAsync(FileDetailFragment.newInstance(args), R.id.view_container, TRANSITION_FADE);
        maybeShowAd(true);
    }

    /**
     * With force false, an ad shows only when the current millisecond count is even, which is
     * about every other call; every caller in this class passes true.
     */
    private void maybeShowAd(boolean force) {
        if (force) {
            InterstitialAds.show();
        } else if (System.currentTimeMillis() % 2 == 0) {
            InterstitialAds.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_favorite:
                // Favorite and recycle bin close the drawer before opening their screen, while
                // feedback, share and version run their action first and close it afterwards.
                closeDrawer();
                // Favorite and recycle bin build their own ShortcutItem. They put TYPE_FAVORITE
                // and TYPE_RECYCLE_BIN in the same extra that onShortcutSelected fills with the
                // adapter position.
                ShortcutItem shortcutItem = new ShortcutItem();
                shortcutItem.icon = R.drawable.ic_favo;
                shortcutItem.title = getString(R.string.favorite);
                viewModel.setShortcut(shortcutItem);
                Bundle args = new Bundle();
                args.putParcelable("extra_file_item", shortcutItem);
                args.putInt("extra_shortcut_position", ShortcutAdapter.TYPE_FAVORITE);
                addFragmentAsync(FileDetailFragment.newInstance(args), R.id.view_container, TRANSITION_FADE);
                maybeShowAd(true);
                break;
            case R.id.view_recycle_bin:
                closeDrawer();
                shortcutItem = new ShortcutItem();
                shortcutItem.icon = R.drawable.ic_recy;
                shortcutItem.title = getString(R.string.recycle_bin);
                viewModel.setShortcut(shortcutItem);
                args = new Bundle();
                args.putParcelable("extra_file_item", shortcutItem);
                args.putInt("extra_shortcut_position", ShortcutAdapter.TYPE_RECYCLE_BIN);
                addFragmentAsync(FileDetailFragment.newInstance(args), R.id.view_container, TRANSITION_FADE);
                maybeShowAd(true);
                break;
            case R.id.iv_delete_recent:
                // The message joins the are_you_sure_to text with the lowercased delete and
                // recent_file strings and ends with a question mark.
                new AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.delete))
                        .setMessage(getString(R.string.are_you_sure_to) + " " + getString(R.string.delete).toLowerCase() + " " + getString(R.string.recent_file).toLowerCase() + "?")
                        .setPositiveButton(R.string.delete, this::onDeleteConfirmed)
                        .setNegativeButton(R.string.cancel, FragmentFactory::onCancel)
                        .show();
                break;
            case R.id.view_feedback:
                ShareHelper.sendFeedback(requireContext(), getString(R.string.app_name), "feedback@mail.example");
                closeDrawer();
                break;

            case R.id.view_share:
                ShareHelper.shareApp(requireContext(), getString(R.string.app_name));
                closeDrawer();
                break;

            case R.id.view_version:
                showVersionDialog();
                closeDrawer();
                break;
        }
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        // Empties the store and hides the section; recentItems and the adapter keep their contents
        // until reloadRecentFiles runs again.
        RecentStore.clearAll();
        binding.viewRecent.setVisibility(View.GONE);
        dialogInterface.dismiss();
    }

    private static void onCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void showVersionDialog() {
        // pInfo stays null if the package lookup throws, and the dialog then shows version 1.0.
        PackageInfo pInfo = null;
        try {
            pInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.version) + ": " + (pInfo == null ? "1.0" : pInfo.versionName));
        builder.setPositiveButton(android.R.string.ok, FragmentFactory::onVersionOk);
        builder.create().show();
    }

    private static void onVersionOk(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    public void onStorageSelected(int position, String s, StorageInfo item) {
        addFragmentAsync(StorageFragment.newInstance(item), R.id.view_container, TRANSITION_FADE);
        viewModel.openFolder(s);
        maybeShowAd(true);
    }

    @Override
    public void onItemIconClick(int i, FileItem fileItem, ImageView imageView) {
        File file = new File(fileItem.getPath());
        if (fileItem.isAd()) return;
        if (isMediaFile(file)) {
            if (isPhoto(file)) {
                ArrayList<FileItem> recent = new ArrayList<>();
                recent.addAll(RecentStore.getAll());
                ArrayList<FileItem> list = new ArrayList<>();
                for (FileItem element : recent) {
                    File rFile = new File(element.getPath());
                    // Only recent entries whose resolved type is an image go into the preview list. The
                    // start index s refers to positions in this filtered list.
                    if (FileTypeResolver.getFileType(rFile.getAbsolutePath(), rFile.isDirectory()) == FileTypeResolver.TYPE_IMAGE) {
                        list.add(element);
                    }
                }
                // Keeps the tapped position when the file is not found among the recent photos
                int s = i;
                for (int j = 0; j < list.size(); j++) {
                    if (file.getPath().equals(list.get(j).getPath())) {
                        s = j;
                        break;
                    }
                }
                // Example: with the store holding [a.txt, b.jpg, c.jpg] and a tap on c.jpg, list
                // is [b.jpg, c.jpg] and s becomes 1, whatever adapter position i was.
                openPhotoPreviewList(file, list, -1, s);
            } else {
                openMediaPreview(file, fileItem, -1);
            }
        } else {
            FileUtils.openFile(requireActivity(), new File(fileItem.getPath()));
        }
    }

    @Override
    public void closeDrawer() {
        binding.drawer.closeDrawer(Gravity.START);
    }

    @Override
    public void openDrawer() {
        binding.drawer.openDrawer(Gravity.START);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2145 with RESULT_OK triggers the refresh, after which the recent list
        // scrolls back to its first row.
        if (requestCode == 2145 && resultCode == Activity.RESULT_OK) {
            viewModel.refreshList();
            binding.rvRecentFile.scrollToPosition(0);
        }
    }

    /**
     * Required by ShortcutAdapter.ShortcutListener; changes to shortcuts need no action on this
     * screen.
     */
    @Override
    public void onShortcutsChanged() {

    }

    /**
     * Selection and info taps on recent rows are ignored; only onItemIconClick acts.
     */
    @Override
    public void onItemSelected(int i, FileItem fileItem) {

    }

    @Override
    public void onItemInfoClick(int i, FileItem fileItem, ImageView imageView) {

    }

    /**
     * Example with 30 items: an ad goes in at 9 (size 31), then at 28 (size 32), then k becomes 47
     * and the loop stops. A list of 9 or fewer items gets no ad, and the loop bound reads the size
     * after each insert. Nothing is added when the ad cache is empty.
     */
    private void addAds(ArrayList<FileItem> fileItems) {
        if (!AdCache.getInstance().getAds().isEmpty() && fileItems.size() > 0) {
            // Ad slots go in at index 9 and then after every 18 further items
            int k = 9;
            while (k < fileItems.size()) {
                fileItems.add(k, new FileItem(true));
                k = k + 19;
            }
        }
    }

    @Override
    public void reloadRecentFiles() {
        LogUtils.logError(TAG, "xxx onReload Recent");
        if (isAdded()) {
            recentItems.clear();
            recentItems.addAll(RecentStore.getAll());
            addAds(recentItems);
            LogUtils.logError(TAG, "sizeeeeeeeee    " + recentItems.size());
            if (recentAdapter != null) recentAdapter.notifyDataSetChanged();
            if (recentItems.size() > 0) {
                binding.viewRecent.setVisibility(View.VISIBLE);
                loadAd();
            } else {
                binding.viewRecent.setVisibility(View.GONE);
            }
        }
    }
}
