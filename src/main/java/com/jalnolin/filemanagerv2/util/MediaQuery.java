package com.jalnolin.filemanagerv2.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.storage.FavouriteStore;

import java.io.File;
import java.util.ArrayList;

/**
 * MediaStore queries behind the home categories. A query that gives no cursor (e.g. no media
 * provider) counts as no rows.
 */
public class MediaQuery {

    private static final String DATA = MediaStore.Files.FileColumns.DATA;
    private static final String MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE;

    public static final String imageSelection =
            MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    public static final String audioSelection =
            MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
    public static final String videoSelection =
            MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    /**
     * SQLite's LIKE ignores ASCII case by default, so ".APK" matches too. The pattern only matches
     * at the end of the path.
     */
    public static final String apkSelection = DATA + " LIKE '%.apk'";
    /**
     * The extensions the document filter bar offers (PDF, WORD with .doc, EXCEL, PPT, TXT).
     */
    public static final String documentSelection = "(" + DATA + " LIKE '%.pdf' OR "
            + DATA + " LIKE '%.doc' OR " + DATA + " LIKE '%.docx' OR "
            + DATA + " LIKE '%.xls' OR " + DATA + " LIKE '%.xlsx' OR "
            + DATA + " LIKE '%.ppt' OR " + DATA + " LIKE '%.pptx' OR "
            + DATA + " LIKE '%.txt')";

    /**
     * Same size as the home screen's recent list (RecentStore keeps 10).
     */
    private static final int RECENT_FILES_LIMIT = 10;

    private static Uri getFilesUri() {
        return MediaStore.Files.getContentUri(FileUtils.EXTERNAL);
    }

    public static int countFiles(Context context, String selection) {
        Cursor cursor = context.getContentResolver().query(getFilesUri(),
                new String[]{BaseColumns._ID}, selection, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            // This counts every matching row, including rows whose file is gone, which queryFiles
            // would skip. Counts can therefore exceed the listed files.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Number of files under the Downloads folder, counted the way listFilesRecursive lists them.
     */
    public static int countDownloadFiles() {
        return FileUtils.countFiles(FileUtils.getDownloadsDirectory());
    }

    /**
     * Number of favourites.
     */
    public static int getFavouriteCount() {
        return FavouriteStore.size();
    }

    /**
     * The favourites whose files still exist.
     */
    public static ArrayList<FileItem> getFavourites() {
        return FavouriteStore.getAll();
    }

    /**
     * Every plain file below dir, at any depth; folders themselves are not listed.
     */
    public static ArrayList<FileItem> listFilesRecursive(String dir) {
        ArrayList<FileItem> files = new ArrayList<>();
        addFilesRecursive(new File(dir), files);
        return files;
    }

    private static void addFilesRecursive(File dir, ArrayList<FileItem> files) {
        // Recurses into every subfolder that listChildFiles returns, with no depth limit.
        for (File file : FileUtils.listChildFiles(dir)) {
            if (file.isDirectory()) {
                addFilesRecursive(file, files);
            } else {
                files.add(FileUtils.createFileModel(file));
            }
        }
    }

    /**
     * The files of one category. The third argument is what the callers pass there: the SD-card
     * root or null (FileListTask and SearchTask forward FileBrowserViewModel's sdCardPath); the
     * files under it are marked as on the SD card. shortcutType is only logged; the caller sorts
     * the result.
     */
    public static ArrayList<FileItem> searchFiles(Context context, String selection, String sdCardPath,
                                                  int shortcutType) {
        LogUtils.logError("searchFiles: type=" + shortcutType);
        // Limit 0 and no sort order: every matching row, in provider order.
        ArrayList<FileItem> files = queryFiles(context, selection, null, null, 0);
        for (FileItem file : files) {
            // The separator stops "/mnt/sd" from matching "/mnt/sd2/x". The flag is set on every
            // file, false when sdCardPath is null.
            file.setOnSdCard(sdCardPath != null && file.getPath().startsWith(sdCardPath + File.separator));
        }
        return files;
    }

    /**
     * Newest-first files of the home categories (images, audio, videos, APKs, documents), at most
     * RECENT_FILES_LIMIT.
     */
    public static ArrayList<FileItem> getRecentFiles(Context context) {
        // Each selection is wrapped in parentheses, so the inner ORs and the MEDIA_TYPE tests stay
        // grouped.
        String selection = "(" + imageSelection + ") OR (" + audioSelection + ") OR ("
                + videoSelection + ") OR (" + apkSelection + ") OR (" + documentSelection + ")";
        // The provider sorts newest first, and the 10-item limit is applied while reading the
        // cursor.
        return queryFiles(context, selection, null,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC", RECENT_FILES_LIMIT);
    }

    /**
     * The file with that MediaStore id, or null when there is no such row or its file is gone.
     */
    public static FileItem getFileById(Context context, String mediaId) {
        // The id is bound as a selection argument rather than concatenated into the SQL.
        ArrayList<FileItem> files = queryFiles(context, BaseColumns._ID + "=?",
                new String[]{mediaId}, null, 1);
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * The file with that path if MediaStore knows it and it exists, else null.
     */
    public static FileItem getFileByPath(Context context, String absPath) {
        // "=" is an exact, case-sensitive match on the stored path.
        ArrayList<FileItem> files = queryFiles(context, DATA + "=?",
                new String[]{absPath}, null, 1);
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * Builds FileItems from the DATA column of the matching rows, skipping rows whose path is no
     * longer a file on disk. limit 0 means no limit.
     */
    private static ArrayList<FileItem> queryFiles(Context context, String selection, String[] selectionArgs,
                                                  String sortOrder, int limit) {
        ArrayList<FileItem> files = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(getFilesUri(),
                new String[]{DATA}, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            return files;
        }
        try {
            // If DATA is missing this throws IllegalArgumentException, and the finally block still
            // closes the cursor.
            int dataIndex = cursor.getColumnIndexOrThrow(DATA);
            // The limit counts added files, not rows, so skipped rows do not use it up.
            while (cursor.moveToNext() && (limit == 0 || files.size() < limit)) {
                String path = cursor.getString(dataIndex);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                // isFile() rejects both missing paths and directories.
                if (file.isFile()) {
                    files.add(FileUtils.createFileModel(file));
                }
            }
        } finally {
            cursor.close();
        }
        return files;
    }
}
