/*
 * Backs a grid of file-category shortcuts and provides static helpers that load a category's files
 * or title from a type constant. The constructor builds six entries whose list positions equal
 * TYPE_IMAGE through TYPE_DOCUMENT. Two places rely on that equality: clicks report the position
 * as the type, and onSizesReady uses the type both as an index into the size list and as the
 * position to redraw. loadShortcutCounts starts a ShortcutSizeTask with this adapter as its
 * listener. The results fill in each entry's count, refresh the grid and then call
 * onShortcutsChanged on the ShortcutListener.
 */
package com.jalnolin.filemanagerv2.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.models.ShortcutItem;
import com.jalnolin.filemanagerv2.task.DeleteTask;
import com.jalnolin.filemanagerv2.task.ShortcutSizeTask;
import com.jalnolin.filemanagerv2.util.DialogUtils;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.MediaQuery;

import java.util.ArrayList;

public class ShortcutAdapter extends RecyclerView.Adapter implements ShortcutSizeTask.SizeListener {

    private static final String TAG = "ShortcutAdapter";

    /**
     * Negative sentinels that never match a list position; TYPE_ALL asks onSizesReady to update
     * every count at once.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_ALL = -2;

    /**
     * Values 0 to 5 double as positions in the shortcut list, so their order must match the
     * constructor's icon and title arrays.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_APK = 3;
    public static final int TYPE_DOWNLOAD = 4;
    public static final int TYPE_DOCUMENT = 5;
    public static final int TYPE_FAVORITE = 6;
    public static final int TYPE_EXTRA = 7;
    public static final int TYPE_RECYCLE_BIN = 8;


    private Context context = null;
    private ArrayList<ShortcutItem> items = new ArrayList<>();
    private ShortcutListener listener = null;
    private int padding = 0;



    public class ShortcutViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        public TextView titleView;
        public TextView descView;

        public ShortcutViewHolder(View v) {
            super(v);
            this.titleView = v.findViewById(R.id.tv_title);
            this.descView = v.findViewById(R.id.tv_des);
            this.iconView = v.findViewById(R.id.iv_icon);
            // Hidden when the holder is created, and bindShortcut never sets it, so only the icon
            // and title show.
            descView.setVisibility(View.GONE);
        }
    }

    public interface ShortcutListener {
        public void onShortcutSelected(int type, ShortcutItem item);
        public void onShortcutsChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShortcutHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShortcut((ShortcutViewHolder) holder, position);
    }

    public ShortcutAdapter(Context context, ShortcutListener listener) {

        // Parallel arrays: index i holds the icon and title for shortcut type i. A new entry has
        // to be added to both arrays at the same index.
        int[] icons = new int[]{R.drawable.ic_btn_image, R.drawable.ic_btn_audio, R.drawable.ic_btn_videos, R.drawable.ic_btn_apk, R.drawable.ic_btn_down, R.drawable.ic_btn_docu};
        String[] titles = new String[] {context.getString(R.string.images), context.getString(R.string.audio), context.getString(R.string.videos), context.getString(R.string.apk), context.getString(R.string.downloads), context.getString(R.string.documents)};
        for (int i = 0; i < icons.length; i++) {
            ShortcutItem item = new ShortcutItem();
            item.icon = icons[i];
            item.title = titles[i];
            items.add(item);
        }
        this.listener = listener;
        this.context = context;
        // getDimension returns pixels as a float; the cast drops the fraction.
        this.padding = (int) context.getResources().getDimension(R.dimen._16sdp);
    }

    /**
     * Maps a category to MediaQuery's selection string. Null means no media query applies, and
     * loadShortcutFiles then returns an empty list for that type.
     */
    private static String getFileCategory(int shortcutType) {
        switch (shortcutType) {
            case TYPE_IMAGE:
                return MediaQuery.imageSelection;

            case TYPE_AUDIO:
                return MediaQuery.audioSelection;

            case TYPE_VIDEO:
                return MediaQuery.videoSelection;

            case TYPE_APK:
                return MediaQuery.apkSelection;

            case TYPE_DOCUMENT:
                return MediaQuery.documentSelection;

            // Downloads are listed from the downloads directory in loadShortcutFiles, so no
            // selection string is needed.
            case TYPE_DOWNLOAD:
            default:
                return null;
        }
    }

    /**
     * Starts from an empty list that each branch may replace. Types with no branch and no
     * selection, such as TYPE_EXTRA, TYPE_NONE or TYPE_ALL, return that empty list rather than
     * null.
     */
    public static ArrayList<FileItem> loadShortcutFiles(Context context, int shortcutType, String sortBy) {
        ArrayList<FileItem> files = new ArrayList<>();

        switch (shortcutType) {
            case TYPE_DOWNLOAD: {
                files = MediaQuery.listFilesRecursive(FileUtils.getDownloadsDirectory().getAbsolutePath());
                break;
            }
            case TYPE_RECYCLE_BIN: {
                files = DeleteTask.listBinFiles();
                break;
            }
            case TYPE_FAVORITE: {
                files = MediaQuery.getFavourites();
                break;
            }
            default: {
                String selection = getFileCategory(shortcutType);
                if (selection != null) {
                    // sortBy only reaches this media query; downloads, recycle bin and favorites
                    // come back in whatever order their helpers produce.
                    files = MediaQuery.searchFiles(context, selection, sortBy, shortcutType);
                }

                break;
            }
        }
        return files;
    }

    /**
     * Returns null for TYPE_RECYCLE_BIN, TYPE_EXTRA and sentinel types, so callers must handle a
     * missing title.
     */
    public static String getShortcutTitle(Context context, int shortcutType) {

        switch (shortcutType) {
            case TYPE_IMAGE: {
                return context.getString(R.string.images);
            }
            case TYPE_AUDIO: {
                return context.getString(R.string.audio);
            }
            case TYPE_APK: {
                return context.getString(R.string.apk);
            }
            case TYPE_VIDEO: {
                return context.getString(R.string.videos);
            }
            case TYPE_DOCUMENT: {
                return context.getString(R.string.documents);
            }
            case TYPE_DOWNLOAD: {
                return context.getString(R.string.downloads);
            }
            case TYPE_FAVORITE: {
                return context.getString(R.string.favorite);
            }
        }

        return null;
    }

    public ShortcutViewHolder createShortcutHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shortcut, parent, false);
        return new ShortcutViewHolder(view);
    }

    public void bindShortcut(ShortcutViewHolder holder, int position) {
        ShortcutItem item = items.get(position);
        holder.iconView.setImageResource(item.icon);
        DialogUtils.setText(holder.titleView, item.title);
        // The click lambda captures the position and item at bind time.
        holder.itemView.setOnClickListener(v -> onShortcutClicked(position, item, v));
    }

    private void onShortcutClicked(int position, ShortcutItem item, View v) {
        if (listener != null) {
            // The list position is passed as the type argument, which works because entry i was
            // built for type i.
            listener.onShortcutSelected(position, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ShortcutAdapter setListener(ShortcutListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadShortcutCounts(int type) {
        // THREAD_POOL_EXECUTOR lets several count tasks run in parallel instead of queuing on
        // AsyncTask's default serial executor. The adapter passes itself as the task's listener,
        // so the results arrive in onSizesReady.
        new ShortcutSizeTask(context, type)
                .setListener(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSizesReady(int i, ArrayList<Integer> sizes) {
        if (i == TYPE_IMAGE || i == TYPE_ALL) {
            items.get(0).count = sizes.get(0);
        }
        if (i == TYPE_AUDIO || i == TYPE_ALL) {
            items.get(1).count = sizes.get(1);
        }
        if (i == TYPE_VIDEO || i == TYPE_ALL) {
            items.get(2).count = sizes.get(2);
        }
        if (i == TYPE_APK || i == TYPE_ALL) {
            items.get(3).count = sizes.get(3);
        }
        if (i == TYPE_DOWNLOAD || i == TYPE_ALL) {
            items.get(4).count = sizes.get(4);
        }
        if (i == TYPE_DOCUMENT || i == TYPE_ALL) {
            items.get(5).count = sizes.get(5);
        }
        // the shortcut list only holds a favorite entry if one was added
        if ((i == TYPE_FAVORITE || i == TYPE_ALL) && items.size() > 6) {
            items.get(6).count = sizes.get(6);
        }

        // TYPE_ALL redraws the whole list; otherwise the type doubles as the position to redraw.
        if (i == TYPE_ALL) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(i);
        }

        // Called after the adapter refreshes, so the listener sees the new counts.
        if (listener != null) {
            listener.onShortcutsChanged();
        }
    }
}
