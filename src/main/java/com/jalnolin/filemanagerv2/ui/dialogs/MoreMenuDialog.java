/*
 * Offers a list of sort choices in an AlertDialog and turns the tapped position into a call on
 * MoreMenuListener. setUpViews must run before show, because show uses the dialog it builds.
 */
package com.jalnolin.filemanagerv2.ui.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.file.manager.apptools.R;

/**
 * The sort menu: six choices (name, date, size, type, extension, location); picking one closes
 * the dialog and calls the listener method for that choice.
 */
public class MoreMenuDialog {
    private final Context context;
    private final MoreMenuListener listener;
    private AlertDialog dialog;

    public MoreMenuDialog(Context context, MoreMenuListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setUpViews() {
        // The dialog is built once here; calling setUpViews again replaces it.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.ui_sort_by)
                .setItems(R.array.ui_sort_options, (d, which) -> onOptionSelected(which))
                .create();
    }

    public void show() {
        dialog.show();
    }

    private void onOptionSelected(int option) {
        // Positions must match the order of R.array.ui_sort_options. A position outside 0 to 5
        // matches no case and calls nothing.
        switch (option) {
            case 0:
                listener.onSortByName();
                break;
            case 1:
                listener.onSortByDate();
                break;
            case 2:
                listener.onSortBySize();
                break;
            case 3:
                listener.onSortByType();
                break;
            case 4:
                listener.onSortByExtension();
                break;
            case 5:
                listener.onSortByLocation();
                break;
        }
    }

    /**
     * Options 0..5 in this order.
     */
    public interface MoreMenuListener {
        void onSortByName();

        void onSortByDate();

        void onSortBySize();

        void onSortByType();

        void onSortByExtension();

        void onSortByLocation();
    }
}
