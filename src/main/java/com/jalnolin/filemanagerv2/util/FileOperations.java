package com.jalnolin.filemanagerv2.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File operations on plain files. From Lollipop on, a file on the SD card is written, created,
 * renamed or deleted through the granted document tree (FileUtils.getDocumentFile) when the plain
 * java.io call cannot do it. None of these methods throws a checked exception; failures give false.
 */
public class FileOperations {

    private static final String TAG = "FileOperations";

    /**
     * The same test FileUtils.checkWriteAccess uses: only from Lollipop on, and only for paths
     * under an SD-card root, does writing need the document tree.
     */
    private static boolean needsDocumentTree(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && FileUtils.isOnSdCard(file, context);
    }

    /**
     * Creates the directory and any missing parents. An existing directory counts as success.
     */
    public static boolean mkdirs(Context context, File dir) {
        if (dir.exists()) {
            // An existing path that is a plain file counts as failure, not success.
            return dir.isDirectory();
        }
        if (dir.mkdirs()) {
            return true;
        }
        if (needsDocumentTree(context, dir)) {
            // getDocumentFile creates every missing part of the path as a directory.
            DocumentFile document = FileUtils.getDocumentFile(context, dir, true);
            return document != null && document.isDirectory();
        }
        return false;
    }

    /**
     * Creates an empty file; its folder must already exist.
     */
    public static boolean createFile(Context context, File file) {
        try {
            // createNewFile returns false when the file already exists. That case still goes on to
            // the document-tree step below.
            if (file.createNewFile()) {
                return true;
            }
        } catch (IOException e) {
            // The IOException is only logged, so the document-tree attempt below still runs.
            LogUtils.logError(TAG, "createFile: " + file.getAbsolutePath() + "_" + e.getMessage());
        }
        if (needsDocumentTree(context, file)) {
            DocumentFile document = FileUtils.getDocumentFile(context, file, false);
            // With false, getDocumentFile creates the file when it is missing. Any returned
            // document counts as success.
            return document != null;
        }
        return false;
    }

    /**
     * Copies the content of source into target, replacing what target held. When onSdCard is
     * true (the callers pass "the destination is on the SD card") the target is written through
     * the granted document tree from Lollipop on; directory is handed to getDocumentFile and says
     * how a missing target is created there (every caller copies files and passes false).
     */
    public static boolean copyFile(Context context, boolean directory, File source, File target,
                                   boolean onSdCard) {
        // A file copied onto itself is not a copy; opening it for writing would empty it.
        if (source.getAbsoluteFile().equals(target.getAbsoluteFile())) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // Below Lollipop onSdCard is ignored and the target is opened with java.io.
            if (onSdCard && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DocumentFile document = FileUtils.getDocumentFile(context, target, directory);
                if (document == null) {
                    LogUtils.logError(TAG, "copyFile: no document for " + target.getAbsolutePath());
                    return false;
                }
                // If the resolver gives a null stream, the write throws, the catch below handles
                // it, and the copy gives false.
                out = context.getContentResolver().openOutputStream(document.getUri());
            } else {
                // FileOutputStream empties an existing target before writing.
                out = new FileOutputStream(target);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            // The finally block closes the streams after this return. An error while closing is
            // only logged and does not change the result.
            return true;
        } catch (Exception e) {
            LogUtils.logError(TAG, "copyFile: " + source.getAbsolutePath() + " -> "
                    + target.getAbsolutePath() + "_" + e.getMessage());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Same as the five-argument form, but never replaces: an existing target fails the copy.
     * Whether the target is on the SD card is found out here.
     */
    public static boolean copyFile(Context context, boolean directory, File source, File target) {
        // An existing target fails at once, before the source is opened.
        return !target.exists() && copyFile(context, directory, source, target, FileUtils.isOnSdCard(target, context));
    }

    private static void close(java.io.Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            LogUtils.logError(TAG, "close: " + e.getMessage());
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns whether it is gone.
     */
    public static boolean delete(Context context, File file) {
        boolean ok = true;
        // Children are deleted first, because java.io cannot delete a non-empty folder.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // &= rather than &&, so every child is tried even after one fails.
                    ok &= delete(context, child);
                }
            }
        }
        if (file.delete()) {
            return ok;
        }
        // getDocumentFile would create a missing file, so only an existing one is looked up.
        if (file.exists() && needsDocumentTree(context, file)) {
            DocumentFile document = FileUtils.getDocumentFile(context, file, file.isDirectory());
            return document != null && document.delete();
        }
        return false;
    }


    /**
     * Renames source to target, which is in the same folder. A name that another file or folder
     * holds is refused, as renameTo would replace it; the source's own name in other letter case
     * exists on storage that ignores case, but the folder lists only the old spelling: no clash.
     * isFolder is handed to getDocumentFile when the document tree is needed.
     */
    public static boolean renameFile(Context context, File source, File target, boolean isFolder) {
        // For example, renaming a.txt to A.txt: A.txt "exists" on storage that ignores case, but
        // list() shows only a.txt, so the rename goes ahead.
        if (target.exists() && (!target.getName().equalsIgnoreCase(source.getName())
                || Arrays.asList(target.getParentFile().list()).contains(target.getName()))) {
            return false;
        }
        if (source.renameTo(target)) {
            return true;
        }
        // The document tree is only tried when the source is still there after renameTo failed.
        if (source.exists() && needsDocumentTree(context, source)) {
            DocumentFile document = FileUtils.getDocumentFile(context, source, isFolder);
            // DocumentFile.renameTo takes only a name, so the target stays in the source's folder.
            return document != null && document.renameTo(target.getName());
        }
        return false;
    }

    /**
     * A numbered list of the file names, one per line, e.g. "1. a.txt\n2. b.txt".
     */
    public static String buildFileList(ArrayList<File> files) {
        StringBuilder names = new StringBuilder();
        // An empty list gives "", and numberLines turns that into "1. ". A name holding a line
        // break gets two numbers.
        for (int i = 0; i < files.size(); i++) {
            if (i > 0) {
                names.append("\n");
            }
            names.append(files.get(i).getName());
        }
        return numberLines(names.toString());
    }

    /**
     * The item names, one per line, e.g. "a.txt\nb.txt".
     */
    public static String getNames(ArrayList<FileItem> files) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            if (i > 0) {
                names.append("\n");
            }
            names.append(files.get(i).getName());
        }
        return names.toString();
    }

    /**
     * Numbers the lines of names from 1, e.g. "a.txt\nb.txt" gives "1. a.txt\n2. b.txt".
     */
    public static String numberLines(String names) {
        // split drops trailing empty strings: "a\n\n" gives one line, "1. a". "" still gives one
        // empty line, "1. ".
        String[] lines = names.split("\n");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                result.append("\n");
            }
            result.append(i + 1).append(". ").append(lines[i]);
        }
        return result.toString();
    }

    /**
     * The label of an operation code (the fileAction value the tasks pass back): 17 copy, 18 move,
     * 19 delete, 21 restore. Any other code gives null.
     */
    public static String getActionName(Context context, int action) {
        switch (action) {
            case 17:
                return context.getString(R.string.copy);
            case 18:
                return context.getString(R.string.move);
            case 19:
                return context.getString(R.string.delete);
            case 21:
                return context.getString(R.string.restore);
            default:
                return null;
        }
    }

    public static boolean containsFolder(ArrayList<FileItem> files) {
        for (FileItem item : files) {
            if (item.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasReadOnly(ArrayList<FileItem> files) {
        for (FileItem item : files) {
            if (item.isReadOnly()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offers the selected files (folders are left out) to other apps through the share chooser.
     * Returns false when there is no file to share.
     */
    public static boolean shareFiles(Context context, ArrayList<FileItem> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (FileItem item : files) {
            if (item.isDirectory()) {
                continue;
            }
            uris.add(FileUtils.getUriForFile(context, new File(item.getPath())));
        }
        if (uris.isEmpty()) {
            return false;
        }
        Intent intent;
        // ACTION_SEND takes a single Uri in EXTRA_STREAM, while ACTION_SEND_MULTIPLE needs an
        // ArrayList of them.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("*/*");
        // Without this grant, the receiving app could not open the content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        return true;
    }
}
