/*
 * Keeps a list of BinEntry records stored as one Gson JSON string under a single preferences key.
 * There is no cached state: each read deserializes the whole list, and each change loads the list,
 * edits it in memory and writes the whole list back. clearAll instead deletes the key. Each entry
 * pairs a path with a realPath, and getOriginalPath and containsPath search on these fields.
 */
package com.jalnolin.filemanagerv2.storage;

import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.jalnolin.filemanagerv2.models.BinEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BinStore {
    private static final String TAG = "BinStore";

    /**
     * Preferences key for the bin list; the favourites and recent stores use different keys, so
     * the three lists are stored separately.
     */
    private static final String KEY = "EXTRA_BIN";



    /**
     * Replaces the stored value with the given list, so any entry not in it is gone from storage.
     */
    private static void saveAll(ArrayList<BinEntry> list) {
        String parse = new Gson().toJson(list);
        LogUtils.logError("xxx save parse: " + parse);
        Preferences.getInstance().putString(KEY, parse);
    }

    /**
     * Returns an empty list when nothing is stored under the key, for example after clearAll;
     * otherwise it returns the list Gson rebuilds from the stored JSON.
     */
    private static ArrayList<BinEntry> loadAll() {
        ArrayList<BinEntry> array = new ArrayList<>();

        String jsonString = Preferences.getInstance().getString(KEY, null);
        if (jsonString != null) {
            array = new Gson().fromJson(jsonString, new TypeToken<List<BinEntry>>() {
            }.getType());
            ArrayList<BinEntry> list = array;
            LogUtils.logError("xxx save parse: ___size___" + list.size());
            for (BinEntry binEntry : list) {
                LogUtils.logError("xxx save: " + binEntry.path + "___size___" + list.size());
            }
            return array;
        }

        return array;
    }

    /**
     * Looks for the first stored entry that BinEntry.equals matches and puts the argument in its
     * place. If nothing matches, the list is written back unchanged and the argument is not added.
     */
    public static void update(BinEntry binEntry) {
        ArrayList<BinEntry> all = loadAll();

        for (int i = 0; i < all.size(); i++) {
            BinEntry favouriteEntry = all.get(i);

            if (favouriteEntry.equals(binEntry)) {
                all.set(i, binEntry);
                break;
            }
        }

        saveAll(all);
    }

    /**
     * Returns whether an equal entry was found; only the first equal entry is removed, and the
     * list is saved even when nothing changed.
     */
    public static boolean remove(BinEntry binEntry ) {

        boolean removed = false;
        ArrayList<BinEntry> all = loadAll();
        LogUtils.logError(TAG,"2size=" +all.size());

        removed = all.remove(binEntry);
        LogUtils.logError(TAG, "20removed " + removed+"_size="+all.size());

        saveAll(all);

        return removed;
    }

    /**
     * Matches on path instead of equals. The loop breaks straight after removing, so the for-each
     * never continues over the list it just changed; later entries with the same path stay.
     */
    public static boolean removeByPath(String path ) {

        boolean removed = false;
        ArrayList<BinEntry> all = loadAll();
        LogUtils.logError(TAG,"2size=" +all.size());
        for (BinEntry binEntry : all) {
            if (binEntry.path.equals(path)) {
                removed = all.remove(binEntry);
                break;
            }

        }
        LogUtils.logError(TAG, "20removed " + removed+"_size="+all.size());

        saveAll(all);

        return removed;
    }




    /**
     * No duplicate check, so adding the same entry twice stores it twice.
     */
    public static void add(BinEntry binEntry) {
        ArrayList<BinEntry> all = loadAll();
        all.add(binEntry);
        saveAll(all);

    }
    public static void addAll(ArrayList<BinEntry> newEntries) {
        ArrayList<BinEntry> all = loadAll();

        all.addAll(newEntries);

        saveAll(all);

    }

    public static void setAll(ArrayList<BinEntry> favouriteEntries) {
        saveAll(favouriteEntries);
    }
    /**
     * Removes the key outright, so the next loadAll returns an empty list.
     */
    public static void clearAll() {
        Preferences.getInstance().remove(KEY);
    }

    public static ArrayList<BinEntry> getAll() {
        return loadAll();
    }

    /**
     * Deserializes the full list only to count it.
     */
    public static int size() {
        return getAll().size();
    }


    // Returns the original path of the entry whose bin copy is at the given path, or the path itself if none matches
    public static  String getOriginalPath(String binPath) {
        // Defaults to the input, so a binPath that matches no entry's realPath is returned as it
        // was given.
        String path=binPath;
        ArrayList<BinEntry> list = getAll();

        for (int i = 0; i < list.size(); i++) {
            BinEntry entry = list.get(i);


            // The first entry whose bin copy matches wins.
            if (entry.realPath.equals(binPath)) {
                path=entry.path;
                break;
            }
        }
        return path;
    }

    /**
     * Compares against path, the value getOriginalPath returns, not realPath.
     */
    public static boolean containsPath(String pathNew) {
        ArrayList<BinEntry> list = getAll();
        for (int i = 0; i < list.size(); i++) {

            BinEntry binEntry = list.get(i);

            if (binEntry.path.equals(pathNew)) {
                return true;
            }
        }

        return false;

    }
}
