package com.jalnolin.filemanagerv2.task;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Task calling search operations
 */

public class SearchTask extends AsyncTask<Void, FileItem, ArrayList<FileItem>> {

    private static final String TAG = "SearchTask";

    private WeakReference<Context> contextRef = null;
    private String rootPath = null, keyword = "";

    private ArrayList<FileItem> results = new ArrayList<>();
    private int searchType = ShortcutAdapter.TYPE_NONE; // type indicate search type, TYPE_NONE searches only from rootPath

    private SearchCallback<ArrayList<FileItem>> callback = null;
    private String nameFilter = null, extensionFilter = null;

    /**
     * Case-insensitive substring match; an empty keyword matches every name, and a null keyword
     * throws.
     */
    private NameMatcher matcher = new NameMatcher() {
        @Override
        public boolean matches(String candidate) {
            return candidate.toLowerCase().contains(keyword.toLowerCase());
        }
    };

    /**
     * Search constructor
     *
     * @param rootPath   path to search from
     * @param keyword    keyword to search
     * @param searchType type of search
     */
    public SearchTask(Context contextRef, String rootPath, String keyword, int searchType) {
        this.contextRef = new WeakReference<>(contextRef);
        this.rootPath = rootPath;
        this.keyword = keyword;
        this.searchType = searchType;
    }

    /**
     * set the name filter
     */
    public void setNameFilter(String nameFilter) {
        this.nameFilter = nameFilter;
    }

    /**
     * set the filter used when listing files
     */
    public SearchTask setExtensionFilter(String filter) {
        this.extensionFilter = filter;
        return this;
    }

    @Override
    public void onProgressUpdate(FileItem... values) {
        if (!isCancelled() && callback != null)
            callback.onItemFound(values[0], keyword);
    }

    @Override
    protected ArrayList<FileItem> doInBackground(Void... voids) {
        // results is reused across runs and cleared below, so a callback still holding the list
        // sees it change.
        if (results == null) results = new ArrayList<>();
        Context context = contextRef.get();
        if (isCancelled() || context == null) return results;
        LogUtils.logError(TAG, "start searchDir: " + keyword + " at " + rootPath);
        LogUtils.logError(TAG, "start searchDir: type=" + searchType);
        results.clear(); // clear the previous result if researching
        if (searchType != ShortcutAdapter.TYPE_NONE) {
            // The downloads type searches the storage root and the bin type the bin folder by walking directories;
            // other types filter shortcut lists instead.
            if (searchType == ShortcutAdapter.TYPE_DOWNLOAD) {
                rootPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            } else if (searchType == ShortcutAdapter.TYPE_RECYCLE_BIN) {
                rootPath = DeleteTask.getBinPath();
            } else {
                // Clearing rootPath stops the directory walk below, so only the shortcut search
                // runs.
                rootPath = null;
                searchByType(context, searchType, extensionFilter);
            }
        }
        if (rootPath != null)
            searchDir(rootPath, extensionFilter);
        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<FileItem> files) {
        // update the ui
        LogUtils.logError(TAG, "searched numOfs=" + files.size());
        if (callback != null) callback.onSearchFinished(files);
    }

    /**
     * search by shortcut type
     */
    private void searchByType(Context context, int searchType, String extensionType) {
        ArrayList<FileItem> files = ShortcutAdapter.loadShortcutFiles(context, searchType, extensionType);
        filterShortcuts(files, matcher);
    }

    /**
     * search in directory
     *
     * @param rootPath root dir to search from
     * @param type     filter passed to the file listing
     */
    private void searchDir(String rootPath, String type) {
        walkDirectory(rootPath, matcher, type);
    }

    /**
     * start search at the given location
     *
     * @param rootPath  dir to start search from
     * @param matcher   compare the item name to the keyword
     * @param extension filter passed to the file listing
     */
    private void walkDirectory(String rootPath, NameMatcher matcher, final String extension) {
        File root = new File(rootPath);
        if (FileUtils.isReadable(root)) {
            FileUtils.listFiles(rootPath, new FileUtils.FileListener() {
                @Override
                public void onFileFound(FileItem item) {
                    // Folders are matched by name too, then searched into, so a matching folder
                    // and its matching contents are both reported.
                    if (matcher.matches(item.getName())) {
                        results.add(item);
                        publishProgress(item);
                    }
                    if (item.isDirectory()) {
                        // if folder, check again
                        if (!isCancelled())
                            walkDirectory(item.getPath(), matcher, extension);
                    }
                }
            }, false, extension);
        } else {
            LogUtils.logError(TAG, "Cannot searchDir " + rootPath + ": Permission Denied");
        }
    }

    // filter shortcut files by name
    private void filterShortcuts(ArrayList<FileItem> fileItems, NameMatcher matcher) {
        LogUtils.logError(TAG, "search shortcut " + searchType + "_size=" + fileItems.size());
        for (int i = 0; i < fileItems.size(); i++) {
            FileItem item = fileItems.get(i);
            if (matcher.matches(item.getName())) {
                results.add(item);
                // Each match is published at once, so onItemFound fires before onSearchFinished.
                publishProgress(item);
            }
        }
    }

    public ArrayList<FileItem> getResults() {
        return results;
    }

    public SearchTask setCallback(SearchCallback<ArrayList<FileItem>> searchCallback) {
        this.callback = searchCallback;
        return this;
    }


    public interface SearchCallback<T> {

        void onItemFound(FileItem item, String keyword);

        void onSearchFinished(T t);
    }


    public interface NameMatcher {
        boolean matches(String fileName);
    }


}
