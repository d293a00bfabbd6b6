package com.jalnolin.filemanagerv2.util;

import com.jalnolin.filemanagerv2.models.FileItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class contains the methods related to sorting files
 */
public class FileSorter {
    public static int sortMode;

    public static int sortOrder;

    public static int directorySortMode;

    /**
     * Sort a list of files according to the stored preferences
     *
     * @param filesToSort the files to sort
     */
    public static void sort(final ArrayList<FileItem> filesToSort) {
        // Reloaded on every call so a changed preference applies to the next sort.
        loadSortPreferences();
        Collections.sort(filesToSort, new FileComparator(directorySortMode, sortMode, sortOrder));
    }

    /**
     * Loads the sort mode, sort order and directory sort mode from the preferences.<br/>
     * Modes 0 to 3 use order 1, modes above 3 use order -1 with the mode reduced by 4.<br/>
     */
    private static void loadSortPreferences() {
        // Default 4 means mode 0 with order -1 when nothing is stored.
        int mode = Preferences.getInstance().getInt("PREFERENCE_SORT_BY_MODE", 4);
        // Stored values 0..3 are ascending modes; 4 and up are descending with 4 subtracted, e.g.
        // 6 gives mode 2, order -1.
        if (mode <= 3) {
            sortMode = mode;
            sortOrder = 1;
        } else if (mode > 3) {
            sortOrder = -1;
            sortMode = mode - 4;
        }
        // Read independently of the sort mode and passed to the comparator as is.
        directorySortMode = Preferences.getInstance().getInt("PREFERENCE_DIRECTORY_SORT_MODE", 4);
    }

}
