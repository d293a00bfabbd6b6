/*
 * Runs the row and selection actions of the category screens on real files. The files sit under
 * the Downloads folder, shown by tile 4, and under the Favourites, Images and Recycle bin screens.
 * An action is reached either through more and popup on one row, or through longPress, tap and
 * menu on a selection; the CategoryTestBase helpers do these steps. Each test checks the files on
 * disk, BinStore or FavouriteStore, the names still shown, and the toast or dialog message. Helper
 * files hold their own name as content, so read shows whether a file was replaced or restored.
 */
package com.jalnolin.filemanagerv2.fragments;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.read;
import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore.Files.FileColumns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.storage.BinStore;
import com.jalnolin.filemanagerv2.storage.FavouriteStore;
import com.jalnolin.filemanagerv2.task.DeleteTask;
import com.jalnolin.filemanagerv2.util.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;

public class CategoryActionsTest extends CategoryTestBase {
    /**
     * Tile 4 lists this folder; its screen title is "Downloads".
     */
    private final File downloads = FileUtils.getDownloadsDirectory();

    private File file(String name) throws Exception {
        // Content equals the name, so for example read of a.txt later gives "a.txt" only if the
        // file is the original or was restored.
        return write(new File(downloads, name), name);
    }

    @Test
    public void deleteToTheBinOrForGood() throws Exception {
        // First delete goes through the row popup with the bin box left ticked, the second through
        // a selection with the box unticked.
        File a = file("a.txt");
        File b = file("b.txt");
        listView();
        openTile(4);
        more("a.txt");
        popup(R.id.item_delete);
        press(BUTTON_POSITIVE);  // "move to recycle bin" stays ticked
        assertFalse(a.exists());
        // One entry in the bin means a went to the bin and was not deleted for good.
        assertEquals(1, BinStore.size());
        assertEquals("Moved to Recycle bin successfully", toast());
        assertEquals(Arrays.asList("b.txt"), shown());

        longPress("b.txt");
        menu(R.id.item_delete);
        // Unticking the bin box makes the delete permanent, so BinStore still holds only a's entry
        // after b goes.
        find(dialog().getWindow().getDecorView(), CheckBox.class).setChecked(false);
        press(BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertEquals(1, BinStore.size());
        assertEquals("Delete 1 item successfully", toast());
        assertEquals(Collections.emptyList(), shown());
        // After both deletes the user is still on the Downloads screen, now empty.
        assertEquals("Downloads", title());
    }

    @Test
    public void restoreFromTheBinOrDeleteThereForGood() throws Exception {
        File a = file("a.txt");
        File b = file("b.txt");
        openTile(4);
        longPress("a.txt");
        // The tap after a long press adds b to the selection, so one delete moves both files and
        // the bin holds two entries.
        tap("b.txt");
        menu(R.id.item_delete);
        press(BUTTON_POSITIVE);
        assertEquals(2, BinStore.size());
        back();
        listView();
        openDrawerEntry(R.id.view_recycle_bin);
        more("a.txt");
        popup(R.id.item_restore);
        // Restore writes a back at its original path with its original content.
        assertEquals("a.txt", read(a));
        assertEquals("Restore successfully", toast());
        assertEquals(Arrays.asList("b.txt"), shown());
        assertEquals(b.getPath(), BinStore.getAll().get(0).path);  // a's entry is gone
        // The path of b's copy inside the bin is read before the permanent delete, so the next
        // check can show that the copy is gone.
        String binned = BinStore.getAll().get(0).realPath;
        more("b.txt");
        popup(R.id.item_delete);
        press(BUTTON_POSITIVE);  // no recycle-bin choice here
        // A delete inside the bin removes the binned copy, and nothing comes back at the original
        // path.
        assertFalse(new File(binned).exists() || b.exists());
        assertEquals(0, BinStore.size());
        assertEquals(Collections.emptyList(), shown());
    }

    @Test
    public void renameFromTheRowMenu() throws Exception {
        file("a.txt");
        listView();
        openTile(4);
        more("a.txt");
        popup(R.id.item_rename);
        // The rename dialog's only text field takes the new name.
        find(dialog().getWindow().getDecorView(), EditText.class).setText("c.txt");
        press(BUTTON_POSITIVE);
        assertTrue(new File(downloads, "c.txt").exists());
        assertFalse(new File(downloads, "a.txt").exists());
        assertEquals(Arrays.asList("c.txt"), shown());
        // The toast quotes the new name before the message.
        assertEquals("\"c.txt\" Rename successfully", toast());
    }

    @Test
    public void addToAndRemoveFromFavourites() throws Exception {
        File a = file("a.txt");
        listView();
        openTile(4);
        longPress("a.txt");
        menu(R.id.item_more_actions);
        // Favourites are added from the selection's more-actions popup; the store then holds the
        // file's path.
        popup(R.id.item_add_to_favorite);
        assertEquals(a.getPath(), FavouriteStore.getAll().get(0).getPath());
        assertEquals("Add to favourites successfully", toast());
        assertEquals("Downloads", title());
        back();
        openDrawerEntry(R.id.view_favorite);
        more("a.txt");
        // Removing from Favourites only drops the store entry; the check on a.exists() shows the
        // file stays on disk.
        popup(R.id.item_remove_from_favorite);
        assertTrue(FavouriteStore.getAll().isEmpty());
        assertEquals(Collections.emptyList(), shown());
        assertTrue(a.exists());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        file("a.txt");
        listView();
        openTile(4);
        more("a.txt");
        popup(R.id.item_share);
        // Share starts a chooser that wraps an ACTION_SEND intent; Robolectric records it and does
        // not start it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void openWithAsksForTheType() throws Exception {
        file("a.txt");
        listView();
        openTile(4);
        more("a.txt");
        popup(R.id.item_open_with);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);  // Documents
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/*", view.getType());
    }

    @Test
    public void fileInfoShowsTheDetails() throws Exception {
        File a = file("a.txt");
        listView();
        openTile(4);
        more("a.txt");
        popup(R.id.item_detail);
        // The info dialog's message contains the file's full path.
        assertTrue(message().contains(a.getPath()));
    }

    @Test
    public void copyOntoItsOwnStorageAsksAboutTheDuplicate() throws Exception {
        // cat.jpg is made as an image so that tile 0 (Images) lists it.
        File cat = media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        openTile(0);
        longPress(cat.getName());
        menu(R.id.item_more_actions);
        popup(R.id.item_copy_to);
        find(dialog().getWindow().getDecorView(), RecyclerView.class).getChildAt(0).performClick();  // Internal storage
        idle();
        // Copying to the storage that already holds cat.jpg brings up the duplicate dialog, not a
        // copy.
        assertEquals("File already exists", String.valueOf(((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText()));
        press(BUTTON_NEGATIVE);
        // The negative button leaves the original untouched, and the Images screen stays open.
        assertEquals("cat.jpg", read(cat));
        assertEquals("Images", title());
        assertEquals(16, activity.viewModel.fileAction);
    }

    @Test
    public void renameRefusesATakenOrInvalidName() throws Exception {
        file("a.txt");
        file("b.txt");
        listView();
        openTile(4);
        // A name that is already taken and a name with a colon both give the same refusal toast.
        for (String name : new String[]{"b.txt", "x:y.txt"}) {
            more("a.txt");
            popup(R.id.item_rename);
            find(dialog().getWindow().getDecorView(), EditText.class).setText(name);
            press(BUTTON_POSITIVE);
            assertEquals("failed Please use a different name", toast());
        }
        // After both refusals each file still holds its own content, so neither was renamed or
        // overwritten.
        assertEquals("a.txt", read(new File(downloads, "a.txt")));
        assertEquals("b.txt", read(new File(downloads, "b.txt")));
    }

    @Test
    public void favouriteTwiceListsTheDuplicate() throws Exception {
        file("a.txt");
        openTile(4);
        // The second add meets an entry that already exists: the dialog lists it as "1. a.txt" and
        // the store keeps a single entry.
        for (int i = 0; i < 2; i++) {
            longPress("a.txt");
            menu(R.id.item_more_actions);
            popup(R.id.item_add_to_favorite);
        }
        assertEquals("1. a.txt", message());
        assertEquals(1, FavouriteStore.getAll().size());
    }

    @Test
    public void tooLargeForTheBinIsRefused() throws Exception {
        File big = file("big.bin");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // Grows the file to 21 × 1024 × 1024 = 22,020,096 bytes, which the bin refuses.
            f.setLength(21 * 1024 * 1024);
        }
        listView();
        openTile(4);
        more("big.bin");
        popup(R.id.item_delete);
        press(BUTTON_POSITIVE);
        assertEquals("The folder is too large to move to the recycle bin", message());
        // The refusal leaves the file in place and adds nothing to the bin.
        assertTrue(big.exists());
        assertEquals(0, BinStore.size());
    }

    @Test
    public void shareWithOnlyAFolderAsksForAFile() throws Exception {
        File folder = new File(downloads, "folder");
        folder.mkdirs();
        // Favourites is the way to get a folder into a category list.
        FavouriteStore.add(FileUtils.createFileModel(folder));
        openDrawerEntry(R.id.view_favorite);
        longPress("folder");
        menu(R.id.item_share);
        // With only a folder selected, share shows a toast and starts no activity.
        assertEquals("Please select a file", toast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Deletes a Downloads file to the bin, then opens the Recycle bin screen. */
    private void binAndOpenTheBin(String name) {
        listView();
        openTile(4);
        more(name);
        popup(R.id.item_delete);
        press(BUTTON_POSITIVE);
        // back leaves the Downloads screen before the drawer entry is opened.
        back();
        openDrawerEntry(R.id.view_recycle_bin);
    }

    @Test
    public void restoreNeverReplacesAFileAtTheOriginalPath() throws Exception {
        File b = file("b.txt");
        binAndOpenTheBin("b.txt");
        // A new file is written at b's original path after b went to the bin.
        write(b, "new bravo");
        more("b.txt");
        popup(R.id.item_restore);
        assertEquals("new bravo", read(b));
        // Restore will not overwrite the new file: the message lists b as failed, the new content
        // stays, and the bin entry remains.
        assertEquals("1. b.txt\nfailed", message());
        assertEquals(Arrays.asList("b.txt"), shown());
        assertEquals(1, BinStore.size());
    }

    @Test
    public void restoringABinFolderFoundBySearchKeepsItsFile() throws Exception {
        File victim = file("victim.txt");
        binAndOpenTheBin("victim.txt");
        // The bin holds one folder for each binned item, and here there is just one; its name is
        // what the search looks for.
        File folder = new File(DeleteTask.getBinPath()).listFiles()[0];
        toolbar().getMenu().findItem(R.id.item_search).expandActionView();
        ((SearchView) toolbar().getMenu().findItem(R.id.item_search).getActionView()).setQuery(folder.getName(), true);
        idle();
        // The search matches the bin folder itself, so the row to restore is the folder, not
        // victim.txt.
        assertEquals(Arrays.asList(folder.getName()), shown());
        more(folder.getName());
        popup(R.id.item_restore);
        assertEquals("victim.txt", read(new File(folder, "victim.txt")));
        assertFalse(victim.exists());
        // Restoring that folder fails, and victim.txt stays inside it in the bin and is not put
        // back in Downloads.
        assertEquals("1. victim.txt\nfailed", message());
    }

    @Test
    public void restoringAFolderOntoAFileOfItsNameKeepsItInTheBin() throws Exception {
        File folder = new File(downloads, "folder");
        write(new File(folder, "x.txt"), "x");
        FavouriteStore.add(FileUtils.createFileModel(folder));
        listView();
        openDrawerEntry(R.id.view_favorite);
        more("folder");
        popup(R.id.item_delete);
        press(BUTTON_POSITIVE);
        // A binned folder keeps its tree below the bin entry, so x.txt sits at entry/folder/x.txt.
        File binned = new File(new File(DeleteTask.getBinPath()).listFiles()[0], "folder/x.txt");
        assertEquals("x", read(binned));
        // The folder is gone after the delete, so this makes a plain file at its old path.
        write(folder, "a file now");
        back();
        openDrawerEntry(R.id.view_recycle_bin);
        more("folder");
        popup(R.id.item_restore);
        // Restore fails because a file now sits at the folder's path; the binned copy and the new
        // file both stay as they were.
        assertEquals("x", read(binned));
        assertEquals("a file now", read(folder));
    }
}
