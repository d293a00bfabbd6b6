/*
 * Binds a RecyclerView of FileItem rows to a FileAdapter, choosing a single-column staggered
 * layout or a grid from the saved view mode, and passes adapter clicks, pull-to-refresh and fling
 * direction on to one FileListListener. The constructor builds the layout and adapter before it
 * attaches the scroll listener, so adapter calls such as setFiles work right after construction.
 * The files list is owned here and handed to every adapter this class creates, and new data is
 * copied into it in place. The scroll callbacks keep lastDy and barHidden between calls, so the
 * listener hears only changes of direction.
 */
package com.jalnolin.filemanagerv2.fileops;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.adapter.FileAdapter;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.task.SearchTask;
import com.jalnolin.filemanagerv2.ui.SpacingItemDecoration;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;

import java.util.ArrayList;

/**
 * Handles a listview displaying (part of) the files on the system
 * and all the actions on that list
 */
public class FileListView implements SwipeRefreshLayout.OnRefreshListener, FileAdapter.ItemListener {
    private static final String LOG_TAG = "FileListView";

    private Context context = null;
    private Resources resources = null;
    private RecyclerView recyclerView;

    private FileAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Backing list given to each FileAdapter built in setupAdapter; it is cleared and refilled in
     * place, never reassigned.
     */
    private ArrayList<FileItem> files = new ArrayList<>();
    /**
     * First visible position recorded on an icon click and read back through getScrollPosition; it
     * stays 0 in grid mode, where layoutManager is null.
     */
    private int scrollPosition = 0;
    /**
     * -1 is both the starting value and the value loadQuickAccess restores.
     */
    private int currentPosition = -1;
    private RecyclerView.OnScrollListener scrollListener = null;
    /**
     * Vertical delta of the latest onScrolled call, read when a fling starts settling.
     */
    private int lastDy = 0;
    private int shortcutMode = 0;
    /**
     * Last direction reported; the listener is told only when a new settle differs from it.
     */
    private boolean barHidden = false;
    /**
     * When true, applyLayout forces LIST whatever mode is requested.
     */
    private boolean listOnly = false;
    private SearchTask helper;

    /**
     * The listener notified about item clicks, scroll direction changes
     * and refresh requests of the list.
     */
    public interface FileListListener {
        void onItemMoreClick(FileItem item, ImageView imageView, int pos);

        void onItemClick(FileItem item, ImageView imageView, int pos);

        void onItemLongClick(FileItem item);

        void onScrollDirectionChanged(boolean hideBars);

        void onItemsCountChanged(int itemsCount);

        void onRefreshRequested();
    }

    public FileListListener listener = null;

    /**
     * Constructor
     *
     * @param context the context
     * @param view    the view containing the listview
     */
    public FileListView(final Context context, final View view, boolean listOnly, final int shortcutMode) {
        LogUtils.logError("xxx shortCut:      111 " + shortcutMode );
        this.shortcutMode = shortcutMode;
        this.context = context;
        this.resources = this.context.getResources();
        this.listOnly = listOnly;
        this.recyclerView = view.findViewById(R.id.rv_file);
        // Preferences.init must have run first, since getInt reads the shared prefs field
        // directly; the stored int indexes ViewMode.values(), so it must lie within the enum's
        // range.
        int viewMode = Preferences.getInstance().getInt("PREFERENCE_VIEW_MODE", 1);
        // isSetFixSize is true only here, so setHasFixedSize is applied once, at construction.
        applyLayout(FileAdapter.ViewMode.values()[viewMode], true);
        setupScrollListener();
    }

    public StaggeredGridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void setupScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.logError(LOG_TAG, "onScrollStateChanged: newState=");
                // Settling after a fling: direction is taken from the last onScrolled
                // delta.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // A positive dy means the list scrolled toward later items, which is treated
                    // as a request to hide the bars. Example: lastDy=14 with barHidden false calls
                    // onScrollDirectionChanged(true); a later settle with lastDy=-6 calls it with
                    // false.
                    boolean isScrollUp = lastDy > 0;
                    LogUtils.logError("RecyclerView_scrolled:", isScrollUp ? "scroll up!" + lastDy + "___" + barHidden : "scroll down!" + lastDy + "___" + barHidden);
                    if (listener != null) {

                        if (barHidden != isScrollUp) {
                            LogUtils.logError("RecyclerView_scrolled: 111111", isScrollUp ? "scroll up!" : "scroll down!");
                            LogUtils.logError("\n");
                            listener.onScrollDirectionChanged(isScrollUp);
                        }
                    }
                    // Updated even when no listener is set, so a listener attached later hears
                    // only the next change.
                    barHidden = isScrollUp;
                    LogUtils.logError("RecyclerView_scrolled: 111111 last hide bar:    " + barHidden);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastDy = dy;
                LogUtils.logError(LOG_TAG, "onScrolled: dx=" + dx + "_dy=" + dy);

            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Detaches the listener added in the constructor; a second call finds nothing left to remove.
     */
    public void removeScrollListener() {
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    private void setupAdapter(FileAdapter.ViewMode mode) {
        // Each applyLayout call replaces the adapter with a new one, so a reference taken from
        // getAdapter before setViewMode still points at the old instance.
        adapter = new FileAdapter(context, files, this.listOnly)
                .setViewMode(mode)
                .setItemListener(this)
                .setDisplayType(shortcutMode);
        recyclerView.setAdapter(adapter);
    }

    public void setShortcutMode(int shortcutMode) {
        this.adapter.setDisplayType(shortcutMode);
    }

    public static void logList(boolean show, String tag, ArrayList<FileItem> list) {
        if (!show) return;
        LogUtils.logError(tag, "------------------DEBUG LIST---------------------");
        for (int i = 0; i < list.size(); i++)
            LogUtils.logError(tag, "item " + i + ": " + list.get(i));
        LogUtils.logError(tag, "------------------END LIST---------------------");
    }


    public void setViewMode(final FileAdapter.ViewMode viewMode) {
        // The current adapter gets the mode first; applyLayout then rebuilds the layout manager
        // and creates a fresh adapter with the same mode.
        adapter.setViewMode(viewMode);
        applyLayout(viewMode, false);

    }

    /**
     * Clearing every decoration first stops grid spacing from stacking when modes are switched
     * again and again; columns stays 0 unless GRID is chosen, and that value picks between the
     * grid branch and reusing layoutManager.
     */
    private void applyLayout(FileAdapter.ViewMode viewMode, boolean isSetFixSize) {
        int columns = 0;
        // remove decorations
        while (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);

        if (isSetFixSize) {
            recyclerView.setHasFixedSize(true);
        }
        // The overridden mode is also the one the new adapter receives in setupAdapter.
        if (listOnly)
            viewMode = FileAdapter.ViewMode.LIST;

        switch (viewMode) {
            case LIST:
                layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                break;
            case GRID:
                columns = FileAdapter.SPAN_COUNT;
                // The grid's manager is not a staggered one, so no stale list manager is kept.
                layoutManager = null;
                break;
        }

        // A non-zero column count takes the grid path with a GridLayoutManager; otherwise the
        // layoutManager field, the staggered one for LIST, is installed.
        if (columns != 0) {
            // configure grid
            recyclerView.addItemDecoration(new SpacingItemDecoration(context,
                    R.dimen._2sdp));

            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columns);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(final int position) {
                    LogUtils.logError(LOG_TAG, (adapter.getItemViewType(position) == FileAdapter.VIEW_TYPE_AD) + "___" + position);
                    // An ad row spans all columns, so it fills a full line in the grid.
                    if (adapter.getItemViewType(position) == FileAdapter.VIEW_TYPE_AD)
                        return FileAdapter.SPAN_COUNT;
                    // Every file item fills one of the SPAN_COUNT cells in its row.
                    return 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
        } else
            recyclerView.setLayoutManager(layoutManager);
        LogUtils.logError(LOG_TAG, " list size:  " + files.size());
        setupAdapter(viewMode);

    }

    private void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    private void resetHideBar() {
        this.barHidden = false;
    }

    public void setFiles(ArrayList<FileItem> files) {
        // New content starts with the bars counted as shown, so the next settle with a positive
        // delta reports a hide again; the listener is not told about this reset.
        resetHideBar();
        // The refill happens in place, so the adapter keeps the same list object; passing this
        // class's own list back in would clear it before the copy and leave it empty.
        this.files.clear();
        this.files.addAll(files);
        adapter.notifyDataSetChanged();
    }

    public void setSelectionEnabled(boolean state) {
        // Marks every item as selected or deselected through the adapter, then redraws all rows.
        adapter.setAllSelected(state);
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        // Clears only the selection held by the adapter; no file data is reloaded here.
        adapter.clearSelection();
    }

    public ArrayList<FileItem> getSelectedFiles() {
        return adapter.getSelectedItems();
    }

    public void logSelectedFiles(boolean canShow) {
        if (!canShow) return;
        ArrayList list = getSelectedFiles();
        LogUtils.logError("getFilesSelected123", "----------------LIST FILE SELECTED-------------size=" + list.size());
        for (int i = 0; i < list.size(); i++)
            LogUtils.logError("getFilesSelected123", "Item " + i + ": \t" + list.get(i));
        LogUtils.logError("getFilesSelected123", "----------------END FILE SELECTED------------------");
    }

    public ArrayList<Integer> getSelectedPositions() {
        return adapter.getSelectedPositions();
    }

    public ArrayList<FileItem> getAllFiles() {
        return adapter.getFileItems();
    }

    /**
     * Interface method implementations
     */
    @Override
    public void onItemIconClick(int pos, FileItem item, ImageView imgIcon) {
        if (listener != null) {
            if (layoutManager != null) {
                // The staggered manager returns one first-visible position per span; with the
                // single LIST span, element 0 is the top item.
                int[] firstPositions = layoutManager.findFirstVisibleItemPositions(null);
                if (firstPositions.length > 0) {
                    scrollPosition = firstPositions[0];
                } else {
                    scrollPosition = 0;
                }
            } else
                scrollPosition = 0;
            // The position is stored before the listener runs, so getScrollPosition already holds
            // it inside onItemClick.
            listener.onItemClick(item, imgIcon, pos);
        }
    }

    @Override
    public void onItemSelected(int pos, FileItem item) {
        if (listener != null) {
            // The adapter's selection callback reaches the listener as a long click.
            listener.onItemLongClick(item);
        }
    }

    public void onSelectionToggled(boolean selected) {

    }

    public void onItemDismissed(int position) {

    }

    @Override
    public void onItemInfoClick(int pos, FileItem item, ImageView imgIcon) {
        if (listener != null) {
            // Info clicks are passed on as the listener's more-options click, with the same
            // position and icon view.
            listener.onItemMoreClick(item, imgIcon, pos);
        }
    }


    public FileListView setListener(final FileListListener listener) {
        this.listener = listener; // return itself
        return this;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    @Override
    public void onRefresh() {
        // Called by SwipeRefreshLayout on a pull-down gesture; with no listener set, nothing
        // happens.
        if (listener != null)
            listener.onRefreshRequested();
    }

    public FileAdapter.SelectState getSelectState() {
        return adapter.getSelectState();
    }

    public FileAdapter getAdapter() {
        return adapter;
    }


    public void loadQuickAccess() {
        // Puts the tracked position back to its starting value of -1.
        setCurrentPosition(-1);
        LogUtils.logError(LOG_TAG, "loadlistQuickAccess 2=" + currentPosition);
    }

    public void onDataChanged(int size) {
        this.adapter.notifyDataSetChanged();
    }
}
