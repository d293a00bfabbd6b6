/*
 * Runs one of three file operations on a background thread: moving selected items into a
 * recycle-bin folder, deleting them permanently, or copying bin items back to their original
 * paths. Moves are done as a copy followed by deleting the source, one file at a time, and folders
 * are walked depth first. Each success raises doneCount and publishes progress, and each failure
 * is added to failedFiles. BinStore gains an entry linking original and bin paths when an item
 * enters the bin, and loses it on restore or permanent delete. doInBackground sets result, and
 * onPostExecute reads it to ask for permission on blockedPath, report an oversized batch, or
 * report failures and completion to the listener.
 */
package com.jalnolin.filemanagerv2.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.jalnolin.filemanagerv2.models.BinEntry;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.storage.BinStore;
import com.jalnolin.filemanagerv2.util.FileOperations;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Xóa file: có 3 chế độ xóa: xóa vào recyle bin, xóa vĩnh viễn và khôi phục
 */

public class DeleteTask extends AsyncTask<Void, File, Void> {
    /**
     * doInBackground dispatches on these values. Any other value does no work, leaves result at
     * NONE, and still ends in onCompleted when nothing failed.
     */
    public static final int MODE_TO_BIN = 0, MODE_PERMANENT = 1, MODE_RESTORE = 2;
    private static final String TAG = "DeleteTask";
    /**
     * Held weakly so the task does not keep the activity reachable. If it has been collected
     * before doInBackground runs, nothing is done.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Filled by recordResult and deletePermanently. Any entry here suppresses onCompleted and
     * triggers onFailed instead.
     */
    private ArrayList<File> failedFiles;          // danh sách file xoá lỗi
    private int mode = MODE_TO_BIN;               // chế độ xoá
    /**
     * totalCount is the number of selected items, but doneCount rises for every copied file and
     * every recreated empty folder. Moving one folder holding three files can therefore give
     * doneCount 3 against totalCount 1, which onProgressUpdate clamps.
     */
    private int doneCount = 0, totalCount = 0;  // tổng số file đã xoá / tổng số file cần xóa
    private ArrayList<FileItem> fileItems;        // danh sách file cần xóa
    private DeleteListener listener = null;
    /**
     * Stays NONE for restore, and for permanent delete unless permission is needed. onPostExecute
     * treats NONE and SUCCESS the same way.
     */
    private DeleteResult result = DeleteResult.NONE;
    private FileUtils.PermissionHandler permissionHandler;    // cấp quyền
    /**
     * Set just before a PERMISSION result is returned, and handed to permissionHandler in
     * onPostExecute.
     */
    private String blockedPath = null;              // đường dẫn lỗi khi xóa
    /**
     * Passed unchanged to every listener callback; nothing in this class reads it otherwise.
     */
    private int action = 16;
    /**
     * 20971520 bytes is 20 × 1024 × 1024. deleteToBin refuses a batch whose total is strictly
     * above it.
     */
    private static final long MAX_BIN_SIZE = 20971520;
    private static final String BIN_FOLDER_NAME = ".bsoft_fm";
    /**
     * Read only by restoreFiles below API 23, together with pathPrefix, to decide the onSdCard
     * flag given to the copy.
     */
    private boolean restrictToPrefix = false;
    private String pathPrefix = null;

    /**
     * The caller's list is kept by reference, not copied, and must be non-null because its size is
     * read here. totalCount is fixed at this size.
     */
    public DeleteTask(Activity activity, ArrayList<FileItem> files, int mode, int action, FileUtils.PermissionHandler permissionHandler) {
        LogUtils.logError(TAG, " mode: " + mode + "   action:  " + action);
        this.activityRef = new WeakReference<>(activity);
        this.permissionHandler = permissionHandler;
        // Creates a fresh failedFiles list. The empty fileItems list it also makes is replaced on
        // the next lines.
        resetLists();
        this.fileItems = files;
        this.mode = mode;
        this.action = action;
        totalCount = fileItems.size();
    }

    /**
     * Returns this so the setters can be chained after the constructor.
     */
    public DeleteTask setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
        return this;
    }

    public DeleteTask setRestrictToPrefix(boolean restrictToPrefix) {
        this.restrictToPrefix = restrictToPrefix;
        return this;
    }

    // lấy đường dẫn của thư mục thùng rác
    public static String getBinPath() {
        // With no cache-dir preference set, this resolves to the external storage root followed by
        // the separator and .bsoft_fm.
        return getCacheRoot() + File.separator + BIN_FOLDER_NAME;
    }

    private static String getCacheRoot() {
        // A stored key_cache_dir value overrides the location; a null value falls back to the
        // external storage directory.
        String storageDir = Preferences.getInstance().getString("key_cache_dir", null);
        if (storageDir == null) {
            storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return storageDir;
    }

    public static int getBinCount() {
        // Counts only the top-level entries, which are the timestamp folders made by moveAllToBin,
        // not the files inside them. listFiles gives null when the folder is missing, so that case
        // yields 0.
        File[] folderList = getBinFolder().listFiles();
        return folderList == null ? 0 : folderList.length;
    }

    public static ArrayList<FileItem> listBinFiles() {
        ArrayList<FileItem> files = new ArrayList<>();
        File[] bins = getBinFolder().listFiles();
        if (bins == null) return files;
        // Reads two levels: each timestamp folder's children become FileItems.
        for (int i = 0; i < bins.length; i++) {
            // Plain files directly inside the bin folder give null from listFiles and are skipped.
            File[] items = bins[i].listFiles();
            if (items == null || items.length < 0) continue;
            for (int j = 0; j < items.length; j++) {
                files.add(FileUtils.createFileModel(items[j]));
            }
        }
        return files;
    }


    // lấy thể sọt rác
    private static File getBinFolder() {
        return new File(getBinPath());
    }

    private void resetLists() {
        fileItems = new ArrayList<>();
        failedFiles = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // An early return here leaves result at NONE, so onPostExecute still goes on to report
        // completion.
        Activity activity = activityRef.get();
        if (activity == null) return null;
        LogUtils.logError(TAG, "Delete follow " + mode);
        if (mode == MODE_PERMANENT) {
            // xoá vĩnh viễn
            LogUtils.logError(TAG, " delete Permantyly");
            result = deletePermanently(activity);
        } else if (mode == MODE_TO_BIN) {
            // xoá tạm
            LogUtils.logError(TAG, " delete to recycle bin");
            result = deleteToBin(activity);
        } else if (mode == MODE_RESTORE) {
            LogUtils.logError(TAG, " restore file");
            // khôi phục
            restoreFiles(activity);
        }
        return null;
    }


    /**
     * For each bin path, asks BinStore for the original location and creates its parent. It then
     * copies a folder recursively or a file directly. finishMove deletes the bin copy and drops
     * the BinStore entry, but only for copies that succeeded.
     */
    private void restoreFiles(Activity activity) {
        ArrayList<FileItem> files = fileItems;
        for (int i = 0; i < files.size(); i++) {
            String srcPath = files.get(i).getPath();
            File srcDir = new File(srcPath);

            File dstDir = new File(BinStore.getOriginalPath(srcPath));
            // The parent must exist before the copy so the file or folder has somewhere to land.
            FileOperations.mkdirs(activity, dstDir.getParentFile());
            LogUtils.logError(TAG, "bin_copying.. " + i + "_a_" + srcDir.getAbsolutePath() + "_srcDir=" + srcDir.isDirectory());
            LogUtils.logError(TAG, "bin_copying.. " + i + "_b_" + dstDir.getAbsolutePath());
            if (srcDir.isDirectory()) {
                boolean onSdCard;
                // Only below API 23 is a destination under the SD-card prefix written through the
                // document tree; from M onward restores write the file directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // All three conditions must hold, so an empty or unset prefix never marks a
                    // destination as on the SD card.
                    onSdCard = restrictToPrefix && pathPrefix != null
                            && !pathPrefix.isEmpty()
                            && dstDir.getAbsolutePath().startsWith(pathPrefix);
                } else {
                    onSdCard = false;
                }
                // The original's parent is passed because copyRecursive adds srcDir's own name.
                // For example, a bin folder <bin>/<stamp>/Photos with original /x/Photos lands at
                // /x/Photos.
                copyRecursive(activity, srcDir.getAbsolutePath(), dstDir.getParentFile().getAbsolutePath(), onSdCard);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    boolean onSdCard = restrictToPrefix && pathPrefix != null
                            && !pathPrefix.isEmpty()
                            && dstDir.getAbsolutePath().startsWith(pathPrefix);
                    // Below API 23 the copyFile overload taking onSdCard is used; from M onward
                    // the overload without it is called.
                    boolean state = FileOperations.copyFile(activity, false, srcDir, dstDir, onSdCard);
                    // recordResult counts the file before finishMove, which removes the source and
                    // the BinStore entry only when the copy succeeded.
                    recordResult(state, srcDir, dstDir);
                    finishMove(activity, state, srcDir, dstDir);
                } else {
                    boolean state = FileOperations.copyFile(activity, false, srcDir, dstDir);
                    recordResult(state, srcDir, dstDir);
                    finishMove(activity, state, srcDir, dstDir);
                }
            }
        }
    }


    /**
     * The size check comes first, so nothing is created for an oversized batch. Per-file copy
     * failures still return SUCCESS here and are reported later through failedFiles.
     */
    private DeleteResult deleteToBin(Activity activity) {
        //Check if size of files to delete exceeds 20Mb
        if (exceedsSizeLimit()) {
            return DeleteResult.EXCEED_SIZE;
        }

        File binFolder = getBinFolder();
        if (!binFolder.exists()) {
            //if the bin folder does not exist, create one
            if (!binFolder.mkdirs()) {
                //if we can not create the folder, return fail
                return DeleteResult.FAILED;
            }
        }

        if (tryMoveToBin(activity, binFolder)) {
            // if the files were moved, return success
            return DeleteResult.SUCCESS;
        }

        //if not, return permission required
        return DeleteResult.PERMISSION;
    }

    private boolean tryMoveToBin(Activity activity, File binFolder) {
        // Checks the bin folder once before any item; later, each item's own parent folder is
        // checked too.
        int writeStatus = FileUtils.getWriteAccessStatus(activity, binFolder);
        LogUtils.logError("TEST_FOLDER", "moveTo to bin: " + writeStatus);
        // STATUS_NEEDS_ACCESS from getWriteAccessStatus is treated as needing a permission grant; other
        // values proceed.
        if (writeStatus == FileUtils.STATUS_NEEDS_ACCESS) {
            // lưu đường dẫn bị chặn để xin quyền
            blockedPath = binFolder.getAbsolutePath();
            return false;
        }
        return moveAllToBin(activity, binFolder);
    }

    /**
     * Move toàn bộ file đến binFolder
     */
    private boolean moveAllToBin(Activity activity, File binFolder) {
        // Each item goes into a new folder named after the current time in milliseconds. For
        // example, /sdcard/a.txt moved at millis 1234 becomes <bin>/1234/a.txt. Two items handled
        // in the same millisecond share one folder.
        for (int i = 0; i < fileItems.size(); i++) {
            boolean state;
            FileItem item = fileItems.get(i);
            File srcFile = new File(item.getPath());

            // tạo thư mục đặt tên theo thời gian hiện tại
            long name = Calendar.getInstance().getTimeInMillis();
            File dstFile = new File(binFolder.getAbsolutePath(), String.valueOf(name));
            // The mkdirs result is only logged. A failure shows up later as a failed copy.
            boolean created = FileOperations.mkdirs(activity, dstFile);
            LogUtils.logError(TAG, "moveToRecycleBin: dst=" + dstFile.getAbsolutePath() + "_name=" + name + "_created=" + created);
            dstFile = new File(dstFile.getAbsolutePath() + File.separator + item.getName());
            LogUtils.logError(TAG, "bin_copying.. " + i + "_" + srcFile.getAbsolutePath() + "_srcDir=" + srcFile.isDirectory());
            final File currentRoot = srcFile.getParentFile();
            int parentStatus = FileUtils.getWriteAccessStatus(activity, currentRoot);
            LogUtils.logError("TEST_FOLDER", "moveTo to bin: " + parentStatus);
            // Returning here leaves items already handled in the bin and yields a PERMISSION
            // result.
            if (parentStatus == FileUtils.STATUS_NEEDS_ACCESS) {
                // lưu đường dẫn bị chặn để xin quyền
                blockedPath = currentRoot.getAbsolutePath();
                return false;
            }
            if (srcFile.isDirectory()) {
                // The timestamp folder is passed as the parent because copyRecursive appends the
                // source folder's name. onSdCard is always false for bin moves.
                copyRecursive(activity, srcFile.getAbsolutePath(), dstFile.getParentFile().getAbsolutePath(), false);
            } else {
                // The destination's folder was just made, so copyFile is called directly without
                // copyWithParents.
                state = FileOperations.copyFile(activity, false, srcFile, dstFile);
                recordResult(state, srcFile, dstFile);
                finishMove(activity, state, srcFile, dstFile);
            }
        }
        // Reached even when some copies failed; those are listed in failedFiles.
        return true;
    }

    /**
     * Walks depth first, moving each file on its own; onSdCard is passed through to
     * copyFile.
     */
    private void copyRecursive(Activity activity, String srcPath, String dstPath, boolean onSdCard) {
        // Each child is copied into dstFile's path, so the destination mirrors the source tree.
        boolean state = true;
        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath, srcFile.getName());
        try {
            if (srcFile.isDirectory()) {
                // This snapshot limits the check below to failures from this subtree, so failures
                // from earlier items do not block deleting this folder.
                int failedBefore = failedFiles.size();
                // list() gives null when the folder cannot be read. The length read then throws,
                // and the catch records the whole folder as failed.
                String files[] = srcFile.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src = (new File(srcFile, files[i])).getPath();
                    String dst = dstFile.getPath();
                    copyRecursive(activity, src, dst, onSdCard);
                }
                // An empty folder is recreated at the destination and counted as one done item.
                if (filesLength <= 0) {
                    recordResult(FileOperations.mkdirs(activity, dstFile), srcFile, dstFile);
                }
                // Deletes the source folder after its children, and only when none of them failed,
                // so a file that was not copied stays where it was.
                finishMove(activity, failedFiles.size() == failedBefore, srcFile, dstFile);
            } else {
                state = copyWithParents(activity, srcFile, dstFile, onSdCard);
                LogUtils.logError(TAG, "coping path=" + srcFile.getAbsolutePath() + "_ok=" + state);
                recordResult(state, srcFile, dstFile);
                finishMove(activity, state, srcFile, dstFile);
            }
        } catch (Exception e) {
            state = false;
            e.printStackTrace();
            recordResult(state, srcFile, dstFile);
        }
    }

    /**
     * The source is removed only after a successful copy, so a failed copy keeps the original; a
     * source that is its own destination is kept too.
     */
    private void finishMove(Activity activity, boolean state, File srcFile, File dstFile) {
        // equals compares the two paths, so a copy onto itself never deletes the only instance.
        if (state && !srcFile.equals(dstFile)) {
            LogUtils.logError(TAG, "xxx delete file: success: " + state + "   " + srcFile.getAbsolutePath());
            FileOperations.delete(activity, srcFile);
            // The BinStore update runs after the delete call, whose return value is not checked.
            saveToBinDb(srcFile, dstFile);
        }
    }

    /**
     * Each success bumps doneCount and triggers onProgressUpdate on the main thread; each failure
     * only adds the source to failedFiles.
     */
    private void recordResult(boolean state, File srcFile, File dstFile) {
        if (state) {
            doneCount++;
            publishProgress(srcFile);
        } else {
            failedFiles.add(srcFile);
        }
    }

    /**
     * Makes the parent folder if it is missing, creates an empty destination file if missing, then
     * copies. The &= operator does not short-circuit, so the copy is still attempted after a
     * failed mkdirs, but the result is false.
     */
    private boolean copyWithParents(Context context, @NonNull File srcFile, @NonNull File dstFile, boolean onSdCard) throws IOException {
        boolean state = true;
        if (!dstFile.getParentFile().exists()) {
            state &= FileOperations.mkdirs(context, dstFile.getParentFile());
        }
        LogUtils.logError(TAG, "mkdirs=" + state);
        if (!dstFile.exists()) state &= FileOperations.createFile(context, dstFile);
        LogUtils.logError(TAG, "mkfiles=" + state);
        state &= FileOperations.copyFile(context, false, srcFile, dstFile, onSdCard);
        return state;
    }


    private boolean exceedsSizeLimit() {
        // A total of exactly 20971520 bytes still passes, since the comparison is strictly
        // greater.
        long totalLength = FileUtils.totalSize(fileItems);
        return totalLength > MAX_BIN_SIZE;
    }


    private DeleteResult deletePermanently(Activity activity) {
        // The counters are reset here because this mode fills them directly instead of through
        // recordResult.
        failedFiles.clear();
        doneCount = 0;
        for (int i = 0; i < fileItems.size(); i++) {
            String srcPath = fileItems.get(i).getPath();

            File srcDir = new File(srcPath);
            int state = FileUtils.getWriteAccessStatus(activity, srcDir.getParentFile());
            LogUtils.logError("TEST_FOLDER", "moveTo to permantly: " + state);
            // The first blocked item stops the loop. Items before it are already deleted.
            if (state == FileUtils.STATUS_NEEDS_ACCESS) {
                // lưu đường dẫn bị chặn để xin quyền
                blockedPath = srcPath;
                return DeleteResult.PERMISSION;
            }
            if (FileOperations.delete(activity, srcDir)) {
                doneCount++;
                publishProgress(srcDir);
            } else
                failedFiles.add(srcDir);
            // The lookup and BinStore removal run for every item after the delete attempt.
            File from = new File(BinStore.getOriginalPath(srcPath));
            File to = new File(srcPath);
            saveToBinDb(to, from);
        }
        // Returns NONE rather than SUCCESS; onPostExecute handles both alike.
        return DeleteResult.NONE;
    }


    @Override
    protected void onProgressUpdate(File... values) {
        if (values == null || values.length <= 0) {
            return;
        }
        File file = values[0];
        LogUtils.logError(TAG, "onProgressUpdate: file" + file.getName() + "_cnt=" + doneCount + "_tot=" + totalCount);
        // The clamp keeps the percentage at or below 100 when folder contents push doneCount past
        // the item count.
        if (doneCount > totalCount)
            doneCount = totalCount;
        // Guards the division when the selection was empty.
        if (totalCount <= 0)
            totalCount = 1;
        // Integer division rounds down; for example, 2 done of 3 gives 200 / 3 = 66%.
        int progress = (doneCount * 100) / totalCount;
        String percentStr = String.valueOf(progress) + "%";
        String progressText = percentStr + "\n" + file.getName();
        if (listener != null)
            listener.onProgress(mode, progressText, action);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // onStarted fires here, after the work is done, ahead of every result branch.
        if (listener != null) listener.onStarted(mode, action);
        if (result == DeleteResult.PERMISSION) {
            Activity activity = activityRef.get();
            if (activity == null) return;
            // For PERMISSION the listener gets no more callbacks; the handler receives the path
            // that blocked the work.
            permissionHandler.requestPermission(blockedPath);
            return;
        }

        if (result == DeleteResult.EXCEED_SIZE && listener != null) {
            //notify that size exceed 20Mb
            listener.onExceedSize(action);
            return;
        }
        // The bin folder could not be created, and no further callbacks are made.
        if (result == DeleteResult.FAILED) {
            // không tạo được thư mục thùng rác
            return;
        }
        // With false this returns at once; passing true logs every entry of the bin folder.
        debugCacheDir(false);
        // Failures are reported first. onCompleted then fires only when nothing failed, so a
        // partly failed batch gets onFailed alone.
        notifyFailures();
        notifyComplete();
    }

    private void debugCacheDir(boolean enabled) {
        if (!enabled) return;
        LogUtils.logError(TAG, "debugCacheDir");
        if (activityRef == null) return;
        Activity activity = activityRef.get();
        if (activity == null) return;
        File[] files = getBinFolder().listFiles();
        LogUtils.logError(TAG, "getCacheDir_size=" + (files == null ? 0 : files.length));
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                LogUtils.logError(TAG, "getCacheDir_cached_file " + i + ": " + file.getAbsolutePath());
            }
        }
        LogUtils.logError(TAG, "getCacheDir_________________________________________");
    }

    /**
     * Adds the entry in bin mode, and removes it in restore and permanent modes.
     */
    private void saveToBinDb(File from, File to) {
        BinEntry binEntry = new BinEntry();
        // In bin mode path is the original and realPath the bin copy; restore and permanent delete
        // pass them the other way, so removal keys on the original path.
        binEntry.path = from.getAbsolutePath();
        binEntry.realPath = to.getAbsolutePath();
        LogUtils.logError(TAG, "modifyBinDb_mMode=" + mode + "_putToPrefs: path=" + binEntry.path + "_real=" + binEntry.realPath);
        if (mode == MODE_TO_BIN) {
            BinStore.add(binEntry);
        } else if (mode == MODE_RESTORE || mode == MODE_PERMANENT) {
            BinStore.removeByPath(binEntry.realPath);
        }
    }


    //get files that did not fail
    private ArrayList<FileItem> getRemainingFiles() {
        // A linear scan of failedFiles for each item. A match needs the item's path to equal the
        // failed file's absolute path string exactly.
        ArrayList<FileItem> remaining = new ArrayList<>();
        for (int i = 0; i < fileItems.size(); i++) {
            FileItem file = fileItems.get(i);
            if (!isInFailed(file)) remaining.add(file);
        }
        return remaining;
    }


    private boolean isInFailed(FileItem file) {
        for (int i = 0; i < failedFiles.size(); i++) {
            File failed = failedFiles.get(i);
            if (file.getPath().equals(failed.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    public DeleteTask setListener(DeleteListener deleteListener) {
        this.listener = deleteListener;
        return this;
    }

    /**
     * All callbacks are made from onProgressUpdate or onPostExecute, so they run on the main
     * thread. Each one gets mode and action back.
     */
    public interface DeleteListener {
        void onStarted(int mode, int action);

        void onCompleted(int mode, int numOfFiles, int action);

        void onProgress(int mode, String progressText, int action);

        void onFailed(int mode, String fileNames, int action);

        // khi size quá lớn
        void onExceedSize(int action);
    }

    /**
     * SUCCESS comes only from a bin move; NONE ends restore and permanent delete.
     */
    private enum DeleteResult {
        NONE, EXCEED_SIZE, SUCCESS, FAILED, PERMISSION
    }


    private void notifyFailures() {
        if (failedFiles.size() <= 0) {
            return;
        }
        String fileNames = FileOperations.buildFileList(failedFiles);
        if (listener != null) listener.onFailed(mode, fileNames, action);
    }

    private void notifyComplete() {
        if (noFailures()) {
            if (listener != null) {
                // numOfFiles is the number of selected items, not the count of files inside moved
                // folders.
                listener.onCompleted(mode, totalCount, action);
            }
        }
    }

    private boolean noFailures() {
        return failedFiles.size() <= 0;
    }
}
