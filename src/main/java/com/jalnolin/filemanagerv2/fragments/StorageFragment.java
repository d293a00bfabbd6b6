/*
 * Shows the file list of one storage volume inside HomeActivity and runs the user's file
 * operations on it: browse, search, select, copy, move, delete, rename, add to favourites and
 * create folders. Its state lives in the FileBrowserViewModel taken from HomeActivity. The
 * fragment observes that model's path, selection and search-result LiveData and pushes them into a
 * PathBar (current path and its type) and a FileListView (the list). Menu and popup actions use
 * the view model's fileAction code to record which operation is running. When a write needs
 * storage access, the target is parked in pendingFile, and onActivityResult picks the operation up
 * again once access is granted. A non-cancelable progress dialog is shown while loading and is
 * closed by onRefreshFinished.
 */
package com.jalnolin.filemanagerv2.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bsoft.core.AdManager;
import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.FileBrowserViewModel;
import com.jalnolin.filemanagerv2.activities.HomeActivity;
import com.jalnolin.filemanagerv2.adapter.FileAdapter;
import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.binding.StorageBinding;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.models.StorageInfo;
import com.jalnolin.filemanagerv2.task.DeleteTask;
import com.jalnolin.filemanagerv2.task.FileTransferTask;
import com.jalnolin.filemanagerv2.task.SearchCallback;
import com.jalnolin.filemanagerv2.ui.StoragePickerDialog;
import com.jalnolin.filemanagerv2.ui.dialogs.MoreMenuDialog;
import com.jalnolin.filemanagerv2.ui.dialogs.NewFolderDialog;
import com.jalnolin.filemanagerv2.util.DialogUtils;
import com.jalnolin.filemanagerv2.util.FileOperations;
import com.jalnolin.filemanagerv2.util.FileTypeResolver;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.jalnolin.filemanagerv2.util.UriUtils;
import com.jalnolin.filemanagerv2.fileops.FileListView;
import com.jalnolin.filemanagerv2.fileops.PathBar;
import com.jalnolin.filemanagerv2.storage.BinStore;
import com.jalnolin.filemanagerv2.storage.FavouriteStore;
import com.jalnolin.filemanagerv2.storage.RecentStore;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing every listener interface here means that adapter, path bar, dialog, task and
 * view-model callbacks all land on this one object. That object's fields then carry state from one
 * asynchronous step to the next, for example from an access request to its result.
 */
public class StorageFragment extends BaseMediaFragment implements
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        FileBrowserViewModel.FileBrowserCallback, FileActionFragment.PathChangeListener, FileTransferTask.FileTransferListener, DeleteTask.DeleteListener, FileListView.FileListListener, PathBar.OnPathSelectedListener, FileUtils.PermissionHandler, NewFolderDialog.NewFolderListener, MoreMenuDialog.MoreMenuListener {

    public static final String TAG = "StorageFragment";
    /**
     * Milliseconds. A cancelled access result that arrives within this long after
     * requestStorageAccess launched its intent leads onActivityResult to the fallback picker
     * instead of a failure toast.
     */
    private static final long GRANT_RESULT_MAX_DELAY = 500L;
    /**
     * Set in onCreateView. initViews and every toolbar method read it, so it must exist before
     * initViews runs.
     */
    private StorageBinding binding;
    /**
     * Comes from HomeActivity's own field, so the path, selection, search results and fileAction
     * stored here belong to the activity and outlive this fragment's views.
     */
    private FileBrowserViewModel homeViewModel;
    private SearchView searchView;
    /**
     * Holds the current path and its PathBar.PathType. Search, refresh, sort and delete all read
     * the path they act on from this object.
     */
    private PathBar navigationManager;
    private FileListView fileListView;
    /**
     * Kept in a field so that onDestinationSelected can dismiss the picker after a destination is
     * chosen or refused.
     */
    private StoragePickerDialog moveCopyDialog;
    private StorageInfo storageModel;
    private String storagePath;
    private ArrayList<FileItem> items = new ArrayList<>();
    private MoreMenuDialog moreMenuDialog;
    /**
     * Stays null until initViews calls createProgressDialog. showLoadingDialog, setLoadingMessage
     * and onRefreshFinished all check for null, so calls made earlier do nothing.
     */
    private ProgressDialog progressDialog = null;
    /**
     * True only until the first path emission reaches loadStorage, which passes it to
     * PathBar.navigate and then clears it.
     */
    private boolean firstLoad = true;
    /**
     * Written by the rename dialog and read by doRename. It must stay set until a possible access
     * grant in onActivityResult calls doRename a second time.
     */
    private String newName = null;


    /*item picked through its own popup menu, used when selectionMode == MODE_POPUP*/
    private FileItem selectedItem;
    /**
     * MODE_LIST is set by a long press and MODE_POPUP by an item's more button. getSelectedItems
     * reads the adapter's selection in list mode and only selectedItem in popup mode.
     */
    private int selectionMode = 0;
    private static final int MODE_LIST = 0;
    private static final int MODE_POPUP = 1;

    /**
     * Takes the flag returned by the delete confirmation. startFileTask reads it and uses
     * MODE_TO_BIN when it is true and MODE_PERMANENT otherwise.
     */
    private boolean recycleBinMode = false;
    /**
     * Copied from the rename dialog and handed to FileOperations.renameFile by doRename.
     */
    private boolean hideExtension = false;
    /**
     * Stamped just before requestStorageAccess starts its volume intent. requestTreeAccess does
     * not update it, so the elapsed time in onActivityResult is always measured from the volume
     * request.
     */
    private long lastPermissionRequestTime = 0;
    /**
     * The file or folder whose write access is being requested. onActivityResult accepts a granted
     * tree only if this file's absolute path contains the tree's path.
     */
    private File pendingFile = null;
    /**
     * Saved by requestStorageAccess so that a quickly cancelled volume request can retry through
     * requestSafFallback with the same path.
     */
    private String pendingRootPath = "";
    /**
     * Set when requestTreeAccess launches the document-tree picker. A quick cancel with this flag
     * set ends in a failure toast instead of a second fallback, so the fallback is tried at most
     * once per request.
     */
    private boolean waitingForPermission = false;
    /**
     * In list mode this does nothing, and the view model keeps the selection the adapter pushed.
     * In popup mode it replaces that selection with the single popup item, so tasks that read
     * homeViewModel.selectedFiles act on that item alone.
     */
    private void applyPopupSelection() {
        /*make the popup item the only selected file*/
        if (selectionMode == MODE_POPUP) {
            homeViewModel.selectedFiles.clear();
            homeViewModel.selectedFiles.add(selectedItem);
        }
    }
    /**
     * The dialog cannot be cancelled, and its key listener consumes the back-key release through
     * isBackKey. It therefore closes only when onRefreshFinished dismisses it.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
        progressDialog.setCancelable(false);
    }



    private  static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
    }


    /**
     * The StorageInfo travels in the arguments Bundle under "extra_storage_model", and initViews
     * reads it back from there. It must be Serializable for putSerializable to accept it.
     */
    public static StorageFragment newInstance(StorageInfo model) {
        Bundle args = new Bundle();
        args.putSerializable("extra_storage_model", model);
        StorageFragment fragment = new StorageFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtils.logError(TAG, "onViewStateRestored");
    }

    /**
     * Runs once the binding exists. The hosting activity must be a HomeActivity, because of the
     * cast, and the arguments must contain the model from newInstance. It registers this fragment
     * as the view model's file callback, sets page type 1 and wires the observers. The swipe
     * spinner starts turned on, and onFilesLoaded turns it off when the first results arrive.
     */
    @Override
    public void initViews() {
        LogUtils.logError(TAG, " initt     ");
        Preferences.getInstance().putBoolean("key_from_back_press", true);
        storageModel = (StorageInfo) getArguments().getSerializable("extra_storage_model");
        storagePath = storageModel.path;
        setupToolbar();
        createProgressDialog();
        homeViewModel = ((HomeActivity) requireActivity()).viewModel;
        homeViewModel.setFileCallback(this);
        homeViewModel.setPageType(1);
        homeViewModel.pathLiveData.observe(this, this::loadStorage);
        navigationManager = new PathBar(requireActivity(), homeViewModel).setListener(this);
        fileListView = new FileListView(requireContext(), binding.getRoot(), true, ShortcutAdapter.TYPE_NONE).setListener(this);
        fileListView.getAdapter().setHost(homeViewModel);
        homeViewModel.selectedFilesLiveData.observe(this, this::updateSelectionTitle);
        homeViewModel.searchResultsLiveData.observe(this, this::onFilesLoaded);
        binding.btnType.setOnClickListener(this);
        binding.swipeRefreshLayout.setRefreshing(true);
        binding.swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Emissions that arrive while the fragment is detached are dropped. Otherwise PathBar receives
     * the new path together with the volume's root path, its removable flag and the scroll
     * position saved before the last navigation.
     */
    private void loadStorage(String path) {
        LogUtils.logError(TAG, " initt   storage observer  " + path);
        if (!isAdded()) return;
        navigationManager.navigate(path, firstLoad, storagePath, storageModel.removable, requireContext(), homeViewModel.getPreviousPosition());
        if (firstLoad) firstLoad = false;
    }

    /**
     * Acts only while the selection-mode LiveData is true. Share is hidden as soon as any folder
     * is selected, because folders are not shared. With three files selected the title becomes "3"
     * followed by the selected string.
     */
    private void updateSelectionTitle(ArrayList<FileItem> selectedFiles) {
        if (selectedFiles == null) return;
        if (homeViewModel.selectionModeLiveData.getValue() == null || !homeViewModel.selectionModeLiveData.getValue())
            return;
        LogUtils.logError("xxxx shareeeeeeeeeeeeeeeeeeeeeeeeeeee");

        if (binding.toolbar.getMenu().findItem(R.id.item_share) != null)
            binding.toolbar.getMenu().findItem(R.id.item_share).setVisible(!FileOperations.containsFolder(selectedFiles));
        binding.toolbar.setTitle(selectedFiles.size() + " " + getString(R.string.selected));

    }

    /**
     * The list is copied first, so the placeholders that insertSeparators adds never enter the
     * view model's own result list. The swipe spinner started in initViews or loadFiles is turned
     * off here.
     */
    private void onFilesLoaded(ArrayList<FileItem> files) {
        if (files == null || !isAdded()) return;

        ArrayList<FileItem> items = new ArrayList<>();
        items.addAll(files);
        insertSeparators(items);
        showList(binding.rvFile, items);
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    // Inserts a placeholder item every 19 positions, starting at 9, while ads are loaded
    private void insertSeparators(ArrayList<FileItem> items) {
        // Because each insert shifts the items after it, 30 files give placeholders at indexes 9
        // and 28, with 18 real files between them. The loop then stops at 47 once the size is 32.
        // If no ad is loaded, nothing is inserted.
        if (!AdManager.getInstance().getLoadedAds().isEmpty())
            for (int i = 9; i < items.size(); i += 19) {
                items.add(i, new FileItem(true));
            }
    }

    /**
     * The view scrolls to the view model's restorePosition. Navigation, sort and search calls set
     * that value to 0, so a newly opened folder starts at the top, while a restored folder returns
     * to its saved row.
     */
    private void showList(RecyclerView recycler, ArrayList<FileItem> items) {
        recycler.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_fall_down));
        fileListView.setFiles(items);
        LogUtils.logError("xxx size: scroll to position " + homeViewModel.getRestorePosition());
        if (!items.isEmpty()) fileListView.getLayoutManager().scrollToPositionWithOffset(homeViewModel.getRestorePosition(), 0);
        recycler.scheduleLayoutAnimation();
    }

    /**
     * The menu is cleared before it is inflated, so calling this again does not add duplicate
     * items. The select group stays hidden until onSelectionStart shows it.
     */
    private void setupToolbar() {
        binding.toolbar.getMenu().clear();
        binding.toolbar.inflateMenu(R.menu.menu_storage);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_select, false);
        binding.toolbar.setOnMenuItemClickListener(this);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        setStatusBarColor(R.color.colorWhite);
        setupSearch();
    }

    private void onNavigationClick(View view) {
        homeViewModel.onBackPressed();
        if (searchView != null) searchView.clearFocus();
    }

    /**
     * Search runs only when a query is submitted. onQueryTextChange returns false, so typing alone
     * starts no search.
     */
    private void setupSearch() {
        searchView = (SearchView) binding.toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        if (searchView == null) return;
        searchView.setOnCloseListener(this::onSearchClosed);
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtils.logError("xxx onQueryTextSubmit    " + query);
                // Results show from the top, and the path bar is hidden while they are on screen.
                // onSearchClosed and onPathReset make it visible again.
                homeViewModel.restorePosition = 0;
                navigationManager.getScrollView().setVisibility(View.GONE);
                searchView.clearFocus();
                homeViewModel.setSearchRecursive(true);
                homeViewModel.setQuery(query);
                showLoadingDialog();
                searchFiles(query);
                return true;

            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
    }

    /**
     * If the view model is in search mode, it steps back to the folder it was in before the
     * search. Otherwise the current path is reloaded and the path bar shown again. Returning false
     * lets SearchView carry out its default close.
     */
    private boolean onSearchClosed() {
        homeViewModel.restorePosition = 0;
        homeViewModel.lastPositionBeforeSearch = 0;
        homeViewModel.setSearchRecursive(false);
        setSearchMenuVisible(true);
        if (homeViewModel.inSearchMode)
            homeViewModel.navigateBack();
        else {
            homeViewModel.setSearchRecursive(false);
            homeViewModel.searchWithin(
                    navigationManager.getPath(),
                    new SearchCallback<ArrayList<FileItem>>() {
                        @Override
                        public void onItemFound(
                                FileItem item,
                                String path) {
                            showLoadingDialog();
                        }

                        @Override
                        public void onSearchFinished(
                                ArrayList<FileItem> results) {
                            onRefreshFinished();
                        }
                    },
                    true);
            navigationManager.getScrollView().setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * While the search field has focus, the new-folder and more items are hidden.
     * setSearchMenuVisible(true) in onSearchClosed and onPathReset brings them back.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        LogUtils.logError("xxx search focus " + hasFocus);
        if (hasFocus) setSearchMenuVisible(false);
    }

    private void setSearchMenuVisible(boolean visible) {
        binding.toolbar.getMenu().findItem(R.id.item_new_folder).setVisible(visible);
        binding.toolbar.getMenu().findItem(R.id.item_more).setVisible(visible);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached. The fragment manager attaches the returned
        // root.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_storage, container, false);
        return binding.getRoot();
    }

    /**
     * The view model's navigation position is saved before the recursive search, so onRefresh can
     * cut history back to it. Each path the search reaches is shown as the progress-dialog
     * message.
     */
    public void searchFiles(String query) {
        LogUtils.logError(TAG, " current path to search: " + navigationManager.getPath());
        homeViewModel.saveLastPositionBeforeSearch();
        homeViewModel.startRecursiveSearch(
                navigationManager.getPath(),
                query,
                new SearchCallback<ArrayList<FileItem>>() {
                    @Override
                    public void onItemFound(FileItem item, String path) {
                        setLoadingMessage(path);
                    }

                    @Override
                    public void onSearchFinished(ArrayList<FileItem> results) {
                        onRefreshFinished();
                    }
                },
                true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_type)
            onTypeClick();
    }

    @Override
    public void onPathSelected(String path) {
        // Path-bar taps are ignored during selection mode, so the selection is never carried into
        // another folder. Otherwise the scroll position is saved for the return and the new folder
        // opens at the top.
        if (homeViewModel.isSelectionMode()) return;

        homeViewModel.setPreviousPosition(fileListView.getScrollPosition());
        homeViewModel.restorePosition = 0;
        homeViewModel.openFolder(path);
    }

    @Override
    public void onRefresh() {
        if (homeViewModel == null) return;

        // History is cut back only while in search mode, and only when the saved position lies in
        // 1..size. For example, with 5 entries and lastPositionBeforeSearch 3, two entries are
        // removed and the path bar moves to the path of entry 2, the last one left.
        if (homeViewModel.inSearchMode && homeViewModel.getNavigationHistory().size() > 0 &&
                homeViewModel.lastPositionBeforeSearch > 0 && homeViewModel.lastPositionBeforeSearch <= homeViewModel.getNavigationHistory().size()) {
            // Reset về vị trí đã lưu trước khi search
            while (homeViewModel.getNavigationHistory().size() > homeViewModel.lastPositionBeforeSearch) {
                homeViewModel.getNavigationHistory().remove(homeViewModel.getNavigationHistory().size() - 1);
            }
            navigationManager.setPath(homeViewModel.getNavigationHistory().get(homeViewModel.getNavigationHistory().size() - 1).path);
        }

        homeViewModel.restorePosition = 0;
        // This reload passes false as the last argument. Other reloads in this class pass true.
        homeViewModel.searchWithin(
                navigationManager.getPath(),
                new SearchCallback<ArrayList<FileItem>>() {
                    @Override
                    public void onItemFound(FileItem item, String path) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onSearchFinished(ArrayList<FileItem> results) {
                        onRefreshFinished();
                    }
                },
                false);
    }

    private FileAdapter.SelectState getSelectState() {
        return fileListView.getSelectState();
    }

    /**
     * True in favourites, and also in a search that was started from favourites. onItemClick skips
     * opening items in both cases.
     */
    private boolean isFavouriteMode(PathBar.PathType type) {
        PathBar.PathType previous = navigationManager.getPreviousType();
        return type == PathBar.PathType.FAVOURITE || (type == PathBar.PathType.SEARCH && previous == PathBar.PathType.FAVOURITE);
    }

    private void openItem(FileItem item, int position) {
        String path = item.getPath();
        if (item.isDirectory()) {
            LogUtils.logError("xxx previous position save : " + fileListView.getScrollPosition());
            homeViewModel.setPreviousPosition(fileListView.getScrollPosition());
            homeViewModel.restorePosition = 0;
            openFolder(path, false, 0);
        } else {
            File file = new File(item.getPath());
            // Directories were handled above. Media files open in a preview, and anything else is
            // passed to FileUtils.openFile.
            if (isMediaFile(file)) {
                // For images, a preview list is built from only the image entries. The
                // tapped file's position is recomputed inside that list, so placeholders and other
                // types do not shift it.
                if (FileTypeResolver.getFileType(file.getPath(), file.isDirectory()) == FileTypeResolver.TYPE_IMAGE) {
                    ArrayList<FileItem> files = new ArrayList<FileItem>();
                    for (int i = 0; i < fileListView.getAllFiles().size(); i++) {
                        if (FileTypeResolver.getFileType(new File(fileListView.getAllFiles().get(i).getPath()).getAbsolutePath(), new File(fileListView.getAllFiles().get(i).getPath()).isDirectory()) == FileTypeResolver.TYPE_IMAGE) {
                            files.add(fileListView.getAllFiles().get(i));
                        }
                    }
                    LogUtils.logError("xxx position before sort: "+position);
                    // For example, with a list of [folder, a.jpg, notes.txt, b.jpg], tapping b.jpg
                    // at position 3 gives the image list [a.jpg, b.jpg] and position 1. If no path
                    // matches, the adapter position is kept.
                    for (int i = 0; i < files.size(); i++) {
                        if (item.getPath().equals(files.get(i).getPath())) {
                            position = i;
                            break;
                        }
                    }
                    LogUtils.logError("xxx position after sort: "+position);
                    openPhotoPreviewList(file, files, -1, position);
                } else {
                    openMediaPreview(file, item, -1);
                }
            } else {

                FileUtils.openFile(requireActivity(), new File(item.getPath()));
            }
        }
    }

    private void openFolder(String path, boolean isResume, int index) {
        homeViewModel.openFolder(path);

    }


    /**
     * Works on a copy of getSelectedItems, so it follows the current selectionMode. When the
     * selection is empty it shows the needselected toast and returns false, which stops the
     * calling action.
     */
    public boolean hasSelection() {
        ArrayList<FileItem> selection = new ArrayList<>(getSelectedItems());
        if (selection.size() == 0) {
            Toast.makeText(context, getString(R.string.needselected), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Switching to popup mode makes every later action act on this one item, whatever the list
     * selection holds. Open-with and share are hidden for folders, and remove-from-favourite is
     * always hidden in this view.
     */
    @Override
    public void onItemMoreClick(FileItem item, ImageView btnMore, int position) {
        selectionMode = MODE_POPUP;
        selectedItem = item;
        PopupMenu menu = new PopupMenu(requireContext(), btnMore);
        menu.inflate(R.menu.menu_more_item);
        menu.getMenu().findItem(R.id.item_open_with).setVisible(!item.isDirectory());
        menu.getMenu().findItem(R.id.item_share).setVisible(!item.isDirectory());
        menu.getMenu().findItem(R.id.item_remove_from_favorite).setVisible(false);
        menu.setOnMenuItemClickListener(menuItem -> onPopupMenuItemClick(item, menuItem));
        menu.show();
    }

    /**
     * Copy uses fileAction 17 and move uses 18. Delete passes true as isDelete only when the
     * current path equals the recycle bin path. The method always returns true, marking the click
     * as handled.
     */
    private boolean onPopupMenuItemClick(FileItem item, MenuItem menuItem) {
        File file = new File(item.getPath());
        switch (menuItem.getItemId()) {
            case R.id.item_copy_to:
                if (hasSelection() && !handleReadOnly()) startCopyMove(17);
                break;
            case R.id.item_delete:
                if (hasSelection() && !handleReadOnly())
                    showDeleteConfirm(navigationManager.getPath().equals(DeleteTask.getBinPath()));
                break;
            case R.id.item_detail:
                if (hasSelection()) showDetails();
                break;
            case R.id.item_move_to:
                if (hasSelection() && !handleReadOnly()) startCopyMove(18);
                break;
            case R.id.item_open_with:
                if (hasSelection()) {
                    if (!FileUtils.openByType(item, file, requireContext())) {
                        FileUtils.showOpenAsDialog(file, requireContext(), false);
                    }
                }
                break;
            case R.id.item_rename:
                if (hasSelection() && !handleReadOnly()) rename();
                break;
            case R.id.item_share:
                if (hasSelection()) shareFiles();
                break;
        }
        return true;
    }

    private void hideSearchKeyboard() {
        if (searchView != null) searchView.clearFocus();
    }

    @Override
    public void onItemClick(FileItem item, ImageView view, int position) {
        hideSearchKeyboard();
        LogUtils.logError("xxx onItemFileClicked :  " + item.getPath() + "___" + item.isReadOnly());
        // While a copy or move (17 or 18) is in progress, a tap only opens folders, to pick a
        // target. Taps on files are ignored.
        if (homeViewModel.fileAction == 17 || homeViewModel.fileAction == 18) {
            LogUtils.logError(TAG, " onItemFileClicked when copy or move");
            String path = item.getPath();
            if (item.isDirectory()) {
                homeViewModel.setPreviousPosition(fileListView.getScrollPosition());
                homeViewModel.restorePosition = 0;
                openFolder(path, false, 0);
            }
            return;
        }
        // In state NONE or PROCESS a tap opens the item, except in favourites mode. It also
        // records any non-folder in recent files and refreshes the list. In state WAIT the tap is
        // taken as a selection change and the adapter's selection is pushed to the view model.
        switch (getSelectState()) {
            case NONE:
            case PROCESS:
                PathBar.PathType type = navigationManager.getType();
                if (!isFavouriteMode(type))
                    openItem(item, position);
                LogUtils.logError(TAG, "modeLayout when click=" + type.name());
                if (type == PathBar.PathType.SEARCH) navigationManager.setSearchPending(false);
                if (!item.isDirectory()) {
                    RecentStore.addRecent(item);
                    refreshFiles();
                }
                break;
            case WAIT:
                homeViewModel.setSelectedFiles(fileListView.getAdapter().getSelectedItems());
                break;
        }
    }

    /**
     * Returns a new list on every call, so callers may change it without touching the adapter or
     * selectedItem. In popup mode with no popup item yet, the list is empty.
     */
    private ArrayList<FileItem> getSelectedItems() {
        ArrayList<FileItem> selection = new ArrayList<>();
        if (selectionMode == MODE_LIST) {
            selection.addAll(fileListView.getSelectedFiles());
        } else {
            if (selectedItem != null) {
                selection.add(selectedItem);
            }
        }
        return selection;
    }

    /**
     * During a copy or move, a long press works like a tap on a folder, to browse for a target.
     * Otherwise it starts list selection mode and publishes the adapter's current selection.
     */
    @Override
    public void onItemLongClick(FileItem item) {
        hideSearchKeyboard();
        if (homeViewModel.isCopyOrMove()) {
            String path = item.getPath();
            if (item.isDirectory()) {
                homeViewModel.setPreviousPosition(fileListView.getScrollPosition());
                homeViewModel.restorePosition = 0;
                openFolder(path, false, 0);
            }
        } else {
            selectionMode = MODE_LIST;
            homeViewModel.setSelectionMode(true);
            homeViewModel.setSelectedFiles(fileListView.getAdapter().getSelectedItems());
        }
    }

    @Override
    public void onScrollDirectionChanged(boolean scrollDown) {
        if (searchView != null) searchView.clearFocus();
    }

    /**
     * fileAction is reset to 16 before the screen is popped. Page type 0 is set, and the category
     * selection is refreshed, only when a FileDetailFragment is among the activity's fragments.
     */
    @Override
    public void exitToHome() {
        homeViewModel.setFileAction(16);
        for (Fragment fragment : requireActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileDetailFragment) {
                homeViewModel.setPageType(0);
                if (homeViewModel.isCategorySelectionMode())
                    homeViewModel.updateCategorySelectionMode(true);
                break;
            }
        }
        requireActivity().getSupportFragmentManager().popBackStack();

    }

    /**
     * Swaps the toolbar to the selection look. Swipe refresh is turned off, so a reload cannot run
     * mid-selection, and the app bar is pinned so it stays visible while the list scrolls.
     */
    @Override
    public void onSelectionStart() {
        LogUtils.logError(TAG, " show select mode");
        binding.toolbar.getMenu().setGroupVisible(R.id.group_search, false);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_select, true);
        if (homeViewModel.selectionModeLiveData.getValue() != null && homeViewModel.selectionModeLiveData.getValue()
                && homeViewModel.selectedFilesLiveData != null
                && homeViewModel.selectedFilesLiveData.getValue() != null) {
            binding.toolbar.setTitle(homeViewModel.selectedFilesLiveData.getValue().size()+ " " +getString(R.string.selected));
            if (binding.toolbar.getMenu().findItem(R.id.item_share) != null)
                binding.toolbar.getMenu().findItem(R.id.item_share).setVisible(!FileOperations.containsFolder(homeViewModel.selectedFilesLiveData.getValue()));
        }
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite));
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
        binding.swipeRefreshLayout.setEnabled(false);
        setAppBarPinned(true);
        setStatusBarColor(R.color.colorStatusBar);
    }
    /**
     * Pinned means SCROLL_FLAG_NO_SCROLL. Unpinned, the bar scrolls away with the list and comes
     * back as soon as the list scrolls the other way.
     */
    private void setAppBarPinned(boolean pinned) {
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) binding.toolbar.getLayoutParams();
        if (pinned) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }
    }
    @Override
    public void onSelectionEnd() {
        LogUtils.logError(TAG, "hide select mode");
        fileListView.refresh();
        binding.toolbar.setTitle(getString(R.string.app_name));

        binding.toolbar.getMenu().setGroupVisible(R.id.group_search, true);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_select, false);
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack));
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhite));
        binding.swipeRefreshLayout.setEnabled(true);
        setAppBarPinned(false);
        setStatusBarColor(R.color.colorWhite);
    }


    @Override
    public void onPathChanged(String path) {
        LogUtils.logError(TAG, "show copy move mode");

        fileListView.refresh();
        binding.toolbar.setTitle(path);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_select, false);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_search, true);
        binding.toolbar.getMenu().findItem(R.id.item_search).setVisible(false);
        binding.toolbar.getMenu().findItem(R.id.item_more).setVisible(false);
        binding.toolbar.getMenu().findItem(R.id.item_new_folder).setVisible(true);
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack));
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhite));
        binding.swipeRefreshLayout.setEnabled(true);
        setStatusBarColor(R.color.colorWhite);

    }

    @Override
    public void onEmpty() {
        binding.viewEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotEmpty() {
        binding.viewEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onPathReset() {
        homeViewModel.setSearchRecursive(false);
        homeViewModel.setQuery("");
        searchView.setIconified(true);
        searchView.onActionViewCollapsed();
        navigationManager.getScrollView().setVisibility(View.VISIBLE);
        setSearchMenuVisible(true);
    }

    @Override
    public void onNavigate(String typeName, String path) {
        fileListView.getAdapter().setSelectionMode(true);
        binding.btnType.setVisibility(View.VISIBLE);
        binding.textType.setText(typeName);
        binding.toolbar.setTitle(path);
        binding.toolbar.getMenu().findItem(R.id.item_search).setVisible(false);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_select, false);

    }

    @Override
    public void onSearchStart() {
        fileListView.getAdapter().setSelectionMode(false);
        binding.btnType.setVisibility(View.GONE);
        binding.toolbar.getMenu().findItem(R.id.item_search).setVisible(false);
    }




    /**
     * homeViewModel.selectedFiles is copied, so the task keeps its own list even if the selection
     * changes while it runs. The task runs on AsyncTask's thread pool and reports back through
     * DeleteListener with this fragment as its listener.
     */
    public void startFileTask() {
        showLoadingDialog();
        int mode = DeleteTask.MODE_TO_BIN;
        // mode is MODE_PERMANENT unless recycleBinMode is set.
        if (!recycleBinMode) mode = DeleteTask.MODE_PERMANENT;
        ArrayList<FileItem> listSelected = new ArrayList<FileItem>();
        listSelected.addAll(homeViewModel.selectedFiles);
        DeleteTask task =
                new DeleteTask(
                        requireActivity(),
                        listSelected,
                        mode,
                        homeViewModel.fileAction,
                        this);
        task.setListener(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Kiểm tra xem thiết bị có chạy Android dưới 5.0 (Lollipop) hay không.
     *
     * @return {@code true} nếu chạy Android dưới 5.0, ngược lại {@code false}
     */
    private boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    private void showReadOnlyDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.read_only_access))
                .setMessage(
                        getString(R.string.msg_read_only_access_sd_card))
                .setPositiveButton(getString(R.string.exit),
                        StorageFragment::dismissDialog)
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The list text is appended below the msg_read_only_access_sd_card_list_file string.
     */
    private void showReadOnlyListDialog(String listReadonlyName) {
        String message =
                getString(R.string.msg_read_only_access_sd_card_list_file)
                        + listReadonlyName;
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.read_only_access))
                .setMessage(message)
                .setPositiveButton(getString(R.string.exit),
                        StorageFragment::closeDialog)
                .show();
    }

    private static void closeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * A single read-only item gets the short dialog. Otherwise the list is built from every
     * selected item, numbered from 0, giving a text such as "\n0. a.txt\n1. b.txt".
     */
    private void showPermissionError() {
        if (getReadOnlyItems().size() == 1) showReadOnlyDialog();
        else {
            String listReadonlyName = "";
            for (int i = 0; i < getSelectedItems().size(); i++) {
                listReadonlyName += "\n" + i + ". " + getSelectedItems().get(i).getName();
            }
            showReadOnlyListDialog(listReadonlyName);
        }
    }

    private ArrayList<FileItem> getReadOnlyItems() {
        ArrayList<FileItem> listReadonly = new ArrayList<>();
        for (FileItem fileItem : getSelectedItems()) {
            if (fileItem.isReadOnly()) {
                listReadonly.add(fileItem);
            }
        }
        return listReadonly;
    }

    /**
     * Before Lollipop, any read-only item in the selection shows the error and returns true, which
     * stops the action. From Lollipop on, this always returns false.
     */
    private boolean handleReadOnly() {
        if (isPreLollipop()) {
            if (getReadOnlyItems().size() != 0) {
                showPermissionError();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_add_to_favorite:
                if (hasSelection()) addToFavourite();
                break;
            case R.id.item_copy_to:
                if (hasSelection() && !handleReadOnly()) startCopyMove(17);
                break;
            case R.id.item_delete:
                if (hasSelection() && !handleReadOnly())
                    showDeleteConfirm(navigationManager.getPath().equals(DeleteTask.getBinPath()));
                break;
            case R.id.item_file_info:
                if (hasSelection()) showDetails();
                break;
            case R.id.item_more:
                moreMenuDialog =
                        new MoreMenuDialog(
                                requireContext(), this);
                moreMenuDialog.setUpViews();
                moreMenuDialog.show();
                break;
            case R.id.item_more_actions:
                showMoreActionsMenu(findViewFromRoot(R.id.item_more_actions));
                break;
            case R.id.item_move_to:
                if (hasSelection() && !handleReadOnly()) startCopyMove(18);
                break;
            case R.id.item_new_folder:
                createNewFolder();
                break;
            case R.id.item_open_with:
                if (hasSelection()) openWith();
                break;
            case R.id.item_rename:
                if (hasSelection() && !handleReadOnly()) rename();
                break;
            case R.id.item_select_all:
                selectAll();
                break;
            case R.id.item_share:
                if (hasSelection()) shareFiles();
                break;
        }
        return false;
    }

    private void showDeleteConfirm(boolean isDelete) {
        // fileAction 19 is set before any access check, so a grant in onActivityResult resumes the
        // delete through startFileTask.
        homeViewModel.fileAction = 19;
        // The selection is copied before applyPopupSelection replaces the view model's selected
        // files. The message below therefore lists what getSelectedItems returned at this moment.
        ArrayList<FileItem> listSelected = new ArrayList<>(getSelectedItems());
        applyPopupSelection();
        // Each line is numbered from 1 and shows the lowercased folder or file label and the
        // quoted name. Blank lines surround the whole list.
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (int i = 0; i < listSelected.size(); i++) {
            FileItem file = listSelected.get(i);
            sb.append(i + 1);
            sb.append(". ");
            if (file.isDirectory()) {
                sb.append(getString(R.string.folder).toLowerCase());
            } else {
                sb.append(getString(R.string.file).toLowerCase());
            }
            sb.append(" \"");
            sb.append(file.getName());
            sb.append("\"\n");
        }
        sb.append("\n");
        String message = sb.toString();
        DialogUtils.showConfirmDialog(requireContext(), message, isDelete, new DialogUtils.ConfirmListener() {
            @Override
            public void onButtonOK(boolean isDelete) {
                LogUtils.logError(TAG, "action_delete_isRecycleBinMode=" + isDelete);
                recycleBinMode = isDelete;
                // hasRestrictedFiles stores the first file needing access as pendingFile and stops
                // the delete. The delete restarts from onActivityResult through fileAction 19.
                if (!hasRestrictedFiles())
                    startFileTask();
            }
        });
    }

    /**
     * Items already in favourites are removed from the fresh list getSelectedItems returned, and
     * only the remainder is stored. If any were duplicates, their numbered names are shown in
     * place of the success toast. The screen is reset afterwards in either case.
     */
    private void addToFavourite() {

        ArrayList<FileItem> listSelected = getSelectedItems();
        fileListView.logSelectedFiles(false);
        LogUtils.logError(TAG, "actionFavourite:listSelected_size=" + listSelected.size());
        ArrayList<FileItem> listDuplicated = FavouriteStore.filterFavourites(listSelected);
        listSelected.removeAll(listDuplicated);
        LogUtils.logError(TAG, "actionFavourite:listDuplicated_size=" + listSelected.size() + "_dup=" + listDuplicated.size());
        FavouriteStore.addAll(listSelected);
        if (listDuplicated.size() <= 0) {
            String message = getString(R.string.add_favorite) + " " + getString(R.string.operation_successfully);
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            String fileNames = FileOperations.getNames(listDuplicated);
            fileNames = FileOperations.numberLines(fileNames);
            String title = getString(R.string.file_duplicated);
            DialogUtils.showMessageDialog(requireContext(), title, fileNames);
        }
        refreshAfterAction();
    }

    /**
     * Clears selection mode and the selection, resets fileAction to 16, reloads storages and the
     * list, leaves search and shows the swipe spinner while the current path reloads.
     */
    private void refreshAfterAction() {
        homeViewModel.lastPositionBeforeSearch = 0;
        homeViewModel.setSelectionMode(false);
        homeViewModel.clearSelection();
        homeViewModel.setFileAction(16);
        homeViewModel.loadStorages();
        homeViewModel.refreshList();
        onPathReset();
        loadFiles(true,true);
    }

    /**
     * If FileOperations.shareFiles reports failure, the needselected toast is shown.
     */
    private void shareFiles() {
        ArrayList<FileItem> selectedList = getSelectedItems();
        boolean isSuccess = FileOperations.shareFiles(requireContext(), selectedList);
        if (!isSuccess) {
            String message = getString(R.string.needselected);
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only with exactly one item. A copy is shown, so changing its path does not change the
     * listed item. In search the type from before the search is used, and in the recycle bin the
     * item's original path is shown.
     */
    private void showDetails() {
        ArrayList<FileItem> list = getSelectedItems();
        if (list.size() == 1) {
            FileItem item = list.get(0).copy();
            PathBar.PathType type = navigationManager.getType();
            LogUtils.logError(TAG, "details modeLayout=" + type.name());
            if (type == PathBar.PathType.SEARCH) type = navigationManager.getPreviousType();
            if (type == PathBar.PathType.RECYCLE_BIN)
                item.setPath(BinStore.getOriginalPath(item.getPath()));
            DialogUtils.showFileInfo(requireContext(), item);
        }

    }

    /**
     * Acts only with exactly one item. A readable regular file opens by its type, and the open-as
     * dialog is the fallback. A folder gets a toast. Any other case does nothing.
     */
    private void openWith() {
        ArrayList<FileItem> listSelected = getSelectedItems();
        if (listSelected.size() == 1) {
            FileItem item = listSelected.get(0);
            File itemFile = new File(item.getPath());
            if (FileUtils.isReadable(itemFile) && itemFile.isFile()) {
                if (hasSelection()) {
                    if (!FileUtils.openByType(item, itemFile, requireContext())) {
                        FileUtils.showOpenAsDialog(itemFile, requireContext(), false);
                    }
                }
            } else if (itemFile.isDirectory()) {
                Toast.makeText(requireContext(), getString(R.string.needselected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void rename() {
        // The selection is copied before applyPopupSelection runs, because applyPopupSelection can
        // replace the view model's list.
        ArrayList<FileItem> list = new ArrayList<>(getSelectedItems());
        applyPopupSelection();
        LogUtils.logError("xxx selectedSize:  1111 " + list.size());
        if (list.size() != 1) return;
        FileItem item = list.get(0);
        final String name = item.getName();
        // length is the length of the name without its last extension. For example, "report.pdf"
        // gives index 6 and length 6, while "README" has no dot and gives 6, the full length.
        int index = name.lastIndexOf(".");
        if (index == -1) index = name.length();
        int length = name.substring(0, index).length();
        DialogUtils.showRenameDialog(requireContext(), new DialogUtils.RenameListener() {
            @Override
            public void onRename(String name, boolean hideExtension) {
                // A name is refused if any listed entry has exactly that name after trimming, or
                // if it contains characters FileUtils marks invalid.
                if (isDuplicateName(name) || FileUtils.containsInvalidChars(name)) {
                    String message = getString(R.string.operation_unsuccessfully) + " " + getString(R.string.please_use_a_different_name);
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                } else {
                    StorageFragment.this.hideExtension = hideExtension;
                    newName = name;
                    doRename();
                }
            }
        }, getString(R.string.rename), name, length, item);
    }

    private void doRename() {
        // fileAction 22 is set first, so if access has to be requested, onActivityResult calls
        // this method again. On that second call the selection and newName must be unchanged.
        homeViewModel.setFileAction(22);
        ArrayList<FileItem> list = new ArrayList<>();
        list.addAll(getSelectedItems());
        LogUtils.logError("xxx selectedSize:   " + list.size());
        if (list.size() != 1) return;
        FileItem item = list.get(0);
        File file = new File(item.getPath());
        String parentPath = file.getParent();
        // Despite its name, src is the target path: the new name inside the same parent folder.
        File src = new File(parentPath, newName);
        String message;
        int accessStatus = FileUtils.checkWriteAccess(requireActivity(), file.getParentFile(), this);
        LogUtils.logError("TEST_FOLDER", "renameTo: " + accessStatus + "_name=" + newName);
        // STATUS_NEEDS_ACCESS means access must be requested first. The file is parked in
        // pendingFile and the rename is resumed from onActivityResult.
        if (accessStatus == FileUtils.STATUS_NEEDS_ACCESS) {
            LogUtils.logError("xxx rename jumto result");
            pendingFile = file;
            return;

        } else {
            LogUtils.logError("xxx rename jumto result 111111");
            // After a successful rename, selection ends and fileAction returns to 16. The view
            // either goes back from search or reloads the folder. For a file, its recent-files
            // entry is moved from the old path to the new one.
            if (FileOperations.renameFile(requireContext(), file, src, hideExtension)) {
                message = "\"" + newName + "\" " + getString(R.string.rename) + " " + getString(R.string.operation_successfully).toLowerCase();
                homeViewModel.setSelectionMode(false);
                homeViewModel.clearSelection();
                homeViewModel.setFileAction(16);
                if (homeViewModel.inSearchMode)
                    homeViewModel.goBackToPrevious();
                else {
                    homeViewModel.searchWithin(
                            navigationManager.getPath(),
                            new SearchCallback<ArrayList<FileItem>>() {
                                @Override
                                public void onItemFound(
                                        FileItem item,
                                        String path) {
                                    showLoadingDialog();
                                }

                                @Override
                                public void onSearchFinished(
                                        ArrayList<FileItem> results) {
                                    onRefreshFinished();
                                }
                            },
                            true);
                }
                if (!item.isDirectory()) {
                    String path = item.getPath();
                    item.setPath(src.getAbsolutePath());
                    item.setName(src.getName());
                    LogUtils.logError("xxx path: " + path + "___" + src.getAbsolutePath());
                    RecentStore.replaceByPath(item, path);
                    refreshFiles();
                }
                finishTask();
            } else {
                message = getString(R.string.rename) + ": " + getString(R.string.operation_unsuccessfully);
            }
            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares against every item currently in the list, case-sensitively. Only the new name is
     * trimmed, so " a.txt" matches "a.txt". null is never a duplicate.
     */
    private boolean isDuplicateName(String newName) {
        if (newName == null) return false;
        ArrayList<FileItem> fileNames = new ArrayList<FileItem>(fileListView.getAllFiles());
        for (FileItem file : fileNames) {
            if (file.getName().equals(newName.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view model flips its all-selected flag, the adapter follows it, and the adapter's
     * resulting selection is published back to the view model.
     */
    private void selectAll() {
        homeViewModel.toggleAllSelected();
        fileListView.setSelectionEnabled(homeViewModel.allFilesSelected);
        homeViewModel.setSelectedFiles(fileListView.getAdapter().getSelectedItems());
    }

    private void startCopyMove(int fileAction) {
        showDestinationDialog(fileAction);
    }

    private void showDestinationDialog(int fileAction) {
        // The picker lists the view model's current storage items. Its callback passes the chosen
        // action on to onDestinationSelected.
        moveCopyDialog = new StoragePickerDialog(requireContext(), homeViewModel.storageItems.getValue(),
                (storageType, path, storage) -> onDestinationSelected(fileAction, storageType, path, storage));
        moveCopyDialog.show();
    }

    private void onDestinationSelected(int fileAction, int storageType, String path, StorageInfo storage) {
        // Before Lollipop, storage type 1 is refused with the read-only dialog.
        if (isPreLollipop() && storageType == 1) {
            showReadOnlyDialog();
            moveCopyDialog.dismiss();
            return;
        }
        // fileAction is set before the transfer screen is added, so onActivityResult can tell copy
        // from move if access must be requested.
        homeViewModel.fileAction = fileAction;
        applyPopupSelection();
        // The last argument is true for any storage type other than 0. The fragment reports path
        // changes back through onPathChanged.
        FileActionFragment frag = FileActionFragment.newInstance(path, fileAction, storage, storageType != 0);
        frag.setPathListener(this);
        addFragmentAsync(frag, R.id.view_container, TRANSITION_NONE);
        moveCopyDialog.dismiss();
    }

    /**
     * Select all reads "select none" when everything is already selected. Rename, info and
     * open-with need at most one selected item, and open-with also needs no folder. Rename is
     * hidden in search, and add-to-favourite is hidden when any folder is selected. The size
     * checks assume the selected-files LiveData has a value.
     */
    private void showMoreActionsMenu(View anchorView) {
        PopupMenu menu = new PopupMenu(requireContext(), anchorView);
        menu.inflate(R.menu.menu_actions);
        menu.getMenu().findItem(R.id.item_select_all).setTitle(homeViewModel.allFilesSelected ? R.string.select_none : R.string.select_all);
        menu.getMenu().findItem(R.id.item_restore).setVisible(false);
        LogUtils.logError("xxx size:   "+homeViewModel.selectedFilesLiveData.getValue().size());
        menu.getMenu().findItem(R.id.item_rename).setVisible(homeViewModel.selectedFilesLiveData.getValue().size() <= 1);
        menu.getMenu().findItem(R.id.item_file_info).setVisible(homeViewModel.selectedFilesLiveData.getValue().size() <= 1);
        menu.getMenu().findItem(R.id.item_open_with).setVisible(homeViewModel.selectedFilesLiveData.getValue().size() <= 1 && !FileOperations.containsFolder(getSelectedItems()));
        if (homeViewModel.inSearchMode)
            menu.getMenu().findItem(R.id.item_rename).setVisible(false);
        menu.getMenu().findItem(R.id.item_add_to_favorite).setVisible(!hasFolderSelected());
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    private boolean hasFolderSelected() {
        for (FileItem item : getSelectedItems()) {
            if (item.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    private void createNewFolder() {
        // The new folder goes under the path currently held in pathLiveData.
        NewFolderDialog dialog = new NewFolderDialog(requireContext(), this, homeViewModel.pathLiveData.getValue());
        dialog.setUpViews();
        dialog.showDialog();
    }

    @Override
    public void onSortByName() {
        sortBy(0);
    }

    @Override
    public void onSortByDate() {
        sortBy(1);
    }

    @Override
    public void onSortBySize() {
        sortBy(2);
    }

    @Override
    public void onSortByType() {
        sortBy(3);
    }

    @Override
    public void onSortByExtension() {
        sortBy(4);
    }

    @Override
    public void onSortByLocation() {
        sortBy(5);
    }

    /**
     * The callers map name, date, size, type, extension and location to codes 0 to 5. The current
     * folder is reopened so the new order shows from the top.
     */
    private void sortBy(int sortMode) {
        homeViewModel.restorePosition = 0;
        homeViewModel.setFolderSortMode(sortMode);
        openFolder(navigationManager.getPath(), false, 0);
    }

    @Override
    public void onFolderNameEntered(String name, String folderPath) {
        // The typed name is saved as pendingFolderName so that onActivityResult can repeat the create after
        // access is granted.
        homeViewModel.setPendingFolderName(name);
        createFolder(name, folderPath);
    }

    /**
     * Tạo folder với tên folder đã được user nhập
     *
     * @param name Tên folder
     */

    private void createFolder(String name, String folderPath) {
        File file = new File(folderPath);
        File newFile = new File(folderPath, name);
        // An existing entry with that name stops creation with a toast before any access check.
        if (newFile.exists()) {
            Toast.makeText(requireContext(), getString(R.string.folder_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // The create and the access check run only when the parent is a readable folder. For any
        // other parent this method does nothing after the existence check.
        if (FileUtils.isReadableDirectory(file)) {
            int accessStatus = FileUtils.checkWriteAccess(requireActivity(), file, this);
            LogUtils.logError(TAG, "123deleteTo: " + accessStatus + "_name=" + folderPath);
            // With STATUS_NEEDS_ACCESS, the parent is parked in pendingFile. isBusy makes the grant that
            // answers this request resume folder creation, ahead of the fileAction switch.
            if (accessStatus == FileUtils.STATUS_NEEDS_ACCESS) {
                LogUtils.logError(TAG, "start request permission sd card");
                pendingFile = file;
                homeViewModel.isBusy = true;
            } else {
                File dest = new File(folderPath, name);
                String message;
                // On success, isBusy is cleared and the parent folder is reopened so the new
                // folder shows up. On failure only the error toast is shown.
                if (FileOperations.mkdirs(requireActivity(), dest)) {
                    homeViewModel.isBusy = false;
                    message = "\"" + name + "\" " + getString(R.string.is_created);
                    openFolder(folderPath, false, 0);
                } else {
                    message = getString(R.string.new_folder) + ": " + getString(R.string.operation_unsuccessfully);
                }
                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void onTypeClick() {

    }

    /**
     * The selection is copied, and only files that still exist are checked. The first one whose
     * parent needs access (STATUS_NEEDS_ACCESS) becomes pendingFile, and the method returns true.
     */
    private boolean hasRestrictedFiles() {
        ArrayList<FileItem> listSelected = new ArrayList<FileItem>();
        listSelected.addAll(homeViewModel.selectedFiles);
        for (int i = 0; i < listSelected.size(); i++) {
            FileItem fi = listSelected.get(i);
            File selectedFile = new File(fi.getPath());
            if (selectedFile.exists()) {
                File file = selectedFile.getParentFile();
                if (FileUtils.checkWriteAccess(requireActivity(), file, this) == FileUtils.STATUS_NEEDS_ACCESS) {
                    pendingFile = selectedFile;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void requestPermission(String storagePath) {
        // Every request starts with no folder creation pending; createFolder sets isBusy after its own.
        homeViewModel.isBusy = false;
        requestStorageAccess(storagePath);
    }

    /**
     * From Android N on, the last removable volume reported by StorageManager is chosen. If none
     * is removable, no intent is started. Before N the SAF guide is used directly.
     */
    private void requestStorageAccess(String storagePath) {
        pendingRootPath = storagePath;
        LogUtils.logError(TAG, "storage volume ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) requireContext().getSystemService(Context.STORAGE_SERVICE);
            LogUtils.logError(TAG, "storage volume 111");
            StorageVolume volume = null;
            if (sm != null) {
                for (StorageVolume sv : sm.getStorageVolumes()) {
                    if (sv.isRemovable()) {
                        volume = sv;
                    }
                    LogUtils.logError(TAG, "storage volume " + sv.getDescription(getContext()));

                }
            }
            if (volume != null) {
                Intent intent;
                // From Q on, the volume's open-document-tree intent is used. Before that,
                // createAccessIntent with a null directory asks for the whole volume. Both share
                // request code 93.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent = volume.createOpenDocumentTreeIntent();
                } else {
                    intent = volume.createAccessIntent(null);
                }
                lastPermissionRequestTime = System.currentTimeMillis();
                startActivityForResult(intent, 93);
            }
        } else requestSafFallback(storagePath);
    }

    private void requestSafFallback(String storagePath) {
        // Shows the SD card guide for the path. requestTreeAccess runs as its callback to open the
        // system tree picker.
        FileUtils.requestSdCardGuide(requireContext(), storagePath, this::requestTreeAccess);
    }

    private void requestTreeAccess(String storagePath) {
        // The flag is set before the Lollipop check and the launch, so a quickly cancelled result
        // after this point ends the fallback chain.
        waitingForPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("extra_path", storagePath);
            try {
                // If no app handles ACTION_OPEN_DOCUMENT_TREE, the exception is printed and no
                // request is made.
                startActivityForResult(intent, 93);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void setLoadingMessage(String message) {
        // The message changes only while the dialog is showing, so progress reported after
        // onRefreshFinished is dropped.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(message);
    }

    private Uri parseTreeUri(Intent resultData) {
        Uri treeUri = resultData.getData();
        if (treeUri == null) {
            return null;
        }
        String newUri = treeUri.toString();
        LogUtils.logError("TEST_FOLDER", "treeUri.toString() before=" + newUri);
        // The URI text is cut right after its first percent-escape, keeping the "%" and the two
        // characters after it. For example, ".../tree/X%3AY/Z" becomes ".../tree/X%3A". The
        // shortened form is stored under PREF_URI and returned.
        int index = newUri.indexOf("%");
        if (index > -1) newUri = newUri.substring(0, index + 3);
        Preferences.getInstance().putString("PREF_URI", newUri);
        treeUri = Uri.parse(newUri);
        LogUtils.logError("TEST_FOLDER", "treeUri.toString() after=" + newUri);
        return treeUri;
    }
    private void finishTask() {
        // Reloads the files and leaves category selection mode if it was on.
        homeViewModel.loadFiles(null, true);
        if (homeViewModel.isCategorySelectionMode())
            homeViewModel.setCategorySelectionMode(false);
    }
    private void refreshFiles() {
        homeViewModel.refreshList();
    }

    private void showAccessSummary() {
        // The message places the SD card root of the current path between the two
        // needsaccesssummary strings.
        String path = navigationManager.getPath();
        String message = FileUtils.getSdCardRoot(
                new File(path), requireContext());
        String result =
                getResources().getString(R.string.needsaccesssummary)
                        + "\n"
                        + message
                        + "\n"
                        + this.getResources()
                        .getString(R.string.needsaccesssummary1);

        String title =
                getResources().getString(R.string.needsaccess);
        DialogUtils.showMessageDialog(requireContext(), title, result);
    }

    @Override
    public void showLoadingDialog() {
        LogUtils.logError(TAG, "show dialog loading");
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }
    }

    @Override
    public void onRefreshFinished() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void loadFiles(
            boolean isHideSwipeRefresh,
            boolean forceRefresh) {
        // A true first argument turns the swipe spinner on, and onFilesLoaded turns it off when
        // results arrive.
        if (isHideSwipeRefresh)
            binding.swipeRefreshLayout.setRefreshing(true);
        homeViewModel.searchWithin(
                navigationManager.getPath(),
                new SearchCallback<ArrayList<FileItem>>() {
                    @Override
                    public void onItemFound(
                            FileItem item,
                            String path) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onSearchFinished(
                            ArrayList<FileItem> results) {
                        onRefreshFinished();
                    }
                },
                true);
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        LogUtils.logError(TAG, "onActivityResult 000");
        // A RESULT_OK for request 2145 resets the screen through refreshAfterAction, and nothing
        // else in this method runs.
        if (requestCode == 2145 && resultCode == Activity.RESULT_OK) {
            refreshAfterAction();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.logError(TAG, "onActivityResult 111");
            if (requestCode == 93) {
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    LogUtils.logError(TAG, "onActivityResult result ok");
                    Uri treeUri = parseTreeUri(resultData);
                    if (treeUri == null) return;
                    String path;
                    waitingForPermission = false;
                    path = UriUtils.getTreePath(treeUri);
                    // A tree reported as "/" is treated as the Download folder of primary storage.
                    // For example, "/storage/emulated/0" gives "/storage/emulated/0/Download/",
                    // and the slash is added only when the base path does not already end with
                    // one.
                    if (path != null && path.equals("/")) {
                        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (basePath.substring(basePath.length() - 1).equals("/"))
                            path = basePath + "Download/";
                        else path = basePath + "/" + "Download/";
                    }

                    if (path != null && pendingFile != null) {
                        LogUtils.logError(TAG, "xxx path: " + "src: " + pendingFile.getAbsolutePath() + "___path dst: " + path);
                        // The grant is accepted only if it covers the file that asked for it. For
                        // example, pendingFile "/storage/emulated/0/Download/a.txt" contains
                        // "/storage/emulated/0/Download/". Any other tree leads to the failure
                        // toast.
                        if (pendingFile.getAbsolutePath().contains(path) || pendingFile.getAbsolutePath().equals(path)) {
                            // Only the read and write grant bits from the result intent are kept,
                            // and the grant is persisted so it lasts beyond this session. If
                            // persisting throws, the pending action is dropped with a failure
                            // toast.
                            int takenFlags = resultData.getFlags()
                                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                requireContext().getContentResolver().takePersistableUriPermission(treeUri, takenFlags);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // isBusy is set only while the last access request was a folder
                            // creation's, so the grant resumes that create, whatever fileAction holds.
                            if (homeViewModel.isBusy) {
                                createFolder(homeViewModel.pendingFolderName, homeViewModel.pathLiveData.getValue());
                                return;
                            }
                            // This resumes the action that asked for access, chosen by fileAction.
                            // 19 is set by showDeleteConfirm and 22 by doRename through
                            // setFileAction. 17 and 18 are the copy and move values passed to
                            // startCopyMove.
                            switch (homeViewModel.fileAction) {
                                case 17:
                                    LogUtils.logError(TAG, " result copy");
                                    onTypeClick();
                                    break;
                                case 18:
                                    LogUtils.logError(TAG, " result move");
                                    onTypeClick();
                                    break;
                                case 19:
                                    LogUtils.logError(TAG, " result copy");
                                    startFileTask();
                                    break;
                                case 20:
                                    LogUtils.logError(TAG, " result create folder ");
                                    createFolder(homeViewModel.pendingFolderName, homeViewModel.pathLiveData.getValue());
                                    break;
                                case 22:
                                    LogUtils.logError(TAG, " result copy");
                                    doRename();
                                    break;
                            }
                        } else
                            Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // A cancel or failure from the volume intent is measured against
                        // lastPermissionRequestTime. A result later than GRANT_RESULT_MAX_DELAY is
                        // taken as a refusal by the user.
                        long elapsed = System.currentTimeMillis() - lastPermissionRequestTime;
                        // A result this quick means the volume access screen was never shown
                        if (elapsed < GRANT_RESULT_MAX_DELAY) {
                            if (waitingForPermission) {
                                waitingForPermission = false;
                                Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            requestSafFallback(pendingRootPath);
                        } else Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCancelled(int action) {
        onRefreshFinished();
        DialogUtils.showMessageDialog(requireContext(), this.getString(R.string.in_safe),
                this.getString(R.string.free_space));
    }

    @Override
    public void onFailedFiles(String path, int action) {
        // Results that arrive after the fragment is detached are dropped. Otherwise the title is
        // the action's name followed by the error string, or just the error string when the action
        // has no name.
        if (!isAdded()) return;
        onRefreshFinished();
        LogUtils.logError(TAG, "onAleartFailedFilesDialog");
        String message = path + "\n" + getString(R.string.operation_unsuccessfully);
        String statusText = FileOperations.getActionName(requireContext(), action);
        String title = getString(R.string.error);
        if (statusText != null)
            title = statusText + " " + getString(R.string.error);
        DialogUtils.showMessageDialog(requireContext(), title, message);
    }

    @Override
    public void onProgress(String message, int action) {
        LogUtils.logError(TAG, "onUpdatePercentDone  " + action);
        // Progress for an action without a name is not shown. Otherwise the dialog reads the
        // action name followed by the task's message.
        String statusText = FileOperations.getActionName(requireContext(), action);
        if (statusText == null) return;
        setLoadingMessage(statusText + " " + message);
    }

    @Override
    public void onDone(int action) {
        LogUtils.logError(TAG, "onCopyMoveTaskFinished");
        onRefreshFinished();
        loadFiles(true, true);
        refreshFiles();
        finishTask();
    }

    @Override
    public void onCompleted(int count, int action) {
        homeViewModel.clearSelection();
        homeViewModel.setFileAction(16);
        refreshFiles();
        String statusText = FileOperations.getActionName(requireContext(), action);
        String message = (statusText != null ? statusText + " " : "") + count + " " + getString(R.string.item) + " " + getString(R.string.operation_successfully);
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDuplicatesFound(String path, ArrayList<FileItem> files, int action) {
        LogUtils.logError(TAG, "onAleartDuplicatedFileDialog");
        // The dialog cannot be cancelled by touching outside it, so the user has to choose.
        // Overwrite hands the files to handleSelection and then resets the screen through
        // refreshAfterAction. Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.file_duplicated));
        String body = getString(R.string.fileexist) + "\n"
                + getString(R.string.fileexist1) + "\n" + path;
        builder.setMessage(body);
        builder.setPositiveButton(getString(R.string.overwrite),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleSelection(files);
                        refreshAfterAction();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onFolderOverlap(FileItem folder, int action) {
        String title = getString(R.string.error);
        String message = getString(R.string.subfolder) + "\n\t" + folder.getName();
        DialogUtils.showMessageDialog(requireContext(), title, message);
    }

    @Override
    public void onExceedSize(int action) {
        if (!isAdded()) return;
        String title = getString(R.string.error);
        String message = getString(R.string.folder_too_large);
        DialogUtils.showMessageDialog(requireContext(), title, message);
    }


    @Override
    public void onProgress(int mode, String message, int action) {
        // For a restore only, fileAction is 21 while the nested onProgress runs and is restored
        // afterwards. For other modes it is left alone (-1 marks "no change").
        int previousFileAction = -1;
        if (mode == DeleteTask.MODE_RESTORE) {
            previousFileAction = homeViewModel.fileAction;
            homeViewModel.fileAction = 21;
        }
        onProgress(message, action);
        if (previousFileAction != -1) homeViewModel.fileAction = previousFileAction;
    }

    @Override
    public void onStarted(int mode, int action) {
        LogUtils.logError(TAG, "onDeleteRestoreTaskFinished");
        onRefreshFinished();
        homeViewModel.setSelectionMode(false);
        homeViewModel.loadStorages();
        if (homeViewModel.inSearchMode) {
            homeViewModel.goBackToPrevious();
        } else {
            loadFiles(true, true);
            refreshFiles();
            finishTask();
        }
    }

    @Override
    public void onFailed(int mode, String fileNames, int action) {
        // fileAction is switched to 21 only for the duration of onFailedFiles and then put back,
        // so callers see the mode they had before.
        int previousFileAction = homeViewModel.fileAction;
        homeViewModel.fileAction = 21;
        onFailedFiles(fileNames, action);
        homeViewModel.fileAction = previousFileAction;
    }

    @Override
    public void onCompleted(int mode, int count, int action) {
        LogUtils.logError(TAG, "onSuccessDeleteRestoreAllFiles     mode: " + mode + "  size: " + count + "  action:  " + action);
        if (!isAdded()) return;
        String message;
        switch (mode) {
            case DeleteTask.MODE_TO_BIN:
                message = getString(R.string.put_file_into) + " " + getString(R.string.recycle_bin) + " " + getString(R.string.operation_successfully);
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                break;
            case DeleteTask.MODE_PERMANENT:
                // A permanent delete reports through the count overload.
                onCompleted(count, action);
                break;
            case DeleteTask.MODE_RESTORE:

                message = getString(R.string.restore) + " " + getString(R.string.operation_successfully);
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onPathRefreshNeeded() {
        if (homeViewModel.inSearchMode)
            onPathReset();
        homeViewModel.restorePosition = 0;
        loadFiles(true, true);
    }

    private void handleSelection(ArrayList<FileItem> files) {

    }






    @Override
    public void onRefreshRequested() {

    }

    public void onFileAction(File file, int position, ImageView view) {

    }

    @Override
    public void onItemsCountChanged(int count) {

    }
}
