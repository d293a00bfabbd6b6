package com.jalnolin.filemanagerv2.ui;

import android.content.Context;

import com.jalnolin.filemanagerv2.adapter.StorageAdapter;
import com.jalnolin.filemanagerv2.models.StorageInfo;

import java.util.List;

/**
 * The storage picker under the name the detail screen uses; see StoragePickerDialog.
 */
public class PathPickerDialog extends StoragePickerDialog {

    public PathPickerDialog(Context context, List<StorageInfo> storages, StorageAdapter.StorageListener listener) {
        super(context, storages, listener);
    }
}
