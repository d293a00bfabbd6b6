package com.jalnolin.filemanagerv2.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.adapter.StorageAdapter;
import com.jalnolin.filemanagerv2.models.StorageInfo;

import java.util.List;

/**
 * Lists the storages with StorageAdapter in picker mode (item_choose_storage rows). A tap calls the
 * listener with (position, path, storage); the dialog stays open until the caller dismisses it.
 */
public class StoragePickerDialog extends AlertDialog {

    public StoragePickerDialog(Context context, List<StorageInfo> storages, StorageAdapter.StorageListener listener) {
        // super(context) uses the context's default alert dialog theme.
        super(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // true selects picker mode with item_choose_storage rows. The adapter reports taps to
        // listener.
        recyclerView.setAdapter(new StorageAdapter(storages, context, listener, true));
        setTitle(R.string.ui_choose_storage);
        // The view must be set before show, because AlertDialog builds its content when first
        // shown.
        setView(recyclerView);
    }
}
