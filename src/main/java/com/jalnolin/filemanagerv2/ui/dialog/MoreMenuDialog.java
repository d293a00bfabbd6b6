package com.jalnolin.filemanagerv2.ui.dialog;

import android.content.Context;

/**
 * The same sort menu as ui.dialogs.MoreMenuDialog, for a listener with named sort methods; each
 * numbered option maps onto its name.
 */
public class MoreMenuDialog extends com.jalnolin.filemanagerv2.ui.dialogs.MoreMenuDialog {

    public MoreMenuDialog(Context context, MoreMenuListener listener) {
        super(context, listener);
    }

    public interface MoreMenuListener extends com.jalnolin.filemanagerv2.ui.dialogs.MoreMenuDialog.MoreMenuListener {
        void onSortByName();

        void onSortByDate();

        void onSortBySize();

        void onSortByType();

        void onSortByExtension();

        void onSortByLocation();

        @Override
        default void onSortOption0() {
            onSortByName();
        }

        @Override
        default void onSortOption1() {
            onSortByDate();
        }

        @Override
        default void onSortOption2() {
            onSortBySize();
        }

        @Override
        default void onSortOption3() {
            onSortByType();
        }

        @Override
        default void onSortOption4() {
            onSortByExtension();
        }

        @Override
        default void onSortOption5() {
            onSortByLocation();
        }
    }
}
