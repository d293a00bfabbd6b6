/*
 * Holds the state of one file-browser screen and runs its listings, searches and file transfers as
 * AsyncTasks whose results are published through LiveData. On the category page (pageType 0),
 * category listings fill allFiles and filesLiveData, and filterBySuffix can narrow the shown list.
 * On other pages, folder listings and searches fill searchResultsLiveData. navigationHistory,
 * lastPositionBeforeSearch and restorePosition together drive back navigation, which can reopen
 * folders, show earlier search results again, or exit. Several callbacks (stateCallback,
 * viewCallback, fileCallback, navigator, modeListener) are used without null checks in some paths,
 * so they must be set before those paths run.
 */
package com.jalnolin.filemanagerv2.activities;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.adapter.FileAdapter;
import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.callbacks.ActionCallback;
import com.jalnolin.filemanagerv2.callbacks.StateCallback;
import com.jalnolin.filemanagerv2.callbacks.ToolbarCallback;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.models.HistoryEntry;
import com.jalnolin.filemanagerv2.models.ShortcutItem;
import com.jalnolin.filemanagerv2.models.StorageInfo;
import com.jalnolin.filemanagerv2.task.FileListTask;
import com.jalnolin.filemanagerv2.task.FileTransferTask;
import com.jalnolin.filemanagerv2.task.SearchTask;
import com.jalnolin.filemanagerv2.util.FileSorter;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.jalnolin.filemanagerv2.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds browsing, search and selection state for one file-browser screen. pageType 0 is the category page
 * and any other value the storage browser. Results from background AsyncTasks are
 * pushed into the LiveData fields here.
 */
public class FileBrowserViewModel extends AndroidViewModel {

    private static final String TAG = "FileBrowserViewModel";
    private StateCallback stateCallback;
    private ActionCallback navigator;
    private FileBrowserCallback fileCallback;
    private ToolbarCallback viewCallback;
    public String pendingFolderName;
    /**
     * Set by loadStorages only when exactly two storage paths exist. It is passed to the listing
     * and search tasks through setQuery or setExtensionFilter.
     */
    public String sdCardPath;
    /**
     * Always the first path returned by StorageUtils.getStoragePaths, which loadStorages treats as
     * internal storage.
     */
    public String internalStoragePath;
    /**
     * Published by loadStorages, with one entry per storage path whose total size is not zero.
     */
    public MutableLiveData<List<StorageInfo>> storageItems = new MutableLiveData<>();
    /**
     * Needed by navigateBack whenever pickerOpen is true, because it is called there without a
     * null check.
     */
    private ModeListener modeListener;

    /**
     * These values also index FileAdapter.ViewMode.values() in toggleViewMode, so they must match
     * that enum's order.
     */
    public static final int VIEW_LIST = 0;
    public static final int VIEW_GRID = 1;

    /**
     * The list shown on the category page. After filterBySuffix it may hold a filtered subset,
     * while allFiles keeps the unfiltered list.
     */
    public MutableLiveData<ArrayList<FileItem>> filesLiveData = new MutableLiveData<>();

    /**
     * The field is initialised where it is declared, so the null branch only acts if the field has
     * been set to null elsewhere.
     */
    public MutableLiveData<ArrayList<FileItem>> getFilesLiveData() {
        if (filesLiveData == null) {
            filesLiveData = new MutableLiveData<>();
        }
        return filesLiveData;
    }

    /**
     * The list shown on non-category pages. It is filled by folder listings and by search results.
     */
    public MutableLiveData<ArrayList<FileItem>> searchResultsLiveData = new MutableLiveData<>();
    public MutableLiveData<ShortcutItem> shortcutLiveData = new MutableLiveData<>();
    public MutableLiveData<String> pathLiveData = new MutableLiveData<>();
    /**
     * The selection LiveData start with no value. isSelectionMode and the other checks treat null
     * as false.
     */
    public MutableLiveData<Boolean> selectionModeLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> categorySelectionLiveData = new MutableLiveData<>();
    public MutableLiveData<ArrayList<FileItem>> selectedFilesLiveData = new MutableLiveData<>();
    public MutableLiveData<ArrayList<FileItem>> selectedCategoryFilesLiveData = new MutableLiveData<>();
    /**
     * A copy of the elements of whichever selection was set last. startFileTask and
     * startFileTaskAt fall back to it when they are passed a null list.
     */
    public ArrayList<FileItem> selectedFiles = new ArrayList<>();
    /**
     * Entries carry a path and a list position. Methods here read and remove entries but never add
     * any, and the last entry is treated as the folder being left on back.
     */
    public ArrayList<HistoryEntry> navigationHistory = new ArrayList<>();
    /**
     * On non-category pages this is the keyword that searchWithin passes to a fresh recursive
     * search.
     */
    public String folderQuery;
    public boolean hasSdCard = false;
    public boolean allFilesSelected = false;
    public boolean allCategoryFilesSelected = false;
    public boolean inSearchMode = false;
    public String searchQuery;
    public boolean searchRecursive = false;
    public boolean drawerOpen = false;
    public boolean isBusy = false;
    public boolean pickerOpen = false;
    public boolean restoringState = false;
    /**
     * The history size saved when a search started. navigateBack compares it with the current size
     * to tell whether back should leave the search.
     */
    public int lastPositionBeforeSearch = 0;
    /**
     * Passed to every FileTransferTask created here. isCopyOrMove tests it for 17 or 18.
     */
    public int fileAction = 16;
    public int pageType = 0;
    public int previousPosition = 0;
    /**
     * Set by navigateBack to the position stored in the history entry it removes, and read back
     * through getRestorePosition.
     */
    public int restorePosition = 0;
    /**
     * Each kind of background work has its own field, so a new request can cancel only the earlier
     * task of the same kind.
     */
    private SearchTask searchTask;
    private SearchTask refreshSearchTask;
    private FileListTask loadTask;
    private Context appContext;
    private FileListTask folderTask;
    /**
     * The unfiltered category list. filterBySuffix always filters from this list, never from the
     * list currently shown.
     */
    public ArrayList<FileItem> allFiles = new ArrayList<>();
    /**
     * filterSuffix and filterType are kept after each filterBySuffix call, so applyCategoryFilter
     * can apply the same filter again after a reload.
     */
    private String filterSuffix = "";
    public int fileCategory = ShortcutAdapter.TYPE_NONE;
    private int filterType = 0;

    public int getRestorePosition() {
        return restorePosition;
    }

    public int getPreviousPosition() {
        return previousPosition;
    }

    public void setPreviousPosition(int previousPosition) {
        this.previousPosition = previousPosition;
    }

    public void setPickerOpen(boolean pickerOpen) {
        this.pickerOpen = pickerOpen;
    }

    /**
     * On the category page the text is the search query; otherwise it is stored as folderQuery.
     */
    public void setQuery(String searchQuery) {
        if (isCategoryPage()) {
            this.searchQuery = searchQuery;
        } else {
            folderQuery = searchQuery;
        }
    }

    public void setNavigator(ActionCallback navigator) {
        this.navigator = navigator;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setViewCallback(ToolbarCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void setFileAction(int fileAction) {
        this.fileAction = fileAction;
    }

    /**
     * Records the current history depth. For example, with 3 entries it stores 3; a later back
     * press with the history still at 3 entries then leaves the search instead of popping a
     * folder.
     */
    public void saveLastPositionBeforeSearch() {
        this.lastPositionBeforeSearch = navigationHistory.size();
        LogUtils.logError(TAG, "mLastPositionBeforeSearch " + lastPositionBeforeSearch);
    }

    /**
     * On the category page this sets recursive search; otherwise it sets inSearchMode instead.
     */
    public void setSearchRecursive(boolean recursive) {
        if (isCategoryPage()) {
            this.searchRecursive = recursive;
        } else {
            this.inSearchMode = recursive;
        }
    }

    /**
     * The LiveData receives the caller's list itself, while selectedFiles receives a copy of its
     * elements. The value is set before updateAllSelected runs, so the size comparison sees the
     * new selection.
     */
    public void setSelectedFiles(ArrayList<FileItem> files) {
        selectedFilesLiveData.setValue(files);
        selectedFiles.clear();
        selectedFiles.addAll(files);
        updateAllSelected();
    }

    /**
     * Only sizes are compared, not items. For example, 5 selected out of 5 search results gives
     * true, and 4 out of 5 gives false.
     */
    private void updateAllSelected() {
        // This compares the folder selection with searchResultsLiveData, and
        // updateAllCategorySelected compares the category selection with filesLiveData. Both return
        // false while either list is still null.
        allFilesSelected = selectedFilesLiveData.getValue() != null && searchResultsLiveData.getValue() != null && selectedFilesLiveData.getValue().size() == searchResultsLiveData.getValue().size();
    }

    private void updateAllCategorySelected() {
        this.allCategoryFilesSelected =
                selectedCategoryFilesLiveData.getValue() != null &&
                        filesLiveData.getValue() != null &&
                        selectedCategoryFilesLiveData.getValue().size() == filesLiveData.getValue().size();
    }

    /**
     * This shares selectedFiles with setSelectedFiles, so whichever of the two ran last decides
     * what a file task uses by default.
     */
    public void setSelectedCategoryFiles(ArrayList<FileItem> files) {
        selectedCategoryFilesLiveData.setValue(files);
        selectedFiles.clear();
        selectedFiles.addAll(files);
        updateAllCategorySelected();
    }

    public ArrayList<HistoryEntry> getNavigationHistory() {
        return navigationHistory;
    }

    public void setPendingFolderName(String pendingFolderName) {
        this.pendingFolderName = pendingFolderName;
    }

    /**
     * fileCallback is dereferenced without a check, so setFileCallback must have been called
     * first.
     */
    public void setSelectionMode(boolean selectionMode) {
        selectionModeLiveData.setValue(selectionMode);
        updateSelectionMode(selectionMode);
    }

    /**
     * True while a copy (17) or move (18) is pending; the constructor's default of 16 is none.
     */
    public boolean isCopyOrMove() {
        return fileAction == 18 ||
                fileAction == 17;
    }

    public void updateSelectionMode(boolean selectionMode) {
        if (selectionMode) {
            fileCallback.onSelectionStart();
        } else {
            fileCallback.onSelectionEnd();
        }
    }

    /**
     * viewCallback is used without a check, so setViewCallback must have been called first.
     */
    public void setCategorySelectionMode(boolean enabled) {
        categorySelectionLiveData.setValue(enabled);
        updateCategorySelectionMode(enabled);
    }

    public boolean isCategorySelectionMode() {
        return categorySelectionLiveData != null &&
                categorySelectionLiveData.getValue() != null &&
                categorySelectionLiveData.getValue();
    }

    public void updateCategorySelectionMode(boolean isCategorySelectionMode) {
        if (isCategorySelectionMode) {
            viewCallback.showSelectionToolbar();
        } else {
            viewCallback.showNormalToolbar(false);
        }
    }

    /**
     * Only a RUNNING task is cancelled. cancel(true) also allows the task's worker thread to be
     * interrupted.
     */
    private void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    /**
     * Replaces any running refreshSearchTask. onItemFound tolerates a null callback, but
     * onSearchFinished calls it without a check, so callers must pass a non-null callback.
     */
    public void refreshSearch(String rootPath, String keyword, SearchTask.SearchCallback<ArrayList<FileItem>> callback, boolean all) {
        cancelRefreshSearch();
        // all = true passes TYPE_NONE as the category, so the search is not limited to fileCategory.
        int category = all ? ShortcutAdapter.TYPE_NONE : fileCategory;
        refreshSearchTask = new SearchTask(appContext, rootPath, keyword, category)
                .setCallback(new SearchTask.SearchCallback<ArrayList<FileItem>>() {
                    @Override
                    public void onItemFound(FileItem fileItem, String path) {
                        if (callback != null) {
                            callback.onItemFound(fileItem, path);
                        }
                    }

                    @Override
                    public void onSearchFinished(ArrayList<FileItem> result) {
                        LogUtils.logError("refreshSearch_listener:b= " + String.valueOf(callback));
                        LogUtils.logError("list searched:   " + result.size());
                        // The list is sorted in place before the callback and the LiveData receive
                        // that same list.
                        FileSorter.sort(result);
                        callback.onSearchFinished(result);
                        // On the category page the result becomes the new allFiles. If the
                        // category is documents, applyCategoryFilter shows the suffix-filtered
                        // list and reports the empty state itself; otherwise the empty state comes
                        // from the full result.
                        if (pageType == 0) {
                            allFiles.clear();
                            allFiles.addAll(result);
                            filesLiveData.setValue(result);
                            if (!applyCategoryFilter()) {
                                notifyEmptyState(result);
                            }
                        } else {
                            // On other pages the result goes to the storage list, and the empty
                            // state is routed by updateEmptyState.
                            searchResultsLiveData.setValue(result);
                            updateEmptyState(result);
                        }
                    }
                }).setExtensionFilter(sdCardPath);
        // Running on the thread pool lets this search run alongside the other tasks instead of
        // queueing behind them on the serial executor.
        refreshSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Works like refreshSearch but uses the searchTask field, so the two kinds of search can be
     * cancelled independently. The callback may be null here.
     */
    public void startRecursiveSearch(String rootPath, String keyword, SearchTask.SearchCallback<ArrayList<FileItem>> callback, boolean all) {
        cancelSearch();
        int category = all ? ShortcutAdapter.TYPE_NONE : fileCategory;
        searchTask = new SearchTask(appContext, rootPath, keyword, category)
                .setCallback(new SearchTask.SearchCallback<ArrayList<FileItem>>() {
                    @Override
                    public void onItemFound(FileItem fileItem, String path) {
                        if (callback != null) {
                            callback.onItemFound(fileItem, path);
                        }
                    }

                    @Override
                    public void onSearchFinished(ArrayList<FileItem> result) {
                        LogUtils.logError("refreshSearch_listener:b= " + String.valueOf(callback));
                        LogUtils.logError("list searched:   " + result.size());
                        FileSorter.sort(result);
                        if (callback != null) {
                            callback.onSearchFinished(result);
                        }
                        if (pageType == 0) {
                            // Only the document category applies the suffix filter and updates the
                            // empty view. Other categories just replace the list.
                            if (fileCategory == ShortcutAdapter.TYPE_DOCUMENT) {
                                allFiles.clear();
                                allFiles.addAll(result);
                                filesLiveData.setValue(result);
                                if (!applyCategoryFilter()) {
                                    notifyEmptyState(result);
                                }
                            } else {
                                allFiles.clear();
                                allFiles.addAll(result);
                                filesLiveData.setValue(result);
                            }
                        } else {
                            searchResultsLiveData.setValue(result);
                            updateEmptyState(result);
                        }
                    }
                }).setExtensionFilter(hasSdCard ? sdCardPath : null);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The path is published right away, before the listing finishes. Any running folder load is
     * cancelled so that only the newest one keeps going.
     */
    public void openFolder(String path) {
        pathLiveData.setValue(path);
        cancelFolderLoad();
        folderTask = new FileListTask(appContext, path)
                .setCallback(result -> updateSearchResults(result))
                .setQuery(hasSdCard ? sdCardPath : null);
        folderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateSearchResults(ArrayList<FileItem> result) {
        searchResultsLiveData.setValue(result);
        updateEmptyState(result);
    }

    /**
     * The empty state is routed to viewCallback on the category page and to fileCallback otherwise.
     * A missing callback is skipped silently.
     */
    private void updateEmptyState(ArrayList<FileItem> result) {
        if (pageType == 0) {
            if (viewCallback != null) {
                if (result.size() == 0) {
                    viewCallback.showEmptyView();
                } else {
                    viewCallback.hideEmptyView();
                }
            }
        } else {
            if (fileCallback != null) {
                if (result.size() == 0) {
                    fileCallback.onEmpty();
                } else {
                    fileCallback.onNotEmpty();
                }
            }
        }
    }

    private void cancelSearch() {
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }
    }

    private void cancelRefreshSearch() {
        if (refreshSearchTask != null && refreshSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshSearchTask.cancel(true);
        }
    }

    private void cancelFolderLoad() {
        if (folderTask != null && folderTask.getStatus() == AsyncTask.Status.RUNNING) {
            folderTask.cancel(true);
        }
    }

    /**
     * Does nothing until setNavigator has been called.
     */
    public void refreshList() {
        if (navigator != null) {
            navigator.reloadRecentFiles();
        }
    }

    /**
     * Both the category load and the refresh search are cancelled first, because either branch
     * below can replace filesLiveData.
     */
    public void loadFiles(SearchTask.SearchCallback<ArrayList<FileItem>> callback, boolean all) {
        cancelLoadTask();
        cancelRefreshSearch();
        // In recursive search mode the stored searchQuery is passed as the keyword, with a null
        // root path.
        if (searchRecursive) {
            refreshSearch(null, searchQuery, callback, false);
        } else {
            // Lists files by fileCategory rather than by folder path.
            loadTask = new FileListTask(appContext, fileCategory)
                    .setCallback(result -> onFilesLoaded(result))
                    .setQuery(hasSdCard ? sdCardPath : null);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * allFiles is filled before applyCategoryFilter runs, because filterBySuffix builds its list
     * from allFiles.
     */
    private void onFilesLoaded(ArrayList<FileItem> result) {
        allFiles.clear();
        allFiles.addAll(result);
        filesLiveData.setValue(result);
        if (!applyCategoryFilter()) {
            notifyEmptyState(result);
        }
    }

    /**
     * Unlike updateEmptyState, this always reports to viewCallback, whatever pageType is.
     */
    private void notifyEmptyState(ArrayList<FileItem> result) {
        if (viewCallback != null) {
            if (result.size() == 0) {
                viewCallback.showEmptyView();
            } else {
                viewCallback.hideEmptyView();
            }
        }
    }

    /**
     * Returns true when the document filter took over both the shown list and the empty-state
     * report. With filterSuffix still "", this restores the full list.
     */
    private boolean applyCategoryFilter() {
        if (fileCategory == ShortcutAdapter.TYPE_DOCUMENT) {
            filterBySuffix(filterSuffix, filterType);
            return true;
        }
        return false;
    }

    /**
     * In search mode, the search screen starts a fresh search for folderQuery under path, and any other
     * screen reuses the stored searchTask results. Outside search mode the current folder is
     * listed again, and nothing happens if no path was ever opened.
     */
    public void searchWithin(String path, SearchTask.SearchCallback<ArrayList<FileItem>> callback, boolean isSearchScreen) {
        cancelFolderLoad();
        // A running search is left to finish, so a screen that shows its results gets them whole.
        if (!inSearchMode || isSearchScreen) cancelSearch();
        if (inSearchMode) {
            if (isSearchScreen) {
                startRecursiveSearch(path, folderQuery, callback, true);
            } else {
                applySearchResults(callback);
            }
        } else {
            if (pathLiveData != null && pathLiveData.getValue() != null) {
                // This result is handled by onSearchFinished, which also sends onRefreshFinished.
                folderTask = new FileListTask(appContext, pathLiveData.getValue())
                        .setCallback(result -> onSearchFinished(result))
                        .setQuery(hasSdCard ? sdCardPath : null);
                folderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Unlike updateEmptyState, this always reports to fileCallback, and it always signals that the
     * refresh has finished.
     */
    private void onSearchFinished(ArrayList<FileItem> result) {
        searchResultsLiveData.setValue(result);
        if (fileCallback != null) {
            if (result.size() == 0) {
                fileCallback.onEmpty();
            } else {
                fileCallback.onNotEmpty();
            }
            fileCallback.onRefreshFinished();
        }
    }

    /**
     * The type and suffix are stored before the null check, so a filter set before any data
     * arrives is applied after the next load. suffix must not be null. Matching uses
     * String.endsWith, which is case-sensitive.
     */
    public void filterBySuffix(String suffix, int type) {
        this.filterType = type;
        this.filterSuffix = suffix;
        if (filesLiveData.getValue() == null) {
            return;
        }
        // The shown list becomes the allFiles object itself, so a later clear or addAll on
        // allFiles changes the displayed list in place.
        if (suffix.equals("")) {
            filesLiveData.setValue(allFiles);
            notifyEmptyState(allFiles);
            return;
        }
        LogUtils.logError(TAG, " surffixes: " + suffix);
        LogUtils.logError(TAG, " all file size: " + allFiles.size());
        ArrayList<FileItem> list = new ArrayList<>();
        for (FileItem fileItem : allFiles) {
            // With type 2, a suffix of ".docx" keeps "a.docx" and "b.doc" but drops "c.pdf". Every
            // other type keeps only names ending in the suffix.
            if (filterType == 2) {
                if (fileItem.getName().endsWith(suffix) ||
                        fileItem.getName().endsWith(".doc")) {
                    list.add(fileItem);
                }
            } else if (filterType == 3) {
                if (fileItem.getName().endsWith(suffix)) {
                    list.add(fileItem);
                }
            } else {
                if (fileItem.getName().endsWith(suffix)) {
                    list.add(fileItem);
                }
            }
        }
        filesLiveData.setValue(list);
        notifyEmptyState(list);
    }

    public void setShortcut(ShortcutItem item) {
        shortcutLiveData.setValue(item);
    }

    /**
     * fileCategory is set before the task starts, so applyCategoryFilter and later searches use
     * the new category.
     */
    public void loadCategory(int category) {
        fileCategory = category;
        cancelLoadTask();
        cancelRefreshSearch();
        loadTask = new FileListTask(appContext, category)
                .setCallback(result -> onCategoryLoaded(result))
                .setQuery(hasSdCard ? sdCardPath : null);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * result is a separate list from allFiles, so publishing it before refilling allFiles does not
     * disturb what is shown.
     */
    private void onCategoryLoaded(ArrayList<FileItem> result) {
        LogUtils.logError("xxx size: " + result.size());
        filesLiveData.setValue(result);
        allFiles.clear();
        allFiles.addAll(result);
        if (!applyCategoryFilter()) {
            notifyEmptyState(result);
        }
    }

    /**
     * folderTask is null until openFolder or searchWithin has created one, so one of them must
     * have been called first.
     */
    public void setFolderSortMode(int mode) {
        folderTask.setSortMode(mode);
    }

    /**
     * loadTask is null until loadCategory, or loadFiles without recursive search, has created one.
     */
    public void setLoadSortMode(int mode) {
        loadTask.setSortMode(mode);
    }

    /**
     * Shows the results already held by the last refreshSearchTask without running the search
     * again, so refreshSearch must have run first. On the category page, the suffix filter is not
     * applied here.
     */
    public void applyRefreshResults(SearchTask.SearchCallback<ArrayList<FileItem>> callback) {
        ArrayList<FileItem> result = refreshSearchTask.getResults();
        if (searchRecursive) {
            result = refreshSearchTask.getResults();
        }
        FileSorter.sort(result);
        if (pageType == 0) {
            filesLiveData.setValue(result);
            allFiles.clear();
            allFiles.addAll(result);
            notifyEmptyState(result);
        } else {
            searchResultsLiveData.setValue(result);
            updateEmptyState(result);
        }
    }

    /**
     * Reuses the results of the last startRecursiveSearch, so searchTask must exist. The results
     * always go to the storage list, whatever pageType is.
     */
    public void applySearchResults(SearchTask.SearchCallback<ArrayList<FileItem>> callback) {
        ArrayList<FileItem> list = searchTask.getResults();
        FileSorter.sort(list);
        searchResultsLiveData.setValue(list);
        updateEmptyState(list);
    }

    public void setStateCallback(StateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    public void setFileCallback(FileBrowserCallback callback) {
        this.fileCallback = callback;
    }

    /**
     * The application context lives as long as the process, so tasks started here do not hold on
     * to a screen.
     */
    public FileBrowserViewModel(@NonNull Application application) {
        super(application);
        appContext = application.getApplicationContext();
        setFileAction(16);
    }

    /**
     * Runs on the calling thread, and LiveData.setValue must be called on the main thread. For
     * example, with two paths the second becomes the single SD card and sets sdCardPath; with
     * three paths they are named with a number, as in "SD card 1" and "SD card 2", and sdCardPath
     * is left unchanged.
     */
    public void loadStorages() {
        ArrayList<String> paths = StorageUtils.getStoragePaths(appContext);
        for (String p : paths) {
            LogUtils.logError(TAG, " storage path:  " + p);
        }
        StorageUtils.scanStorages(appContext, false);
        List<StorageInfo> list = new ArrayList<>();
        int sdCardNumber = 0;
        for (int i = 0; i < paths.size(); i++) {
            String primaryStoragePath = paths.get(i);
            long totalBytes = StorageUtils.getTotalSpace(primaryStoragePath);
            long freeBytes = StorageUtils.getFreeSpace(primaryStoragePath);
            int iconRes = i == 0 ? R.drawable.ic_phone : R.drawable.ic_sd_card;
            boolean removable = true;
            String name;
            if (i == 0) {
                internalStoragePath = paths.get(i);
                name = appContext.getString(R.string.internal_storage);
                removable = false;
            } else {
                // two paths: internal storage and a single SD card; more paths: numbered SD cards
                if (paths.size() == 2) {
                    sdCardPath = paths.get(i);
                    hasSdCard = true;
                    name = appContext.getString(R.string.sd_card);
                } else {
                    hasSdCard = true;
                    sdCardNumber++;
                    name = appContext.getString(R.string.sd_card) + " " + sdCardNumber;
                }
            }
            String totalSpace = Formatter.formatFileSize(appContext, totalBytes);
            String freeSpace = Formatter.formatFileSize(appContext, freeBytes);
            String space = freeSpace + " / " + totalSpace;
            int percent = 0;
            // Stores the free share as a whole percent. For example, 16 GB free of 64 GB gives 25.
            // The value stays 0 when either size is zero.
            if (freeBytes != 0 && totalBytes != 0) {
                percent = (int) (freeBytes * 100 / totalBytes);
            }
            // Storages that report a total size of zero are left out of the list.
            if (totalBytes != 0) {
                StorageInfo storage = new StorageInfo();
                storage.path = paths.get(i);
                storage.name = name;
                storage.sizeText = space;
                storage.removable = removable;
                storage.iconRes = iconRes;
                storage.percent = percent;
                list.add(storage);
            }
        }
        storageItems.setValue(list);
    }

    /**
     * onFreshStart runs only on a fresh start, not when restoring from a saved state.
     */
    public void initialize(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            stateCallback.onFreshStart();
        }
    }

    /**
     * The stored mode defaults to grid. Any stored value other than list switches to list, and
     * list switches to grid. For example, a stored 1 writes 0 and selects ViewMode.values()[0].
     */
    public void toggleViewMode() {
        int viewMode = VIEW_GRID;
        if (Preferences.getInstance().getInt("PREFERENCE_VIEW_MODE", VIEW_GRID) != VIEW_LIST) {
            viewMode = VIEW_LIST;
        }
        Preferences.getInstance().putInt("PREFERENCE_VIEW_MODE", viewMode);
        FileAdapter.ViewMode vm = FileAdapter.ViewMode.values()[viewMode];
        if (viewCallback != null) {
            viewCallback.onViewModeChanged(vm);
        }
        if (viewCallback != null) {
            if (viewMode == VIEW_LIST) {
                viewCallback.switchToListView();
            } else {
                viewCallback.switchToGridView();
            }
        }
    }

    /**
     * Only the non-category branch resets lastPositionBeforeSearch, so only there does
     * navigateBack stop treating the history as a search.
     */
    public void clearSearch() {
        if (isCategoryPage()) {
            inSearchMode = false;
            searchQuery = "";
        } else {
            this.inSearchMode = false;
            this.lastPositionBeforeSearch = 0;
            folderQuery = "";
        }
    }

    public boolean isCategorySelectionEnabled() {
        return categorySelectionLiveData.getValue() != null && categorySelectionLiveData.getValue() != null && categorySelectionLiveData.getValue();
    }

    public boolean isSelectionMode() {
        return selectionModeLiveData.getValue() != null && selectionModeLiveData.getValue() != null && selectionModeLiveData.getValue();
    }

    /**
     * On the category page, back first leaves search mode. On other pages, grid layout goes
     * straight to navigation; otherwise back first leaves selection mode.
     */
    public void onBackPressed() {
        if (pageType == 0) {
            if (categorySelectionLiveData.getValue() != null && categorySelectionLiveData.getValue()) {
                categorySelectionLiveData.setValue(false);
                this.viewCallback.showNormalToolbar(true);
            } else {
                navigateBack();
            }
        } else {
            // While a copy or move is pending, selection mode is not ended here; the press goes to
            // navigateBack, whose handleBackPress step may still end it.
            if (isCopyOrMove()) {
                navigateBack();
            } else {
                if (selectionModeLiveData.getValue() != null && selectionModeLiveData.getValue()) {
                    selectionModeLiveData.setValue(false);
                    LogUtils.logError("StorageFra 2222222");
                    this.fileCallback.onSelectionEnd();
                } else {
                    navigateBack();
                }
            }
        }
    }

    /**
     * Returns true when the press was used to leave search mode on the category page, or selection
     * mode on other pages.
     */
    public boolean handleBackPress() {
        if (pageType == 0) {
            if (categorySelectionLiveData != null && categorySelectionLiveData.getValue() != null && categorySelectionLiveData.getValue()) {
                categorySelectionLiveData.setValue(false);
                // Passes true here, whereas updateCategorySelectionMode passes false when it
                // restores the normal toolbar.
                this.viewCallback.showNormalToolbar(true);
                return true;
            }
        } else {
            if (selectionModeLiveData != null && selectionModeLiveData.getValue() != null && selectionModeLiveData.getValue()) {
                selectionModeLiveData.setValue(false);
                LogUtils.logError("StorageFra 3333333333");
                this.fileCallback.onSelectionEnd();
                return true;
            }
        }
        return false;
    }

    /**
     * drawerOpen is set elsewhere, and this does not reset it. navigator must be set whenever the
     * flag is true.
     */
    private boolean closeDrawer() {
        if (drawerOpen) {
            navigator.closeDrawer();
            return true;
        }
        return false;
    }

    /**
     * Jumps back to the first history entry and discards the rest. For example, history [/a, /a/b,
     * /a/b/c] opens /a and leaves the history empty, with all search state cleared.
     */
    public void goBackToPrevious() {
        if (navigationHistory.size() == 0) {
            return;
        }
        lastPositionBeforeSearch = 0;
        inSearchMode = false;
        folderQuery = "";
        String path;
        int i = 0;
        path = navigationHistory.get(i).path;
        navigationHistory.clear();
        notifyPathChanged();
        openFolder(path);
    }

    /**
     * Back handling goes in priority order: state restore, open picker, open drawer, then leaving
     * search or selection mode, then stepping back through navigationHistory. The first step that
     * consumes the press wins, so reordering these branches changes which UI layer closes first.
     */
    public void navigateBack() {
        if (restoringState) {
            stateCallback.exitScreen();
        } else if (pickerOpen) {
            modeListener.onToggle(false);
        } else if (closeDrawer()) {
            // back press consumed by the open drawer
        } else if (handleBackPress()) {
            // back press consumed by leaving selection or search mode
        } else if (navigationHistory.size() != 0 && lastPositionBeforeSearch == navigationHistory.size()) {
            this.searchQuery = "";
            this.inSearchMode = false;
            this.lastPositionBeforeSearch = 0;
            this.restorePosition = 0;
            openFolder(navigationHistory.get(navigationHistory.size() - 1).path);
            notifyPathChanged();
        } else {
            LogUtils.logError(TAG, "xxx search: 1111111111111 2222222 " + navigationHistory.size() + "___" + lastPositionBeforeSearch);
            if (navigationHistory.size() >= 2) {
                // Exactly one folder was opened from the search results. For example, saved 2 and
                // size 3 drop that entry and show the stored searchTask results again. Because
                // size is at least 2 here, lastPositionBeforeSearch - 1 is never negative.
                if ((navigationHistory.size() == lastPositionBeforeSearch + 1)) {
                    LogUtils.logError(TAG, "xxx 111111111111111111111 " + String.valueOf(navigationHistory.get(lastPositionBeforeSearch - 1)));
                    int position = lastPositionBeforeSearch;
                    restorePosition = navigationHistory.get(navigationHistory.size() - 1).position;
                    navigationHistory.remove(navigationHistory.size() - 1);
                    applySearchResults(null);
                } else {
                    // Steps back one folder. The preferences record that the next screen comes
                    // from a back press and which list position to restore.
                    int source = navigationHistory.size() - 1;
                    int dest = navigationHistory.size() - 2;
                    String path = navigationHistory.get(dest).path;
                    restorePosition = navigationHistory.get(source).position;
                    Preferences.getInstance().putBoolean("key_from_back_press", true);
                    Preferences.getInstance().putInt("key_previous_position", navigationHistory.get(dest).position);
                    navigationHistory.remove(source);
                    // A folder that no longer exists is skipped by recursing, so each deleted
                    // folder pops one more entry until an existing folder is found or fewer than
                    // two entries remain.
                    if (new File(path).exists()) {
                        openFolder(path);
                    } else {
                        navigateBack();
                    }
                }
            } else {
                // With fewer than two entries the screen exits. For the document category,
                // applyCategoryFilter refilters once and then allFiles and the suffix are cleared.
                if (applyCategoryFilter()) {
                    this.allFiles.clear();
                    this.filterSuffix = "";
                }
                stateCallback.exitScreen();
            }
        }
    }

    private boolean isCategoryPage() {
        return pageType == 0;
    }

    /**
     * On the category page the search view is collapsed; on other pages the path change is sent to
     * fileCallback. A callback that is not set is skipped.
     */
    private void notifyPathChanged() {
        if (isCategoryPage()) {
            if (viewCallback != null) {
                viewCallback.collapseSearch();
            }
        } else {
            if (fileCallback != null) {
                fileCallback.onPathReset();
            }
        }
    }

    /**
     * A null list falls back to selectedFiles. The current fileAction decides what the task does.
     * Replace mode is set only when replace is true; otherwise the task keeps its own default.
     */
    public void startFileTask(ArrayList<FileItem> selectedFiles,
                              FileTransferTask.FileTransferListener listener,
                              boolean replace,
                              String srcPath,
                              String destPath,
                              boolean move) {
        // general purpose task to complete file actions
        FileTransferTask task = new FileTransferTask(
                appContext,
                selectedFiles == null ? this.selectedFiles : selectedFiles,
                srcPath,
                this.fileAction);
        task.setListener(listener);
        task.setDestPath(destPath);
        task.setMoveFiles(move);
        if (replace) {
            task.setReplaceMode(FileTransferTask.ReplaceMode.REPLACE);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike startFileTask, the source path is passed through setSourcePath with
     * setUseSourceDestPaths(true), and the destination root index is passed as well.
     */
    public void startFileTaskAt(ArrayList<FileItem> selectedFiles,
                                FileTransferTask.FileTransferListener listener, boolean replace,
                                String srcPath, String destPath, boolean move,
                                int destRootIndex) {
        // general purpose task to complete file actions
        FileTransferTask task = new FileTransferTask(
                appContext,
                selectedFiles == null ? this.selectedFiles : selectedFiles,
                this.fileAction);
        task.setUseSourceDestPaths(true)
                .setListener(listener)
                .setSourcePath(srcPath).setDestPath(destPath)
                .setMoveFiles(move)
                .setDestRootIndex(destRootIndex);
        if (replace) {
            task.setReplaceMode(FileTransferTask.ReplaceMode.REPLACE);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only the LiveData for the current page is emptied. selectedFiles and the all-selected flags
     * keep their values until the next setSelectedFiles or setSelectedCategoryFiles call.
     */
    public void clearSelection() {
        if (isCategoryPage()) {
            selectedCategoryFilesLiveData.setValue(new ArrayList<FileItem>());
        } else {
            selectedFilesLiveData.setValue(new ArrayList<FileItem>());
        }
    }

    /**
     * Flips only the flag; no selection list changes. The next setSelectedFiles recomputes it from
     * the list sizes.
     */
    public void toggleAllSelected() {
        allFilesSelected = !allFilesSelected;
    }

    public void toggleAllCategorySelected() {
        allCategoryFilesSelected = !allCategoryFilesSelected;
    }


    /**
     * Of these methods, this class calls onSelectionStart, onSelectionEnd, onEmpty, onNotEmpty,
     * onPathReset and onRefreshFinished.
     */
    public interface FileBrowserCallback {
        void onNavigate(String typeName, String path);

        void exitToHome();

        void onPathChanged(String path);

        void onSelectionStart();

        void onSelectionEnd();

        void onEmpty();

        void onNotEmpty();

        void onPathReset();

        void onSearchStart();

        void showLoadingDialog();

        void onRefreshFinished();
    }

    public void setModeListener(ModeListener listener) {
        this.modeListener = listener;
    }

    /**
     * navigateBack calls onToggle(false) while pickerOpen is true. It does not clear pickerOpen,
     * so setPickerOpen(false) must be called for back to reach the later steps.
     */
    public interface ModeListener {
        void onToggle(boolean isOpen);
    }
}
