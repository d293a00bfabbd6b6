package com.jalnolin.filemanagerv2.ui.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.file.manager.apptools.R;

/**
 * The sort menu: six choices (name, date, size, type, extension, location); picking one closes
 * the dialog and calls the listener method of the same index.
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
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.ui_sort_by)
                .setItems(R.array.ui_sort_options, (d, which) -> onOptionSelected(which))
                .create();
    }

    public void show() {
        dialog.show();
    }

    private void onOptionSelected(int option) {
        switch (option) {
            case 0:
                listener.onSortOption0();
                break;
            case 1:
                listener.onSortOption1();
                break;
            case 2:
                listener.onSortOption2();
                break;
            case 3:
                listener.onSortOption3();
                break;
            case 4:
                listener.onSortOption4();
                break;
            case 5:
                listener.onSortOption5();
                break;
        }
    }

    /**
     * Options 0..5: sort by name, date, size, type, extension, location.
     */
    public interface MoreMenuListener {
        void onSortOption0();

        void onSortOption1();

        void onSortOption2();

        void onSortOption3();

        void onSortOption4();

        void onSortOption5();
    }
}
