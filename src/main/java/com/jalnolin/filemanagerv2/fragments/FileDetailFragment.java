/*
 * Shows one category of files picked from a home shortcut, such as images, documents, favourites
 * or the recycle bin, and runs the toolbar, popup and per-row actions on it: share, open, rename,
 * favourite, copy, move, delete, restore, search and sort. Lists come from the activity's shared
 * FileBrowserViewModel through LiveData observed in initViews. Actions read the selection either
 * from the adapter (multi mode, after a long press) or from the one row whose more button was
 * tapped, and copy it into the view model when a task needs it. Copy, move, delete and rename
 * first check write access. When a folder needs a grant, the waiting file is remembered, the
 * system document-tree picker is launched with request code 93, and onActivityResult resumes the
 * action named by the view model's fileAction. Background tasks report back through the transfer
 * and delete listener callbacks, which drive the progress dialog, result messages and a refresh.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bsoft.core.AdConfig;
import com.bsoft.core.BannerAdLoader;
import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.FileBrowserViewModel;
import com.jalnolin.filemanagerv2.activities.HomeActivity;
import com.jalnolin.filemanagerv2.activities.PreviewPhotoActivity;
import com.jalnolin.filemanagerv2.adapter.DocumentAdapter;
import com.jalnolin.filemanagerv2.adapter.FileAdapter;
import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.binding.FragmentDetailBinding;
import com.jalnolin.filemanagerv2.callbacks.ToolbarCallback;
import com.jalnolin.filemanagerv2.models.Document;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.models.StorageInfo;
import com.jalnolin.filemanagerv2.task.DeleteTask;
import com.jalnolin.filemanagerv2.task.FileTransferTask;
import com.jalnolin.filemanagerv2.task.SearchTask;
import com.jalnolin.filemanagerv2.ui.StoragePickerDialog;
import com.jalnolin.filemanagerv2.ui.dialogs.MoreMenuDialog;
import com.jalnolin.filemanagerv2.util.DialogUtils;
import com.jalnolin.filemanagerv2.util.FileOperations;
import com.jalnolin.filemanagerv2.util.FileTypeResolver;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.jalnolin.filemanagerv2.util.UriUtils;
import com.jalnolin.filemanagerv2.fileops.FileListView;
import com.jalnolin.filemanagerv2.storage.FavouriteStore;
import com.jalnolin.filemanagerv2.storage.RecentStore;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDetailFragment extends BaseMediaFragment implements Toolbar.OnMenuItemClickListener, PopupMenu.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener, FileActionFragment.PathChangeListener, ToolbarCallback, FileTransferTask.FileTransferListener, DeleteTask.DeleteListener, FileListView.FileListListener, FileUtils.PermissionHandler,
        MoreMenuDialog.MoreMenuListener {
    private FragmentDetailBinding binding;
    /**
     * The six document-type filters built in setupFileTypeFilter, in the order the horizontal
     * filter bar shows them.
     */
    private ArrayList<Document> typeFilters = new ArrayList<>();
    private SearchView searchView;
    private FileBrowserViewModel parentViewModel;
    private FileListView fileListView;
    /**
     * Set once the banner has been requested, so loadBanner requests at most one banner for the
     * life of this fragment.
     */
    private boolean bannerShown = false;
    /**
     * Chosen in the delete confirmation and read later by executeDelete, which may run after a
     * storage grant has come back, so the choice has to outlive the dialog.
     */
    private boolean recycleBinMode = false;
    /**
     * True until the files LiveData first delivers a value; that first delivery is skipped by the
     * observer in initViews.
     */
    private boolean firstObserve = true;
    /**
     * Shortcut type read from the arguments; it is compared with the ShortcutAdapter TYPE_
     * constants to tell the recycle bin, favourites and image views apart.
     */
    private int shortcutPosition = 0;
    private String selectedExtension = null;
    private int fileTypeIndex = 0;
    private boolean renameIsFolder = false;
    /**
     * 0 targets the internal storage path and any other value targets the SD card path; it is set
     * when a destination is picked and read again when a copy or move resumes after a grant.
     */
    private int storageIndex = 0;
    /**
     * The file or folder whose access check failed; after the grant, onActivityResult compares its
     * path with the granted tree and refuses to resume when this is null.
     */
    private File pendingAccessFile = null;
    /**
     * MODE_MULTIPLE takes the selection from the adapter, MODE_SINGLE from singleSelected. A long
     * press sets the first, a row's more button the second.
     */
    private int selectionMode = 0;
    /**
     * The row whose more button was tapped last; getSelectedItems only uses it in MODE_SINGLE.
     */
    private FileItem singleSelected = null;
    private ProgressDialog progressDialog = null;
    /**
     * Name typed in the rename dialog, kept so the rename can be repeated through fileAction 22
     * once access is granted.
     */
    private String pendingRenameName;
    /**
     * Path for which access was last requested, reused when the grant explanation dialog is shown
     * again.
     */
    private String pendingPath = "";
    /**
     * Time the volume access intent was started on API 24 and later; onActivityResult measures how
     * fast a refusal came back against this.
     */
    private long grantRequestTime = 0;
    /**
     * Set when the document-tree picker is launched from the grant dialog and cleared on a grant,
     * so a quick refusal right after that dialog ends the flow instead of showing the dialog
     * again.
     */
    private boolean grantRequested = false;
    private StoragePickerDialog pathPickerDialog;


    /**
     * Builds the fragment with the given arguments; initViews reads "extra_shortcut_position" from
     * them, so the bundle must carry that key.
     */
    public static FileDetailFragment newInstance(Bundle bundle) {
        FileDetailFragment fragment = new FileDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }




    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)

    {
        // Inflates through data binding; every other method reaches its views through this
        // binding, so none may run before onCreateView.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_detail, container, false);
        return binding.getRoot();
    }

    @Override
    public void initViews() {
        // The refresh spinner stays on until the files observer below receives a real list and
        // turns it off.
        binding.swipeRefreshLayout.setRefreshing(true);
        shortcutPosition = getArguments().getInt("extra_shortcut_position");
        parentViewModel = ((HomeActivity) requireActivity()).viewModel;
        // Clears the shared list first so that files left from an earlier screen are not shown
        // while the category loads.
        parentViewModel.getFilesLiveData().setValue(new ArrayList<>());
        parentViewModel.loadCategory(shortcutPosition);
        parentViewModel.setViewCallback(this);
        parentViewModel.setPageType(0);
        // While category selection mode is on, keeps the share item in step with the selection
        // (hidden when any selected file is read-only or in the recycle bin) and shows the count,
        // for example "3 selected".
        parentViewModel.selectedCategoryFilesLiveData.observe(this, newList -> {
            if (parentViewModel.categorySelectionLiveData.getValue() != null
                    && parentViewModel.categorySelectionLiveData.getValue() && binding.toolbar.getMenu().findItem(R.id.item_share) != null) {
                binding.toolbar.getMenu().findItem(R.id.item_share).setVisible(!FileOperations.hasReadOnly(newList) && shortcutPosition != ShortcutAdapter.TYPE_RECYCLE_BIN);
            }
            if (parentViewModel.categorySelectionLiveData.getValue() != null
                    && parentViewModel.categorySelectionLiveData.getValue()) {
                binding.toolbar.setTitle(newList.size() + " " + getString(R.string.selected));
            }
        });

        parentViewModel.shortcutLiveData.observe(this, newShortcut -> {
            binding.toolbar.setTitle(newShortcut == null ? "" : newShortcut.title);
        });
        // Each new list goes back to the normal toolbar, gets ad placeholder rows inserted into a
        // copy, and is shown with the fall-down layout animation; a list of 1 to 9 entries also
        // requests the banner.
        parentViewModel.getFilesLiveData().observe(this, fileItems -> {
            LogUtils.logError(TAG, "observer fileItems short cut: " + (fileItems == null));
            // LiveData delivers its current value when observing starts, which can be the empty
            // list set above, so the first delivery is dropped to keep the spinner on until a real
            // result arrives.
            if (firstObserve) {
                firstObserve = false;
                return;
            }
            if (fileItems == null){
                return;
            }
            showNormalToolbar(true);
            ArrayList<FileItem> list = new ArrayList<>();
            list.addAll(fileItems);
            insertAdPlaceholders(list);
            showListWithAnimation(binding.rvFile, fileListView.getAdapter(), list);
            binding.swipeRefreshLayout.setRefreshing(false);
            if (list.size() > 0 && list.size() < 10) {
                loadBanner();
            }
        });
        binding.swipeRefreshLayout.setOnRefreshListener(this);
        setupFileTypeFilter();
        setupAdapter();
        setupToolbarMenu();
        setupProgressDialog();
    }

    /**
     * Values of selectionMode.
     */
    private static final int MODE_MULTIPLE = 0;
    private static final int MODE_SINGLE = 1;
    private static final String TAG = "FileDetailFragment";
    private static final long GRANT_RESULT_MAX_DELAY = 500L;
    private static final int VIEW_MODE_LIST = 0;
    private static final int VIEW_MODE_GRID = 1;


    /**
     * Only when native ad ids are configured, inserts a FileItem(true) placeholder at index 9 and
     * then every 19 indexes of the growing list. With 30 files: insert at 9 (size 31), then at 28
     * (size 32), then 47 is past the end and the loop stops, leaving 9 files before the first
     * placeholder and 18 between the two.
     */
    private void insertAdPlaceholders(ArrayList<FileItem> items) {
        if (!AdConfig.getInstance().getNativeAdIds().isEmpty()) {
            int pos = 9;
            while (pos < items.size()) {
                items.add(pos, new FileItem(true));
                pos += 19;
            }
        }
    }


    @Override
    public void onDestroy() {
        // Drops the view model's cached file list and the list view's scroll listener, so the
        // shared view model holds no entries or callbacks from this fragment once it is gone.
        if (parentViewModel != null && parentViewModel.allFiles != null) {
            parentViewModel.allFiles.clear();
        }
        if (fileListView != null) {
            fileListView.removeScrollListener();
            fileListView = null;
        }
        super.onDestroy();
    }

    /**
     * Requests one banner into layoutAdBanner with the banner unit id from resources; later calls
     * do nothing because bannerShown stays true.
     */
    private void loadBanner() {
        if (!bannerShown) {
            bannerShown = true;
            BannerAdLoader.with(requireActivity(), binding.layoutAdBanner)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }
    }

    /**
     * The layout animation is set before the files are handed over and scheduled after, so the
     * rows of this new list play it.
     */
    private void showListWithAnimation(RecyclerView recyclerView, FileAdapter adapter,
                                       ArrayList<FileItem> files) {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(requireContext(),
                R.anim.layout_animation_fall_down));
        fileListView.setFiles(files);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Builds one filter per index of the parallel icon, label and suffix arrays, so the three
     * arrays must stay the same length. The "all" filter has an empty suffix; a tap stores the
     * suffix and passes it with its position to the view model's filterBySuffix.
     */
    private void setupFileTypeFilter() {
        // Category 5 shows the document type filter bar.
        if (parentViewModel.fileCategory == ShortcutAdapter.TYPE_DOCUMENT) {
            binding.viewDocument.setVisibility(View.VISIBLE);
        }
        int[] icons = {R.drawable.ic_doc_all, R.drawable.ic_btn_pdf, R.drawable.ic_btn_word, R.drawable.ic_btn_excel, R.drawable.ic_btn_ppt, R.drawable.ic_btn_txt};
        String[] labels = {requireContext().getString(R.string.all), "PDF", "WORD", "EXCEL", "PPT", "TXT"};
        String[] suffixes = {"", ".pdf", ".docx", ".xlsx", ".pptx", ".txt"};
        for (int i = 0; i < icons.length; i++) {
            Document filter = new Document();
            filter.iconRes = icons[i];
            filter.label = labels[i];
            filter.suffix = suffixes[i];
            typeFilters.add(filter);
        }

        DocumentAdapter adapter = new DocumentAdapter(typeFilters, (position, item) -> {
            selectedExtension = item.suffix;
            applyFilter(item.suffix, position);
        }, requireContext());
        binding.rvDocument.setHasFixedSize(true);
        binding.rvDocument.setLayoutManager(
                new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        binding.rvDocument.setAdapter(adapter);
    }

    private void applyFilter(String suffix, int index) {
        parentViewModel.filterBySuffix(suffix, index);
    }


    /**
     * Shares the current selection; when FileOperations.shareFiles returns false, the
     * "needselected" message is shown instead.
     */
    private void shareSelected() {
        ArrayList<FileItem> selected = getSelectedItems();
        if (!FileOperations.shareFiles(requireContext(), selected)) {
            String msg = getString(R.string.needselected);
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The preference stores the ordinal of FileAdapter.ViewMode, defaulting to 1, so reordering
     * that enum changes how stored values are read.
     */
    private boolean isListViewMode() {
        int mode = Preferences.getInstance().getInt("PREFERENCE_VIEW_MODE", 1);
        FileAdapter.ViewMode currentMode = FileAdapter.ViewMode.values()[mode];
        return currentMode == FileAdapter.ViewMode.LIST;
    }


    /**
     * The menu is cleared before inflating so repeated setup does not duplicate items. Item index
     * 1 is taken as the view-type button, so its icon shows the mode the list is not in; the
     * selection group starts hidden.
     */
    private void setupToolbarMenu() {
        binding.toolbar.getMenu().clear();
        binding.toolbar.inflateMenu(R.menu.menu_detail);
        binding.toolbar.getMenu().getItem(1).setIcon(
                isListViewMode()
                        ? ContextCompat.getDrawable(requireContext(), R.drawable.ic_view_2)
                        : ContextCompat.getDrawable(requireContext(), R.drawable.ic_view_1));
        binding.toolbar.getMenu().setGroupVisible(R.id.group_select, false);
        binding.toolbar.setOnMenuItemClickListener(this);
        // The back arrow hands navigation to the view model, after dropping search focus so the
        // keyboard does not stay open.
        binding.toolbar.setNavigationOnClickListener(view -> {
            if (searchView != null) {
                searchView.clearFocus();
            }
            parentViewModel.onBackPressed();
        });
        setStatusBarColor(R.color.colorWhite);
        setupSearchView();
    }

    private void setupAdapter() {
        // The FileListView is built on the fragment's root view for this category; its listener
        // callbacks (clicks, long press, scroll, preview) come back to this fragment.
        fileListView = new FileListView(requireContext(), binding.getRoot(), false, parentViewModel.fileCategory).setListener(this);
    }

    @Override
    public void onRefresh() {
        loadFiles(false, false);
    }

    /**
     * showLoader only turns the spinner on; the observer turns it off when the list arrives.
     * isReloadFiles is passed through to the view model. The progress dialog opens on each found
     * item and closes when the search finishes.
     */
    public void loadFiles(boolean showLoader, boolean isReloadFiles) {
        if (showLoader) {
            binding.swipeRefreshLayout.setRefreshing(true);
        }
        parentViewModel.loadFiles(new SearchTask.SearchCallback<ArrayList<FileItem>>() {
            @Override
            public void onItemFound(FileItem file, String name) {
                showProgress();
                LogUtils.logError(TAG, "xxx onUpdateSearch: 1111 ");
            }

            @Override
            public void onSearchFinished(ArrayList<FileItem> result) {
                LogUtils.logError(TAG, "xxx onPostSearch: 1111");
                hideProgress();
            }
        }, isReloadFiles);

    }

    private boolean containsFolder() {
        for (FileItem item : getSelectedItems()) {
            if (item.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visibility is first set for the general case and then overridden for the recycle bin and
     * favourites. Rename, info and open-with need exactly one selected file in the view model's
     * selection; open-with and add-to-favourites also need no folder in it.
     */
    private void showMoreActionsMenu(View anchorView) {
        PopupMenu popup = new PopupMenu(requireContext(), anchorView);
        popup.inflate(R.menu.menu_actions);

        // The title flips between "select all" and "select none" depending on whether every file
        // of the category is already selected.
        popup.getMenu().findItem(R.id.item_select_all)
                .setTitle(parentViewModel.allCategoryFilesSelected
                        ? R.string.select_none
                        : R.string.select_all);
        popup.getMenu().findItem(R.id.item_rename).setVisible(!parentViewModel.searchRecursive);
        popup.getMenu().findItem(R.id.item_rename).setVisible(!parentViewModel.searchRecursive && isSingleSelection());
        popup.getMenu().findItem(R.id.item_file_info).setVisible(isSingleSelection());
        popup.getMenu().findItem(R.id.item_open_with).setVisible(isSingleSelection() && !containsFolder());
        popup.getMenu().findItem(R.id.item_restore).setVisible(false);
        popup.getMenu().findItem(R.id.item_add_to_favorite).setVisible(!containsFolder());

        // Category 8: recycle bin.
        if (parentViewModel.fileCategory == ShortcutAdapter.TYPE_RECYCLE_BIN) {
            popup.getMenu().findItem(R.id.item_restore).setVisible(true);
            popup.getMenu().findItem(R.id.item_file_info).setVisible(isSingleSelection());
            popup.getMenu().findItem(R.id.item_copy_to).setVisible(false);
            popup.getMenu().findItem(R.id.item_move_to).setVisible(false);
            popup.getMenu().findItem(R.id.item_rename).setVisible(false);
            popup.getMenu().findItem(R.id.item_add_to_favorite).setVisible(false);
            popup.getMenu().findItem(R.id.item_open_with).setVisible(false);
        }

        // Category 6: favourites.
        if (parentViewModel.fileCategory == ShortcutAdapter.TYPE_FAVORITE) {
            popup.getMenu().findItem(R.id.item_add_to_favorite).setTitle(getString(R.string.remove_from_favorite));
            popup.getMenu().findItem(R.id.item_file_info).setVisible(isSingleSelection());
            popup.getMenu().findItem(R.id.item_open_with).setVisible(isSingleSelection() && !containsFolder());
            popup.getMenu().findItem(R.id.item_restore).setVisible(false);
            popup.getMenu().findItem(R.id.item_copy_to).setVisible(false);
            popup.getMenu().findItem(R.id.item_move_to).setVisible(false);
            popup.getMenu().findItem(R.id.item_rename).setVisible(false);
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Leaves quietly for any path that is unreadable or is not a regular file, with a message only
     * when it is a folder. A file opened by type ends here; any other file gets the "open as"
     * dialog.
     */
    private void openFileWith() {
        FileItem file = getSelectedItems().get(0);
        File currentFile = new File(file.getPath());
        if (!FileUtils.isReadable(currentFile) || !currentFile.isFile()) {
            if (currentFile.isDirectory()) {
                Toast.makeText(requireContext(), getString(R.string.needselected), Toast.LENGTH_SHORT)
                        .show();
            }
            return;
        }
        if (FileUtils.openByType(file, currentFile, requireContext())) {
            return;
        }
        FileUtils.showOpenAsDialog(currentFile, requireContext(), false);
    }

    /**
     * Shows the "needselected" message and returns false when nothing is selected; every
     * selection-based menu action calls this first.
     */
    public boolean validateSelection() {
        ArrayList<FileItem> selectedItems = new ArrayList<>(getSelectedItems());
        LogUtils.logError("xxx list size: " + selectedItems.size());
        if (selectedItems.size() == 0) {
            Toast.makeText(context, getString(R.string.needselected), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Shortcut position 8 is the recycle bin.
    private boolean isRecycleMode() {
        return shortcutPosition == ShortcutAdapter.TYPE_RECYCLE_BIN;
    }

    /**
     * Copy and move pass 17 and 18 to pickDestination, which stores them as the file action once a
     * destination is picked. Read-only files block move, copy, rename and delete only below
     * Lollipop. The method always returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_select_all:
                selectAll();
                break;
            case R.id.item_move_to:
                if (validateSelection()) {
                    if (isPreLollipop() && getReadOnlySelection().size() != 0) {
                        showReadOnlyWarning();
                    } else {
                        pickDestination(18);
                    }
                }
                break;
            case R.id.item_copy_to:
                if (validateSelection()) {
                    if (isPreLollipop() && getReadOnlySelection().size() != 0) {
                        showReadOnlyWarning();
                    } else {
                        pickDestination(17);
                    }
                }
                break;
            case R.id.item_rename:
                if (validateSelection()) {
                    if (isPreLollipop() && getReadOnlySelection().size() != 0) {
                        showReadOnlyWarning();
                    } else {
                        startRename();
                    }
                }
                break;
            case R.id.item_add_to_favorite:
                if (validateSelection()) {
                    // The same menu item removes from favourites inside the favourites shortcut
                    // and adds everywhere else.
                    if (shortcutPosition == ShortcutAdapter.TYPE_FAVORITE) {
                        removeFromFavorites();
                    } else {
                        addToFavorites();
                    }
                }
                break;
            case R.id.item_restore:
                if (validateSelection()) {
                    restoreFromBin();
                }
                break;
            case R.id.item_file_info:
                if (validateSelection()) {
                    showFileInfo();
                }
                break;
            case R.id.item_delete:
                if (validateSelection()) {
                    if (isPreLollipop() && getReadOnlySelection().size() != 0) {
                        showReadOnlyWarning();
                    } else {
                        showDeleteConfirm(isRecycleMode());
                    }
                }
                break;
            case R.id.item_share:
                if (validateSelection()) {
                    shareSelected();
                }
                break;
            case R.id.item_open_with:
                if (validateSelection()) {
                    openFileWith();
                }
                break;
            case R.id.item_more_actions:
                showMoreActionsMenu(findViewFromRoot(R.id.item_more_actions));
                break;
            case R.id.item_more:
                showMoreMenu();
                break;
            case R.id.item_view_type:
                toggleViewType();
                break;
        }
        return false;
    }

    /**
     * After removing, leaves selection mode, restores the normal toolbar and reloads both this
     * list and the shared list so the removed entries disappear.
     */
    private void removeFromFavorites() {
        FavouriteStore.removeAll(getSelectedItems());
        String mess = getString(R.string.remove_from_list) + " " + getString(R.string.operation_successfully);
        parentViewModel.setCategorySelectionMode(false);
        hideProgress();
        showNormalToolbar(true);
        loadFiles(true, true);
        reloadAll();
        Toast.makeText(requireContext(), mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * Exactly one read-only file gets the short dialog. Otherwise all selected names are listed,
     * numbered from 0, for example "\n0. a.jpg\n1. b.jpg".
     */
    private void showReadOnlyWarning() {
        if (getReadOnlySelection().size() == 1) {
            showReadOnlyDialog();
        } else {
            String nameList = "";
            for (int i = 0; i < getSelectedItems().size(); i++) {
                nameList += "\n" + i + ". " + getSelectedItems().get(i).getName();
            }
            showReadOnlyListDialog(nameList);
        }
    }

    /**
     * Builds a fresh list on each call by filtering getSelectedItems on isReadOnly.
     */
    private ArrayList<FileItem> getReadOnlySelection() {
        ArrayList<FileItem> result = new ArrayList<>();
        for (FileItem item : getSelectedItems()) {
            if (item.isReadOnly()) {
                result.add(item);
            }
        }
        return result;
    }

    private FileItem getFirstSelected() {
        return getSelectedItems().get(0);
    }

    /**
     * Read-only blocking and the SD-card destination check apply only to devices below API 21.
     */
    private boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    private void showReadOnlyDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.read_only_access))
                .setMessage(getString(R.string.msg_read_only_access_sd_card))
                .setPositiveButton(getString(R.string.exit), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showReadOnlyListDialog(String nameList) {
        String message = getString(R.string.msg_read_only_access_sd_card_list_file) + nameList;
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.read_only_access))
                .setMessage(message)
                .setPositiveButton(getString(R.string.exit), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showMoreMenu() {
        MoreMenuDialog moreMenuDialog = new MoreMenuDialog(requireContext(), this);
        moreMenuDialog.setUpViews();
        moreMenuDialog.show();
    }

    private void toggleViewType() {
        parentViewModel.toggleViewMode();
    }

    /**
     * Returns a new list on each call, so callers may change it freely. In MODE_SINGLE with no row
     * chosen yet it is empty.
     */
    private ArrayList<FileItem> getSelectedItems() {
        ArrayList<FileItem> items = new ArrayList<>();
        if (selectionMode == MODE_MULTIPLE) {
            items.addAll(fileListView.getSelectedFiles());
        } else if (singleSelected != null) {
            items.add(singleSelected);
        }
        return items;
    }

    /**
     * executeDelete and the copy and move task read the view model's selectedFiles, so a
     * single-row action has to put its one file there first; in multi mode the list is left as it
     * is.
     */
    private void syncSingleSelection() {
        if (selectionMode == MODE_SINGLE) {
            parentViewModel.selectedFiles.clear();
            parentViewModel.selectedFiles.add(singleSelected);
        }
    }

    /**
     * Stores 22 as the file action before anything else so that a grant interruption resumes as a
     * rename. The dialog gets the length of the part before the last dot: "report.pdf" gives 6,
     * "README" gives 6, ".profile" gives 0.
     */
    private void startRename() {
        parentViewModel.setFileAction(22);
        ArrayList<FileItem> selectedItems = new ArrayList<>(getSelectedItems());
        syncSingleSelection();
        LogUtils.logError(TAG, " selected files " + selectedItems.size());
        if (selectedItems.size() != 1) {
            return;
        }
        FileItem file = selectedItems.get(0);
        String currentName = file.getName();
        int dotIndex = currentName.lastIndexOf(".");
        int endClip = dotIndex == -1 ? currentName.length() : dotIndex;
        int selectionEnd = currentName.substring(0, endClip).length();
        DialogUtils.showRenameDialog(requireContext(), new DialogUtils.RenameListener() {
            @Override
            public void onRename(String newName, boolean isFolder) {
                // A name already used by a listed file or one with invalid characters is refused
                // with a message and nothing is renamed.
                if (!isDuplicateName(newName) && !FileUtils.containsInvalidChars(newName)) {
                    renameIsFolder = isFolder;
                    pendingRenameName = newName;
                    performRename(newName);
                } else {
                    String message = getString(R.string.operation_unsuccessfully) + " " + getString(R.string.please_use_a_different_name);
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        }, getString(R.string.rename), currentName, selectionEnd, file);
    }


    /**
     * Write access is checked on the parent folder, where the new entry is created. On success the
     * FileItem's path and name are updated and its recent entry is replaced by old path, so
     * recents keep pointing at the renamed file.
     */
    private void performRename(String newName) {
        ArrayList<FileItem> selectedFiles = new ArrayList<>(getSelectedItems());
        LogUtils.logError(TAG, " selected files 111 " + selectedFiles.size());
        if (selectedFiles.size() != 1) {
            return;
        }

        FileItem original = selectedFiles.get(0);
        File source = new File(original.getPath());
        String parentPath = source.getParent();
        File dest = new File(parentPath, newName);
        File parentDir = source.getParentFile();
        int access = FileUtils.checkWriteAccess(
                requireActivity(), parentDir, this
        );
        LogUtils.logError("TEST_FOLDER", "renameTo: " + access + "_name=" + newName);
        // 2: access to the folder has to be granted first.
        if (access == FileUtils.STATUS_NEEDS_ACCESS) {
            // The rename stops here; onActivityResult calls performRename again with
            // pendingRenameName after the grant.
            pendingAccessFile = source;
            LogUtils.logError("xxx rename jumto result");
            return;
        }
        LogUtils.logError("xxx rename jumto result 111111");
        String resultMessage;
        if (FileOperations.renameFile(requireContext(), source, dest, renameIsFolder)) {
            resultMessage = "\"" + newName + "\" " + getString(R.string.rename) + " " + getString(R.string.operation_successfully).toLowerCase();
            refreshAfterChange();
            String oldPath = original.getPath();
            original.setPath(dest.getAbsolutePath());
            original.setName(dest.getName());
            LogUtils.logError("xxx path: " + oldPath + "___" + dest.getAbsolutePath());
            RecentStore.replaceByPath(original, oldPath);
            loadFiles(true, true);
            reloadAll();

        } else {
            // Failure uses the "new_folder" string as the message prefix.
            resultMessage = getString(R.string.new_folder) + ": " + getString(R.string.operation_unsuccessfully);
        }
        Toast.makeText(requireActivity(), resultMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * The order matters: search mode and selection are cleared and the file action goes back to 16
     * before the storages and the list reload.
     */
    private void refreshAfterChange() {
        parentViewModel.setCategorySelectionMode(false);
        parentViewModel.clearSelection();
        parentViewModel.setFileAction(16);
        parentViewModel.loadStorages();
        loadFiles(true, true);
        reloadAll();
    }

    /**
     * Compares the trimmed new name with each listed file's name, case-sensitively, over a copy of
     * the list; null is treated as not duplicate. "a.txt " clashes with an existing "a.txt".
     */
    private boolean isDuplicateName(String newName) {
        if (newName == null) {
            return false;
        }
        LogUtils.logError(TAG, " check doplicated file: " + fileListView.getAllFiles().size());
        for (FileItem existing : new ArrayList<>(fileListView.getAllFiles())) {
            if (existing.getName().equals(newName.trim())) {
                LogUtils.logError("xxx path: " + existing.getPath() + "___" + newName.trim());
                return true;
            }
        }
        return false;
    }

    /**
     * Deselects each selected item, drops the ones FavouriteStore already holds and adds the rest.
     * With no duplicates a success message is shown; otherwise a dialog lists the duplicate names
     * numbered, and the new ones are still added.
     */
    private void addToFavorites() {
        ArrayList<FileItem> selected = new ArrayList<>();
        selected.addAll(getSelectedItems());
        for (FileItem item : selected) {
            item.setSelected(false);
        }
        LogUtils.logError(TAG, "actionFavourite:listSelected_size=" + getSelectedItems().size());
        ArrayList<FileItem> duplicates = FavouriteStore.filterFavourites(selected);
        selected.removeAll(duplicates);
        LogUtils.logError(TAG, "actionFavourite:listDuplicated_size= " + selected.size() + " _dup= " + duplicates.size() + "___" + getSelectedItems().size());
        FavouriteStore.addAll(selected);
        LogUtils.logError(TAG, "actionFavourite:listDuplicated_size=11111 " + selected.size() + " _dup= " + duplicates.size() + "___" + getSelectedItems().size());

        if (duplicates.size() <= 0) {
            String mess = getString(R.string.add_favorite) + " " + getString(R.string.operation_successfully);
            Toast.makeText(requireContext(), mess, Toast.LENGTH_SHORT).show();
        } else {
            String fileNames = FileOperations.numberLines(FileOperations.getNames(duplicates));
            String title = getString(R.string.file_duplicated);
            DialogUtils.showMessageDialog(requireContext(), title, fileNames);
        }
        refreshAfterChange();
    }

    private void restoreFromBin() {
        // Set directly before the task starts so progress and results are reported for a restore.
        parentViewModel.fileAction = 21;
        showProgress();
        ArrayList<FileItem> filesToRestore = getSelectedItems();
        // A restore, with 21 as its file action. When an SD card exists, the
        // task is told to work within the SD card path prefix.
        new DeleteTask(requireActivity(), filesToRestore, DeleteTask.MODE_RESTORE, 21, this)
                .setListener(this)
                .setRestrictToPrefix(parentViewModel.hasSdCard)
                .setPathPrefix(parentViewModel.hasSdCard ? parentViewModel.sdCardPath : null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns without a dialog when the storage list has not loaded. listMode is 17 or 18 and is
     * only applied once a destination is picked.
     */
    private void pickDestination(int listMode) {
        if (parentViewModel.storageItems == null || parentViewModel.storageItems.getValue() == null) {
            return;
        }
        pathPickerDialog = new StoragePickerDialog(requireContext(), parentViewModel.storageItems.getValue(), (storageIdx,
                                                                                                     storageType,
                                                                                                     item) -> onDestinationPicked(listMode, storageIdx, storageType, item));
        pathPickerDialog.show();
    }

    private void onDestinationPicked(int mode, int storageIdx, String storageType, StorageInfo item) {
        // Below API 21, storage index 1 counts as read-only, so the dialog is closed without
        // starting anything.
        if (isPreLollipop() && storageIdx == 1) {
            showReadOnlyDialog();
            pathPickerDialog.dismiss();
            return;
        }
        // The file action (17 copy, 18 move) is stored before the task starts, so that a grant
        // interruption can resume the same action.
        parentViewModel.setFileAction(mode);
        storageIndex = storageIdx;
        executeCopyOrMove();
        pathPickerDialog.dismiss();
    }


    /**
     * Checks the parent folder of each selected file that still exists and stops at the first one
     * needing a grant, remembering it in pendingAccessFile; missing files are skipped.
     */
    private boolean needsStorageGrant() {
        ArrayList<FileItem> items = new ArrayList<>();
        items.addAll(getSelectedItems());
        for (int i = 0; i < items.size(); i++) {
            FileItem current = items.get(i);
            File currentFile = new File(current.getPath());
            if (currentFile.exists()) {
                File parent = currentFile.getParentFile();
                int accessType = FileUtils.checkWriteAccess(requireActivity(), parent, this);
                if (accessType == FileUtils.STATUS_NEEDS_ACCESS) {
                    pendingAccessFile = currentFile;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs twice in the grant case: once from the destination pick and again from
     * onActivityResult. Access to the target is checked first, then to each source's folder, and
     * the task only starts when neither needs a grant.
     */
    private void executeCopyOrMove() {
        syncSingleSelection();
        String targetPath;
        if (storageIndex == 0) {
            targetPath = parentViewModel.internalStoragePath;
        } else {
            targetPath = parentViewModel.sdCardPath;
        }
        int accessType = FileUtils.checkWriteAccess(requireActivity(), new File(targetPath), this);
        if (accessType == FileUtils.STATUS_NEEDS_ACCESS) {
            pendingAccessFile = new File(targetPath);
            return;
        }
        if (needsStorageGrant()) {
            return;
        }
        showProgress();
        // The first call passes no overlap list and false; executeOverwrite repeats the call with
        // the overlapping files and true once the user accepts overwriting.
        parentViewModel.startFileTaskAt(
                null,
                this,
                false,
                parentViewModel.internalStoragePath,
                parentViewModel.hasSdCard ? parentViewModel.sdCardPath : null,
                parentViewModel.hasSdCard,
                storageIndex == 0 ? 0 : 1
        );
    }

    /**
     * Runs from the duplicate prompt; it checks source access again because a grant may have been
     * lost since the first attempt.
     */
    private void executeOverwrite(ArrayList<FileItem> overlapping) {
        if (needsStorageGrant()) {
            return;
        }
        showProgress();
        parentViewModel.startFileTaskAt(
                overlapping,
                this,
                true,
                parentViewModel.internalStoragePath,
                parentViewModel.hasSdCard ? parentViewModel.sdCardPath : null,
                parentViewModel.hasSdCard,
                storageIndex == 0 ? 0 : 1
        );
    }

    /**
     * The view model flips its all-selected flag first, the adapter then applies that flag, and
     * the resulting adapter selection is published back, which drives the selected count in the
     * toolbar.
     */
    private void selectAll() {
        parentViewModel.toggleAllCategorySelected();
        fileListView.setSelectionEnabled(parentViewModel.allCategoryFilesSelected);
        parentViewModel.setSelectedCategoryFiles(fileListView.getAdapter().getSelectedItems());
    }

    /**
     * Shows details only when exactly one item is selected; with more or none nothing happens.
     */
    private void showFileInfo() {
        ArrayList<FileItem> selectedItems = new ArrayList<>(getSelectedItems());
        if (selectedItems.size() != 1) {
            return;
        }
        FileItem file = selectedItems.get(0).copy();
        DialogUtils.showFileInfo(requireContext(), file);
    }

    /**
     * Used by the per-row menu: below Lollipop a selection holding any read-only file shows the
     * warning and reports true so the action is skipped.
     */
    private boolean isReadOnlyBlocked() {
        if (isPreLollipop() && getReadOnlySelection().size() != 0) {
            showReadOnlyWarning();
            return true;
        }
        return false;
    }

    /**
     * Reads the view model's published category selection, not getSelectedItems, so it reflects
     * multi mode.
     */
    private boolean isSingleSelection() {
        return parentViewModel.selectedCategoryFilesLiveData != null
                && parentViewModel.selectedCategoryFilesLiveData.getValue() != null
                && parentViewModel.selectedCategoryFilesLiveData.getValue().size() == 1;
    }


    /**
     * Switches to single mode so that every action from this popup acts on just this row, whatever
     * is selected in the list. The recycle bin gets its own menu; favourites hide copy, move and
     * rename and show remove-from-favourite.
     */
    @Override
    public void onItemMoreClick(FileItem currentFile, ImageView anchor, int adapterPosition) {
        selectionMode = MODE_SINGLE;
        singleSelected = currentFile;

        PopupMenu popup = new PopupMenu(requireContext(), anchor);

        popup.inflate(
                shortcutPosition == ShortcutAdapter.TYPE_RECYCLE_BIN
                        ? R.menu.menu_more_recycle
                        : R.menu.menu_more_item
        );
        if (shortcutPosition == ShortcutAdapter.TYPE_FAVORITE) {
            popup.getMenu()
                    .findItem(R.id.item_copy_to)
                    .setVisible(false);

            popup.getMenu()
                    .findItem(R.id.item_move_to)
                    .setVisible(false);

            popup.getMenu()
                    .findItem(R.id.item_rename)
                    .setVisible(false);

            popup.getMenu()
                    .findItem(R.id.item_remove_from_favorite)
                    .setVisible(true);
        } else if (shortcutPosition != ShortcutAdapter.TYPE_RECYCLE_BIN) {

            popup.getMenu()
                    .findItem(R.id.item_remove_from_favorite)
                    .setVisible(false);
            popup.getMenu()
                    .findItem(R.id.item_open_with)
                    .setVisible(!currentFile.isDirectory());

            popup.getMenu()
                    .findItem(R.id.item_share)
                    .setVisible(!currentFile.isDirectory());
        }
        popup.setOnMenuItemClickListener(menuItem -> handleItemMenu(currentFile, menuItem));
        popup.show();
    }

    /**
     * Menu actions that use the selection act on the row chosen in onItemMoreClick through
     * MODE_SINGLE. The method always returns true, marking each click as handled.
     */
    private boolean handleItemMenu(FileItem currentFile, MenuItem menuItem) {
        File changedFile = new File(currentFile.getPath());
        switch (menuItem.getItemId()) {
            case R.id.item_detail:
                showFileInfo();
                break;
            case R.id.item_share:
                shareSelected();
                break;
            case R.id.item_restore:
                restoreFromBin();
                break;
            case R.id.item_move_to:
                if (isReadOnlyBlocked()) break;
                pickDestination(18);
                break;
            case R.id.item_copy_to:
                if (isReadOnlyBlocked()) break;
                pickDestination(17);
                break;
            case R.id.item_rename:
                if (isReadOnlyBlocked()) break;
                startRename();
                break;
            case R.id.item_delete:
                if (isReadOnlyBlocked()) break;
                showDeleteConfirm(shortcutPosition == ShortcutAdapter.TYPE_RECYCLE_BIN);
                break;
            case R.id.item_remove_from_favorite:
                if (shortcutPosition == ShortcutAdapter.TYPE_FAVORITE) {
                    FavouriteStore.removeAll(new ArrayList<FileItem>(getSelectedItems()));
                    String mess = getString(R.string.remove_from_list) + " " + getString(R.string.operation_successfully);
                    parentViewModel.setCategorySelectionMode(false);
                    hideProgress();
                    showNormalToolbar(true);
                    loadFiles(true, true);
                    reloadAll();
                    Toast.makeText(requireContext(), mess, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.item_open_with:
                // Folders are ignored for open-with; a file opened by type ends here, any other
                // file gets the "open as" dialog.
                if (changedFile.isDirectory()) {
                    break;
                }
                if (FileUtils.openByType(currentFile, changedFile, requireContext())) {
                    break;
                }
                FileUtils.showOpenAsDialog(changedFile, requireContext(), false);
                break;
        }
        return true;
    }


    public boolean isImageShortcut() {
        return shortcutPosition == ShortcutAdapter.TYPE_IMAGE;
    }

    /**
     * In WAIT state a tap only publishes the adapter's updated selection. In NONE or PROCESS it
     * opens the file: photos in the photo previewer with their neighbours, other media in the
     * media preview, and anything else with the system opener, while folders are ignored.
     */
    @Override
    public void onItemClick(FileItem currentFile, ImageView anchor, int adapterPosition) {
        LogUtils.logError("xxx onItemFileClicked :  " + currentFile.getPath());
        switch (getAdapterMode()) {
            case WAIT:
                clearSearchFocus();
                parentViewModel.setSelectedCategoryFiles(fileListView.getAdapter().getSelectedItems());
                break;
            case NONE:
            case PROCESS:
                File file = new File(currentFile.getPath());
                if (isMediaFile(file)) {
                    if (isPhoto(file)) {
                        ArrayList<FileItem> items = new ArrayList<>();
                        if (isImageShortcut()) {
                            items.addAll(fileListView.getAllFiles());
                        } else {
                            // Outside the image shortcut, only entries that the resolver types as
                            // images go to the photo previewer.
                            for (int i = 0; i < fileListView.getAllFiles().size(); i++) {
                                if (FileTypeResolver.getFileType(new File(fileListView.getAllFiles()
                                                .get(i).getPath()).getAbsolutePath(),
                                        new File(fileListView.getAllFiles()
                                                .get(i).getPath()).isDirectory()) == FileTypeResolver.TYPE_IMAGE) {
                                    items.add(fileListView.getAllFiles().get(i));
                                }
                            }
                        }
                        LogUtils.logError("xxx position before: " + adapterPosition);
                        // The adapter position counts every row shown, while items may hold only
                        // images, so the index is looked up again by path. If the path is not
                        // found, the adapter position is kept.
                        for (int i = 0; i < items.size(); i++) {
                            if (file.getPath().equals(items.get(i).getPath())) {
                                adapterPosition = i;
                                break;
                            }
                        }
                        LogUtils.logError("xxx position after: " + adapterPosition);

                        openPhotoPreviewList(file, items, shortcutPosition, adapterPosition);
                    } else {
                        openMediaPreview(file, currentFile, shortcutPosition);
                    }
                } else if (isRecycleMode()) {
                    if (currentFile.isDirectory()) {
                        return;
                    }
                    FileUtils.openFile(requireActivity(), new File(currentFile.getPath()));
                } else {
                    if (currentFile.isDirectory()) {
                        return;
                    }
                    FileUtils.openFile(requireActivity(), new File(currentFile.getPath()));
                }
                // Files opened outside the recycle bin are added to recents, and the shared list
                // is refreshed to show them.
                if (!isRecycleMode() && !currentFile.isDirectory()) {

                    RecentStore.addRecent(currentFile);
                    reloadAll();
                }
                break;
        }
    }

    public void clearSearchFocus() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Selection state of the adapter, which decides whether a tap selects or opens.
     */
    private FileAdapter.SelectState getAdapterMode() {
        return fileListView.getSelectState();
    }

    /**
     * A long press starts multi-selection mode in the view model and publishes what the adapter
     * has selected.
     */
    @Override
    public void onItemLongClick(FileItem file) {
        selectionMode = MODE_MULTIPLE;
        clearSearchFocus();
        parentViewModel.setCategorySelectionMode(true);
        parentViewModel.setSelectedCategoryFiles(fileListView.getAdapter().getSelectedItems());
    }

    @Override
    public void onScrollDirectionChanged(boolean isScrollingDown) {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Measures the view at its parent's exact width with unbounded height to get its natural
     * height, starts it at 1 px and grows it to that height, ending on WRAP_CONTENT. Duration is
     * one millisecond per dp: 300 px at density 2.0 takes 150 ms.
     */
    public static void expandView(final View view) {
        int matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                ((View) view.getParent()).getWidth(),
                View.MeasureSpec.EXACTLY
        );
        int wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
        );
        view.measure(matchParentMeasureSpec, wrapContentMeasureSpec);
        final int targetHeight = view.getMeasuredHeight();
        // Starts at 1 px because a height of 0 could make the view look measured-out before the
        // first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        int durationInMs = (int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(durationInMs);
        view.startAnimation(animation);
    }

    /**
     * Shrinks from the current measured height to 0 and sets GONE on the last frame. Duration is
     * one millisecond per dp: 200 px at density 2.0 takes 100 ms.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        int durationInMs = (int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(durationInMs);
        view.startAnimation(animation);
    }

    @Override
    public void exitToHome() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The search action view gets unlimited width so it can fill the toolbar. Submitting a query
     * switches the view model to recursive search; closing the view switches it back and reloads.
     */
    private void setupSearchView() {
        searchView = (SearchView) binding.toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_search);
        if (searchView == null) {
            return;
        }
        searchView.setOnCloseListener(() -> onSearchClose());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Recursive mode is set before the query and the search start, and it also hides
                // rename in the actions menu while search results are shown.
                parentViewModel.setSearchRecursive(true);
                parentViewModel.setQuery(query);
                binding.swipeRefreshLayout.setRefreshing(true);
                searchFiles(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Reloads the category with isReloadFiles true after leaving recursive search; returning false
     * lets the SearchView collapse as usual.
     */
    private boolean onSearchClose() {
        LogUtils.logError("xxx search: 2221111 onClose");
        parentViewModel.setSearchRecursive(false);
        parentViewModel.loadFiles(new SearchTask.SearchCallback<ArrayList<FileItem>>() {
            @Override
            public void onItemFound(FileItem file, String fileName) {
                showProgress();
            }

            @Override
            public void onSearchFinished(ArrayList<FileItem> result) {
                hideProgress();

            }
        }, true);
        return false;
    }

    /**
     * The dialog cannot be cancelled and swallows the back key's release, so it stays up until
     * hideProgress dismisses it.
     */
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                return true;
            }
            return false;
        });
        progressDialog.setCancelable(false);
    }

    /**
     * Resets the message to "loading" each time, replacing any task stage shown earlier.
     */
    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts the recursive search from a null root with the given query; the progress dialog
     * follows the search as in loadFiles.
     */
    public void searchFiles(String query) {
        parentViewModel.startRecursiveSearch(null, query, new SearchTask.SearchCallback<ArrayList<FileItem>>() {
            @Override
            public void onItemFound(FileItem file, String fileName) {
                showProgress();
            }

            @Override
            public void onSearchFinished(ArrayList<FileItem> result) {
                hideProgress();

            }
        }, false);
    }

    /**
     * Pinned removes the toolbar's scroll behaviour during selection; unpinned lets it scroll away
     * and come back on any upward scroll.
     */
    private void setAppBarPinned(boolean pinned) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) binding.toolbar.getLayoutParams();
        if (pinned) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        } else {
            params.setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            );
        }
    }

    /**
     * Does nothing when the fragment is detached. The title shows the selected count only while
     * selection mode is on; share is hidden in the recycle bin or when any selected entry is a
     * folder, and pull-to-refresh is disabled so a refresh cannot run under the selection.
     */
    @Override
    public void showSelectionToolbar() {
        if (!isAdded()) {
            return;
        }
        if (parentViewModel.categorySelectionLiveData.getValue() != null
                && parentViewModel.categorySelectionLiveData.getValue()
                && parentViewModel.selectedCategoryFilesLiveData != null
                && parentViewModel.selectedCategoryFilesLiveData.getValue() != null) {
            binding.toolbar.setTitle(parentViewModel.selectedCategoryFilesLiveData.getValue()
                    .size() + " " + getString(R.string.selected));
        }
        setStatusBarColor(R.color.colorStatusBar);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_search, false);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_select, true);
        if(parentViewModel.fileCategory == ShortcutAdapter.TYPE_RECYCLE_BIN)
        {
            binding.toolbar.getMenu().findItem(R.id.item_share).setVisible(false);
        }else
        {
            binding.toolbar.getMenu().findItem(R.id.item_share).setVisible(!containsFolder());
        }
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite));
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
        binding.swipeRefreshLayout.setEnabled(false);
        setAppBarPinned(true);
    }

    /**
     * Does nothing when the fragment is detached. isRefresh refreshes the file list; the title
     * falls back to the app name when no shortcut is set.
     */
    @Override
    public void showNormalToolbar(boolean isRefresh) {
        if (!isAdded()) {
            return;
        }
        if (isRefresh) {
            fileListView.refresh();
        }
        setStatusBarColor(R.color.colorWhite);
        if (parentViewModel.shortcutLiveData != null && parentViewModel.shortcutLiveData.getValue() != null) {
            binding.toolbar.setTitle(parentViewModel.shortcutLiveData.getValue().title);
        } else {
            binding.toolbar.setTitle(getString(R.string.file_manager));
        }
        binding.toolbar.getMenu().setGroupVisible(R.id.group_search, true);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_select, false);
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack));
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhite));
        binding.swipeRefreshLayout.setEnabled(true);
        setAppBarPinned(false);
    }

    @Override
    public void showEmptyView() {
        binding.viewEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        binding.viewEmpty.setVisibility(View.GONE);
    }


    /**
     * Both view switches ignore calls while detached, because the menu icon and drawable need the
     * context.
     */
    @Override
    public void switchToListView() {
        if (!isAdded()) {
            return;
        }
        // Menu item 1 gets the icon of the other mode, matching setupToolbarMenu.
        binding.toolbar.getMenu().getItem(1)
                .setIcon(ContextCompat.getDrawable(requireContext(),R.drawable.ic_view_2));
        fileListView.setViewMode(FileAdapter.ViewMode.LIST);
    }

    @Override
    public void switchToGridView() {
        if (!isAdded()) {
            return;
        }
        binding.toolbar.getMenu().getItem(1)
                .setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_view_1));
        fileListView.setViewMode(FileAdapter.ViewMode.GRID);
    }

    @Override
    public void collapseSearch() {
        searchView.onActionViewCollapsed();
    }


    /**
     * Stores 19 as the file action before the dialog so that a grant interruption resumes as a
     * delete, and copies a single-row selection into the view model for executeDelete. The message
     * looks like "\n1. file \"a.txt\"\n2. folder \"Docs\"\n\n".
     */
    private void showDeleteConfirm(boolean useBin) {
        parentViewModel.fileAction = 19;
        ArrayList<FileItem> items = new ArrayList<>(getSelectedItems());
        syncSingleSelection();
        StringBuilder nameList = new StringBuilder();
        nameList.append("\n");
        for (int i = 0; i < items.size(); i++) {
            FileItem current = items.get(i);
            nameList.append(i + 1).append(". ");
            if (current.isDirectory()) {
                nameList.append(getString(R.string.folder).toLowerCase());
            } else {
                nameList.append(getString(R.string.file).toLowerCase());
            }
            nameList.append(" \"").append(current.getName()).append("\"\n");
        }
        nameList.append("\n");
        DialogUtils.showConfirmDialog(requireContext(), nameList.toString(), useBin, this::onDeleteConfirmed);
    }


    /**
     * isUseBin comes from the confirm dialog and decides between moving to the bin and deleting
     * for good.
     */
    private void onDeleteConfirmed(boolean isUseBin) {
        LogUtils.logError(TAG, "action_delete_isRecycleBinMode=" + isUseBin);
        recycleBinMode = isUseBin;
        // When a source folder needs a grant, the delete is resumed from onActivityResult through
        // fileAction 19, which showDeleteConfirm set.
        if (needsStorageGrant()) {
            return;
        }
        executeDelete();
    }


    /**
     * Deletes the view model's selectedFiles rather than getSelectedItems, so the entries must
     * have been copied there earlier; this method is also called from onActivityResult after a
     * grant.
     */
    public void executeDelete() {
        showProgress();
        int operationType = recycleBinMode ? DeleteTask.MODE_TO_BIN : DeleteTask.MODE_PERMANENT;
        ArrayList<FileItem> deletionTargets = new ArrayList<>();
        deletionTargets.addAll(parentViewModel.selectedFiles);
        LogUtils.logError("xxx ttttt    1111   " + deletionTargets.size());

        new DeleteTask(requireActivity(), deletionTargets, operationType, parentViewModel.fileAction, this)
                .setListener(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The value passed to setLoadSortMode selects the sort: 0 name, 1 date, 2 size, 3 type, 4
     * extension, 5 location.
     */
    private void sortBy(int sortMode) {
        parentViewModel.setLoadSortMode(sortMode);
        parentViewModel.loadFiles(new SearchTask.SearchCallback<ArrayList<FileItem>>() {
            @Override
            public void onItemFound(FileItem file, String fileName) {
                showProgress();
            }

            @Override
            public void onSearchFinished(ArrayList<FileItem> result) {
                hideProgress();
            }
        }, false);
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
     * Delegates to requestStorageAccess() to handle the permission flow.
     */
    @Override
    public void requestPermission(String selectedPath) {
        requestStorageAccess(selectedPath);
    }

    /**
     * Requests access to the removable storage for the given path.
     */
    private void requestStorageAccess(String path) {
        // Below API 24 no volume intent is used and the explanation dialog leads to the tree
        // picker instead.
        pendingPath = path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager)
                    requireContext().getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = null;
            if (sm != null) {
                List<StorageVolume> volumes = sm.getStorageVolumes();
                // Keeps the last removable volume (SD card).
                for (StorageVolume sv : volumes) {
                    if (sv.isRemovable()) {
                        volume = sv;
                    }
                }
            }
            // With no removable volume found nothing is launched and no dialog is shown. API 29
            // and later use the tree intent; API 24 to 28 ask for access to the whole volume.
            if (volume != null) {
                Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? volume.createOpenDocumentTreeIntent()
                        : volume.createAccessIntent(null);
                grantRequestTime = System.currentTimeMillis();
                LogUtils.logError(TAG, "xxx start activity: ");
                startActivityForResult(intent, 93);
            }
        } else {
            showGrantDialog(pendingPath);
        }
    }

    /**
     * Shows the dialog that leads the user to the document-tree picker for the given path.
     */
    private void showGrantDialog(String requestPath) {
        LogUtils.logError(TAG, "show dialog for jorin");
        FileUtils.requestSdCardGuide(requireContext(), requestPath,
                this::openDocumentTree);
    }

    /**
     * Launches the document-tree picker, passing the path as an extra.
     */
    private void openDocumentTree(String partitionPath) {
        // Set before launching, so a refusal that comes back within the 500 ms window ends the
        // flow instead of reopening the dialog.
        grantRequested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("extra_path", partitionPath);
            try {
                // Uses request code 93, the same as the volume intent, so both results arrive in
                // the same branch of onActivityResult; with no picker installed nothing happens.
                startActivityForResult(intent, 93);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extracts the tree Uri from the result Intent, cuts it three characters after
     * the first '%' and stores it in the preferences.
     *
     * @return the cut Uri, or {@code null} if the Intent contains no data.
     */
    private Uri parseTreeUri(Intent intent) {
        // The shortened string is both stored under PREF_URI and parsed into the Uri that the
        // permission is then taken on.
        Uri treeUri = intent.getData();
        if (treeUri == null) {
            return null;
        }
        String raw = treeUri.toString();
        LogUtils.logError("TEST_FOLDER", "treeUri.toString() before=" + raw);

        // Keep the encoded character that follows the volume id, drop the rest.
        int encodedSlash = raw.indexOf("%");
        if (encodedSlash > -1) {
            raw = raw.substring(0, encodedSlash + 3);
        }

        Preferences.getInstance().putString("PREF_URI", raw);
        Uri result = Uri.parse(raw);
        LogUtils.logError("TEST_FOLDER", "treeUri.toString() after=" + raw);
        return result;
    }

    /**
     * Resets the pending operation back to the normal list mode.
     */
    private void resetOperationState() {
        // Only a pending copy or move is reset to 16. Other actions stay as they were.
        if (parentViewModel != null && parentViewModel.isCopyOrMove()) {
            parentViewModel.setFileAction(16);
        }
    }

    /**
     * Handles two request codes: 2145 from the photo previewer and 93 from the grant flow. The
     * grant branch takes the permission and resumes the waiting action, or reports a failure and
     * resets a pending copy or move.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logError(TAG, "onActivityResult 000");
        if (!isAdded()) {
            return;
        }
        // Result from PreviewPhotoActivity after a file was deleted there: refresh the list.
        if (requestCode == 2145 && resultCode == Activity.RESULT_OK) {
            LogUtils.logError(TAG, "reload file after delete from preview");
            loadFiles(true, true);
            reloadAll();
            return;
        }

        // --- Document-tree permission result (API 21+) ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.logError("xxx start activity: 111");
            if (requestCode == 93) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri treeUri = parseTreeUri(data);
                    if (treeUri == null) {
                        return;
                    }
                    grantRequested = false;
                    String uriPath = UriUtils.getTreePath(treeUri);
                    // A root path maps to the Download folder of the primary storage.
                    if (uriPath != null && uriPath.equals("/")) {
                        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // Joins the Download folder with one slash either way:
                        // "/storage/emulated/0" and "/storage/emulated/0/" both give
                        // "/storage/emulated/0/Download/".
                        if (absolutePath.substring(absolutePath.length() - 1).equals("/")) {
                            uriPath = absolutePath + "Download/";
                        } else {
                            uriPath = absolutePath + "/Download/";
                        }
                    }
                    // Access can only be resumed when the waiting file is known and the granted
                    // Uri resolves to a path. Otherwise the file action is reset and nothing
                    // continues.
                    if (uriPath == null || pendingAccessFile == null) {
                        resetOperationState();
                        Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LogUtils.logError(TAG, "xxx path: src: " + pendingAccessFile.getAbsolutePath() + "___path dst: " + uriPath);

                    // Verify that the granted path matches the partition we intended to access.
                    if (!pendingAccessFile.getAbsolutePath().contains(uriPath) && !pendingAccessFile.getAbsolutePath().equals(uriPath)) {
                        Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                        if (parentViewModel != null && parentViewModel.isCopyOrMove()) {
                            parentViewModel.setFileAction(16);
                        }
                        return;
                    } else {
                        // Only the read and write grant bits from the result are kept, since those
                        // are the flags takePersistableUriPermission accepts.
                        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        try {
                            requireContext().getContentResolver()
                                    .takePersistableUriPermission(treeUri, takeFlags);
                        } catch (Exception e) {
                            e.printStackTrace();
                            resetOperationState();
                            Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Continue the operation that was waiting for access.
                        switch (parentViewModel.fileAction) {
                            case 18:
                            case 17:
                                executeCopyOrMove();
                                break;
                            case 19:
                                executeDelete();
                                break;
                            case 22:
                                performRename(pendingRenameName);
                                break;
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // A result that comes back within 500 ms is taken as the "never ask again" case.
                        LogUtils.logError(TAG, "show dialog when check never ask again");
                        // The timing test only applies when grantRequestTime was set by the volume
                        // intent; otherwise the difference is far above 500 ms and the request
                        // counts as refused.
                        if ((System.currentTimeMillis() - grantRequestTime) < GRANT_RESULT_MAX_DELAY) {
                            if (grantRequested) {
                                grantRequested = false;
                                Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                                resetOperationState();
                                return;
                            }
                            // Re-show the explanation dialog so the user can try again.
                            showGrantDialog(pendingPath);
                        } else {
                            Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                            resetOperationState();
                        }
                    } else {
                        // Below API 24 a cancelled picker simply ends the flow.
                        resetOperationState();
                        Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Only changes the message of a dialog already showing, so stage updates never open the
     * dialog.
     */
    private void updateProgressMessage(String stage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(stage);
        }
    }

    /**
     * Detached fragments ignore progress. An operation with no action name shows nothing;
     * otherwise the message is the action name followed by the item, such as "Copy a.jpg".
     */
    @Override
    public void onProgress(String item, int operation) {
        if (!isAdded()) {
            return;
        }
        String action = FileOperations.getActionName(requireContext(), operation);
        if (action == null) {
            return;
        }
        updateProgressMessage(action + " " + item);
    }

    /**
     * A finished transfer closes the dialog and runs the full refresh, which also sets the file
     * action back to 16.
     */
    @Override
    public void onDone(int operation) {
        hideProgress();
        refreshAfterChange();
    }

    @Override
    public void onCancelled(int operation) {
        hideProgress();
        DialogUtils.showMessageDialog(requireContext(), getString(R.string.in_safe), getString(R.string.free_space));
    }

    /**
     * The message lists the failed items and the title names the action when it has one, for
     * example "Move Error", otherwise just "Error".
     */
    @Override
    public void onFailedFiles(String items, int operation) {
        if (!isAdded()) {
            return;
        }
        hideProgress();
        String title = items + "\n" + getString(R.string.operation_unsuccessfully);
        String action = FileOperations.getActionName(requireContext(), operation);
        String errorTitle = getString(R.string.error);
        if (action != null) {
            errorTitle = action + " " + getString(R.string.error);
        }
        DialogUtils.showMessageDialog(requireContext(), errorTitle, title);
    }

    /**
     * Builds "<action> <count> <item> <success>", for example "Copy 3 item successfully" when the
     * action is named Copy; with no action name the leading part is left out.
     */
    @Override
    public void onCompleted(int count, int operation) {
        if (!isAdded()) {
            return;
        }
        String action = FileOperations.getActionName(requireContext(), operation);
        String message = action != null ? action + " " : "";
        message += count + " " + getString(R.string.item) + " " + getString(R.string.operation_successfully);

        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The prompt cannot be dismissed without a choice: overwrite runs the task again with the
     * duplicates, cancel closes the progress dialog and resets through refreshAfterChange.
     */
    @Override
    public void onDuplicatesFound(
            String fileList,
            ArrayList<FileItem> duplicates,
            int action) {
        AlertDialog.Builder prompt = new AlertDialog.Builder(
                requireContext());
        prompt.setCancelable(false);
        prompt.setTitle(getString(R.string.file_duplicated));
        prompt.setMessage(
                getString(R.string.fileexist) + "\n"
                        + getString(R.string.fileexist1) + "\n"
                        + fileList
        );

        prompt.setPositiveButton(
                getString(R.string.overwrite),
                (dialog, which) -> overwriteConfirmed(duplicates, dialog, which)
        );

        prompt.setNegativeButton(
                getString(R.string.cancel),
                (dialog, which) -> cancelOverwrite(dialog, which)
        );

        prompt.create().show();
    }

    private void overwriteConfirmed(ArrayList duplicates, DialogInterface dialog, int which) {
        executeOverwrite(duplicates);
        dialog.dismiss();
    }

    private void cancelOverwrite(DialogInterface dialog, int which) {
        hideProgress();
        refreshAfterChange();
        dialog.dismiss();
    }

    /**
     * Shows the subfolder error with the source's name on a tabbed line.
     */
    @Override
    public void onFolderOverlap(FileItem source, int operation) {
        String title = getString(R.string.error);
        String subtitle = getString(R.string.subfolder) + "\n\t" + source.getName();
        DialogUtils.showMessageDialog(requireContext(), title, subtitle);
    }

    @Override
    public void onExceedSize(int operation) {
        if (!isAdded()) {
            return;
        }
        String title = getString(R.string.error);
        String subtitle = getString(R.string.folder_too_large);
        DialogUtils.showMessageDialog(requireContext(), title, subtitle);
    }

    /**
     * Restores savedAction only when it was changed, so a non-restore operation leaves fileAction
     * untouched.
     */
    @Override
    public void onProgress(int operation, String item, int action) {
        // While item progress is reported for a restore, fileAction is switched to 21
        // for the duration of the call and then put back. -1 marks that nothing was switched.
        int savedAction = -1;

        if (operation == DeleteTask.MODE_RESTORE) {
            savedAction = parentViewModel.fileAction;
            parentViewModel.fileAction = 21;
        }

        // Delegates to the two-argument onProgress, which turns the action code into a stage
        // message.
        onProgress(item, action);

        if (savedAction != -1) {
            parentViewModel.fileAction = savedAction;
        }
    }

    /**
     * Closes the progress dialog and goes back to the normal toolbar and a refreshed list as soon
     * as the delete task reports its start.
     */
    @Override
    public void onStarted(int operation, int action) {
        hideProgress();
        showNormalToolbar(true);
        refreshAfterChange();
    }

    /**
     * Asks the view model to refresh its shared list, apart from the loadFiles call that reloads
     * this category.
     */
    private void reloadAll() {
        parentViewModel.refreshList();
    }

    @Override
    public void onFailed(int operation, String filename, int action) {
        // fileAction is forced to 21 only while the failure dialog is built, then the previous
        // value is restored.
        int savedVal = parentViewModel.fileAction;
        parentViewModel.fileAction = 21;

        // Reuses the transfer failure dialog, so the failure is shown like a copy or move error,
        // titled by the action name.
        onFailedFiles(filename, action);

        parentViewModel.fileAction = savedVal;
    }

    /**
     * Moving to the bin and restoring show their own fixed messages; a permanent delete uses the
     * counted message from onCompleted(count, action).
     */
    @Override
    public void onCompleted(int operation, int itemCount, int action) {
        LogUtils.logError(TAG, "onSuccessDeleteRestoreAllFiles     mode: " + operation + "  size: " + itemCount + "  action:  " + action);
        switch (operation) {

            case DeleteTask.MODE_TO_BIN:
                String doneMsg = getString(R.string.put_file_into) + " "
                        + getString(R.string.recycle_bin) + " "
                        + getString(R.string.operation_successfully);
                Toast.makeText(requireContext(), doneMsg, Toast.LENGTH_SHORT).show();
                break;

            case DeleteTask.MODE_PERMANENT:
                onCompleted(itemCount, action);
                break;
            case DeleteTask.MODE_RESTORE:
                String restoreMsg = getString(R.string.restore)
                        + " "
                        + getString(R.string.operation_successfully);
                Toast.makeText(requireContext(), restoreMsg, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Only preview type 8 opens the photo previewer, with the path, modification time and size as
     * extras. Request code 2145 makes onActivityResult reload the list when the previewer returns
     * RESULT_OK. From API 21 the thumbnail is shared through a scene transition named "playvideo".
     */
    @Override
    public void openPreview(
            File previewFile,
            int previewType,
            ImageView imagePreview) {
        if (previewType == 8) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat animationOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        requireActivity(), imagePreview, "playvideo");
                startActivityForResult(new Intent(requireContext(), PreviewPhotoActivity.class)
                                .putExtra("extra_photo_path", previewFile.getAbsolutePath())
                                .putExtra("extra_date_modified", previewFile
                                        .lastModified())
                                .putExtra("extra_size", previewFile
                                        .length()),
                        2145, animationOptions.toBundle());
            } else {
                startActivityForResult(new Intent(requireContext(), PreviewPhotoActivity.class)
                                .putExtra("extra_photo_path", previewFile
                                        .getAbsolutePath())
                                .putExtra("extra_date_modified", previewFile
                                        .lastModified())
                                .putExtra("extra_size", previewFile.length()),
                        2145);
            }
        }
    }

    /**
     * Reloads with the spinner and with isReloadFiles set, so the list is read again from the view
     * model.
     */
    @Override
    public void onPathRefreshNeeded() {
        loadFiles(true, true);
    }

    @Override
    public void onItemsCountChanged(int count) {
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onViewModeChanged(FileAdapter.ViewMode mode) {

    }
}
