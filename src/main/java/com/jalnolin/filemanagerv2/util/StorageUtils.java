package com.jalnolin.filemanagerv2.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Storage volumes and their space.
 */
public class StorageUtils {

    /**
     * Mount roots: index 0 is the primary (internal) storage, then one root per removable volume,
     * found through FileUtils.getSdCardRoot from the app's external files dirs (e.g.
     * "/storage/1234-ABCD/Android/data/pkg/files" gives "/storage/1234-ABCD").
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        // Always index 0; scanStorages relies on that when it drops the internal entry.
        String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
        paths.add(internal);

        // The primary volume's dir lies under internal, which is already at index 0, so it is
        // skipped below.
        for (File dir : context.getExternalFilesDirs(null)) {
            // entries are null for volumes that are not mounted
            if (dir == null || dir.getAbsolutePath().startsWith(internal)) {
                continue;
            }
            String root = FileUtils.getSdCardRoot(dir, context);
            // Two dirs on one volume resolve to the same root, which is listed only once.
            if (root != null && !paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }

    /**
     * Asks the media scanner to rescan the removable volumes so the category counts and lists
     * read from MediaStore include their files; the internal storage is rescanned too when
     * includeInternal is true.
     */
    public static void scanStorages(Context context, boolean includeInternal) {
        ArrayList<String> paths = getStoragePaths(context);
        if (!includeInternal) {
            // Removes the internal root, which getStoragePaths always puts first.
            paths.remove(0);
        }
        // With no removable volume and internal excluded, nothing is left to scan.
        if (paths.isEmpty()) {
            return;
        }
        // No MIME types and no callback: the scan runs in the background and nothing waits for its
        // result.
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }

    /**
     * Size of the volume holding path, in bytes; 0 when the path does not exist.
     */
    public static long getTotalSpace(String path) {
        return new File(path).getTotalSpace();
    }

    /**
     * Bytes available to the app on the volume holding path; 0 when the path does not exist.
     */
    public static long getFreeSpace(String path) {
        return new File(path).getUsableSpace();
    }
}
