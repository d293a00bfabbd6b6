package com.jalnolin.filemanagerv2.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.util.FileUtils;

/**
 * Asks for the name of a new folder in parentPath. OK with a usable name closes the dialog and
 * hands (name, parentPath) to the listener; an empty name or one with characters FileUtils
 * rejects keeps the dialog open with an error on the field.
 */
public class NewFolderDialog {
    private final Context context;
    private final NewFolderListener listener;
    private final String parentPath;
    private AlertDialog dialog;
    private EditText nameInput;

    public NewFolderDialog(Context context, NewFolderListener listener, String parentPath) {
        this.context = context;
        this.listener = listener;
        this.parentPath = parentPath;
    }

    public void setUpViews() {
        // No parent is passed, because AlertDialog supplies the view's container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_new_folder, null);
        nameInput = view.findViewById(R.id.edt_folder_name);
        // The OK listener is attached in showDialog, so that a rejected name does not close the
        // dialog.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.new_folder)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * setUpViews must have run first.
     */
    public void showDialog() {
        dialog.show();
        // getButton returns null until the dialog is shown, so the listener can only be set after
        // show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onOkClicked());
    }

    private void onOkClicked() {
        // Trimmed first, so a name of only spaces counts as empty, and the listener gets the name
        // without surrounding spaces.
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty() || FileUtils.containsInvalidChars(name)) {
            nameInput.setError(context.getString(R.string.ui_invalid_folder_name));
            return;
        }
        dialog.dismiss();
        listener.onFolderNameEntered(name, parentPath);
    }

    public interface NewFolderListener {
        /**
         * Called with the typed folder name and the folder to create it in.
         */
        void onFolderNameEntered(String name, String dir);
    }
}
