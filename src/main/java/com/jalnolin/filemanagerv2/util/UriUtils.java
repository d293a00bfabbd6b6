package com.jalnolin.filemanagerv2.util;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.util.List;

/**
 * Turns a Storage Access Framework tree Uri into a filesystem path.
 */
public class UriUtils {

    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";

    /**
     * Examples:
     * <ul>
     * <li>content://com.android.externalstorage.documents/tree/1234-ABCD%3A gives
     * "/storage/1234-ABCD"; with "%3AMusic" it gives "/storage/1234-ABCD/Music".</li>
     * <li>a "primary:" tree gives the primary external storage directory (plus the sub path).</li>
     * <li>a tree of the Downloads provider gives "/", which the callers map to the Download
     * folder.</li>
     * </ul>
     * Anything that is not a tree Uri of those two providers gives null.
     */
    public static String getTreePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        // Checked before getTreeDocumentId, which expects "tree" followed by the document id as
        // the first two segments.
        if (segments.size() < 2 || !"tree".equals(segments.get(0))) {
            return null;
        }
        String docId = DocumentsContract.getTreeDocumentId(uri);

        // Any Downloads tree gives "/", whatever its document id.
        if (DOWNLOADS_AUTHORITY.equals(uri.getAuthority())) {
            return "/";
        }
        if (!EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }

        // "volume:relative/path"; the relative part is empty for a volume root
        int colon = docId.indexOf(':');
        // Without a colon the whole id is the volume, e.g. "1234-ABCD" gives "/storage/1234-ABCD".
        String volume = colon < 0 ? docId : docId.substring(0, colon);
        String relative = colon < 0 ? "" : docId.substring(colon + 1);

        String volumePath;
        // Matched in any case; the primary volume's path comes from Environment, not from
        // /storage/<id>.
        if ("primary".equalsIgnoreCase(volume)) {
            volumePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            volumePath = "/storage/" + volume;
        }
        // Only one trailing slash is dropped, so "Music/" gives ".../Music".
        if (relative.endsWith("/")) {
            relative = relative.substring(0, relative.length() - 1);
        }
        return relative.isEmpty() ? volumePath : volumePath + "/" + relative;
    }
}
