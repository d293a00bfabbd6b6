/*
 * Stores recently used files as a JSON list of FileItem under one preferences key. addRecent puts
 * the newest item at index 0. loadAll takes a flag: the other methods pass false, which drops
 * items whose file no longer exists. replaceByPath passes true so it can still find an entry whose
 * path is missing on disk. Each change loads the list, edits it and saves the whole list. addAll
 * and setAll apply no size cap.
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

/**
 * Recent files, newest first, capped by addRecent at 10 entries.
 */
public class RecentStore {
    private static final String TAG;

    static {
        TAG = RecentStore.class.getSimpleName();
    }

    /**
     * Preferences key for the recent list, separate from the bin and favourites keys.
     */
    private static final String KEY = "EXTRA_RECENT";
    //Basic operation
    private static void saveAll(ArrayList<FileItem> list) {
        String parse = new Gson().toJson(list);
        LogUtils.logError("xxx save parse: " + parse);

        Preferences.getInstance().putString(KEY, parse);
    }

    /**
     * When showNonExisting is true every stored item is returned. When it is false, File.exists
     * decides which items are kept. An absent key yields an empty list.
     */
    private static ArrayList<FileItem> loadAll(boolean showNonExisting) {
        ArrayList<FileItem> array = new ArrayList<>();
        ArrayList<FileItem> arrayFinal = new ArrayList<>();

        String jsonString = Preferences.getInstance().getString(KEY, null);
        if (jsonString != null) {
            array = new Gson().fromJson(jsonString, new TypeToken<List<FileItem>>() {
            }.getType());

            // unless showNonExisting is set, keep only entries whose file still exists
            ArrayList<FileItem> list = array;
            for (FileItem fileItem : list) {
                if(!showNonExisting){
                    File file = new File(fileItem.getPath());
                    if(file.exists()){
                        arrayFinal.add(fileItem);
                    }
                }else{
                    arrayFinal.add(fileItem);
                }

            }
            return arrayFinal;
        }
        return array;
    }

    /**
     * Because the list is loaded with filtering, saving it afterwards also removes entries whose
     * files are gone, even if binEntry itself was not found.
     */
    public static boolean remove(FileItem binEntry ) {

        boolean removed = false;
        ArrayList<FileItem> all = loadAll(false);
        LogUtils.logError(TAG,"3size=" +all.size());
        removed = all.remove(binEntry);
        LogUtils.logError(TAG, "3removed " + removed+"_size="+all.size());

        saveAll(all);

        return removed;
    }
    /**
     * Removes only the first item whose getPath matches, then breaks so the for-each stops over
     * the changed list.
     */
    public static boolean removeByPath(String path ) {


        boolean removed = false;
        ArrayList<FileItem> all = loadAll(false);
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
     * Writes null under the key instead of removing it, unlike BinStore.clearAll.
     */
    public static void clearAll() {
        Preferences.getInstance().putString(KEY, null);
    }
    /**
     * Goes through the argument in reverse and removes the first equal stored item for each one.
     * The list is saved once after the loop.
     */
    public static void removeAll(ArrayList<FileItem> binEntries) {

        boolean removed;
        ArrayList<FileItem> all = loadAll(false);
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
     * If an item with the same path is already stored, it is taken out first, so adding an
     * existing path moves it to the front instead of storing it twice.
     */
    public static void addRecent(FileItem binEntry) {
        ArrayList<FileItem> all = loadAll(false);

        for (FileItem recentItem : all) {
            if (recentItem.getPath().equals(binEntry.getPath())) {
                all.remove(recentItem);
                break;
            }
        }

        int MAX_ITEM_COUNT = 10;
        // Example: with 10 stored items and a new path, the last item is dropped and the new one
        // is inserted at 0, so the size stays at 10. If the path was already present, the size is
        // 9 after the earlier removal, nothing is dropped, and the item returns at the front.
        if (all.size() >= MAX_ITEM_COUNT) {
            // The list count has reached the allowed limit
            // Remove the last element from the list
            all.remove(all.size() - 1);
        }

        // Add the new item to the recents list

        all.add(0, binEntry);

        // Save the new entry list
        saveAll(all);
    }
    /**
     * Replaces the first entry whose path equals the given path with fileItem, keeping its
     * position. If none matches, the list is saved unchanged. Because it loads with true, entries
     * whose files are missing stay in storage here.
     */
    public static void replaceByPath(FileItem fileItem, String path) {
        ArrayList<FileItem> all = loadAll(true);

        for (int i = 0; i < all.size(); i++) {
            FileItem recentItem = all.get(i);
            LogUtils.logError("xxx path:       " + recentItem.getPath());
            if (recentItem.getPath().equals(path)) {
                all.set(i, fileItem);
                break;
            }
        }

        // Save the new entry list
        saveAll(all);
    }
    /**
     * Appends at the end without removing duplicates or capping, so the list can grow past 10 and
     * the added items are not placed first.
     */
    public static void addAll(ArrayList<FileItem> binEntries) {


        ArrayList<FileItem> all = loadAll(false);

        all.addAll(binEntries);


        // Save the new entry list
        saveAll(all);
    }
    // Getter/setter/filter


    public static ArrayList<FileItem> getAll() {
        return loadAll(false);
    }
    /**
     * Stores the list as given; nothing is capped, sorted or filtered until the next read.
     */
    public static void setAll(ArrayList<FileItem> binEntries) {
        saveAll(binEntries);
    }
    /**
     * Keeps the input order; every item triggers a fresh load and existence check of the stored
     * list.
     */
    public static ArrayList<FileItem> filterRecent(ArrayList<FileItem> binEntries) {
        // Keep only the files that are in the recent list
        ArrayList<FileItem> filteredFiles = new ArrayList<FileItem>();
        for (int i = 0; i < binEntries.size(); i++) {
            FileItem fileItem = binEntries.get(i);
            if (isRecent(fileItem)) {
                filteredFiles.add(fileItem);
            }
        }

        return filteredFiles;
    }
    /**
     * Matches with FileItem.equals against the existence-filtered list.
     */
    private static boolean isRecent(FileItem binItem) {
        return loadAll(false).contains(binItem);
    }

}
