package com.jalnolin.filemanagerv2.util;

import android.webkit.MimeTypeMap;

public class MimeTypes {

    private static final String ANY = "*/*";

    /**
     * The MIME type MimeTypeMap knows for the file's extension, or ANY when the extension is
     * missing or unknown (openFileWithChooser then shows the "open as" dialog). Folders have no
     * MIME type and give null.
     */
    public static String getMimeType(String path, boolean isFolder) {
        if (isFolder) {
            return null;
        }
        String ext = FileTypeResolver.getExtension(path);
        // An empty extension skips the lookup and ends as ANY, the same as an extension
        // MimeTypeMap does not know.
        String type = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? ANY : type;
    }
}
