/*
 * Persists the favourites as a JSON list of FileItem under one preferences key. Reading drops any
 * item whose file no longer exists on disk. The methods that load before saving therefore also
 * remove such stale items from storage as a side effect. Items are matched with FileItem.equals.
 * The selected flag is set to false on the caller's items before addAll stores them and before
 * isFavourite looks them up.
 */
package com.jalnolin.filemanagerv2.storage;

import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavouriteStore {
    private static final String TAG;

    static {
        TAG = "FavouriteStore";
    }

    /**
     * Preferences key for the favourites list; it differs from the keys that BinStore and
     * RecentStore use.
     */
    private static final String KEY = "EXTRA_FAVOURITES111";

    // Basic operations

    private static void saveAll(ArrayList<FileItem> list) {
        String parse = new Gson().toJson(list);
        Preferences.getInstance().putString(KEY, parse);
    }

    /**
     * Calls File.exists once for each stored item. When the key is absent it returns a new empty
     * list.
     */
    private static ArrayList<FileItem> loadAll() {
        ArrayList<FileItem> array = new ArrayList<>();
        ArrayList<FileItem> arrayFinal = new ArrayList<>();

        String jsonString = Preferences.getInstance().getString(KEY, null);
        if (jsonString != null) {
            array = new Gson().fromJson(jsonString, new TypeToken<List<FileItem>>() {
            }.getType());

            // keep only entries whose file still exists
            ArrayList<FileItem> list = array;
            for (FileItem fileItem : list) {
              File file = new File(fileItem.getPath());
              if(file.exists()){
                  arrayFinal.add(fileItem);
              }

            }
            return arrayFinal;
        }
        return array;
    }

    /**
     * Replaces the first stored item equal to the argument, keeping its position. Because loadAll
     * filters, items whose files have vanished are also dropped from storage when the list is
     * saved.
     */
    public static void update(FileItem binEntry) {
        ArrayList<FileItem> all = loadAll();

        // Overwrite entries
        for (int i = 0; i < all.size(); i++) {
            FileItem favouriteEntry = all.get(i);

            if (favouriteEntry.equals(binEntry)) {
                all.set(i, binEntry);
                break;
            }
        }

        // Save the new entry list
        saveAll(all);
    }

    /**
     * Removes the first equal item and returns whether one was found; the list is saved either
     * way.
     */
    public static boolean remove(FileItem binEntry ) {

        boolean removed = false;
        ArrayList<FileItem> all = loadAll();
        LogUtils.logError(TAG,"3size=" +all.size());
        removed = all.remove(binEntry);
        LogUtils.logError(TAG, "3removed " + removed+"_size="+all.size());

        saveAll(all);

        return removed;
    }

    /**
     * Matches by getPath and breaks right after the removal, so the for-each does not go on over
     * the changed list.
     */
    public static boolean removeByPath(String path ) {

        boolean removed = false;
        ArrayList<FileItem> all = loadAll();
        LogUtils.logError(TAG,"3size=" +all.size());
        for (FileItem fileItem : all) {
            if (fileItem.getPath().equals(path)) {
                    removed = all.remove(fileItem);
                LogUtils.logError(TAG, "3removed " + removed+"_size="+all.size());

                    break;
            }

        }
        saveAll(all);

        return removed;
    }

    /**
     * Walks the argument from last to first and removes, for each one, the first equal stored
     * item. Items that are not stored only produce a false in the log. The list is saved once at
     * the end.
     */
    public static void removeAll(ArrayList<FileItem> binEntries) {

        boolean removed;
        ArrayList<FileItem> all = loadAll();
        LogUtils.logError(TAG,"4size_1=" +all.size());

        for(int i = binEntries.size()-1; i>=0; i--){
            FileItem binEntry = binEntries.get(i);
            removed = all.remove(binEntry);
            LogUtils.logError(TAG, "4removed " + removed+"_name="+binEntry.getName()+"_at "+i);

        }
        LogUtils.logError(TAG,"4size_2=" +all.size());

        saveAll(all);

    }

    /**
     * Appends without checking whether the item is already a favourite.
     */
    public static void add(FileItem binEntry) {
        ArrayList<FileItem> all = loadAll();

        all.add(binEntry);

        // Save the new entry list
        saveAll(all);

    }
    /**
     * This changes the caller's objects: every passed item is stored with selected set to false.
     * No duplicate check is made.
     */
    public static void addAll(ArrayList<FileItem> binEntries) {

        for(FileItem r :binEntries){
            LogUtils.logError("xxx is checked: " + r.selected);
            r.selected = false;
        }
        ArrayList<FileItem> all = loadAll();



        all.addAll(binEntries);

        saveAll(all);

    }
    // Getter/setter/filter

    public static ArrayList<FileItem> getAll() {
        return loadAll();
    }

    /**
     * Stores the list exactly as given; the existence filter only applies on the next read.
     */
    public static void setAll(ArrayList<FileItem> binEntries) {
        saveAll(binEntries);
    }

    public static int size() {
        return getAll().size();
    }
    /**
     * Keeps the input order. isFavourite reloads and re-checks the stored list for every input
     * item, so the cost is input size times stored size.
     */
    public static ArrayList<FileItem> filterFavourites(ArrayList<FileItem> binEntries) {
        // Keep only the files that are stored as favourites
        ArrayList<FileItem> filteredFiles = new ArrayList<FileItem>();
        for (int i = 0; i < binEntries.size(); i++) {
            FileItem fileItem = binEntries.get(i);
            if (isFavourite(fileItem)) {
                filteredFiles.add(fileItem);
            }

        }

        return filteredFiles;
    }

    /**
     * Loads the filtered list again on each call and matches with FileItem.equals through
     * contains.
     */
    private static boolean isFavourite(FileItem fileItem) {
        // Clears the checked flag before looking the item up
        fileItem.selected = false;
        return loadAll().contains(fileItem);
    }


}
