/*
 * Checks the per-file actions of the storage browser on eight root files: three text files, two
 * images, a video, an audio file and a PDF, each holding its own name. Actions are reached through
 * a row's popup, through a long-press selection with the toolbar or more menu, or by tapping a
 * file. Each result is checked through toasts, the files on disk, the bin, favourite and recent
 * stores, and the intents the activity started.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.names;
import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.read;
import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.PreviewPhotoActivity;
import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.exoplayer.ExoPlayerActivity;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.storage.BinStore;
import com.jalnolin.filemanagerv2.storage.FavouriteStore;
import com.jalnolin.filemanagerv2.storage.RecentStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Delete, rename, new folder, favourites, share, open with, info and opening files. */
public class StorageFileActionsTest extends StorageTestBase {
    @Override
    protected void makeFiles() throws Exception {
        // The extensions select the handling under test: .jpg and .png go to the photo viewer,
        // .mp4 to the video player, .mp3 to the playback dialog, and .pdf to an external view
        // intent.
        for (String name : new String[]{"a.txt", "b.txt", "c.txt", "p.jpg", "q.png", "v.mp4", "m.mp3", "d.pdf"})
            write(new File(root, name), name);
    }

    /**
     * Opens the rename popup, replaces the text of the dialog's first EditText with the new name,
     * and confirms.
     */
    private void rename(String name, String to) {
        popup(name, R.id.item_rename);
        AlertDialog dialog = dialog();
        find(dialog, EditText.class).setText(to);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Opens the new-folder dialog from the menu, types the name into its field, and confirms.
     */
    private void newFolder(String name) {
        menu(R.id.item_new_folder);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edt_folder_name)).setText(name);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * ShadowActivity hands out started intents oldest first and removes each one it returns, so
     * consecutive calls follow the order the app started them.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deletesToTheRecycleBinOrForGood() {
        popup("a.txt", R.id.item_delete);
        AlertDialog confirm = dialog();
        // The bin checkbox starts checked, so a plain confirm moves the file to the bin instead of
        // deleting it.
        assertTrue(find(confirm, CheckBox.class).isChecked());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Moved to Recycle bin successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "a.txt").exists());
        // Reads the bin back through the shortcut adapter's loader.
        List<FileItem> bin = ShortcutAdapter.loadShortcutFiles(activity, 8, null);
        assertEquals(Arrays.asList("a.txt"), names(bin));
        // The bin entry keeps the file's original path, so the item can be traced back to
        // root/a.txt.
        assertEquals(new File(root, "a.txt").getPath(), BinStore.getOriginalPath(bin.get(0).getPath()));

        // A long press starts selection mode with b.txt, and the tap adds c.txt, giving two items.
        press("b.txt");
        tap("c.txt");
        menu(R.id.item_delete);
        confirm = dialog();
        // Unchecking the bin option deletes both files for good, so the bin still holds only
        // a.txt.
        find(confirm, CheckBox.class).setChecked(false);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Delete 2 item successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "b.txt").exists() || new File(root, "c.txt").exists());
        assertEquals(1, ShortcutAdapter.loadShortcutFiles(activity, 8, null).size());
        assertFalse(shown().contains("b.txt"));
    }

    @Test
    public void renamesWithTheNamePreselectedAndUpdatesRecents() {
        // Opening a.txt first puts it in the recents, so the rename must update that recent entry.
        tap("a.txt");
        popup("a.txt", R.id.item_rename);
        EditText edit = find(dialog(), EditText.class);
        assertEquals("a.txt", edit.getText().toString());
        // The selection 0 to 1 covers only the base name "a" and leaves ".txt" out.
        assertEquals(0, edit.getSelectionStart());
        assertEquals(1, edit.getSelectionEnd());
        edit.setText("z.txt");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("\"z.txt\" Rename successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "z.txt").exists() && !new File(root, "a.txt").exists());
        assertTrue(shown().contains("z.txt"));
        assertEquals(new File(root, "z.txt").getPath(), RecentStore.getAll().get(0).getPath());
    }

    @Test
    public void renameRefusesAnExistingOrInvalidName() throws Exception {
        // b.txt already exists, so the rename is refused.
        rename("a.txt", "b.txt");
        assertEquals("failed Please use a different name", ShadowToast.getTextOfLatestToast());
        // A name containing '?' is refused with the same message.
        rename("a.txt", "x?y.txt");
        // Two toasts in total confirm that each refused rename showed exactly one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("failed Please use a different name", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "a.txt").exists() && new File(root, "b.txt").exists());

        // a search result renamed onto a name that only a file outside the results holds
        File item = write(new File(root, "Deep/item.txt"), "item"), target = write(new File(root, "Deep/target.txt"), "precious");
        // The search results hold item.txt but not target.txt. The rename still fails, and both
        // files keep their content, so the existing target on disk is not overwritten.
        search("item");
        rename("item.txt", "target.txt");
        assertEquals("Rename: failed", ShadowToast.getTextOfLatestToast());
        assertEquals("item", read(item));
        assertEquals("precious", read(target));
    }

    @Test
    public void createsAFolderAndRefusesAnExistingName() {
        newFolder("Fresh");
        assertEquals("\"Fresh\" is created", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Fresh").isDirectory());
        // The new folder is listed first because folders come before files.
        assertEquals("Fresh", shown().get(0));
        newFolder("Fresh");
        assertEquals("A folder with this name already exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesShareOpenWithAndInfo() {
        press("a.txt");
        moreAction(R.id.item_add_to_favorite);
        assertEquals("Add to favourites successfully", ShadowToast.getTextOfLatestToast());
        // a.txt is already a favourite, so adding a.txt and b.txt together shows a dialog naming
        // a.txt, and the store ends with each file once.
        press("a.txt");
        tap("b.txt");
        moreAction(R.id.item_add_to_favorite);
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("a.txt"));
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(FavouriteStore.getAll()));

        popup("a.txt", R.id.item_share);
        // Share starts a chooser, and the ACTION_SEND intent with the file stream is wrapped in
        // its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Open with starts the view intent directly, with a MIME type taken from the image
        // extension.
        popup("p.jpg", R.id.item_open_with);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        popup("a.txt", R.id.item_detail);
        // The info dialog's message begins with the file name.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Name: a.txt"));
    }

    @Test
    public void tappingAFileOpensItByType() {
        tap("p.jpg");
        Intent photos = started();
        assertEquals(PreviewPhotoActivity.class.getName(), photos.getComponent().getClassName());
        // the images of the folder, in list order, with the tapped one picked
        assertEquals(Arrays.asList("q.png", "p.jpg"), names((List<FileItem>) photos.getSerializableExtra("extra_file_item_list")));
        assertEquals(1, photos.getIntExtra("extra_position_item_selected", -1));
        tap("v.mp4");
        assertEquals(ExoPlayerActivity.class.getName(), started().getComponent().getClassName());
        // Without media info for m.mp3 the shadow player could not load it, and no playback dialog
        // would open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(root, "m.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap("m.mp3");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_playback"));
        tap("d.pdf");
        Intent other = started();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("application/pdf", other.getType());
        // The jpg, mp4, mp3 and pdf taps each add one distinct recent, which makes four.
        assertEquals(4, RecentStore.getAll().size());
    }
}
