package com.jalnolin.filemanagerv2.callbacks;

import android.widget.ImageView;

import com.jalnolin.filemanagerv2.adapter.FileAdapter;

import java.io.File;

/**
 * Toolbar, empty view and layout changes that the file browser view model asks of its screen.
 */
public interface ToolbarCallback {
    void exitToHome();

    /**
     * The calls come in pairs that undo each other: selection and normal toolbar, show and hide
     * empty view, list and grid.
     */
    void showSelectionToolbar();

    void showNormalToolbar(boolean isRefresh);

    void showEmptyView();

    void hideEmptyView();

    void switchToListView();

    void switchToGridView();

    void collapseSearch();

    void openPreview(File file, int type, ImageView view);

    void onViewModeChanged(FileAdapter.ViewMode mode);
}
