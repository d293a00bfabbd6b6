/*
 * Counts files for seven shortcut categories on a background thread and hands the counts to a
 * listener on the main thread. doInBackground builds a seven-slot list in a fixed order: image,
 * audio, video, apk, download, document, favourite. It fills either the one slot matching the
 * requested category or, for TYPE_ALL, every slot, using MediaQuery. Slots not requested stay
 * null, and onPostExecute passes the list on together with the category so the receiver knows
 * which slots hold values.
 */
package com.jalnolin.filemanagerv2.task;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.MediaQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lấy số lượng file của shortcut
 */

public class ShortcutSizeTask extends AsyncTask<Void, Void, ArrayList<Integer>> {
    private static final String TAG = "ShortcutSizeTask";

    private WeakReference<Context> contextRef = null;   // context
    /**
     * TYPE_ALL fills every slot; any single index from 0 to 6 fills only that slot.
     */
    private int category = ShortcutAdapter.TYPE_ALL;                          // -2: lấy tất cả
    private SizeListener listener = null;               // lịch nghe

    public ShortcutSizeTask(Context contextRef, int category) {
        this.contextRef = new WeakReference<>(contextRef);
        this.category = category;
    }

    @Override
    protected ArrayList<Integer> doInBackground(Void... voids) {
        Context context = contextRef.get();
        // A cancelled task or a collected context yields null, which onPostExecute treats as
        // nothing to report.
        if (isCancelled() || context == null) return null;
        ArrayList<Integer> sizes = new ArrayList<>();
        // Seven null placeholders make the set calls below valid. A slot left null means not
        // requested, as opposed to a count of zero.
        for (int i = 0; i <= 6; i++) {
            sizes.add(null);
        }

        // Image, audio, video, apk and document counts each come from a MediaQuery selection run
        // against the context.
        if (category == ShortcutAdapter.TYPE_IMAGE || category == ShortcutAdapter.TYPE_ALL)
            sizes.set(0, MediaQuery.countFiles(context, MediaQuery.imageSelection));

        if (category == ShortcutAdapter.TYPE_AUDIO || category == ShortcutAdapter.TYPE_ALL)
            sizes.set(1, MediaQuery.countFiles(context, MediaQuery.audioSelection));

        if (category == ShortcutAdapter.TYPE_VIDEO || category == ShortcutAdapter.TYPE_ALL)
            sizes.set(2, MediaQuery.countFiles(context, MediaQuery.videoSelection));

        if (category == ShortcutAdapter.TYPE_APK || category == ShortcutAdapter.TYPE_ALL)
            sizes.set(3, MediaQuery.countFiles(context, MediaQuery.apkSelection));

        // Download and favourite counts are taken without the context, through their own
        // MediaQuery calls.
        if (category == ShortcutAdapter.TYPE_DOWNLOAD || category == ShortcutAdapter.TYPE_ALL)
            sizes.set(4, MediaQuery.countDownloadFiles());

        if (category == ShortcutAdapter.TYPE_DOCUMENT || category == ShortcutAdapter.TYPE_ALL)
            sizes.set(5, MediaQuery.countFiles(context, MediaQuery.documentSelection));


        if (category == ShortcutAdapter.TYPE_FAVORITE || category == ShortcutAdapter.TYPE_ALL)
            sizes.set(6, MediaQuery.getFavouriteCount());
        // A category that matches none of the types returns seven nulls.
        return sizes;
    }


    @Override
    protected void onPostExecute(ArrayList<Integer> modelSizeShortcuts) {
        // doInBackground returns null when the context is gone; there are no sizes to report.
        if (modelSizeShortcuts == null) return;
        LogUtils.logError(TAG, "onGetSizeShortcutFinished=" + modelSizeShortcuts.size());
        // With false this returns at once; passing true logs each slot by name.
        logSizes(false, modelSizeShortcuts);
        // category is echoed back as type so the receiver can tell which slots were filled.
        if (listener != null) listener.onSizesReady(category, modelSizeShortcuts);
    }

    private void logSizes(boolean enabled, ArrayList<Integer> modelSizeShortcuts) {
        if (!enabled) return;
        LogUtils.logError(TAG, "--------------size shortcut-----------\n");
        LogUtils.logError(TAG, "-1-Image: " + modelSizeShortcuts.get(0));
        LogUtils.logError(TAG, "-2-Audio: " + modelSizeShortcuts.get(1));
        LogUtils.logError(TAG, "-3-Video: " + modelSizeShortcuts.get(2));
        LogUtils.logError(TAG, "-4-Apk: " + modelSizeShortcuts.get(3));
        LogUtils.logError(TAG, "-5-Download: " + modelSizeShortcuts.get(4));
        LogUtils.logError(TAG, "-6-Document: " + modelSizeShortcuts.get(5));
        LogUtils.logError(TAG, "-7-Favourite: " + modelSizeShortcuts.get(6));
    }

    /**
     * thiết lập lịch nghe sự thay đổi của số lượng file
     */
    public ShortcutSizeTask setListener(SizeListener sizeListener) {
        listener = sizeListener;
        return this;
    }


    /**
     * Called only from onPostExecute, so it runs on the main thread.
     */
    public interface SizeListener {
        // lắng nghe sự thay đổi của số lượng file
        void onSizesReady(int type, ArrayList<Integer> modelSizeShortcuts);
    }
}
