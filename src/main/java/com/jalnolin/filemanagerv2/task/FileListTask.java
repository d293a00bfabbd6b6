package com.jalnolin.filemanagerv2.task;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.FileSorter;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.MediaQuery;
import com.jalnolin.filemanagerv2.util.Preferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lấy danh sách file từ đường dẫn cụ thể hoặc các shortcut
 * Lấy danh sách file mới nhất
 */

public class FileListTask extends AsyncTask<Void, Void, ArrayList<FileItem>> {
    private static final String TAG = "FileListTask";
    private String path = null;                 // đường dẫn
    private int mode = ShortcutAdapter.TYPE_NONE;                      // shortcut type
    private FileListCallback<ArrayList<FileItem>> listener = null;          // lịch nghe
    private WeakReference<Context> contextRef = null;   // context
    private boolean recentOnly = false;         // lấy file mới nhất
    private boolean showHidden = false;         // hiển thị cả file ẩn
    private String query = null;
    // Hàm khởi tạo
    //  lấy file bình thường
    public FileListTask(Context contextRef, String path) {
        this.contextRef = new WeakReference<>(contextRef);
        this.path = path;
        // TYPE_NONE marks a plain directory listing; the shortcut constructor sets a type and leaves path
        // null.
        this.mode = ShortcutAdapter.TYPE_NONE;
    }

    // file shortcut
    public FileListTask(Context contextRef, int mode) {
        this.contextRef = new WeakReference<>(contextRef);
        this.path = null;
        this.mode = mode;
    }

    public FileListTask setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
        return this;
    }

    public FileListTask setQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    protected ArrayList<FileItem> doInBackground(Void... voids) {
        // xử lý
        if (recentOnly) {
            LogUtils.logError(TAG, " load recent file");
            // chỉ lấy file mới nhất

            ArrayList<FileItem> files = new ArrayList<>();
            Context context = contextRef.get();
            if (context != null) {
                files = MediaQuery.getRecentFiles(context);
                LogUtils.logError(TAG, " recent file size: " + files.size());
            }
            return files;

        } else {
            ArrayList<FileItem> files = new ArrayList<>();
            if (isCancelled()) {
                return files;
            }
            // A path takes priority; otherwise the shortcut type selects the files and the query
            // filters them.
            if (path != null) {
                // lấy run đường dẫn xác định
                files = FileUtils.listFiles(path, null, showHidden, query);
            } else {
                //  shortcut
                Context context = contextRef.get();
                if (context != null) {
                    files = ShortcutAdapter.loadShortcutFiles(context, mode, query);
                }

            }
            // sắp xếp
            FileSorter.sort(files);
            return files;
        }
    }

    public void setSortMode(int sortByMode) {
        // Stores the order in shared preferences, so it affects later tasks as well as this one.
        Preferences.getInstance().putInt("PREFERENCE_SORT_BY_MODE", sortByMode);
    }


    /**
     * deliver the result to the registered callback
     */
    @Override
    protected void onPostExecute(ArrayList<FileItem> files) {
        if (listener != null) listener.onAsyncTaskFinished(files);
    }


    /**
     * set the callback to receive the result when the task finished
     */
    public FileListTask setCallback(FileListCallback<ArrayList<FileItem>> callback) {
        this.listener = callback;
        return this;
    }


    public interface FileListCallback<T> {
        void onAsyncTaskFinished(T t);
    }
}
