package com.jalnolin.filemanagerv2.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.FileItem;

import java.io.File;

/**
 * Small dialogs shared by the screens. Their views are built in code.
 */
public class DialogUtils {

    public interface ConfirmListener {
        /**
         * @param moveToRecycleBin true moves the files to the recycle bin, false deletes them
         */
        void onButtonOK(boolean moveToRecycleBin);
    }

    public interface RenameListener {
        void onRename(String name, boolean isFolder);
    }

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * A null listener on OK means the button only closes the dialog.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Name, path, size (child count for a folder), modification date and the r/w/x rights.
     */
    public static void showFileInfo(Context context, FileItem item) {
        File file = new File(item.getPath());
        String size;
        if (item.isDirectory()) {
            // A folder's size line shows how many entries listChildFiles returns, not a byte
            // total.
            size = FileUtils.formatItemCount(context, FileUtils.listChildFiles(file).length);
        } else {
            size = Formatter.formatFileSize(context, item.getSize());
        }
        String message = context.getString(R.string.info_name) + " " + item.getName() + "\n"
                + context.getString(R.string.info_path) + " " + item.getPath() + "\n"
                + context.getString(R.string.info_size) + " " + size + "\n"
                + context.getString(R.string.modified) + " "
                + DateFormatter.format(item.getLastModified(), "MMMM dd, yyyy hh:mm a") + "\n"
                + context.getString(R.string.info_permissions) + " " + FileUtils.getPermissions(file);
        showMessageDialog(context, context.getString(R.string.file_info), message);
    }

    /**
     * Delete confirmation listing the files in message. inRecycleBin is true when the files are
     * already in the recycle bin: they can only be deleted for good, so the listener gets false.
     * Elsewhere a "move to recycle bin" check box, checked at first, decides what the listener
     * gets.
     */
    public static void showConfirmDialog(Context context, String message, boolean inRecycleBin,
                                         final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(context.getString(R.string.are_you_sure_to) + " "
                        + context.getString(R.string.delete).toLowerCase() + "?" + message)
                .setNegativeButton(R.string.cancel, null);
        if (inRecycleBin) {
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onButtonOK(false);
                }
            });
        } else {
            // The box is only read when OK is pressed. Unchecking it first means the listener gets
            // false and the files are deleted for good.
            final CheckBox checkBox = new CheckBox(context);
            checkBox.setText(R.string.move_to_recycle_bin);
            checkBox.setChecked(true);
            builder.setView(wrap(context, checkBox));
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onButtonOK(checkBox.isChecked());
                }
            });
        }
        builder.show();
    }

    /**
     * The edit box starts with currentName, with [0, selectionEnd) selected (the name without its
     * extension). OK hands the typed text and whether file is a folder to the listener.
     */
    public static void showRenameDialog(Context context, final RenameListener listener, String title,
                                        String currentName, int selectionEnd, final FileItem file) {
        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setText(currentName);
        // selectionEnd must lie in 0..currentName.length(), or setSelection throws. For example,
        // "photo.jpg" with selectionEnd 5 selects "photo".
        editText.setSelection(0, selectionEnd);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wrap(context, editText))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed on as typed, without trimming or checks, so an empty
                        // or unchanged name still reaches the listener.
                        listener.onRename(editText.getText().toString(), file.isDirectory());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The soft input mode is set before show() so the keyboard opens together with the dialog.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
        // Focus is requested after show(), once the edit box is attached to the dialog window.
        editText.requestFocus();
    }

    /**
     * Puts the view in a frame with the side padding of the dialog text.
     */
    private static View wrap(Context context, View view) {
        // 20 dp, truncated to int. At density 2.625 this gives 52 px at the sides and 26 px on
        // top.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(padding, padding / 2, padding, 0);
        frame.addView(view);
        return frame;
    }
}
