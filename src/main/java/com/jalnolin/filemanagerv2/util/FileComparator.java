package com.jalnolin.filemanagerv2.util;

import com.jalnolin.filemanagerv2.models.FileItem;

import java.util.Comparator;

/**
 * Orders files for FileSorter.
 * <ul>
 * <li>sortMode: 0 name, 1 last modified, 2 size, 3 type code (FileTypeResolver); any other value
 * sorts by name. Ties are broken by name.</li>
 * <li>sortOrder: 1 ascending, -1 descending.</li>
 * <li>directorySortMode ("PREFERENCE_DIRECTORY_SORT_MODE", default 4 and never written): 1 puts
 * files before folders, 2 mixes them, anything else (the default) puts folders first. Folders
 * stay grouped whatever sortOrder is.</li>
 * </ul>
 */
public class FileComparator implements Comparator<FileItem> {

    private final int directorySortMode;
    private final int sortMode;
    private final int sortOrder;

    public FileComparator(int directorySortMode, int sortMode, int sortOrder) {
        this.directorySortMode = directorySortMode;
        this.sortMode = sortMode;
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(FileItem a, FileItem b) {
        // The folder/file split returns before sortOrder is applied, so folders stay first (or
        // last) in descending order too.
        if (directorySortMode != 2 && a.isDirectory() != b.isDirectory()) {
            boolean foldersFirst = directorySortMode != 1;
            return a.isDirectory() == foldersFirst ? -1 : 1;
        }

        int result;
        switch (sortMode) {
            case 1:
                result = Long.compare(a.getLastModified(), b.getLastModified());
                break;
            case 2:
                result = Long.compare(a.getSize(), b.getSize());
                break;
            case 3:
                result = Integer.compare(a.getType(), b.getType());
                break;
            default:
                result = 0;
                break;
        }
        if (result == 0) {
            result = a.getName().compareToIgnoreCase(b.getName());
        }
        // Only the sign counts. -1 reverses both the key comparison and the name tie-break.
        return sortOrder * result;
    }
}
