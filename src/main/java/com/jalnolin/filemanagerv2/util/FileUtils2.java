package com.jalnolin.filemanagerv2.util;

import android.content.Context;
import android.net.Uri;

import com.jalnolin.filemanagerv2.models.FileItem;

import java.io.File;

public class FileUtils2 {

    /**
     * The FileItem of the file a content or file Uri points to, resolved through
     * FileUtils.resolvePathFromUri; null when no existing file is found.
     */
    public static FileItem getFileFromUri(Context context, Uri uri) {
        String path;
        try {
            // Any exception from the resolver becomes null, so callers only have to test for null.
            path = FileUtils.resolvePathFromUri(context, uri);
        } catch (Exception e) {
            // e.g. a Downloads document id that is not numeric, or a provider refusing the query
            LogUtils.logError("getFileFromUri: " + uri + " " + e);
            return null;
        }
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // A path whose file is gone, such as a deleted download, gives null.
        if (!file.exists()) {
            return null;
        }
        return FileUtils.createFileModel(file);
    }
}
