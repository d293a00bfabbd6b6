/*
 * Treats the Download folder under the emulated storage as a removable card and checks how write
 * actions on it obtain a document-tree grant. A delete or rename first starts
 * ACTION_OPEN_DOCUMENT_TREE. An immediate cancel brings up RequestSdCardFragment, whose next
 * button asks again with the card path. A granted result stores the tree uri in preferences and
 * then completes the pending action. A stub provider answers for the granted tree.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.HomeActivity;
import com.jalnolin.filemanagerv2.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A delete on a removable card without a tree grant asks for one, through the guide when the
 * volume screen comes back at once, and goes on once the tree is granted.
 */
public class StorageSdCardTest extends StorageTestBase {
    /**
     * The stub provider is registered under this authority, and the granted tree uri is built on
     * it, so lookups on the grant reach the stub.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads.documents";

    /** Has a second app files folder, so that Download under the storage counts as a card. */
    public static class CardHome extends HomeActivity {
        @Override
        public File[] getExternalFilesDirs(String type) {
            // The second entry sits inside Download, which is what makes the app treat Download as
            // a second storage.
            return new File[]{getExternalFilesDir(type),
                    new File(Environment.getExternalStorageDirectory(), "Download/Android/data/app/files")};
        }
    }

    @Override
    protected Class<? extends HomeActivity> home() {
        // The base test launches CardHome in place of the plain home activity.
        return CardHome.class;
    }

    /** The granted tree: a writable folder. */
    public static class Tree extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * Each query returns one row. The MIME type column reads as a directory and every other
         * column gets FLAG_DIR_SUPPORTS_CREATE, so any document looked up appears as a folder that
         * accepts new children.
         */
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                row[i] = columns[i].equals(DocumentsContract.Document.COLUMN_MIME_TYPE)
                        ? DocumentsContract.Document.MIME_TYPE_DIR : (Object) DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE;
            cursor.addRow(row);
            return cursor;
        }

        public String getType(Uri uri) { return null; }
        /**
         * Inserts, deletes and updates through the stub change nothing; the assertions read the
         * real files instead.
         */
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Override
    protected void makeFiles() throws Exception {
        write(new File(root, "Download/x.txt"), "x");
    }

    /**
     * This is the same folder makeFiles fills, and its path must come back in the guide's request.
     */
    private final File card = new File(root, "Download");
    /**
     * A tree uri with document id "downloads" under the downloads authority is what each grant
     * hands back.
     */
    private final Uri granted = DocumentsContract.buildTreeDocumentUri(DOWNLOADS, "downloads");

    /** The card as a removable volume whose tree the documents provider can grant; its folder open. */
    private void openCard() {
        // Registers a mounted, removable volume labelled "SD card" at the card's path.
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("card", card, "SD card", UserHandle.getUserHandleForUid(0), "mounted").setIsRemovable(true).build());
        Robolectric.setupContentProvider(Tree.class, DOWNLOADS);
        tap("Download");
    }

    private void grant(Intent request) {
        // Answers a tree request with RESULT_OK, the tree uri, and read and write grant flags;
        // idling lets the pending action run.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(granted).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        idle();
    }

    @Test
    public void asksThroughTheGuideForTheTreeAndResumesTheDelete() {
        openCard();
        popup("x.txt", R.id.item_delete);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult volume = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, volume.intent.getAction());
        // the volume screen answers at once: the guide is shown, and its button asks for the tree
        shadowOf(activity).receiveResult(volume.intent, Activity.RESULT_CANCELED, null);
        idle();
        view(RequestSdCardFragment.class).findViewById(R.id.tv_next_step).performClick();
        idle();
        assertNull(screen(RequestSdCardFragment.class));
        ShadowActivity.IntentForResult tree = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.intent.getAction());
        // The guide's request carries the card path in extra_path.
        assertEquals(card.getPath(), tree.intent.getStringExtra("extra_path"));

        grant(tree.intent);
        // The grant is stored under PREF_URI.
        assertEquals(granted.toString(), Preferences.getInstance().getString("PREF_URI", null));
        assertFalse(new File(card, "x.txt").exists());
        assertEquals("Moved to Recycle bin successfully", ShadowToast.getTextOfLatestToast());
        // No further tree request follows a successful grant.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aGuideRecreatedByTheSystemClosesOnNext() {
        openCard();
        popup("x.txt", R.id.item_delete);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        // Recreation rebuilds the activity with the guide still present; the field is reassigned
        // so that later helpers act on the new activity.
        activity = controller.recreate().get();
        idle();
        view(RequestSdCardFragment.class).findViewById(R.id.tv_next_step).performClick();
        idle();
        assertNull(screen(RequestSdCardFragment.class));
    }

    @Test
    public void aCancelledNewFolderLeavesTheGrantToTheRenameThatAskedForIt() {
        openCard();
        menu(R.id.item_new_folder);
        // Cancelling the new-folder dialog must not leave a pending action that would take the
        // grant meant for the rename.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        popup("x.txt", R.id.item_rename);
        find(dialog(), EditText.class).setText("x9.txt");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        grant(shadowOf(activity).getNextStartedActivityForResult().intent);
        assertTrue(new File(card, "x9.txt").exists() && !new File(card, "x.txt").exists());
        assertEquals("\"x9.txt\" Rename successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardFolderTheTreeCannotMakeAsksForTheTreeAgain() throws Exception {
        File y = write(new File(card, "Sub/y.txt"), "y");
        openCard();
        tap("Sub");
        popup("y.txt", R.id.item_delete);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        grant(shadowOf(activity).getNextStartedActivityForResult().intent);
        // Even after the grant, y.txt in Sub stays, and a new tree request is started.
        assertTrue(y.exists());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
